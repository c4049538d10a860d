/*
 * Callbacks that report a download task's progress and its stop; DownloaderService implements
 * both.
 */
package video.videoplayer.videodownloader.services;

import video.videoplayer.videodownloader.entity.DownloadTask;

public interface DownloadEventListener {
    void onProgressUpdate(DownloadTask downloadTask);

    void onDownloadStopped(DownloadTask downloadTask);
}
