/*
 * Callback that receives a list of loaded VideoInfo entries and a completion flag.
 */
package video.videoplayer.vmplayer.callback;

import java.util.ArrayList;

import video.videoplayer.vmplayer.model.VideoInfo;

public interface FilesLoadedCallback {
    void onFilesLoaded(ArrayList<VideoInfo> entities, boolean isTaskCompleted);
}
