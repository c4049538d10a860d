/*
 * Static helpers around downloading. They choose and preallocate target files, cache raw responses
 * in the external cache under a name taken from the URL's hash code, and fetch URLs over HTTP with
 * optional gzip decoding. Smaller helpers handle file names, database saves, connectivity checks
 * and JPEG encoding. In fetchSearchResponse, fetchBytes wraps downloadBytes and turns failures
 * into null, and the bytes are parsed and may be written by writeCache, which readCachedBytes
 * reads back through the same key and path rule. Many methods swallow errors and report them as
 * null, an empty array or a fallback name.
 */
package video.videoplayer.videodownloader.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.database.DatabaseHelper;
import video.videoplayer.videodownloader.database.VideoEntryDao;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.entity.SearchResponse;

public class FileUtils {

    /**
     * Numbered suffixes for a taken name run from MIN_VALUE, 2, up to MAX_LIMIT - 1, 99.
     */
    private static final int MAX_LIMIT = 100;
    private static final int MIN_VALUE = 2;

    // Number of 512 KiB blocks needed to cover the given length.
    public static long blockCount(long fileLength) {
        // Ceiling division. Example: 1,048,577 bytes gives 2 full blocks, and 2 × 524,288 =
        // 1,048,576 falls one byte short, so the result is 3; a length of zero gives 0.
        long count = fileLength / 524288L;
        return (count * 524288L < fileLength) ? (count + 1L) : count;
    }

    /**
     * Tries name_(2).ext, name_(3).ext and so on in dir until one does not exist, keeping the
     * extension that splitFileName splits off. Example: clip.mp4 becomes clip_(2).mp4, and clip
     * becomes clip_(2). If the given file does not exist, the candidate comes back unchanged;
     * after _(99) the search stops and that last name is returned, even if it exists.
     */
    private static String uniqueFileName(File file, String name, String candidate, String dir) {
        String[] splitFileName = splitFileName(name);
        int i = MIN_VALUE;
        while (file.exists() && i < MAX_LIMIT) {
            StringBuilder sb = new StringBuilder();
            sb.append(splitFileName[0]);
            sb.append("_(");
            sb.append(i);
            sb.append(")");
            String extension = splitFileName[1];
            if (!(extension == null || extension.isEmpty())) {
                sb.append(".");
                sb.append(extension);
            }
            candidate = sb.toString();
            file = new File(dir + "/" + candidate);
            i++;
        }
        return candidate;
    }

    /**
     * Takes the extension from the URL's path without its query, so "…/clip.mp4?x=1" gives
     * "NewFile.mp4". A null URL falls back to "NewFile" through the catch.
     */
    private static String defaultFileName(String url) {
        try {
            String extension = Utils.getFileExtension(url, true);
            if (extension == null || extension.isEmpty()) {
                return "NewFile";
            }
            return "NewFile." + extension;
        } catch (Exception ignored) {
            return "NewFile";
        }
    }

    public static String getExternalCachePath(String fileName, Context context, String subDir) {
        // mkdir creates only the last directory level and its result is ignored, so the path is
        // returned whether or not the folder exists.
        File file = new File(context.getExternalCacheDir().getPath() + "/" + subDir);
        file.mkdir();
        return file.getPath() + "/" + fileName;
    }

    public static String preallocateFile(String dir, String name, long length, boolean unique, String url)
            throws IOException {
        // Missing parent directories are created; a null or blank name falls back to a name built
        // from the URL.
        new File(dir).mkdirs();
        String alternativeName = name;
        if (alternativeName == null || alternativeName.trim().isEmpty()) {
            alternativeName = defaultFileName(url);
        }
        File outFile = new File(dir + "/" + alternativeName);
        // A numbered name is chosen only when unique is requested and the name is taken; otherwise
        // an existing file is reopened and resized below.
        if (unique && outFile.exists()) {
            alternativeName = uniqueFileName(outFile, alternativeName, alternativeName, dir);
            outFile = new File(dir + "/" + alternativeName);
        }
        // Rejects names that resolve outside dir once canonicalised, such as ../other.mp4, before
        // any file is created.
        if (!isInsideDir(new File(dir + "/"), outFile)) {
            throw new IOException("Invalid file name: " + alternativeName);
        }
        outFile.createNewFile();
        try (RandomAccessFile file = new RandomAccessFile(dir + "/" + alternativeName, "rw")) {
            // setLength reserves the full size up front and grows or cuts an existing file to
            // exactly length bytes.
            file.setLength(length);
        }
        // Returns only the chosen name, not the full path.
        return alternativeName;
    }

    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            // The trailing separator stops a sibling path from passing: /dl2/x starts with /dl but
            // not with /dl/.
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    public static SearchResponse fetchSearchResponse(String url, boolean allowCache) {
        try {
            byte[] data = fetchBytes(url);
            if (data != null) {
                // Parsing comes before caching, so bytes that fail to parse are never written; new
                // String decodes them with the platform default charset.
                SearchResponse response = SearchResponse.parse(new String(data));
                if (allowCache) {
                    writeCache(url, data, "appdata");
                }
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeCache(String url, byte[] data, String subDir) {
        // The cache file is named with the URL's decimal hash code, so two URLs with equal hash
        // codes share one file; readCachedBytes derives the same name.
        String key = String.valueOf(url.hashCode());
        // Nothing is written unless external storage is mounted.
        String cachePath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? getExternalCachePath(key, PrefsHelper.getAppContext(), subDir)
                : null;

        if (cachePath != null && data != null) {
            // An existing cache file is overwritten, and write failures are ignored.
            try (FileOutputStream stream = new FileOutputStream(cachePath)) {
                stream.write(data);
                stream.flush();
            } catch (Exception e) {
            }
        }
    }

    public static void saveToDatabase(DownloadTask task) {
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            VideoEntryDao.saveEntry(task, db);
        } catch (Exception e) {
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A connection that is still being set up counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static byte[] bitmapToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] readFileBytes(File file) {
        int available;
        byte[] buffer;
        int offset;
        int count;
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // available() sizes the buffer, and the loop reads until the buffer is full or read
            // returns no more data.
            available = inputStream.available();
            buffer = new byte[available];
            offset = 0;
            while (offset < available && (count = inputStream.read(buffer, offset, available - offset)) > 0) {
                offset += count;
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file yields an empty array, never null.
            buffer = new byte[0];
        } catch (IOException e) {
            buffer = new byte[0];
        }
        return buffer;
    }

    public static byte[] readCachedBytes(String url, String folder) {
        try {
            String key = String.valueOf(url.hashCode());
            String path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    ? getExternalCachePath(key, PrefsHelper.getAppContext(), folder)
                    : null;
            // Returns null when storage is not mounted or nothing is cached under the key;
            // getExternalCachePath creates the folder as a side effect.
            if (path == null) {
                return null;
            }
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            file.lastModified();
            return readFileBytes(file);

        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] downloadBytes(String url) {
        HttpURLConnection connection = null;
        byte[] buffer;
        int bytesRead;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 30 seconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // getContentEncoding already sends the request and reads the headers; any status other
            // than 200 then gives null.
            String encoding = connection.getContentEncoding();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            // The body is inflated here only when the server labels it gzip.
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            // Reads 1 KiB chunks until read returns -1; a read of 0 bytes goes round the loop
            // again.
            do {
                bytesRead = inputStream.read(chunk);
                if (bytesRead > 0) {
                    outputStream.write(chunk, 0, bytesRead);
                }
            } while (bytesRead >= 0);
            buffer = outputStream.toByteArray();
            inputStream.close();
            outputStream.close();
            connection.disconnect();
        } catch (Throwable throwable) {
            // Any failure, checked or not, propagates unchanged through sneakyThrow; the throw
            // keyword tells the compiler that this path ends here.
            throw sneakyThrow(throwable);
        } finally {
            // Also closes the body's stream when the status is refused or a read throws.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // An empty body is reported as null, the same as a refused status.
        if (buffer != null && buffer.length > 0) {
            return buffer;
        }
        return null;
    }

    public static byte[] fetchBytes(String url) {
        try {
            // Exceptions from downloadBytes, including the checked ones it rethrows, are printed
            // and turned into null; Errors still propagate.
            byte[] data = downloadBytes(url);
            if (data != null) {
                return data;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getFileNameFromUrl(String url) {
        try {
            if (!url.equals("")) {
                int slashIndex = url.lastIndexOf("/");
                if (slashIndex > 0) {
                    int queryIndex = url.lastIndexOf("?");
                    if (queryIndex < slashIndex) {
                        queryIndex = url.length();
                    }
                    return URLDecoder.decode(url.substring(slashIndex + 1, queryIndex), "UTF-8");
                }
            }
        } catch (Exception ignored) {

        }
        // Empty or null input, no slash after index 0, or a malformed escape all give this
        // fallback.
        return "Video File";
    }

    public static String[] splitFileName(String fileName) {
        try {
            // Splits at the last dot that has non-dot characters after it. Example: a.b.mp4 gives
            // [a.b, mp4], while name and name. give [name, ""] and [name., ""].
            String[] split = fileName.split("\\.(?=[^\\.]+$)");
            if (split.length > 1) {
                return split;
            }
            return new String[]{fileName, ""};
        } catch (Exception e) {
            return new String[]{fileName, ""};
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T adds no runtime check, so the original throwable is thrown
        // as it is; the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
