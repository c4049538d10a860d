/*
 * Callback that receives the FolderItem list once loading has finished.
 */
package video.videoplayer.vmplayer.callback;

import java.util.ArrayList;

import video.videoplayer.vmplayer.model.FolderItem;

public interface ItemsLoadedCallback {
    void onItemsLoaded(ArrayList<FolderItem> itemArrayList);
}
