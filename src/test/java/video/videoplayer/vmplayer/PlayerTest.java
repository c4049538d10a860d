/*
 * Robolectric tests for the full-screen player and the popup player service, run on a 640×360 dp
 * mdpi screen where one dp is one pixel. setUp resets cached settings, sets brightness to 0.5,
 * drops saved positions and launches the main screen. Each test asks ActivityLauncher to start the
 * player from that screen, then open() takes the started intent and builds the player activity
 * from it. The tests cover folder playback with saved resume positions, the popup hand-off, the
 * error dialog and retry, touch gestures, the orientation and resize cycles, and the choice of
 * ExoPlayer media source.
 */
package video.videoplayer.vmplayer;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.vmplayer.helper.NavigationHelper;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.popupvideoplayer.PopupVideoPlayer;
import video.videoplayer.vmplayer.popupvideoplayer.playqueue.PlayQueue;
import video.videoplayer.vmplayer.utils.ActivityLauncher;
import video.videoplayer.vmplayer.utils.AppSettings;
import video.videoplayer.vmplayer.utils2.PlaybackPositions;

/** The player and the popup player, started from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-mdpi")
public class PlayerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private VPMainNavigation main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsHelper.getPrefs().edit().putString("config_url", "http://127.0.0.1:9/config.txt")
                .putString("plugins_meta_url", "http://127.0.0.1:9/meta.txt")
                .putString("plugins_list_url", "http://127.0.0.1:9/list.txt").commit();
        AppSettings.clearCache();
        // A known starting brightness, which the left-half drag test measures from.
        AppSettings.setBrightness(0.5f);
        // Null, so no resume position from another test applies, and the one asserted after stop
        // must come from this run.
        PlaybackPositions.savedPositions = null;
        AppStart.hostDownloaderService(app);
        main = MainScreenTest.start(app, true);
    }

    /**
     * Metadata is keyed by absolute path; the temporary root is absolute, so getPath() in the
     * tests gives the same key.
     */
    private File video(String name, long durationMs) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), METADATA_KEY_DURATION, String.valueOf(durationMs));
        return f;
    }

    /**
     * Consumes the next started activity and builds it through resume. The idle lets the player
     * prepare before the test reads its state.
     */
    private ActivityController<PlayerActivity> open() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private PlayerActivity openFile(String path) {
        ActivityLauncher.openPlayer(main, path, null, -1, -1, -1, -1);
        return open().get();
    }

    private static Player player(PlayerActivity activity) {
        // The ExoPlayer instance attached to the activity's player view.
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    private static String overlay(PlayerActivity activity) {
        return ((TextView) activity.findViewById(R.id.player_overlay_info)).getText().toString();
    }

    /** The video that the overflow menu's info hands to the details screen. */
    private static VideoInfo info(PlayerActivity activity) {
        // The menu handler is called directly; the details intent it starts carries the VideoInfo
        // the player holds for the current video.
        activity.onMenuItemClick(new RoboMenuItem(R.id.popup_action_info));
        return (VideoInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("VIDEO_EXTRA");
    }

    /**
     * A single move event carries the whole distance, so each drag is handled as one gesture of
     * exactly that length.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void playsAFolderFromAPositionAndResumesWhereItStopped() throws Exception {
        File a = video("a.mp4", 60000);
        File b = video("b.mp4", 90000);
        VideoInfo infoA = new VideoInfo("a.mp4", a.getPath(), null, null, 0, 60000);
        VideoInfo infoB = new VideoInfo("b.mp4", b.getPath(), null, null, 0, 90000);
        VideoInfo infoC = new VideoInfo("c.mp4", video("c.mp4", 30000).getPath(), null, null, 0, 30000);
        // 7 is the playlist's id. Later the last played index is looked up under 7L, so it is
        // keyed by playlist id, not by name.
        VideoPlaylist folder = new VideoPlaylist("Movies", new ArrayList<>(Arrays.asList(infoA, infoB, infoC)), 7);

        ActivityLauncher.openPlayerAtPosition(main, infoB, 1, folder);
        ActivityController<PlayerActivity> controller = open();
        PlayerActivity activity = controller.get();
        assertEquals("b.mp4", ((TextView) activity.findViewById(R.id.txt_video_title)).getText().toString());
        Player player = player(activity);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // Opened at index 1, the player sits on b's window, and the duration is b's 90000 ms.
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(90000, player.getDuration());
        assertEquals(View.GONE, activity.findViewById(R.id.player_progress).getVisibility());

        // Advancing the looper clock by 7 s lets playback reach about 7000 ms; the assertion
        // allows 100 ms either way.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(7000, player.getCurrentPosition(), 100);
        // Pausing and stopping stores b's position by its path and the index 1 under folder id 7.
        controller.pause().stop();
        long saved = PlaybackPositions.savedPositions.get(b.getPath());
        assertEquals(7000, saved, 100);
        assertEquals(1, (int) PlaybackPositions.lastPlayedIndexes.get(7L));

        // Opened again at that video, it goes on from the saved position.
        ActivityLauncher.openPlayerAtPosition(main, infoB, 1, folder);
        PlayerActivity again = open().get();
        // Reopening at the same video seeks to the stored position instead of 0.
        assertEquals(saved, player(again).getCurrentPosition(), 100);

        // The overflow menu's info opens the playing video's details.
        again.findViewById(R.id.item_more).performClick();
        again.onMenuItemClick(new RoboMenuItem(R.id.popup_action_info));
        Intent details = shadowOf(again).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(b.getPath(), ((VideoInfo) details.getSerializableExtra("VIDEO_EXTRA")).getVideoUrl());

        // One file, as the details screen plays it: info shows that file.
        ActivityLauncher.openPlayerAtPosition(main, infoA, 0, null);
        VideoInfo shown = info(open().get());
        assertEquals(a.getPath(), shown.getVideoUrl());
        assertEquals("a.mp4", shown.getTitle());
    }

    @Test
    public void aUrlGoesToThePopupPlayerOnceOverlaysAreAllowed() {
        // A URL rather than a file; the title shown is its last path segment.
        String url = "http://127.0.0.1:9/live/stream.m3u8";
        PlayerActivity activity = openFile(url);
        assertEquals(Player.STATE_READY, player(activity).getPlaybackState());
        VideoInfo shown = info(activity);
        assertEquals(url, shown.getVideoUrl());
        assertEquals("stream.m3u8", shown.getTitle());

        // Without overlay permission the popup button asks for it through a for-result intent and
        // leaves the player open.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.item_popup).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // Clears services recorded earlier, so the next started service read below is the one this
        // click starts.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.item_popup).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PopupVideoPlayer.class.getName(), service.getComponent().getClassName());
        // The play queue passed to the service carries the same URL, and the activity finishes
        // after handing it over.
        assertEquals(url, ((PlayQueue) service.getSerializableExtra(NavigationHelper.PLAY_QUEUE)).getItem().getUrl());
        assertTrue(activity.isFinishing());

        // The service plays the URL in a floating window; the window's close button stops it.
        PopupVideoPlayer popup = Robolectric.buildService(PopupVideoPlayer.class, service).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(popup.getSystemService(Context.WINDOW_SERVICE));
        // The most recently added window view is taken to be the popup window.
        View window = windows.getViews().get(windows.getViews().size() - 1);
        Player player = ((PlayerView) window.findViewById(R.id.popup_player_view)).getPlayer();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        window.findViewById(R.id.popup_close_button).performClick();
        // The close button makes the service stop itself.
        assertTrue(shadowOf(popup).isStoppedBySelf());
    }

    @Test
    public void aMissingFileShowsTheErrorDialogRetryReloadsAndCancelLeaves() throws IOException {
        // The file does not exist yet, so preparing fails, the error dialog appears and the player
        // stays idle.
        File file = new File(tmp.getRoot(), "later.mp4");
        PlayerActivity activity = openFile(file.getPath());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry, this video cannot be played.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Player.STATE_IDLE, player(activity).getPlaybackState());

        // The file is created afterwards, so retry loads it: the player becomes ready with its
        // 30000 ms duration.
        video("later.mp4", 30000);
        activity.findViewById(R.id.img_view_retry).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Player.STATE_READY, player(activity).getPlaybackState());
        assertEquals(30000, player(activity).getDuration());

        // The dialog is still showing after retry, and its negative button closes the player.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gesturesChangeVolumeBrightnessAndPositionWithinBoundsUnlessLocked() throws IOException {
        PlayerActivity activity = openFile(video("a.mp4", 60000).getPath());
        View view = activity.findViewById(R.id.player_view);
        Player player = player(activity);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts at 5 so both the rise and the clamp at the top can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // Right half, up by a third of the 360 px side: +5 of 15; a longer drag stops at 15.
        drag(view, 500, 300, 500, 180);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 350 px up from 10 would add more than 5, so the volume stops at the maximum of 15.
        drag(view, 500, 350, 500, 0);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Left half, up by half the side: brightness +0.035.
        drag(view, 100, 300, 100, 120);
        assertEquals(0.535f, activity.getWindow().getAttributes().screenBrightness, 1e-4);

        // 4 cm to the right (252 px at 160 dpi) seeks +40.5 s, but never past the end or before 0.
        player.setPlayWhenReady(false);
        player.seekTo(10000);
        drag(view, 100, 200, 352, 200);
        assertEquals(50500, player.getCurrentPosition(), 50);
        // 50500 + 40500 = 91000 is past the 60000 ms end, so the position stops at 60000.
        drag(view, 100, 200, 352, 200);
        assertEquals(60000, player.getCurrentPosition());
        player.seekTo(20000);
        // A leftward drag of the same length from 20000 gives 20000 − 40500 = −20500, which stops
        // at 0.
        drag(view, 352, 200, 100, 200);
        assertEquals(0, player.getCurrentPosition());

        // Locked, touches are swallowed until it is unlocked.
        activity.findViewById(R.id.item_screen_lock).performClick();
        assertEquals("LOCKED", overlay(activity));
        // Unlocked, this full-height downward drag would lower the volume; locked, it stays at 15.
        drag(view, 500, 0, 500, 350);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.item_screen_lock).performClick();
        // 120 px down, a third of the side, takes off 5, so the volume goes from 15 to 10.
        drag(view, 500, 0, 500, 120);
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rotationAndResizeButtonsCycleAndTheRotationIsStored() throws IOException {
        PlayerActivity activity = openFile(video("a.mp4", 60000).getPath());
        // Before any click the player asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE};
        // The stored setting follows the same cycle, portrait 2, full sensor 3, landscape 1. The
        // cache is cleared before each read, so the value comes from preferences.
        int[] stored = {2, 3, 1};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.item_screen_rotation).performClick();
            assertEquals(orientations[i], activity.getRequestedOrientation());
            AppSettings.clearCache();
            assertEquals(stored[i], AppSettings.getScreenOrientation());
        }

        PlayerView playerView = activity.findViewById(R.id.player_view);
        String[] names = {"FILL", "FILL WIDTH", "FILL HEIGHT", "FIT", "FILL"};
        // The ints are ExoPlayer's resize modes: 0 fit, 1 fixed width, 2 fixed height, 3 fill. The
        // fifth click wraps the four-step cycle back to FILL.
        int[] modes = {3, 1, 2, 0, 3};
        for (int i = 0; i < names.length; i++) {
            activity.findViewById(R.id.item_screen_layout_change).performClick();
            assertEquals(modes[i], playerView.getResizeMode());
            assertEquals(names[i], overlay(activity));
        }
    }

    @Test
    public void theMediaTypeComesFromTheExtensionOrElseTheUri() throws Exception {
        PlayerActivity activity = openFile(video("a.mp4", 60000).getPath());
        // A private method, reached by reflection; its second argument is an extension that
        // overrides the URI.
        Method create = PlayerActivity.class.getDeclaredMethod("createMediaSource", Uri.class, String.class);
        create.setAccessible(true);
        // A non-empty extension wins over the URI: an .mp4 path with "m3u8" gives HLS, and an rtmp
        // URI with "mpd" gives DASH. When the extension is null or empty, the URI's own ending
        // decides, and anything unrecognised falls back to the extractor source.
        Object[][] cases = {
                {"http://h/v.mpd", null, "DashMediaSource"},
                {"http://h/v.m3u8", "", "HlsMediaSource"},
                {"http://h/v.ism/Manifest", null, "SsMediaSource"},
                {"http://h/v.mp4", null, "ExtractorMediaSource"},
                {"http://h/v.mp4", "m3u8", "HlsMediaSource"},
                {"rtmp://h/live", "mpd", "DashMediaSource"},
        };
        for (Object[] c : cases) {
            assertEquals(c[2], create.invoke(activity, Uri.parse((String) c[0]), c[1]).getClass().getSimpleName());
        }
    }
}
