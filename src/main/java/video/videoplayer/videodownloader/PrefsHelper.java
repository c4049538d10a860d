/*
 * Keeps one static Context and uses it to reach a private SharedPreferences file for string reads
 * and writes. init or reset must run before getPrefs, getPreference or savePreference, because
 * getPrefs uses the stored context with no null check.
 */
package video.videoplayer.videodownloader;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context;
    }

    public static Context getAppContext()
    {
        // Returns null until init or reset has stored a context.
        return appContext != null ? appContext.getApplicationContext() : null;
    }

    public static String getPreference(String key)
    {
        // A key that was never saved reads as null.
        return getPrefs().getString(key, null);
    }

    public static void savePreference(String key, String value)
    {
        getPrefs().edit().putString(key, value).apply();
    }

    public static SharedPreferences getPrefs()
    {
        return appContext.getSharedPreferences("DOWNLODER_APP_DEFAULT_PREF", Context.MODE_PRIVATE);
    }

    public static void reset(Context context)
    {
        appContext = context;
    }
}
