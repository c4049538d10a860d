/*
 * Drives the settings screen the way a user does, once from the main menu and once from the
 * player's overflow menu, and checks what each change does elsewhere. The helpers take one shared
 * order: openSettings builds the activity, tap clicks a preference row, and choose answers the
 * list dialog that the click opened. The effects are checked in the new-download dialog's thread
 * count, in a running player after it gets its activity result, and in a player opened afterwards.
 */
package video.videoplayer.vmplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.vmplayer.utils.ActivityLauncher;
import video.videoplayer.vmplayer.utils.AppSettings;

/** The settings screen, opened from the main menu and the player, and what it changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        // A plain system property, so once set it stays set for any later test in the same JVM.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        // Runs before every test so that no settings cached by an earlier test leak into this one.
        AppSettings.clearCache();
        // commit() writes synchronously, so the loopback config URL is in place before any
        // activity reads it.
        PrefsHelper.getPrefs().edit().putString("config_url", "http://127.0.0.1:9/config.txt").commit();
    }

    /** Taps the preference with this key in the settings list. */
    private static void tap(AppSettingsActivity settings, String key) {
        // The settings screen puts its PreferenceFragment in android.R.id.content, and the
        // fragment's rows sit in the standard android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = settings.findViewById(android.R.id.list);
        Object pref = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the Preference object itself, and the first match
            // is clicked with a null view and with position and id both i.
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when no row holds that preference, for example when the key is mistyped.
        throw new AssertionError("no preference " + key);
    }

    /**
     * index is zero-based over the latest dialog's items, so choose(5) picks the sixth entry.
     */
    private static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        // The list closes from a runnable posted to its window, which Robolectric does not run.
        dialog.dismiss();
        // Runs whatever the click and the dismiss posted before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    private static int lockButtonWithControlsShown(PlayerActivity player) {
        player.onVisibilityChange(View.VISIBLE);
        // The extra second lets the controls' delayed updates run before the lock button is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return player.findViewById(R.id.item_screen_lock).getVisibility();
    }

    private static ActivityController<AppSettingsActivity> openSettings(Intent intent) {
        // Fails here if a menu item starts the wrong activity, rather than later with a confusing
        // error.
        assertEquals(AppSettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppSettingsActivity.class, intent).setup();
    }

    @Test
    public void settingsChangeThePlayerAndTheAddDownloadDialog() {
        VPMainNavigation main = MainScreenTest.start(app, true);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<AppSettingsActivity> settings = openSettings(shadowOf(main).getNextStartedActivity());
        tap(settings.get(), "list_downloading_thread_count");
        choose(5); // "6"
        // The settings activity is torn down before the values are read, as it would be when the
        // user leaves it.
        settings.pause().stop().destroy();

        shadowOf(main).clickMenuItem(R.id.action_new_download);
        assertEquals("6", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.threads_count)).getText().toString());

        ActivityLauncher.openPlayer(main, "/sdcard/Movies/clip.mp4", null, -1, -1, -1, -1);
        ActivityController<PlayerActivity> playerController = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PlayerActivity player = playerController.get();
        assertEquals(View.VISIBLE, lockButtonWithControlsShown(player));
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());

        // The player's overflow menu opens the settings for request 201.
        player.onMenuItemClick(new RoboMenuItem(R.id.popup_action_settings));
        ShadowActivity.IntentForResult forResult = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(201, forResult.requestCode);
        settings = openSettings(forResult.intent);
        tap(settings.get(), app.getString(R.string.switch_pref_show_lockbtn));
        tap(settings.get(), app.getString(R.string.list_pref_video_screen_orientation));
        choose(1); // portrait
        settings.pause().stop().destroy();

        // A cancelled result with no data is still enough for the player to apply the new
        // settings, as the asserts below check.
        shadowOf(player).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, lockButtonWithControlsShown(player));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());

        // A player opened now has no lock button; the rotation button shows with the controls.
        ActivityLauncher.openPlayer(main, "/sdcard/Movies/clip.mp4", null, -1, -1, -1, -1);
        PlayerActivity fresh = Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, lockButtonWithControlsShown(fresh));
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.item_screen_rotation).getVisibility());
    }
}
