/*
 * The hosting activity implements this so fragments can reach the downloader service, register the
 * download list, forward clicks and start searches.
 */
package video.videoplayer.videodownloader;

import android.view.View;

import video.videoplayer.videodownloader.adapter2.DownloadListFragment;
import video.videoplayer.videodownloader.services.DownloaderService;

public interface ServiceHost
{
    DownloaderService getService();

    void setDownloadFragment(DownloadListFragment fragment);

    void onClick(View view);

    void search(String url);
}
