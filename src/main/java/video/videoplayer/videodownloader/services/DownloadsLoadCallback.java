/*
 * Receives the result of loading saved downloads; the snapshot is null when the load fails.
 */
package video.videoplayer.videodownloader.services;

public interface DownloadsLoadCallback {
    void onDownloadsLoaded(DownloadsSnapshot downloadsSnapshot);
}
