/*
 * Robolectric tests that start the launcher activity through the package's launch intent, with or
 * without storage permission, and check what the main screen shows. They cover which fragment
 * fills the section holder, each navigation item's section and title, where the options menu leads
 * with which request codes, and the rate prompt shown on Back. The prompt's answers persist as the
 * "rated" flag in the "pref" preferences, so later starts in the same test see them. start is
 * static and package-visible because another test class launches the main screen with it.
 */
package video.videoplayer.vmplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.adapter2.DownloadListFragment;
import video.videoplayer.videodownloader.adapter2.WebVideoListFragment;
import video.videoplayer.vmplayer.fragment.StreamListFragment;
import video.videoplayer.vmplayer.fragment.VideoFolderFragment;
import video.videoplayer.vmplayer.fragment.VideoGridFragment;

/** The launcher's main screen, its sections and menu, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The same pair is granted in the shadow and reported in the permission result, so the two
     * stay consistent.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        // Set before any activity is built.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        // The servers point at a closed local port: no test reaches an outside address.
        PrefsHelper.getPrefs().edit().putString("config_url", "http://127.0.0.1:9/config.txt")
                .putString("plugins_meta_url", "http://127.0.0.1:9/meta.txt")
                .putString("plugins_list_url", "http://127.0.0.1:9/list.txt").commit();
    }

    /** Starts the launcher activity as the host does. */
    static VPMainNavigation start(Application app, boolean permission) {
        // With false nothing is granted, so the activity finds no storage permission at start.
        if (permission) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry points at the main screen, not only that the
        // class can be built.
        assertEquals(VPMainNavigation.class.getName(), launch.getComponent().getClassName());
        VPMainNavigation activity = Robolectric.buildActivity(VPMainNavigation.class, launch).setup().get();
        // Runs work posted during setup, such as fragment transactions, so the section is in place
        // on return.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Object section(VPMainNavigation activity) {
        // Null while no fragment is attached, which the permission test relies on.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
    }

    @Test
    public void startShowsLocalVideosWithToolbarAndAddButton() {
        VPMainNavigation activity = start(app, true);
        assertTrue(section(activity) instanceof VideoGridFragment);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(activity.getService());
    }

    @Test
    public void withoutPermissionItAsksAndShowsTheSectionOnceGranted() {
        VPMainNavigation activity = start(app, false);
        // Without permission the activity asks with request code 1001 and attaches no section yet.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(section(activity));

        // The grant goes into the shadow before the callback, so any permission check the activity
        // makes inside the callback passes. Robolectric does not call the callback itself.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1001, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertTrue(section(activity) instanceof VideoGridFragment);
    }

    @Test
    public void eachNavigationItemOpensItsSection() {
        VPMainNavigation activity = start(app, true);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The three arrays are parallel by index. Local videos comes last, so the loop ends on the
        // section shown at start.
        int[] ids = {R.id.nav_downloader, R.id.nav_plugins, R.id.nav_favourites, R.id.nav_your_streams, R.id.nav_local_videos};
        Class<?>[] sections = {DownloadListFragment.class, WebVideoListFragment.class, VideoFolderFragment.class, StreamListFragment.class, VideoGridFragment.class};
        String[] titles = {"Downloader", "Plugins", "Favourites", "Your streams", "Local videos"};
        for (int i = 0; i < ids.length; i++) {
            nav.getMenu().performIdentifierAction(ids[i], 0);
            shadowOf(getMainLooper()).idle();
            assertEquals(sections[i], section(activity).getClass());
            assertEquals(titles[i], activity.getTitle().toString());
        }
    }

    @Test
    public void menuOpensSettingsAddDownloadBrowserAndStore() {
        VPMainNavigation activity = start(app, true);
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(AppSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings uses request code 201 and the browser 200, so results can tell them apart.
        assertEquals(201, settings.requestCode);

        shadow.clickMenuItem(R.id.action_search_video);
        ShadowActivity.IntentForResult browser = shadow.getNextStartedActivityForResult();
        assertEquals(PrivateBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
        assertEquals(200, browser.requestCode);

        shadow.clickMenuItem(R.id.action_new_download);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // New download shows a dialog that holds the URL field.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.url));

        shadow.clickMenuItem(R.id.action_rateus);
        // Rating opens the store's market: URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadow.getNextStartedActivity().getDataString());
    }

    private AlertDialog backShowsPrompt(VPMainNavigation activity) {
        activity.onBackPressed();
        // The latest alert dialog is taken as the prompt, so nothing else may be shown between
        // Back and this call.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        return prompt;
    }

    private static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean rated() {
        // Preferences persist across activities within a test, so a rating made in one start is
        // seen by the next.
        return app.getSharedPreferences("pref", 0).getBoolean("rated", false);
    }

    @Test
    public void backOffersTheRatePromptAndItsButtonsWork() {
        VPMainNavigation activity = start(app, true);
        // Neutral leaves without recording a rating.
        press(backShowsPrompt(activity), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertFalse(rated());

        activity = start(app, true);
        // Negative also leaves, but records the flag, so the prompt is not offered again.
        press(backShowsPrompt(activity), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(rated());

        // Cleared so that Back shows the prompt once more for the positive case.
        app.getSharedPreferences("pref", 0).edit().clear().commit();
        activity = start(app, true);
        press(backShowsPrompt(activity), DialogInterface.BUTTON_POSITIVE);
        // Positive opens the store, records the flag and keeps the screen open.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(rated());
        assertFalse(activity.isFinishing());
        // Once rated, Back leaves at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
