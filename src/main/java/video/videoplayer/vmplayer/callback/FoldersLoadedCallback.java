package video.videoplayer.vmplayer.callback;

import java.util.ArrayList;

import video.videoplayer.vmplayer.model.VideoPlaylist;

/**
 * Called with the loaded folders and a completion flag.
 */
public interface FoldersLoadedCallback {
    void onFoldersLoaded(ArrayList<VideoPlaylist> folders, boolean isTaskCompleted);
}
