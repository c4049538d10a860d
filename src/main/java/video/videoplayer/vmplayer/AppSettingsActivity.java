/*
 * Shows the settings screen by putting SettingsFragment into the activity's content view. The
 * fragment builds its preferences from the app_settings XML and listens for changes only while it
 * is resumed. Each change to one of the listed player keys is copied into the matching AppSettings
 * setter. Any other key falls through the chain untouched.
 */
package video.videoplayer.vmplayer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import video.videoplayer.vmplayer.utils.AppSettings;

/**
 * The settings screen: player toggles and orientation, downloader settings. The preferences are
 * stored in the default SharedPreferences, where AppSettings and Prefs read them; a changed player
 * setting is also put into AppSettings' cache, so the player sees it without a restart.
 */
public class AppSettingsActivity extends AppCompatActivity {

    /**
     * Works as its own change listener. It is registered in onResume and unregistered in onPause,
     * so it only hears changes made while the screen is in front.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.app_settings);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Pairs with the unregister call in onPause. Without that call, every resume would add
            // this fragment as a listener again.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // A null key names no setting, so there is nothing to copy.
            if (key == null) {
                return;
            }
            // The downloader's keys are read straight from the preferences by Prefs.
            if (key.equals(getString(R.string.switch_pref_include_no_media_folders))) {
                // Each getBoolean fallback of true is used only when the key is missing from the
                // preferences; the switch's stored value wins otherwise.
                AppSettings.setIncludeNoMedia(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_control_brightness_gesture))) {
                AppSettings.setBrightnessControl(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_control_volume_gesture))) {
                AppSettings.setVolumeControl(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_hide_control_on_touch))) {
                AppSettings.setHideControlOnTouch(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_resume_video_last_played))) {
                AppSettings.setResumeLastPlayed(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_seek_gesture))) {
                AppSettings.setSeekControl(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_show_lockbtn))) {
                AppSettings.setShowLockButton(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_show_rotation_btn))) {
                AppSettings.setShowRotationButton(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.switch_pref_show_video_rize_btn))) {
                AppSettings.setShowVideoResize(prefs.getBoolean(key, true));
            } else if (key.equals(getString(R.string.list_pref_video_screen_orientation))) {
                // The orientation is a list preference, so it is stored as a string and passed on
                // unparsed; "1" is only the fallback for a missing key.
                AppSettings.cacheScreenOrientation(prefs.getString(key, "1"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment itself. Adding another
        // one here would stack a second settings fragment over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
