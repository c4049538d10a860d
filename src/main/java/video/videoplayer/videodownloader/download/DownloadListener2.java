/*
 * Receives each DownloadTask that DownloadStarter builds, before the task is saved to the
 * database.
 */
package video.videoplayer.videodownloader.download;

import video.videoplayer.videodownloader.entity.DownloadTask;

public interface DownloadListener2 {
    void onTaskCreated(DownloadTask downloadTask);
}
