/*
 * Holds the three download lists produced by the background load. The references are final, but
 * the lists are stored as given and not copied. The constructor takes them in the order all,
 * active, finished, which differs from the order of the fields.
 */
package video.videoplayer.videodownloader.services;

import java.util.ArrayList;

import video.videoplayer.videodownloader.entity.DownloadTask;

public class DownloadsSnapshot {
    public final ArrayList<DownloadTask> activeDownloads;
    public final ArrayList<DownloadTask> allDownloads;
    public final ArrayList<DownloadTask> finishedDownloads;

    public DownloadsSnapshot(ArrayList<DownloadTask> allDownloads, ArrayList<DownloadTask> activeDownloads, ArrayList<DownloadTask> finishedDownloads) {
        this.allDownloads = allDownloads;
        this.activeDownloads = activeDownloads;
        this.finishedDownloads = finishedDownloads;
    }
}
