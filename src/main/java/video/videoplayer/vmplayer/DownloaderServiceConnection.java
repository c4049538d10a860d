package video.videoplayer.vmplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import video.videoplayer.videodownloader.adapter2.DownloadListFragment;
import video.videoplayer.videodownloader.download.DownloadStarter;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.services.ChangeListener;
import video.videoplayer.videodownloader.services.DownloaderBinder;
import video.videoplayer.videodownloader.services.DownloaderService;
import video.videoplayer.videodownloader.util.PickerCallback;

/**
 * The main screen's binding to DownloaderService. It hands the service's downloads to the
 * DownloadListFragment shown in the main screen, starts the downloads the add-URL dialog asks for,
 * and refreshes the list whenever the service reports a change.
 */
public class DownloaderServiceConnection implements ServiceConnection, PickerCallback, ChangeListener {
    private VPMainNavigation host;
    private DownloaderService service;
    private DownloadStarter downloadStarter;

    public void setHost(VPMainNavigation host) {
        this.host = host;
    }

    /**
     * Null until the service is connected.
     */
    public DownloaderService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((DownloaderBinder) binder).getService();
        service.setChangeListener(this);
        // A download asked for before the service was bound reaches it now.
        if (downloadStarter != null) {
            downloadStarter.setListener(service);
        }
        refresh();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /**
     * Only a loaded service's list is handed over, so the fragment keeps its progress view until
     * then.
     */
    public void refresh() {
        if (host == null || service == null || !service.isLoaded()) {
            return;
        }
        Fragment frag = host.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
        if (frag instanceof DownloadListFragment) {
            DownloadListFragment downloadFragment = (DownloadListFragment) frag;
            downloadFragment.setDownloads(service.getAllDownloads());
            downloadFragment.showDownloads(service.getAllDownloads());
        }
    }

    public void removeDownload(DownloadTask task) {
        if (service != null) {
            service.removeDownload(task);
        }
        refresh();
    }

    /**
     * Unbinds; the service keeps running because it was started.
     */
    public void release() {
        if (service != null) {
            service.setChangeListener(null);
        }
        if (host != null) {
            host.unbindService(this);
        }
        service = null;
        host = null;
    }

    @Override
    public void onChanged() {
        // The service reports from download threads too; the list changes on the UI thread.
        final VPMainNavigation activity = host;
        if (activity != null) {
            activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onPathPicked(Activity activity, String path) {

    }

    @Override
    public void onDownloadRequested(String folder, String fileName, String url, int threadCount) {
        downloadStarter = new DownloadStarter(folder, fileName, url, null, threadCount);
        downloadStarter.setListener(service);
        downloadStarter.start();
    }
}
