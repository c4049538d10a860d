/*
 * Keeps player preferences in an in-memory map that is built on first use from the default
 * SharedPreferences, and offers typed getters and setters over it. Every read goes through
 * getSettingsMap, which loads the map once and reuses it until clearCache drops it; the next read
 * then reloads from storage. Boolean setters change only the map, while setScreenOrientation also
 * writes the raw string back to preferences. Brightness lives in a separate static field outside
 * the map.
 */
package video.videoplayer.vmplayer.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;
import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.utils2.MediaUtility;

public class AppSettings {

    /**
     * Null means not yet loaded. Keys are the fixed constant names used below, not the preference
     * keys, and values are Boolean or Integer.
     */
    private static HashMap<String, Object> settingsCache;
    /**
     * Stays -1 until setBrightness is called. It is not part of settingsCache, so clearCache
     * leaves it unchanged and nothing persists it.
     */
    private static float brightness=-1;

    public static void clearCache() {
        AppSettings.settingsCache = null;
    }

    public static void setBrightness(float value) {
        AppSettings.brightness = value;
    }

    public static void setBrightnessControl(Boolean value) {
        putBooleanSetting("BRIGHTNESS_CONTROL", value);
    }

    /**
     * Updates the cached map only and writes no preference, so after clearCache the stored value
     * is read again.
     */
    private static void putBooleanSetting(String settingName, Boolean value) {
        HashMap<String, Object> settings = getSettingsMap();
        settings.put(settingName, value);
    }

    private static void putStringSetting(String settingName, String value, int key) {
        HashMap<String, Object> settings = getSettingsMap();
        // The cache holds the parsed int, falling back to 1 when value is not a number.
        // Preferences store the raw string under the key named by the resource id, which is the
        // same key loadSettings reads.
        settings.put(settingName, MediaUtility.parseIntOrDefault(value, 1));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getAppContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(HDVideoPlayerApplication.getAppString(key), value);
        // apply writes asynchronously; the cache is already updated, so reads in this process see
        // the new value at once.
        edit.apply();
    }

    private static boolean getBooleanSetting(String settingName, boolean defaultValue) {
        // Any exception while loading or reading, and any missing or non-Boolean entry, yields
        // defaultValue.
        try {
            HashMap<String, Object> settings = getSettingsMap();
            Object settingValue = settings.get(settingName);
            if (settingValue != null && settingValue instanceof Boolean)
                return (boolean) settingValue;
        } catch (Exception ex) {
        }

        return defaultValue;
    }

    /**
     * Returns 1 when the key is missing or holds a non-Integer, the same fallback the orientation
     * parsing uses.
     */
    private static int getIntSetting(String settingName) {
        Object intSetting = getSettingsMap().get(settingName);
        if (intSetting != null && intSetting instanceof Integer)
            return (Integer) intSetting;
        return 1;
    }

    public static float getBrightness() {
        return brightness;
    }

    public static boolean isBrightnessControl() {
        return getBooleanSetting("BRIGHTNESS_CONTROL", true);
    }

    public static void setHideControlOnTouch(Boolean value) {
        putBooleanSetting("HIDE_CONTROL_ON_TOUCH", value);
    }

    public static void setScreenOrientation(String value) {
        putStringSetting("VIDEO_SCREEN_ORIENTATION", value, R.string.list_pref_video_screen_orientation);
    }

    /**
     * The first caller builds the map from preferences, and later callers share that same instance
     * until clearCache.
     */
    private static HashMap<String, Object> getSettingsMap() {
        if (settingsCache == null)
            settingsCache = loadSettings();

        return settingsCache;
    }

    public static void setIncludeNoMedia(Boolean value) {
        putBooleanSetting("INCLUDE_NO_MEDIA", value);
    }

    /**
     * Unlike setScreenOrientation, this touches only the cache; e.g. "2" caches 2 and "abc" caches
     * 1.
     */
    public static void cacheScreenOrientation(String value) {
        getSettingsMap().put("VIDEO_SCREEN_ORIENTATION", MediaUtility.parseIntOrDefault(value, 1));
    }

    public static int getScreenOrientation() {
        return getIntSetting("VIDEO_SCREEN_ORIENTATION");
    }

    public static void setResumeLastPlayed(Boolean value) {
        putBooleanSetting("RESUME_LAST_PLAYED", value);
    }

    /**
     * -1 means no sort type, either from loadSettings' default or from a non-Integer entry.
     */
    public static int getSortType() {
        Object rslt = getSettingsMap().get("Settings.SORT_TYPE");
        if ((rslt != null && rslt instanceof Integer)) {
            return (int) getSettingsMap().get("Settings.SORT_TYPE");
        } else
            return -1;
    }

    public static void setSeekControl(Boolean value) {
        putBooleanSetting("SEEK_CONTROL", value);
    }

    /**
     * Preference keys come from string resources, so each switch is read under its resource text
     * and stored under a fixed cache name. Every switch defaults to true when it was never saved.
     */
    private static HashMap<String, Object> loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HDVideoPlayerApplication.getAppContext());
        String keyIncludeNoMediaFolders = HDVideoPlayerApplication.getAppString(R.string.switch_pref_include_no_media_folders);
        String keyControlBrightness = HDVideoPlayerApplication.getAppString(R.string.switch_pref_control_brightness_gesture);
        String keyControlVolume = HDVideoPlayerApplication.getAppString(R.string.switch_pref_control_volume_gesture);
        String keyHideControlOnTouch = HDVideoPlayerApplication.getAppString(R.string.switch_pref_hide_control_on_touch);
        String keyResumeLastPlayed = HDVideoPlayerApplication.getAppString(R.string.switch_pref_resume_video_last_played);
        String keySeekControl = HDVideoPlayerApplication.getAppString(R.string.switch_pref_seek_gesture);
        String keyShowLockButton = HDVideoPlayerApplication.getAppString(R.string.switch_pref_show_lockbtn);
        String keyShowRotationButton = HDVideoPlayerApplication.getAppString(R.string.switch_pref_show_rotation_btn);
        String keyShowVideoResize = HDVideoPlayerApplication.getAppString(R.string.switch_pref_show_video_rize_btn);
        String keyScreenOrientation = HDVideoPlayerApplication.getAppString(R.string.list_pref_video_screen_orientation);

        HashMap<String, Object> result = new HashMap<>();
        result.put("INCLUDE_NO_MEDIA", prefs.getBoolean(keyIncludeNoMediaFolders, true));
        result.put("BRIGHTNESS_CONTROL", prefs.getBoolean(keyControlBrightness, true));
        result.put("VOLUME_CONTROL", prefs.getBoolean(keyControlVolume, true));
        result.put("HIDE_CONTROL_ON_TOUCH", prefs.getBoolean(keyHideControlOnTouch, true));
        result.put("RESUME_LAST_PLAYED", prefs.getBoolean(keyResumeLastPlayed, true));
        result.put("SEEK_CONTROL", prefs.getBoolean(keySeekControl, true));
        result.put("SHOW_LOCK_BTN", prefs.getBoolean(keyShowLockButton, true));
        result.put("SHOW_ROTATION_BTN", prefs.getBoolean(keyShowRotationButton, true));
        result.put("SHOW_VIDEO_RESIZE", prefs.getBoolean(keyShowVideoResize, true));
        // Sort type is read through the application's getDefaultPreferences under a literal key
        // rather than through prefs, and defaults to -1.
        result.put("Settings.SORT_TYPE", HDVideoPlayerApplication.getDefaultPreferences().getInt("Settings.SORT_TYPE", -1));

        // The orientation list stores strings; e.g. a saved "0" becomes 0, while a missing or
        // unparsable value becomes 1.
        int screenOrientation = MediaUtility.parseIntOrDefault(prefs.getString(keyScreenOrientation, "1"), 1);
        result.put("VIDEO_SCREEN_ORIENTATION", screenOrientation);
        return result;
    }

    public static void setShowLockButton(Boolean value) {
        putBooleanSetting("SHOW_LOCK_BTN", value);
    }

    public static void setShowRotationButton(Boolean value) {
        putBooleanSetting("SHOW_ROTATION_BTN", value);
    }

    public static void setShowVideoResize(Boolean value) {
        putBooleanSetting("SHOW_VIDEO_RESIZE", value);
    }

    public static void setVolumeControl(Boolean value) {
        putBooleanSetting("VOLUME_CONTROL", value);
    }

    /**
     * These getters all default to true, as loadSettings does, so a failed load still leaves every
     * switch on.
     */
    public static boolean isHideControlOnTouch() {
        return getBooleanSetting("HIDE_CONTROL_ON_TOUCH", true);
    }

    public static boolean isResumeLastPlayed() {
        return getBooleanSetting("RESUME_LAST_PLAYED", true);
    }

    public static boolean isSeekControl() {
        return getBooleanSetting("SEEK_CONTROL", true);
    }

    public static boolean isShowLockButton() {
        return getBooleanSetting("SHOW_LOCK_BTN", true);
    }

    public static boolean isShowRotationButton() {
        return getBooleanSetting("SHOW_ROTATION_BTN", true);
    }

    public static boolean isShowVideoResize() {
        return getBooleanSetting("SHOW_VIDEO_RESIZE", true);
    }

    public static boolean isVolumeControl() {
        return getBooleanSetting("VOLUME_CONTROL", true);
    }
}
