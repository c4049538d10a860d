package video.videoplayer.videodownloader.download;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.entity.ItemState;
import video.videoplayer.videodownloader.util.FileUtils;

/**
 * One of a segmented task's threads. It takes the next 512 KiB segment from the task's list,
 * fetches it with a Range request and writes it at its offset into folder/fileName, until the list
 * is empty or the worker is stopped. A segment counts towards the task's progress only once all
 * its bytes are written, so the saved byte count always matches the segments left.
 */
public class DownloadWorker extends Thread {
    private final DownloadTask task;
    private volatile boolean cancelled;

    public DownloadWorker(DownloadTask downloadTask) {
        this.task = downloadTask;
    }

    /**
     * Stops the worker after its current read; a segment it had not finished goes back to the
     * list.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Undoes cancel, so a worker still running goes on as one of the task's threads.
     */
    public void release() {
        this.cancelled = false;
    }

    private boolean isStopped() {
        return this.cancelled || this.task.isPaused() || this.task.isErrored() || this.task.isRemoved();
    }

    /**
     * Moves the head of the segment list into the pending list, under the lock saveEntry holds
     * while it serializes the task. Returns null when no segment is left or the worker was stopped
     * while it waited for the lock.
     */
    private ItemState takeSegment() {
        LinkedList<ItemState> segments = this.task.getSegments();
        synchronized (segments) {
            if (isStopped()) {
                return null;
            }
            ItemState segment = segments.poll();
            if (segment != null) {
                this.task.getPendingSegments().add(segment);
            }
            return segment;
        }
    }

    private void returnSegment(ItemState segment) {
        LinkedList<ItemState> segments = this.task.getSegments();
        synchronized (segments) {
            this.task.getPendingSegments().remove(segment);
            segments.addFirst(segment);
        }
    }

    private void finishSegment(ItemState segment, int length) {
        synchronized (this.task.getSegments()) {
            this.task.getPendingSegments().remove(segment);
            this.task.onProgress(length);
        }
    }

    public void run() {
        ItemState segment = null;
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(this.task.getFolder() + "/" + this.task.getFileName(), "rw");
            // The file was preallocated to the full length, so the last segment ends there.
            long fileLength = out.length();
            byte[] data_block = new byte[8192];
            while ((segment = takeSegment()) != null) {
                long start = segment.state * 524288L;
                long end = Math.min(start + 524288L, fileLength) - 1;
                HttpURLConnection conn = (HttpURLConnection) new URL(this.task.getName()).openConnection();
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                if (conn.getResponseCode() != 206) {
                    conn.disconnect();
                    returnSegment(segment);
                    segment = null;
                    this.task.markServerDown();
                    break;
                }
                InputStream stream = new BufferedInputStream(conn.getInputStream());
                out.seek(start);
                long position = start;
                while (position <= end && !isStopped()) {
                    int read_length = stream.read(data_block, 0, (int) Math.min(data_block.length, end + 1 - position));
                    if (read_length == -1) {
                        throw new EOFException("Segment " + segment.state + " ended at " + position);
                    }
                    out.write(data_block, 0, read_length);
                    position += read_length;
                }
                stream.close();
                conn.disconnect();
                if (position <= end) {
                    // Stopped inside the segment: none of its bytes were counted.
                    returnSegment(segment);
                    segment = null;
                    break;
                }
                finishSegment(segment, (int) (end + 1 - start));
                segment = null;
                FileUtils.saveToDatabase(this.task);
            }
        } catch (Exception e) {
            // A failed connection, read or file open is reported as no network, as in
            // DownloadThread.
            if (segment != null) {
                returnSegment(segment);
            }
            this.task.markNoNetwork();
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
        FileUtils.saveToDatabase(this.task);
    }
}
