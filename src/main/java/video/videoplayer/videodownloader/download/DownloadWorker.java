package video.videoplayer.videodownloader.download;

import video.videoplayer.videodownloader.entity.DownloadTask;

public class DownloadWorker extends Thread {
    public DownloadWorker(DownloadTask downloadTask) {
    }

    public void cancel() {
    }

    public void release() {
    }

    public void run() {
        throw new UnsupportedOperationException("Method not decompiled: DownloadRunnable.run():void");
    }
}
