/*
 * Returns the configured search URL when it starts with http, a check that also accepts https, and
 * otherwise a built-in video search address.
 */
package video.videoplayer.videodownloader.util;

public class SearchUrls {
    public static String getSearchUrl() {
        String override = ConfigManager.getSearchUrl();
        if (override != null && override.startsWith("http"))
            return override;
        return "http://msxml.excite.com/search/video?q=";
    }
}
