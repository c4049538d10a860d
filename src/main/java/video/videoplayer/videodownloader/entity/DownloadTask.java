/*
 * Tracks one download: its segment lists, byte counts, pause, error and finish flags, and the text
 * shown for progress, speed and time left. resume starts either one DownloadThread or enough
 * DownloadWorker threads to reach threadCount. Those threads report bytes through onProgress,
 * which refreshes the figures and calls the CompletionListener and DownloadEventListener.
 * VideoEntryDao saves the object as Gson JSON, but transient fields (listener, threads, workers,
 * notification) are not saved, so after a reload they stay null until set again. pause and remove
 * stop the threads, and remove also deletes the database row.
 */
package video.videoplayer.videodownloader.entity;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.LinkedList;

import video.videoplayer.videodownloader.database.DatabaseHelper;
import video.videoplayer.videodownloader.database.VideoEntryDao;
import video.videoplayer.videodownloader.download.CompletionListener;
import video.videoplayer.videodownloader.download.DownloadThread;
import video.videoplayer.videodownloader.download.DownloadWorker;
import video.videoplayer.videodownloader.services.DownloadEventListener;
import video.videoplayer.videodownloader.util.NotificationHelper;
import video.videoplayer.videodownloader.util.Prefs;
import video.videoplayer.videodownloader.util.Utils;

public class DownloadTask {
    private String downloadedText;
    private long downloadedBytes;
    private long totalBytes;
    private int threadCount;
    private int percent;
    private int lastPercent;
    private boolean paused;
    private boolean errored;
    private boolean finished;
    private boolean removed;
    private boolean pauseRequested;
    private String statusMessage;
    private String folder;
    private String speedText;

    /**
     * -1 means no time-left estimate exists yet; onProgress then takes the first estimate as is
     * instead of averaging.
     */
    private int remainingSeconds ;
    private String name;
    /**
     * Byte count and time at the start of the current speed window; -1 means not yet sampled, and
     * the next onProgress call fills them in.
     */
    private long baselineBytes  ;
    private long lastTimestamp;
    private String eta;
    private String percentText;
    private String totalText;
    private String progressText;
    private ArrayList<ItemState> pendingSegments;
    private LinkedList<ItemState> segments;

    private final String url;
    private String fileName;
    private final boolean singleThread;
    private transient DownloadEventListener listener;
    private transient ArrayList<Thread> threads;
    /**
     * -1 means the task has no database row yet, which makes VideoEntryDao.saveEntry insert
     * instead of update.
     */
    private long rowId ;
    private transient DownloadThread singleWorker;
    private transient CompletionListener worker;
    private transient androidx.core.app.NotificationCompat.Builder notification;
    /**
     * Taken from the icon chosen for the file's type, so it stays fixed for the task's lifetime.
     */
    private final int notifyId;


    public DownloadTask(LinkedList<ItemState> segments, String name, String folder, String fileName, int threadCount, long totalSize, boolean singleThread, String url) {
        this.baselineBytes = -1;
        this.lastTimestamp = -1;
        this.rowId = -1;
        this.segments = segments;
        this.name = name;
        this.folder = folder;
        this.fileName = fileName;
        this.threadCount = threadCount;
        this.totalBytes = totalSize;
        this.threads = new ArrayList();
        this.pendingSegments = new ArrayList();
        this.rowId = -1;
        this.notifyId = Utils.getFileTypeIcon(Utils.getFileType(fileName));
        this.statusMessage = "Please Wait...";
        this.singleThread = singleThread;
        this.remainingSeconds = -1;
        this.url = url;
    }

    private void notifyWorker() {
        try {
            if (worker != null) {
                worker.onComplete();
            }
        } catch (Exception exp) {
        }
    }


    private int getThreadCount() {
        return this.threadCount;
    }

    /**
     * Each entry is cast to DownloadWorker and only live workers are cancelled; a failure partway
     * stops the loop with a printed trace.
     */
    private int pauseThreads() {
        try {
            if (this.threads == null || this.threads.isEmpty()) {
                return 0;
            }
            for (int i = 0; i < this.threads.size(); i++) {
                DownloadWorker worker = (DownloadWorker) this.threads.get(i);
                if (worker != null && worker.isAlive()) {
                    worker.cancel();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return 0;
    }

    private void pauseSingleThread() {
        try {
            if (this.singleWorker != null && this.singleWorker.isAlive()) {
                this.singleWorker.cancel();
            }
        } catch (Exception exp) {
        }
    }


    /**
     * Unlike notifyWorker, this does nothing while paused.
     */
    private void notifyWorkerUnlessPaused() {
        try {
            if (this.worker != null && !this.paused) {
                this.worker.onComplete();
            }
        } catch (Exception exp) {
        }
    }


    private void setPaused(boolean pause) {
        this.paused = pause;
    }

    /**
     * pauseRequested is set first so that progress reports from threads still running stop posting
     * progress updates. The status is set before notifyWorker so the worker sees "Paused". The
     * notification is cancelled using the row id narrowed to int.
     */
    public void pause() {
        this.pauseRequested = true;
        setPaused(true);
        this.statusMessage = "Paused";
        if (this.singleThread) {
            pauseSingleThread();
        } else {
            pauseThreads();
        }
        notifyWorker();
        NotificationHelper.cancelNotification((int) this.rowId);
    }

    public boolean resume() {
        this.pauseRequested = false;
        // Clearing the timestamp makes the first onProgress call after resuming open a fresh speed
        // window instead of measuring across the pause.
        this.lastTimestamp = -1;
        // A single-thread task that is not finished and has network is restarted on a new
        // DownloadThread; the old thread is not reused.
        if (this.singleThread && !this.finished && Utils.isNetworkAvailable()) {
            this.paused = false;
            this.errored = false;
            this.statusMessage = "Downloading";
            this.singleWorker = new DownloadThread(this);
            this.singleWorker.start();
            return true;
        }
        // A finished task with no segments, or any finished or single-thread task without a
        // network, is not restarted. With no network the task is also flagged as auto-paused.
        if ((this.finished || this.singleThread) && (this.segments.size() <= 0 || !Utils.isNetworkAvailable())) {
            if (!Utils.isNetworkAvailable()) {
                markNoNetwork();
            }
            return false;
        }
        this.paused = false;
        this.errored = false;
        this.statusMessage = "Downloading";
        // Only the shortfall is started: with threadCount 4 and one worker still alive,
        // countActiveThreads returns 1 and three new workers start. That call also drops dead
        // workers from the list.
        for (int i = countActiveThreads(); i < getThreadCount(); i++) {
            DownloadWorker worker = new DownloadWorker(this);
            worker.start();
            try {
                // threads is transient, so it is null after the task is rebuilt from JSON and is
                // recreated here.
                if (this.threads == null) {
                    this.threads = new ArrayList();
                }
                if (this.threads != null) {
                    synchronized (this.threads) {
                        this.threads.add(worker);
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return true;
    }


    public void clearNotification() {
        this.notification = null;
    }

    /**
     * Each call adds delta bytes; reaching totalBytes sets finished and clamps the count to the
     * total. Percent is recomputed on the first call of a window, after more than a second, or
     * once finished, unless errored. For example, 250 of 1000 bytes gives ratio 0.25, percent 25
     * and "25%".
     */
    @SuppressLint({"DefaultLocale"})
    public void onProgress(int delta) {
        try {
            this.downloadedBytes += (long) delta;
            if (this.downloadedBytes >= this.totalBytes) {
                this.finished = true;
                this.statusMessage = "Finished";
            }
            if (this.finished) {
                this.downloadedBytes = this.totalBytes;
            }
            long currentTime = System.currentTimeMillis();
            if (this.lastTimestamp == -1) {
                this.lastTimestamp = currentTime;
            }
            if (this.baselineBytes == -1) {
                this.baselineBytes = this.downloadedBytes;
            }
            long elapsedMs = currentTime - this.lastTimestamp;
            long byteDelta = this.downloadedBytes - this.baselineBytes;
            if ((elapsedMs == 0 || elapsedMs > 1000 || this.finished) && !this.errored) {
                float ratio = ((float) this.downloadedBytes) / ((float) this.totalBytes);
                this.lastPercent = this.percent;
                this.percent = (int) (100.0f * ratio);
                this.percentText = String.format("%d%%", new Object[]{Integer.valueOf(this.percent)});
            }
            // Speed, texts and time left are refreshed only after more than a second with new
            // bytes, or once finished. The window then restarts at the current time and byte
            // count, so speed is measured since the previous refresh.
            if ((elapsedMs > 1000 && byteDelta > 0) || this.finished) {
                // For example, 512000 new bytes over 2000 ms give 256000 bytes per second.
                float speed = ((float) byteDelta) / ((float) elapsedMs) * 1000.0f;
                // Calculating speed
                this.speedText = Utils.formatSpeed(speed);
                // Calculating total
                this.totalText = Utils.formatSize(this.totalBytes);
                this.downloadedText = Utils.formatSize(this.downloadedBytes);
                this.lastTimestamp = currentTime;
                this.baselineBytes = this.downloadedBytes;
                // Remaining bytes divided by bytes per second give the seconds left; each later
                // estimate is averaged with the previous one, so 40 then 20 yields 30.
                float timeLeft = ((float) (this.totalBytes - this.downloadedBytes)) / speed;
                if (this.remainingSeconds == -1) {
                    this.remainingSeconds = (int) timeLeft;
                } else {
                    this.remainingSeconds = (this.remainingSeconds + (int) timeLeft) / 2;
                }
                if (isFinished()) {
                    this.progressText = this.totalText;
                    this.eta = null;
                } else {
                    this.eta = Utils.formatTimeLeft(this.remainingSeconds);
                    this.progressText = this.downloadedText + "/" + this.totalText + " (" + this.speedText + ")";
                }
                notifyWorkerUnlessPaused();
                // The listener is told once that the download stopped and is then dropped, so no
                // progress updates follow.
                if (this.finished && this.listener != null) {
                    this.listener.onDownloadStopped(this);
                    this.listener = null;
                }
                if ((elapsedMs == 0 || (elapsedMs > 1000 && !this.paused)) &&
                        Prefs.isShowNotification() && !this.pauseRequested && this.listener != null && ((this.percent == 0 || this.lastPercent != this.percent))) {
                    this.listener.onProgressUpdate(this);
                }
            }
        } catch (Exception exp) {
        }
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setDisplayText(String text) {
        this.totalText = text;
        this.progressText = text;
    }

    /**
     * Calling onProgress(0) after setting finished runs the refresh path at once: the count is
     * clamped, the texts are filled and the listener is told the download stopped.
     */
    public void markFinished(boolean ignored) {
        this.finished = true;
        this.statusMessage = "Finished";
        onProgress(0);
    }

    public void setListener(DownloadEventListener listener) {
        this.listener = listener;
    }

    public void detachWorker(CompletionListener worker) {
        // Clears only when the same instance detaches, so an older worker cannot remove a newer
        // one.
        if (this.worker == worker) {
            this.worker = null;
        }
    }

    public void setWorker(CompletionListener worker) {
        this.worker = worker;
    }

    public void setStatus(String message) {
        this.statusMessage = message;
    }

    public int getPercent() {
        return percent;
    }

    public androidx.core.app.NotificationCompat.Builder getNotification() {
        // Built lazily and kept until clearNotification; because it is transient, it is rebuilt
        // after the task is reloaded.
        if (this.notification == null) {
            this.notification = NotificationHelper.buildDownloadNotification(this.notifyId, this.rowId);
        }
        return this.notification;
    }

    public String getUrl() {
        return this.url;
    }

    public LinkedList<ItemState> getSegments() {
        return this.segments;
    }

    /**
     * Segments a worker has taken and not finished yet; they are saved with the task and
     * mergeSegments puts them back into the segment list on reload.
     */
    public ArrayList<ItemState> getPendingSegments() {
        return this.pendingSegments;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getNotifyId() {
        return this.notifyId;
    }

    public long getRowId() {
        return this.rowId;
    }

    public String getFolder() {
        return this.folder;
    }

    public String getProgressText() {
        return this.progressText;
    }

    public String getStatus() {
        return this.statusMessage;
    }

    public String getEta() {
        return this.eta;
    }

    public String getPercentText() {
        return this.percentText;
    }

    public String getTotalText() {
        return this.totalText;
    }

    public String getName() {
        return this.name;
    }

    // Moves pending segments into the segment list, skipping ones whose state is already present
    public void mergeSegments() {
        try {
            int i = 0;
            if (this.pendingSegments == null || this.pendingSegments.isEmpty()) {
                if (this.segments == null) {
                    this.segments = new LinkedList();
                }
                this.segments.addAll(this.pendingSegments);
                this.pendingSegments.clear();
                return;
            }
            // The loop runs at most as many rounds as there were pending segments at the start,
            // and each round removes the head, either as a duplicate of a state already in
            // segments or after appending it. For example, segments with states 0 and 5 plus
            // pending 5 and 7 end as 0, 5, 7, with pending empty.
            int size = this.pendingSegments.size();
            while (!this.pendingSegments.isEmpty() && i < size) {
                ItemState tempSeg = this.pendingSegments.get(0);
                int j = 0;
                while (j < this.segments.size()) {
                    if (this.segments.get(j).state != tempSeg.state) {
                        j++;
                    } else {
                        this.pendingSegments.remove(tempSeg);
                        break;
                    }
                }
                if (j == this.segments.size()) {
                    this.segments.add(tempSeg);
                    this.pendingSegments.remove(tempSeg);
                }
                i++;
            }
        } catch (Exception exp) {
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Counts live workers while removing dead ones; the index steps back after each removal so the
     * next element is not skipped.
     */
    public int countActiveThreads() {

        try {
            if (this.threads == null || this.threads.isEmpty()) {
                return 0;
            }
            int total = 0;
            for (int i = 0; i < this.threads.size(); i++) {
                DownloadWorker worker = (DownloadWorker) this.threads.get(i);
                if (worker != null) {
                    if (worker.isAlive()) {
                        worker.release();
                        total++;
                    } else {
                        this.threads.remove(i--);
                    }

                }
            }
            return total;
        } catch (Exception exp) {
            exp.printStackTrace();
            return 0;
        }

    }

    public boolean isRemoved() {
        return this.removed;
    }

    public boolean isErrored() {
        return this.errored;
    }

    public boolean isPauseRequested() {
        return this.pauseRequested;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void markServerDown() {
        // notifyWorker is used rather than notifyWorkerUnlessPaused because the task has just been
        // set paused, and the latter would skip the call.
        setPaused(true);
        this.errored = true;
        this.statusMessage = "Download Error - Server Down";
        notifyWorker();
    }

    public void resetProgress() {
        // Zeroes the byte count and clears the window baselines, so the next onProgress call
        // starts a fresh window as on a first call.
        this.downloadedBytes = 0;
        this.lastTimestamp = -1;
        this.baselineBytes = -1;
    }

    public void remove() {
        // removed is set first so VideoEntryDao.saveEntry, which skips removed tasks, will not
        // write the row back. The worker is dropped before pause so that pause does not notify it.
        this.removed = true;
        this.worker = null;
        pause();
        VideoEntryDao.deleteEntry(this.rowId, DatabaseHelper.getInstance().getWritableDatabase());
    }

    /**
     * Flags an error without pausing, then notifies the worker unless the task
     * is already paused.
     */
    public void markNoNetwork() {
        this.errored = true;
        this.statusMessage = "Auto Pause - NO NETWORK";
        notifyWorkerUnlessPaused();
    }
}
