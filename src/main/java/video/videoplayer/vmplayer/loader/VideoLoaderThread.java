package video.videoplayer.vmplayer.loader;

import java.util.ArrayList;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;
import video.videoplayer.vmplayer.callback.FoldersLoadedCallback;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils2.VideoScanner;

/**
 * Scans the media store's videos off the UI thread and hands the folders to the callback as a
 * final (not cached) result.
 */
public class VideoLoaderThread extends Thread {
    private final FoldersLoadedCallback callback;
    // Whether cached folders were shown before this scan started.
    private final boolean hasCachedData;

    public VideoLoaderThread(FoldersLoadedCallback callback, boolean hasCachedData) {
        this.callback = callback;
        this.hasCachedData = hasCachedData;
    }

    @Override
    public void run() {
        ArrayList<VideoPlaylist> folders = VideoScanner.loadVideoFolders(HDVideoPlayerApplication.getAppContext(), null);
        callback.onFoldersLoaded(folders, false);
    }
}
