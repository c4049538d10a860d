/*
 * Callback the download service invokes after its download lists change.
 */
package video.videoplayer.videodownloader.services;

public interface ChangeListener {
    void onChanged();
}
