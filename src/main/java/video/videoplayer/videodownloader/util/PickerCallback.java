/*
 * Receives results from the add dialog: onDownloadRequested gets the folder, file name, trimmed
 * URL and thread count when OK is pressed.
 */
package video.videoplayer.videodownloader.util;

import android.app.Activity;

/**
 * Callback interface passed to {@link AddUrlDialog#showAddUrlDialog}.
 *
 */
public interface PickerCallback {
    void onPathPicked(Activity activity, String path);


    void onDownloadRequested(String folder, String fileName, String url, int threadCount);
}
