package video.videoplayer.vmplayer.callback;

import java.util.ArrayList;

import video.videoplayer.vmplayer.model.VideoPlaylist;

/**
 * Called with the loaded folders and whether they are the cached ones from an earlier scan.
 */
public interface FoldersLoadedCallback {
    void onFoldersLoaded(ArrayList<VideoPlaylist> folders, boolean isCached);
}
