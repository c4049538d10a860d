/*
 * Builds, updates, replaces and cancels the status-bar notifications for downloads.
 * buildDownloadNotification returns a builder that the caller keeps and passes to
 * updateProgressNotification on each progress change. Each update rebuilds and reposts under the
 * same id, so the entry changes in place. On newer platforms posting and cancelling both use the
 * tag "NewDownload", so an id is only matched within that tag. Every method swallows its
 * exceptions, and the builder method returns null on failure.
 */
package video.videoplayer.videodownloader.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.services.DownloaderService;
import video.videoplayer.vmplayer.R;

public class NotificationHelper {
    public static NotificationCompat.Builder buildDownloadNotification(int icon, long downloadItemId) {
        try {
            Context context = PrefsHelper.getAppContext();
            Resources resources = context.getResources();
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            // Tapping brings an existing main screen to the top instead of stacking a new one, and
            // passes tab extra 2 to it.
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            clickIntent.setClassName(context.getPackageName(), "video.videoplayer.vmplayer.VPMainNavigation");
            clickIntent.putExtra("INT_EXTRA_CUR_TAB", 2);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, icon));
            builder.setDefaults(0);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Intent pauseIntent = new Intent();
            pauseIntent.setClass(context, DownloaderService.class);
            pauseIntent.putExtra("download_item_id", downloadItemId);
            pauseIntent.putExtra("ACTION_NOTIFICATION_BTN", 1112);

            // The download id doubles as the request code, so each download gets its own
            // PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite one
            // download's id extra with another's.
            PendingIntent pendingPauseIntent = PendingIntent.getService(context, (int) downloadItemId,
                                pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(android.R.drawable.ic_media_rew, resources.getString(R.string.action_pause), pendingPauseIntent);
            // Ongoing stops the user from swiping it away while the download runs, and auto-cancel
            // removes it when tapped.
            builder.setOngoing(true);
            builder.setAutoCancel(true);
            return builder;
        } catch (Exception e) {
            return null;
        }
    }

    @TargetApi(5)
    public static void cancelNotification(int notifyId) {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    PrefsHelper.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Must use the same tag and id as the notify call; otherwise the notification is not
            // found and stays.
            if (Build.VERSION.SDK_INT >= 5) {
                notificationManager.cancel("NewDownload", notifyId);
            } else {
                notificationManager.cancel(notifyId);
            }
        } catch (Exception e) { }
    }

    @TargetApi(5)
    private static void showNotification(Context context, Notification notification, int notifyId) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 5) {
                notificationManager.notify("NewDownload", notifyId, notification);
            } else {
                notificationManager.notify(notifyId, notification);
            }
        } catch (Exception e) { }
    }

    public static void updateProgressNotification(String fileName, String message, String speed, int progress,
                                int notifyId, NotificationCompat.Builder builder) {
        try {
            Context context = PrefsHelper.getAppContext();
            context.getResources();

            builder.setContentTitle(fileName);
            builder.setSubText(speed);
            builder.setContentText(message);
            // progress is out of 100, e.g. 45 draws the bar at 45 percent; false makes the bar
            // determinate.
            builder.setProgress(100, progress, false);

            // Building from the same builder again keeps the pause action and content intent set
            // when it was created.
            showNotification(context, builder.build(), notifyId);
        } catch (Exception e) { }
    }

    public static void showFinishedNotification(DownloadTask downloadItem) {
        try {
            // A null item posts nothing.
            if (downloadItem != null) {
                Context context = PrefsHelper.getAppContext();
                Intent clickIntent = new Intent(Intent.ACTION_VIEW);
                clickIntent.setClassName(context.getPackageName(), "video.videoplayer.vmplayer.VPMainNavigation");
                clickIntent.putExtra("INT_EXTRA_CUR_TAB", 2);
                Resources resources = context.getResources();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(downloadItem.getFileName());
                builder.setContentText("Finished Download.");

                builder.setContentIntent(PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                builder.setLargeIcon(BitmapFactory.decodeResource(resources, downloadItem.getNotifyId()));
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                builder.setAutoCancel(true);
                // Posted under the row id in the same tag, so it replaces an existing progress
                // notification only when that one was posted with the same number.
                showNotification(context, builder.build(), (int) downloadItem.getRowId());
            }
        } catch (Exception e) { }
    }
}
