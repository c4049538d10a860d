/*
 * Robolectric tests that serve a JSON config from a local FileServer over a temp folder. They
 * check how the app fetches, stores and refetches that config, and how ConfigManager hands files
 * and links to the apps it lists. setUp writes the config, points the config_url preference at the
 * server and starts the main activity, whose start performs the first fetch. tearDown stops the
 * server and clears ConfigManager's static config so each test parses it afresh. An app counts as
 * installed only once install registers it with the shadow package manager.
 */
package video.videoplayer.videodownloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.videoplayer.videodownloader.PluginsTest.runAndJoin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fileserver.FileServer;
import video.videoplayer.videodownloader.entity.MediaConfig;
import video.videoplayer.videodownloader.util.ConfigManager;
import video.videoplayer.vmplayer.VPMainNavigation;

/** The config fetched from the file server, and files and links handed to listed apps. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    /**
     * Lists two players, one downloader, the market link prefix, and the install dialog's title
     * and message; the tests compare whole strings against it.
     */
    private static final String CONFIG = "{\"dplayers\":[\"com.example.player\",\"com.example.player2\"],"
            + "\"downloaders\":[\"com.example.downloader\"],\"mbase\":\"market://details?id=\","
            + "\"pltitle\":\"Player needed\",\"pldesc\":\"Install the player\"}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;
    private File config;
    private VPMainNavigation activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // Storage permissions are granted up front so the activity does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        config = tmp.newFile("config.txt");
        Files.write(config.toPath(), CONFIG.getBytes());
        server = FileServer.start(tmp.getRoot());
        // commit writes synchronously, so the URL is stored before the activity reads it.
        PrefsHelper.getPrefs().edit().putString("config_url", server.url("config.txt")).commit();
        runAndJoin(() -> activity = Robolectric.buildActivity(VPMainNavigation.class).setup().get());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the parsed config is app-wide: later tests start without it
        Field config = ConfigManager.class.getDeclaredField("config");
        // The field is private and static, so access is forced and it is set on a null target.
        config.setAccessible(true);
        config.set(null, null);
    }

    private static void install(String packageName) {
        // A PackageInfo carrying only the package name is enough for the package to count as
        // installed here.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void startFetchesTheConfigAndSyncRefetchesOnlyWhenStale() throws Exception {
        // The first fetch stores the raw config text under players_supported and records a
        // positive fetch time.
        assertEquals(CONFIG, PrefsHelper.getPreference("players_supported"));
        long fetched = PrefsHelper.getPrefs().getLong("CONFIG_DOWNLODED_TIME", -1);
        assertTrue(fetched > 0);

        // Changing the file on the server shows whether a later sync refetched.
        String newer = CONFIG.replace("Player needed", "Newer");
        Files.write(config.toPath(), newer.getBytes());
        // Right after a fetch, the stored copy counts as fresh, so this sync keeps the old text.
        runAndJoin(MediaConfig::startBackgroundSync);
        assertEquals(CONFIG, PrefsHelper.getPreference("players_supported"));

        // Moving the fetch time 3,601,000 ms (just over an hour) into the past makes the copy
        // stale; the next sync stores the new text and the parsed title follows it.
        PrefsHelper.getPrefs().edit().putLong("CONFIG_DOWNLODED_TIME", System.currentTimeMillis() - 3601000).commit();
        runAndJoin(MediaConfig::startBackgroundSync);
        assertEquals(newer, PrefsHelper.getPreference("players_supported"));
        assertEquals("Newer", ConfigManager.getConfig().title);
    }

    @Test
    public void openFileAndOpenInDownloaderAppStartTheInstalledApp() {
        // Only the second listed player is installed, so openFile has to skip the first one to
        // pick it.
        install("com.example.player2");
        install("com.example.downloader");
        assertTrue(ConfigManager.openFile(activity, "/sdcard/Download/clip.mp4", "video/mp4"));
        Intent file = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.player2", file.getPackage());
        assertEquals("video/mp4", file.getType());
        // The path becomes a file: Uri whose data string ends with that path.
        assertTrue(file.getDataString().startsWith("file:") && file.getDataString().endsWith("/sdcard/Download/clip.mp4"));

        // The link goes unchanged, as a VIEW intent, to the installed downloader.
        assertTrue(ConfigManager.openInDownloaderApp(activity, "http://127.0.0.1:1/v.mp4"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("com.example.downloader", link.getPackage());
        assertEquals("http://127.0.0.1:1/v.mp4", link.getDataString());
    }

    @Test
    public void withoutAnInstalledAppTheDialogOffersTheFirstOne() {
        // With no listed player installed, openFile still returns true but shows an install dialog
        // instead of starting an app.
        assertTrue(ConfigManager.openFile(activity, "/sdcard/Download/clip.mp4", "video/mp4"));
        // Runs what was posted to the main looper so the dialog is shown before it is read.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install the player", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market link is mbase followed by the first listed player, com.example.player.
        assertEquals("market://details?id=com.example.player", market.getDataString());
        // Pressing the positive button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
