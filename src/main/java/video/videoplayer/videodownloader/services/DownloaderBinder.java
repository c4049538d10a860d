/*
 * Binder that the service returns from onBind; clients call getService, which returns null once
 * the service is destroyed.
 */
package video.videoplayer.videodownloader.services;

import android.os.Binder;

public class DownloaderBinder extends Binder {
    private DownloaderService service;

    public void setService(DownloaderService service) {
        this.service = service;
    }

    public DownloaderService getService() {
        return this.service;
    }
}
