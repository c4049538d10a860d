/*
 * Keeps the app's downloads in a bound Android service, in four lists: all tasks, unfinished
 * tasks, finished tasks and a queue of tasks waiting for a free slot. On creation it loads saved
 * entries in a background task, merges them into these lists and resumes unfinished ones; isLoaded
 * stays false until that load returns. New tasks arrive through onTaskCreated and are posted to
 * the main-thread handler, put at the front of the lists and either started or queued.
 * onDownloadStopped moves a task to the finished list and hands the freed slot to the oldest
 * queued task. Bound clients reach the service through DownloaderBinder and hear of list changes
 * through a single ChangeListener.
 */
package video.videoplayer.videodownloader.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

import video.videoplayer.videodownloader.NetworkConnectivityChangeBroadcast;
import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.database.DatabaseHelper;
import video.videoplayer.videodownloader.database.VideoEntryDao;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.download.DownloadListener2;
import video.videoplayer.videodownloader.util.NotificationHelper;
import video.videoplayer.videodownloader.util.Prefs;

public class DownloaderService extends Service implements
        DownloadListener2, DownloadsLoadCallback, DownloadEventListener {

    private DownloaderBinder binder;
    /**
     * All known tasks, newest first.
     */
    private ArrayList<DownloadTask> allDownloads;
    /**
     * Unfinished tasks, newest first; a queued task stays here as well, which is why canStartMore
     * skips entries that are also in pendingDownloads.
     */
    private ArrayList<DownloadTask> activeDownloads;
    private ArrayList<DownloadTask> finishedDownloads;
    /**
     * Waiting queue: tasks are inserted at index 0 and taken from the end, so it runs first in,
     * first out. Example: queueing A, then B gives [B, A], and startNextPending takes A first.
     */
    private ArrayList<DownloadTask> pendingDownloads;
    private ChangeListener changeListener;
    private Handler handler;
    private boolean loaded;
    private NetworkConnectivityChangeBroadcast networkReceiver;

    /**
     * Reads saved entries off the main thread and hands the split result back through
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    private static class LoadDownloadsTask extends AsyncTask<Void, Void, DownloadsSnapshot> {
        private DownloadsLoadCallback listener;

        public LoadDownloadsTask(DownloadsLoadCallback listener) {
            this.listener = listener;
        }

        @Override
        public DownloadsSnapshot doInBackground(Void... params) {
            ArrayList<DownloadTask> dlsFinished = new ArrayList<DownloadTask>();
            ArrayList<DownloadTask> dlsPending = new ArrayList<DownloadTask>();
            // A null entry list or any thrown exception yields a null snapshot; onDownloadsLoaded
            // then adds nothing but still ends the loading state.
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
                ArrayList<DownloadTask> dlsAll = VideoEntryDao.loadEntries(db);
                if (dlsAll == null) {
                    return null;
                }

                // Splits the entries by isFinished; unfinished entries are passed as the
                // constructor's second argument, activeDownloads, so the service treats them as
                // active.
                for (int i = 0; i < dlsAll.size(); i++) {
                    DownloadTask dl = dlsAll.get(i);
                    if (dl.isFinished()) {
                        dlsFinished.add(dl);
                    } else {
                        dlsPending.add(dl);
                    }
                }
                return new DownloadsSnapshot(dlsAll, dlsPending, dlsFinished);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(DownloadsSnapshot snapshot) {
            this.listener.onDownloadsLoaded(snapshot);
        }
    }

    private DownloadTask findDownloadById(long id) {
        // This is a linear search of activeDownloads by database row id, so finished tasks are not
        // found; a negative id, such as the -1 default in onStartCommand, returns null without
        // searching.
        if (id > -1) {
            int i = 0;
            while (i < this.activeDownloads.size()) {
                try {
                    DownloadTask dl = this.activeDownloads.get(i);
                    if (dl.getRowId() == id) {
                        return dl;
                    }
                    i++;
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private void resumeDownloads(ArrayList<DownloadTask> downloads) {
        // Runs only with auto-resume enabled; tasks the user paused stay paused, and the listener
        // is attached only when resume succeeds. Past the simultaneous maximum, tasks wait in the
        // queue.
        if (Prefs.isAutoResume() && downloads != null && !downloads.isEmpty()) {
            // Counts only tasks whose resume reported success, so a failed resume uses no slot.
            // Example with a maximum of 2 and loaded [A, B, C]: A and B start and C is queued.
            int started = 0;
            for (int i = 0; i < downloads.size(); i++) {
                // A failure on one task is swallowed so the remaining tasks are still handled.
                try {
                    DownloadTask dl = downloads.get(i);
                    if (!dl.isPauseRequested() && started >= Prefs.getMaxSimultaneousDownloads()) {
                        dl.setStatus("Waiting...");
                        this.pendingDownloads.add(0, dl);
                    } else if (!dl.isPauseRequested() && dl.resume()) {
                        dl.setListener(this);
                        started++;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Counts tasks neither paused nor finished nor waiting in the queue and refuses once the count
     * exceeds the maximum. With a maximum of 2, that takes 3 running tasks. Errors allow starting.
     */
    private boolean canStartMore() {
        try {
            // Counting is skipped while the list is no longer than the maximum, since fewer
            // entries cannot exceed it. addDownloadInternal adds a task to this list before
            // asking, so the new task counts itself unless it reports paused or finished.
            if (this.activeDownloads != null && this.activeDownloads.size() > Prefs.getMaxSimultaneousDownloads()) {
                int active = 0;
                for (int i = 0; i < this.activeDownloads.size(); i++) {
                    DownloadTask task = this.activeDownloads.get(i);
                    if (!(task.isPaused() || task.isFinished() || this.pendingDownloads.contains(task))) {
                        active++;
                        if (active > Prefs.getMaxSimultaneousDownloads()) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Creates only the lists that are still null, so calling it again keeps existing contents;
     * onCreate and onDownloadsLoaded both call it.
     */
    private void ensureLists() {
        if (this.allDownloads == null) {
            this.allDownloads = new ArrayList<DownloadTask>();
        }
        if (this.finishedDownloads == null) {
            this.finishedDownloads = new ArrayList<DownloadTask>();
        }
        if (this.activeDownloads == null) {
            this.activeDownloads = new ArrayList<DownloadTask>();
        }
        if (this.pendingDownloads == null) {
            this.pendingDownloads = new ArrayList<DownloadTask>();
        }
    }

    private void notifyChanged() {
        // Listener exceptions are swallowed so the caller's bookkeeping continues.
        try {
            if (this.changeListener != null) {
                this.changeListener.onChanged();
            }
        } catch (Exception e) {
        }
    }

    private void startDownload(DownloadTask task) {
        // The listener is attached before resume, so any callback raised from resume already
        // reaches this service.
        task.setListener(this);
        task.resume();
    }

    private void registerNetworkReceiver() {
        Context context = this;
        this.networkReceiver = new NetworkConnectivityChangeBroadcast();
        // Listens for connectivity broadcasts for the service's lifetime; onDestroy unregisters
        // the receiver.
        context.registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void startOrQueue(DownloadTask task) {
        if (canStartMore()) {
            startDownload(task);
            return;
        }
        task.setStatus("Waiting...");
        this.pendingDownloads.add(0, task);
    }

    private void startNextPending() {
        if (canStartMore()) {
            DownloadTask task = null;
            if (this.pendingDownloads != null) {
                // Reading the last entry and removing it happen under the list's lock, keeping the
                // pair together against other blocks that lock this list.
                synchronized (this.pendingDownloads) {
                    int total = this.pendingDownloads.size();
                    if (total > 0) {
                        task = pendingDownloads.get(total - 1);
                        pendingDownloads.remove(total - 1);
                    }
                }
                if (task != null) {
                    DownloadTask dl = task;
                    // The start is posted to the handler created in onCreate, so it runs on that
                    // thread after the current callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startDownload(dl);
                        }
                    });
                }
            }
        }
    }

    private void notifyDownloadFinished(DownloadTask dl) {
        if (dl != null && Prefs.isShowNotification()) {
            try {
                dl.clearNotification();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper.showFinishedNotification(dl);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        PrefsHelper.reset(getApplicationContext());
        this.binder = new DownloaderBinder();
        this.handler = new Handler();
        // The binder holds this service until onDestroy clears it.
        this.binder.setService(this);
        ensureLists();
        this.loaded = false;
        // The load finishes later, in onDownloadsLoaded; tasks created in the meantime are kept,
        // because that method appends to the lists instead of replacing them.
        new LoadDownloadsTask(this).execute();
        super.onCreate();
        registerNetworkReceiver();
    }

    private void unregisterNetworkReceiver() {
        if (this.networkReceiver != null) {
            Context context = this;
            context.unregisterReceiver(this.networkReceiver);
            // The field is cleared so a second call does nothing instead of unregistering twice.
            this.networkReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterNetworkReceiver();
        super.onDestroy();
        // After this, clients that still hold the binder get null from getService.
        this.binder.setService(null);
    }

    private void addDownloadInternal(DownloadTask dl) {
        // The task is inserted at index 0 to keep the lists newest first, and before startOrQueue
        // so that canStartMore already sees it.
        this.activeDownloads.add(0, dl);
        this.allDownloads.add(0, dl);
        try {
            if (this.changeListener != null) {
                this.changeListener.onChanged();
            }
        } catch (Exception e) {
        }
        startOrQueue(dl);
    }

    public ArrayList<DownloadTask> getAllDownloads() {
        // Returns the live list, not a copy: callers see later changes, and any changes they make
        // reach the service.
        return this.allDownloads;
    }

    @Override
    public void onProgressUpdate(DownloadTask dl) {
        if (Prefs.isShowNotification()) {
            try {
                // The notification update is posted to the handler. The task's row id, cast to
                // int, serves as the notification id; onStartCommand cancels with the same cast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationHelper.updateProgressNotification(dl.getFileName(), dl.getEta() + ".    Downloaded - " + dl.getPercentText(), dl.getEta() + " " + dl.getPercentText(), dl.getPercent(), (int) dl.getRowId(), dl.getNotification());
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDownloadsLoaded(DownloadsSnapshot data) {
        if (data != null) {
            ensureLists();
            if (data.allDownloads != null) {
                // Loaded entries are appended after any tasks that onTaskCreated added during the
                // load, so the newer tasks stay in front.
                this.allDownloads.addAll(data.allDownloads);
            }
            if (data.activeDownloads != null) {
                this.activeDownloads.addAll(data.activeDownloads);
                // Only the unfinished entries are handed over for resuming.
                resumeDownloads(data.activeDownloads);
            }
            if (data.finishedDownloads != null) {
                this.finishedDownloads.addAll(data.finishedDownloads);
            }
        }
        // Set even when the snapshot is null, so the flag means the load has ended, not that it
        // succeeded.
        this.loaded = true;
        if (changeListener != null)
            changeListener.onChanged();
    }

    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void onTaskCreated(final DownloadTask dl) {
        // Posted to the handler so that every list insertion happens on the main thread, whichever
        // thread reported the task.
        handler.post(new Runnable() {
            @Override
            public void run() {
                addDownloadInternal(dl);
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public void onDownloadStopped(DownloadTask dl) {
        // Tasks that report isRemoved are ignored entirely: no list change, no queue advance and
        // no notification.
        if (!dl.isRemoved()) {
            if (this.activeDownloads != null) {
                synchronized (this.activeDownloads) {
                    this.activeDownloads.remove(dl);
                }
            }
            // The contains check keeps a task from being listed twice if it stops more than once.
            if (this.finishedDownloads != null && !this.finishedDownloads.contains(dl)) {
                synchronized (this.finishedDownloads) {
                    this.finishedDownloads.add(dl);
                }
            }
            // The oldest queued task is taken before listeners are told of the change; its actual
            // start is posted and runs later.
            startNextPending();
            notifyChanged();
            notifyDownloadFinished(dl);
        }
    }

    /**
     * isFinished decides which of the active and pending lists to search, so it must not change
     * between adding and removing a task. A paused task also sits in finishedDownloads.
     */
    public void removeDownload(DownloadTask dl) {
        if (this.allDownloads != null) {
            this.allDownloads.remove(dl);
        }
        if (this.activeDownloads != null && !dl.isFinished()) {
            this.activeDownloads.remove(dl);
        }
        if (this.finishedDownloads != null) {
            this.finishedDownloads.remove(dl);
        }
        if (this.pendingDownloads != null && !dl.isFinished()) {
            this.pendingDownloads.remove(dl);
        }
        // Removing a task can free a slot, so the queue is advanced.
        startNextPending();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Acts only on intents that lack the network-available flag and carry the notification
        // action code 1112; any other start just returns.
        if (!intent.getBooleanExtra("DownloaderService.NETWORK_AVAIABLE", false) && intent.getIntExtra("ACTION_NOTIFICATION_BTN", 0) == 1112) {
            long dlId = intent.getLongExtra("download_item_id", -1);
            DownloadTask dl = findDownloadById(dlId);
            if (dl != null) {
                dl.pause();
            } else if (dlId > -1) {
                NotificationHelper.cancelNotification((int) dlId);
            }
        }
        // With START_NOT_STICKY, Android does not recreate the service after killing it unless a
        // new start intent arrives.
        return START_NOT_STICKY;
    }
}
