/*
 * Robolectric tests that drive the launcher activity through its navigation drawer into the
 * favourites list and the streams list, then check the rows shown, the activity a row starts and
 * what the stream DAO holds afterwards. Setup makes the DAO's async tasks run inline, points the
 * config and plugin URLs at the loopback host and builds the launcher activity. The helpers open a
 * drawer entry, then measure and lay out its RecyclerView so rows exist as children. They fill the
 * latest dialog, and they click a popup item through the last window root's ListView, found by
 * reflection. Every UI step ends by idling the paused main looper, since results are posted there.
 */
package video.videoplayer.vmplayer;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.StreamItem;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils.ActivityLauncher;

/** Favourites and Your streams, from the launcher's navigation. */
@RunWith(RobolectricTestRunner.class)
public class StreamsTest {
    /**
     * Holds the empty video files made by video(); JUnit deletes them after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The activity under test, built anew in start() for each test.
     */
    private VPMainNavigation main;

    @Before
    public void start() {
        // The DAO tasks run at once, their results come with the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        System.setProperty("robolectric.bindRealServices", "true");
        // Written with commit() before the activity is built, so the values are stored when it
        // starts.
        PrefsHelper.getPrefs().edit().putString("config_url", "http://127.0.0.1:9/config.txt")
                .putString("plugins_meta_url", "http://127.0.0.1:9/meta.txt")
                .putString("plugins_list_url", "http://127.0.0.1:9/list.txt").commit();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so storage permission checks made while the activity starts
        // already pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity gets the same intent the launcher would send for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume; the idle that follows
        // delivers what those steps posted.
        main = Robolectric.buildActivity(VPMainNavigation.class, launch).setup().get();
        idle();
    }

    @Test
    public void favouritesFromTheFolderScreenNewestFirstOpenAndRemove() throws Exception {
        // With nothing stored yet, the favourites screen shows its empty message instead of rows.
        open(R.id.nav_favourites);
        TextView empty = main.findViewById(R.id.txt_no_content_msg);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_favourite_selected), empty.getText().toString());

        ArrayList<VideoInfo> videos = new ArrayList<>();
        videos.add(video("first.mp4", Color.RED));
        videos.add(video("second.mp4", Color.BLUE));
        // Robolectric only records the started activity, so the test takes its intent and builds
        // FolderVideoActivity itself.
        ActivityLauncher.openFolderVideos(main, new VideoPlaylist("Movies", videos, 1));
        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView folderList = folder.findViewById(R.id.list);
        for (int row = 0; row < 2; row++) {
            // Moves the looper clock on by one second and runs what falls due, so the two
            // additions happen at different clock times.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            layout(folderList);
            // Row index equals adapter position here, as the list was just laid out from its top.
            folderList.getChildAt(row).findViewById(R.id.item_more).performClick();
            clickPopupItem(R.id.popup_action_add_favourite);
        }
        folder.finish();

        // Reopening rebuilds the list from the stored favourites; second.mp4, added last, comes
        // first.
        RecyclerView list = open(R.id.nav_favourites);
        empty = main.findViewById(R.id.txt_no_content_msg);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("second.mp4", text(list, 0, R.id.item_name));
        assertEquals("first.mp4", text(list, 1, R.id.item_name));
        // Each row shows a frame of its own video.
        assertEquals(Color.BLUE, frameColor(list.getChildAt(0).findViewById(R.id.imgview_logo)));
        assertEquals(Color.RED, frameColor(list.getChildAt(1).findViewById(R.id.imgview_logo)));

        // Row 0 is second.mp4, so the player intent must carry videos.get(1)'s path.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(videos.get(1).getVideoUrl(), play.getStringExtra("MEDIA_FOLDER_VIDEO_PATH"));

        list.getChildAt(0).findViewById(R.id.item_more).performClick();
        clickPopupItem(R.id.remove_from_fav);
        layout(list);
        // Removing both shrinks the adapter and deletes the stored favourite, which the DAO read
        // below confirms.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("first.mp4", text(list, 0, R.id.item_name));
        StreamDao dao = StreamDao.getInstance();
        dao.open();
        assertEquals(1, dao.getFavorites().size());
        dao.close();
    }

    @Test
    public void streamsAddPlayEditDelete() {
        RecyclerView list = open(R.id.nav_your_streams);
        // On an empty streams screen, this retry button is the way to add a stream.
        View addButton = main.findViewById(R.id.btn_no_content_retry);
        assertEquals(View.VISIBLE, addButton.getVisibility());

        addButton.performClick();
        submitStreamDialog("News", "http://localhost:8080/news.m3u8");
        assertEquals(View.GONE, addButton.getVisibility());
        // The toolbar action opens the same add dialog once the list has rows.
        shadowOf(main).clickMenuItem(R.id.action_addstream);
        submitStreamDialog("Music", "http://localhost:8080/music.m3u8");
        layout(list);
        // Names are shown in upper case, with the stream added last on top.
        assertEquals("MUSIC", text(list, 0, R.id.txt_stream_name));

        // News's row was bound before Music came on top: its menu still acts on News.
        list.getChildAt(1).findViewById(R.id.ll_options_more).performClick();
        clickPopupItem(R.id.stream_popup_play);
        // Play from the popup hands the stream's URL to the started activity as "data_url".
        assertEquals("http://localhost:8080/news.m3u8", shadowOf(main).getNextStartedActivity().getStringExtra("data_url"));
        list.getChildAt(1).findViewById(R.id.ll_options_more).performClick();
        clickPopupItem(R.id.stream_popup_edit);
        // Submitting the edit dialog replaces News's name and URL, while the row order stays the
        // same.
        submitStreamDialog("Radio", "http://localhost:8080/radio.m3u8");
        layout(list);
        assertEquals("MUSIC", text(list, 0, R.id.txt_stream_name));
        assertEquals("RADIO", text(list, 1, R.id.txt_stream_name));

        // A new view reads both back from the database.
        list = open(R.id.nav_your_streams);
        assertEquals(2, list.getAdapter().getItemCount());
        // In the reloaded list Music is row 1, as the URL in the play intent shows.
        list.getChildAt(1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:8080/music.m3u8", play.getStringExtra("data_url"));

        // Once Radio is deleted, Music's row moves up and its menu deletes Music.
        list.getChildAt(0).findViewById(R.id.ll_options_more).performClick();
        clickPopupItem(R.id.stream_popup_delete);
        // Read straight from the database, which now holds Music only.
        assertEquals("Music", storedStreams().get(0).getName());
        layout(list);
        assertEquals("MUSIC", text(list, 0, R.id.txt_stream_name));
        list.getChildAt(0).findViewById(R.id.ll_options_more).performClick();
        clickPopupItem(R.id.stream_popup_delete);
        assertTrue(storedStreams().isEmpty());
    }

    @Test
    public void streamWithEmptyUrlIsRefused() {
        open(R.id.nav_your_streams);
        main.findViewById(R.id.btn_no_content_retry).performClick();
        // A URL made only of a space counts as empty.
        submitStreamDialog("News", " ");
        assertEquals(main.getString(R.string.msg_empty_stream_field), ShadowToast.getTextOfLatestToast());
        assertTrue(storedStreams().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_no_content_retry).getVisibility());
    }

    private RecyclerView open(int navId) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Runs the drawer item's action as a tap would, without opening the drawer.
        navigation.getMenu().performIdentifierAction(navId, 0);
        idle();
        // Looked up after each switch, so the caller gets the list of the screen now shown.
        RecyclerView list = main.findViewById(R.id.list);
        layout(list);
        return list;
    }

    private VideoInfo video(String name, int color) throws IOException {
        File file = tmp.newFile(name);
        // Robolectric's retriever answers for this path with a 5000 ms duration and a 64x48 size.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), METADATA_KEY_VIDEO_HEIGHT, "48");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        // The thumbnail is the frame at half the duration.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 2500000, frame);
        return new VideoInfo(name, file.getPath(), null, null, file.lastModified(), 5000);
    }

    private void submitStreamDialog(String name, String url) {
        // Idles first so a dialog whose show was posted is already up before the latest one is
        // taken.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_stream_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_stream_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle lets the DAO result of the submit reach the list.
        idle();
    }

    /**
     * Reads the stream table directly, apart from any list on screen; the DAO is opened and closed
     * around the read.
     */
    private static List<StreamItem> storedStreams() {
        StreamDao dao = StreamDao.getInstance();
        dao.open();
        List<StreamItem> streams = dao.getStreams();
        dao.close();
        return streams;
    }

    /** Clicks an item of the popup menu last shown, through its list. */
    private static void clickPopupItem(int itemId) {
        // Idles first so the popup shown by the preceding click has been added as a window.
        idle();
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            // mViews is WindowManagerGlobal's private list of window root views, in the order they
            // were added; the last is the newest popup.
            List<?> roots = (List<?>) views.get(WindowManagerGlobal.getInstance());
            ListView menuList = findList((View) roots.get(roots.size() - 1));
            for (int i = 0; i < menuList.getAdapter().getCount(); i++) {
                if (((MenuItem) menuList.getAdapter().getItem(i)).getItemId() == itemId) {
                    // performItemClick passes position i and id i to the list's item click
                    // listener, as a tap on that row would.
                    menuList.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so callers fail the test without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
        // Reached when the popup has no item with this id.
        throw new AssertionError("no popup item " + itemId);
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The colour the view's bitmap shows, once the thumbnail thread has set one. */
    private static int frameColor(ImageView view) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s of real time, idling each round so
        // the bitmap posted from the thumbnail thread is set.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            idle();
        }
        // If no bitmap arrived, the cast fails the test. The frame was filled with one colour, so
        // any pixel gives it.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private static String text(RecyclerView list, int row, int id) {
        // Child index equals adapter position only while the list is shown from its top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void layout(RecyclerView list) {
        idle();
        // Laying the list out at a fixed 720x1280 makes it create and bind rows for its current
        // items, so getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper; the clock does not move.
        shadowOf(getMainLooper()).idle();
    }
}
