/*
 * Downloads a task in one stream. It opens the task's URL and, on a 200 or 206 answer, writes the
 * body from byte 0 of folder/fileName in 512-byte reads, adding each read to the task's progress.
 * The loop ends at the end of the stream, on pause, on cancel or on interrupt. Only an end that is
 * not paused, errored or cancelled marks the task finished and saves it. A removed task returns
 * without being marked, any other status marks the server down, and any exception marks no
 * network.
 */
package video.videoplayer.videodownloader.download;

import java.io.BufferedInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.util.FileUtils;

public class DownloadThread extends Thread {
    private final DownloadTask task;
    private boolean stopped;

    public DownloadThread(DownloadTask downloadTask) {
        this.task = downloadTask;
        // Progress starts from zero because run rewrites the file from its start each time.
        downloadTask.resetProgress();
    }

    public void cancel() {
        this.stopped = true;
        // The flag is checked after each read, and the interrupt ends the loop at its
        // Thread.interrupted() check, which also clears the interrupt.
        interrupt();
    }

    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        try {
            conn = (HttpURLConnection) new URL(this.task.getName()).openConnection();
            if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
                out = new RandomAccessFile(this.task.getFolder() + "/" + this.task.getFileName(), "rw");
                out.seek(0);
                BufferedInputStream stream = new BufferedInputStream(conn.getInputStream());
                byte[] data_block = new byte[512];
                do {
                    int read_length = stream.read(data_block, 0, 512);
                    if (read_length == -1 || this.task.isPaused() || this.stopped) {
                        out.close();
                        stream.close();
                        break;
                    } else if (this.task.isRemoved()) {
                        return;
                    } else {
                        out.write(data_block, 0, read_length);
                        this.task.onProgress(read_length);
                    }
                } while (!Thread.interrupted());
                out.close();
                stream.close();
                if (!this.task.isErrored() && !this.task.isPaused() && !this.stopped) {
                    this.task.markFinished(true);
                    FileUtils.saveToDatabase(this.task);
                }
            } else {
                this.task.markServerDown();
                this.task.isErrored();
            }
        } catch (Exception e) {
            this.task.markNoNetwork();
            return;
        } finally {
            // A removal or a failed read or write leaves the loop without the closes above.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
