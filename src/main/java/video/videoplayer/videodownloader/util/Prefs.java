/*
 * Reads and writes download settings in the app's default SharedPreferences, using the context
 * from PrefsHelper. The location defaults to Download/VideoDownloader under the primary external
 * storage. The two counts are stored as strings and parsed, with 4 passed as the fallback.
 */
package video.videoplayer.videodownloader.util;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import video.videoplayer.videodownloader.PrefsHelper;

public class Prefs {

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getAppContext());
    }

    public static void setDownloadLocation(String folder) {
        // A null folder is ignored, so the stored location is kept.
        if (folder != null)
            PreferenceManager.getDefaultSharedPreferences(PrefsHelper.getAppContext())
                    .edit().putString("download_location", folder).apply();
    }

    public static String getDownloadLocation() {
        return getPrefs().getString("download_location", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/VideoDownloader");
    }

    public static int getMaxSimultaneousDownloads() {
        // The value is stored as a string, so it is parsed here with 4 passed as the fallback.
        String value = getPrefs().getString("list_pref_max_simultaneous_downloads", "4");
        return Utils.parseIntOrDefault(value, 4);
    }

    public static int getDownloadThreadCount() {
        String value = getPrefs().getString("list_downloading_thread_count", "4");
        return Utils.parseIntOrDefault(value, 4);
    }

    public static boolean isAutoResume() {
        return getPrefs().getBoolean("switch_pref_auto_resume", true);
    }

    public static boolean isShowNotification() {
        return getPrefs().getBoolean("switch_pref_show_notification", true);
    }

}
