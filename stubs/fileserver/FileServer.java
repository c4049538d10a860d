/*
 * Stand-in for the app's remote servers (the config server at appconfig.example, the plugin list
 * at config.example, and the hosts that downloads and pages come from), which can't be had here:
 * a small file server on the JDK's HttpServer that serves the files of one folder, answering
 * HEAD/GET with Content-Length and Content-Type and Range requests with 206 and Content-Range.
 * It holds no canned answers, only the files it is given.
 *
 * Command line: java stubs/fileserver/FileServer.java FOLDER [PORT]
 * Tests: FileServer server = FileServer.start(folder); server.url("config.txt"); server.stop();
 */
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.concurrent.Executors;

public class FileServer {
    private final File root;
    private final HttpServer server;
    private volatile boolean rangeSupport = true;
    private volatile long delayMillis;

    public FileServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "FileServer");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts a server for the folder on a free localhost port. */
    public static FileServer start(File root) throws IOException {
        FileServer s = new FileServer(root, 0);
        s.server.start();
        return s;
    }

    /** false: Range headers are ignored and the whole file is sent with 200, as some servers do. */
    public void setRangeSupport(boolean rangeSupport) {
        this.rangeSupport = rangeSupport;
    }

    /** Each answer waits this long before it is sent, as a slow server's would. */
    public void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ followed by the path given. */
    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (delayMillis > 0) {
                Thread.sleep(delayMillis);
            }
            String method = ex.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                send(ex, 405, -1);
                return;
            }
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
                send(ex, 404, -1);
                return;
            }
            long length = file.length();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null && file.getName().endsWith(".mp4")) type = "video/mp4";
            if (type == null) type = "application/octet-stream";
            ex.getResponseHeaders().set("Content-Type", type);
            long start = 0, end = length - 1;
            int status = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (rangeSupport) {
                ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
                    String[] p = range.substring(6).trim().split("-", 2);
                    try {
                        if (p[0].isEmpty()) {
                            start = Math.max(0, length - Long.parseLong(p[1]));
                        } else {
                            start = Long.parseLong(p[0]);
                            if (p.length > 1 && !p[1].isEmpty()) end = Math.min(end, Long.parseLong(p[1]));
                        }
                    } catch (NumberFormatException e) {
                        send(ex, 400, -1);
                        return;
                    }
                    if (start >= length || start > end) {
                        ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                        send(ex, 416, -1);
                        return;
                    }
                    status = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
                }
            }
            long count = end - start + 1;
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            // HttpServer: -1 = no body (HEAD), 0 = chunked; a body of known length is given as is
            ex.sendResponseHeaders(status, head ? -1 : (count == 0 ? -1 : count));
            if (head || count == 0) return;
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(start);
                byte[] buf = new byte[16384];
                long left = count;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, long length) throws IOException {
        ex.sendResponseHeaders(status, length);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/fileserver/FileServer.java FOLDER [PORT]");
            System.exit(2);
        }
        FileServer s = new FileServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        s.server.start();
        System.out.println("Serving " + s.root + " at " + s.url(""));
    }
}
