/*
 * Turns a user-agent setting into the header string for web requests. An empty value gives a fixed
 * desktop agent, "0" gives the device WebView's own agent, a number gives the desktop agent with
 * that version, and any other text is used as given. The WebView agent is kept in a static field
 * after the first successful lookup.
 */
package video.videoplayer.vmplayer.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.HDVideoPlayerApplication;

public class UserAgentHelper {
    public static final String DESKTOP_FIREFOX_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0";
    private static String cachedUserAgent;

    public static String getUserAgentFromBundle(Bundle bundle) {
        // Header names are matched case-insensitively. A "0" value is skipped and the search goes
        // on, and null is returned when nothing else matches.
        for (String key : bundle.keySet()) {
            if (key.equalsIgnoreCase("User-Agent")) {
                String userAgent = bundle.getString(key);
                if (userAgent == null || userAgent.isEmpty() || (!userAgent.equalsIgnoreCase("0")))
                    return resolveUserAgent(userAgent);
            }
        }
        return null;
    }

    public static String getUserAgent(String userAgent) {
        if (userAgent == null || TextUtils.isEmpty(userAgent))
            return DESKTOP_FIREFOX_USER_AGENT;

        if (userAgent.equalsIgnoreCase("0"))
            return getWebViewUserAgent(HDVideoPlayerApplication.getAppContext());
        else
            return resolveUserAgent(userAgent);
    }

    public static String resolveUserAgent(String userAgent) {
        if (userAgent == null || userAgent.isEmpty())
            return DESKTOP_FIREFOX_USER_AGENT;

        // A numeric string replaces every "53" in the desktop agent; e.g. "60" yields rv:60.0 and
        // /60.0.
        if (Utils.parseIntOrDefault(userAgent, -1) != -1)
            return DESKTOP_FIREFOX_USER_AGENT.replaceAll("53", userAgent);

        return userAgent;
    }

    public static String getWebViewUserAgent(Context context) {
        try {
            if (cachedUserAgent != null) // reuse the cached user agent instead of creating another WebView
                return cachedUserAgent;

            // The agent is read from a freshly built WebView's settings, and the result is cached
            // so later calls skip this step.
            WebView myWebView = new WebView(context);
            cachedUserAgent = myWebView.getSettings().getUserAgentString();
            return cachedUserAgent;
        } catch (Error | Exception ex) {
            return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/52.0.2743.98 Mobile Safari/537.36";
        }
    }
}
