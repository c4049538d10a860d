/*
 * Probes a URL on a background thread and turns it into a saved DownloadTask. run first opens the
 * URL only for its content-length and content type. If a callback is set, an HTML answer goes to
 * callback.onHtmlPage and ends the thread. Otherwise a small Range request tests whether the
 * server answers with partial content. A 206 answer leads to a task split into 512 KiB segments
 * with the requested thread count. Any other answer, or a length of 1 to 10, leads to
 * startSingleDownload. setListener must be called before start, because both paths hand the new
 * task to the listener, then save it, then report onSuccess.
 */
package video.videoplayer.videodownloader.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.entity.ItemState;
import video.videoplayer.videodownloader.util.DownloadCallback;
import video.videoplayer.videodownloader.util.FileUtils;
import video.videoplayer.videodownloader.util.Utils;

public class DownloadStarter extends Thread {
    private String url;
    private String folder;
    private String fileName;
    private DownloadCallback callback;
    private DownloadListener2 listener;

    /**
     * Used only by the segmented path; startSingleDownload builds its task with a count of 1.
     */
    private final int threadCount;

    public DownloadStarter(String folder, String fileName, String url, DownloadCallback callback, int threadCount) {
        this.folder = folder;
        this.fileName = fileName;
        this.url = url;
        this.callback = callback;
        this.threadCount = threadCount;
    }

    /**
     * Used when the server gives no ranged answer or the file is 1 to 10 bytes: one part and a
     * thread count of 1. An exception is reported to the callback as a failure.
     */
    private void startSingleDownload(long contentLenght, String contentType) {
        try {
            LinkedList<ItemState> mList = new LinkedList<ItemState>();

            // The name returned by preallocateFile replaces fileName, so the task records that
            // one.
            fileName = FileUtils.preallocateFile(folder, fileName, contentLenght, true, url);
            // The segment list stays empty here, unlike in the ranged path.
            DownloadTask mTask = new DownloadTask(mList, url, folder, fileName, 1, contentLenght, true, contentType);

            listener.onTaskCreated(mTask);

            FileUtils.saveToDatabase(mTask);
            if (callback != null)
                callback.onSuccess();
            listener = null;
        } catch (Exception e) {
            if (callback != null)
                callback.onFailure(url);
        }
    }

    public void setListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void run() {
        try {
            URL mURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // This first request only reads headers: getHeaderField makes the connection, and the
            // connection is dropped right after.
            long contentLenght = Utils.parseLongOrDefault(connection.getHeaderField("content-length"));
            String contentType = connection.getContentType();
            connection.disconnect();

            if (contentType != null && contentType.contains("text/html")) {
                if (callback != null) {
                    callback.onHtmlPage(url);
                    callback = null;
                    listener = null;
                    return;
                } else {
                    // Without a callback, an HTML answer is not special and is processed below
                    // like any other file.
                    callback = null;
                }

            }

            if (contentLenght > 10) {
                connection = (HttpURLConnection) mURL.openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                // Asks for the last bytes of the file, for example bytes=990-1000 for a length of
                // 1000; only a 206 answer shows that the server serves ranges.
                connection.setRequestProperty("Range", "bytes=" + (contentLenght - 10) + "-" + contentLenght);
                int responseCode = connection.getResponseCode();
                connection.disconnect();

                if (responseCode == 206) {
                    LinkedList<ItemState> mList = new LinkedList<ItemState>();

                    long fileParts = FileUtils.blockCount(contentLenght);
                    // Only this path adjusts the folder from the content type; the single-part
                    // path keeps the folder as given.
                    folder = Utils.resolveFolderPath(contentType, folder);
                    fileName = FileUtils.preallocateFile(folder, fileName, contentLenght, true, url);

                    // split the file into 512 KiB blocks, the last one ending at the file's end
                    for (int i = 0; i < fileParts; i++) {
                        // The long constant keeps the product in long arithmetic, so offsets past
                        // 2 GiB do not overflow. With 3 parts and a length of 1,200,000, the
                        // blocks are 0–524287, 524288–1048575 and 1048576–1199999.
                        long startOffset = i * 524288L;
                        long endOffset = (i < fileParts - 1) ? startOffset + 524288L - 1 : contentLenght - 1;
                        mList.add(new ItemState(i, startOffset, endOffset));
                    }

                    DownloadTask mTask = new DownloadTask(mList, url, folder, fileName, threadCount, contentLenght, false, contentType);
                    mTask.setDisplayText(Utils.formatSize(contentLenght));

                    listener.onTaskCreated(mTask);

                    FileUtils.saveToDatabase(mTask);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    startSingleDownload(contentLenght, contentType);
                }

                // Clearing the callback after its outcome was reported keeps the catch blocks from
                // reporting the same URL again.
                callback = null;
            } else if (contentLenght > 0) {
                startSingleDownload(contentLenght, contentType);
                callback = null;
            } else {
                callback.onFailure(url);
                callback = null;
            }
            listener = null;
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(url);
            }
        } catch (Exception e2) {
            if (callback != null) {
                callback.onFailure(url);
            }
            e2.printStackTrace();
        }
    }

}
