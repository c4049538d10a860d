/*
 * Outcomes that DownloadStarter reports: a failure or an HTML page for a URL, or success.
 */
package video.videoplayer.videodownloader.util;

public interface DownloadCallback {
    void onFailure(String url);

    void onHtmlPage(String url);

    void onSuccess();
}
