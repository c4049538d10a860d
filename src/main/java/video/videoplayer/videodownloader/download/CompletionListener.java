/*
 * Callback interface with a single no-argument method, onComplete, that returns nothing.
 */
package video.videoplayer.videodownloader.download;

public interface CompletionListener {
    void onComplete();
}
