/*
 * Reads and writes booleans in a private SharedPreferences file named by prefsFileName.
 */
package video.videoplayer.vmplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static String prefsFileName="video.videoplayer.vmplayer.MyPrefsFile";
    public static String folderListTypeKey="video.videoplayer.vmplayer.video.folder.list.type";
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is saved when this returns.
        editor.commit();
    }
    public static boolean loadBoolean(Context context, String key) {
        // Missing keys read as false.
        return getPrefs(context).getBoolean(key, false);
    }
}
