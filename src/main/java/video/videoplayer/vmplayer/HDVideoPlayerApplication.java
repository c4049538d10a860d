package video.videoplayer.vmplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import video.videoplayer.videodownloader.PrefsHelper;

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

    public static String getString2(int resId) {
        return appContext.getString(resId);
    }

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static void putIntPreference(String key, int value) {
        getDefaultPreferences().edit().putInt(key, value).apply();
    }
}
