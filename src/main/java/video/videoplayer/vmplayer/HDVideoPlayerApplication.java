package video.videoplayer.vmplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.vmplayer.utils.UserAgentHelper;

/**
 * The manifest's Application: holds the application context for the static helpers and sets the
 * downloader's preference context at start.
 */
public class HDVideoPlayerApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        PrefsHelper.init(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppString(int resId) {
        return appContext.getString(resId);
    }

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static void putIntPreference(String key, int value) {
        getDefaultPreferences().edit().putInt(key, value).apply();
    }

    // Player data sources (PlayerActivity): local files and content URIs, with HTTP for the rest.
    public DataSource.Factory buildDataSourceFactory(TransferListener listener) {
        return new DefaultDataSourceFactory(this, listener, buildHttpDataSourceFactory(listener));
    }

    /**
     * The header bundle's User-Agent entry (as UserAgentHelper reads it) names the agent; every
     * other entry is sent as a request header.
     */
    public DataSource.Factory buildDataSourceFactoryWithHeaders(TransferListener listener, Bundle headers) {
        String userAgent = UserAgentHelper.getUserAgentFromBundle(headers);
        HttpDataSource.Factory httpFactory = new DefaultHttpDataSourceFactory(
                userAgent != null ? userAgent : UserAgentHelper.DESKTOP_FIREFOX_USER_AGENT, listener);
        for (String key : headers.keySet()) {
            if (!key.equalsIgnoreCase("User-Agent")) {
                httpFactory.getDefaultRequestProperties().set(key, headers.getString(key));
            }
        }
        return new DefaultDataSourceFactory(this, listener, httpFactory);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener listener) {
        return new DefaultHttpDataSourceFactory(UserAgentHelper.DESKTOP_FIREFOX_USER_AGENT, listener);
    }

    // No ExoPlayer extension renderers are built into this app.
    public boolean useExtensionRenderers() {
        return false;
    }
}
