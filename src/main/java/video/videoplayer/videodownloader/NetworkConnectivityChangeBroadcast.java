package video.videoplayer.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import video.videoplayer.videodownloader.services.DownloaderService;
import video.videoplayer.videodownloader.util.FileUtils;

/**
 * Registered by DownloaderService for CONNECTIVITY_CHANGE; passes the network state on to the
 * service as its "DownloaderService.NETWORK_AVAIABLE" extra.
 */
public class NetworkConnectivityChangeBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, DownloaderService.class);
        serviceIntent.putExtra("DownloaderService.NETWORK_AVAIABLE", FileUtils.isNetworkConnected(context));
        context.startService(serviceIntent);
    }
}
