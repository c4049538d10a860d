/*
 * Robolectric tests that put a fake media store in place, launch the main screen and check the
 * local-videos list, the folder screen, the details screen, the scanner's grouping and sorting,
 * and the video file filter. setUp writes three small files into two temporary folders. Each file
 * is listed by the fake provider and given a duration in the shadow metadata retriever, so every
 * screen sees the same files. After each action the tests call settle, which waits for loader
 * threads and serial AsyncTasks, runs the main looper and lays the window out. Only then do
 * RecyclerView rows exist, and the tests find them by adapter position and drive their menus
 * directly.
 */
package video.videoplayer.vmplayer;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.fragment.VideoGridFragment;
import video.videoplayer.vmplayer.loader.VideoLoaderThread;
import video.videoplayer.vmplayer.model.FolderItem;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils.AppSettings;
import video.videoplayer.vmplayer.utils2.MediaFilters;
import video.videoplayer.vmplayer.utils2.PlaybackPositions;
import video.videoplayer.vmplayer.utils2.VideoFileFilter;
import video.videoplayer.vmplayer.utils2.VideoScanner;

/** Local video folders, the folder screen and the video details. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {
    /** The media store's part, played by the host: `_data` rows naming the test's files. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it outlives a test instance: setUp must clear it, and video() appends one
         * path per file in registration order.
         */
        static final List<String> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Uri, projection, selection and order are all ignored, so every query on the "media"
         * authority gets every registered path as one `_data` column, in the order the paths were
         * added.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            for (String row : rows) c.addRow(new Object[]{row});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A fresh folder per test, removed afterwards, so files deleted or added by one test never
     * reach the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File movies;
    /**
     * a and b sit in Movies and c sits in Clips, so the main list starts with two folder rows.
     */
    private File a, b, c;

    @Before
    public void setUp() throws IOException {
        // Set before any activity or service of the test is built.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place before the activity is built
        // and reads them.
        PrefsHelper.getPrefs().edit().putString("config_url", "http://127.0.0.1:9/config.txt")
                .putString("plugins_meta_url", "http://127.0.0.1:9/meta.txt")
                .putString("plugins_list_url", "http://127.0.0.1:9/list.txt").commit();
        // Settings are cached; clearing the cache makes this test read preferences afresh, for
        // example after another test stored a sort type.
        AppSettings.clearCache();
        // Must run before the video() calls below, or paths from the previous test would still be
        // listed.
        MediaProvider.rows.clear();
        movies = tmp.newFolder("Movies");
        // b is registered before a, so the a-then-b order the tests expect inside Movies comes
        // from sorting, not from registration. 65000 ms later shows as "01:05", and 3725000 ms (1
        // h 2 min 5 s) as "1:02:05".
        b = video(movies, "b.mp4", 65000);
        a = video(movies, "a.mp4", 3725000);
        c = video(tmp.newFolder("Clips"), "c.mkv", 5000);
        // The provider reads rows on each query, so files registered later, such as d.mp4 and
        // bare.mp4, appear on the next scan without registering it again.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes 2048 zero bytes, the size the details tests expect. It registers the path with the
     * provider and the duration with the shadow retriever, both keyed by the same path string.
     */
    private static File video(File dir, String name, long durationMs) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        MediaProvider.rows.add(f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, String.valueOf(durationMs));
        return f;
    }

    /** Waits for the folder scans and the app's AsyncTasks, runs the UI work and lays the screen out. */
    private static void settle(Activity activity) throws InterruptedException {
        // Only live threads are returned, so a loader that already ended is skipped. Each running
        // VideoLoaderThread gets up to 5 s.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof VideoLoaderThread) t.join(5000);
        }
        // The serial executor runs tasks in submission order, so when this countDown runs, every
        // AsyncTask queued before it on that executor has finished. The 5 s timeout result is
        // ignored.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(5, TimeUnit.SECONDS);
        // Results that background work posted back to the main thread are delivered here.
        shadowOf(getMainLooper()).idle();
        // Without an exact measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private VPMainNavigation startMain() throws InterruptedException {
        // Granted before the activity is built, so the main screen shows its local-videos section
        // at once instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        VPMainNavigation main = Robolectric.buildActivity(VPMainNavigation.class, launch).setup().get();
        settle(main);
        return main;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /**
     * Null for a position that has not been laid out; settle must come first.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Row holders act as their popup's click listener, so the menu action runs without showing the
     * popup.
     */
    private static void menu(RecyclerView.ViewHolder holder, int id) {
        ((PopupMenu.OnMenuItemClickListener) holder).onMenuItemClick(new RoboMenuItem(id));
    }

    /**
     * The idle runs any work the button click posts to the main thread before the test checks
     * files or rows.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Each call takes one intent off the started-activities queue, so successive calls check
     * successive launches.
     */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the main list's folder row and opens the folder screen from the intent it started. */
    private FolderVideoActivity openFolder(VPMainNavigation main, int position, ShadowActivity.IntentForResult[] started)
            throws InterruptedException {
        // started is an out-parameter: the caller can later hand the folder screen's result back
        // to the main screen with the original intent.
        row(main, position).itemView.performClick();
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(201, started[0].requestCode);
        FolderVideoActivity folder = Robolectric.buildActivity(FolderVideoActivity.class, started[0].intent).setup().get();
        settle(folder);
        return folder;
    }

    @Test
    public void localVideosListFoldersSwitchColumnsRefreshAndFolderMenu() throws Exception {
        VPMainNavigation main = startMain();
        // After sorting, Clips comes first.
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("Clips", text(row(main, 0), R.id.item_name));
        // One video gives the singular label; two give "2 Videos".
        assertEquals("1 Video", text(row(main, 0), R.id.item_no_of_videos));
        assertEquals("Movies", text(row(main, 1), R.id.item_name));
        assertEquals("2 Videos", text(row(main, 1), R.id.item_no_of_videos));

        // The switch gives three columns, and a new view of the section keeps them.
        shadowOf(main).clickMenuItem(R.id.menu_switch_layout);
        assertEquals(3, ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount());
        // Selecting the section again rebuilds its fragment, so a span count of 3 afterwards shows
        // that the layout choice outlives the fragment.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_local_videos));
        settle(main);
        assertEquals(3, ((GridLayoutManager) list(main).getLayoutManager()).getSpanCount());
        assertEquals(1, list(main).getAdapter().getItemViewType(0));

        // Pull to refresh rescans the media store.
        video(tmp.newFolder("New"), "d.mp4", 1000);
        ((VideoGridFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder)).onRefresh();
        // The new folder shows only after the rescan's loader thread ends and its result reaches
        // the list, which settle waits for.
        settle(main);
        assertEquals(3, list(main).getAdapter().getItemCount());

        // Folder menu: play all starts the player on the folder from 0; delete removes files and row.
        menu(row(main, 1), R.id.popup_action_playall);
        // Row 1 is Movies. The path handed over is a.mp4, the first video in sorted order,
        // although b was registered first.
        Intent play = nextStarted(main, PlayerActivity.class);
        assertEquals(a.getPath(), play.getStringExtra("MEDIA_FOLDER_VIDEO_PATH"));
        assertEquals(0, play.getIntExtra("MEDIA_FOLDER_POSITION", -1));
        assertEquals("Movies", PlaybackPositions.currentFolder.getName());
        menu(row(main, 1), R.id.popup_action_open);
        // Open starts the folder screen for a result, so the intent is on the for-result queue,
        // not the plain one.
        assertEquals(FolderVideoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // After confirming, both files of Movies are gone while c in Clips remains, and the row
        // count drops from 3 to 2.
        menu(row(main, 1), R.id.popup_action_delete);
        confirm();
        assertFalse(a.exists() || b.exists());
        assertTrue(c.exists());
        assertEquals(2, list(main).getAdapter().getItemCount());
    }

    @Test
    public void folderScreenPlaysShowsDetailsAddsFavouriteAndDeletes() throws Exception {
        VPMainNavigation main = startMain();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        FolderVideoActivity folder = openFolder(main, 1, started);
        // Movies holds a and b, listed in that sorted order.
        assertEquals(2, list(folder).getAdapter().getItemCount());
        assertEquals("a.mp4", text(row(folder, 0), R.id.item_name));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so the hour part appears. The 65000 ms row
        // below has none and shows only minutes and seconds.
        assertEquals("1:02:05", text(row(folder, 0), R.id.txtVideoDuration));
        assertEquals("01:05", text(row(folder, 1), R.id.txtVideoDuration));

        row(folder, 1).itemView.performClick();
        // A plain tap plays the folder from the tapped row's index.
        assertEquals(1, nextStarted(folder, PlayerActivity.class).getIntExtra("MEDIA_FOLDER_POSITION", -1));
        // A fresh map holds a saved position of 5000 ms for a. Play-from-start must remove it, so
        // the player does not resume at 5 s.
        PlaybackPositions.savedPositions = new HashMap<>();
        PlaybackPositions.savedPositions.put(a.getPath(), 5000L);
        menu(row(folder, 0), R.id.popup_action_play_from_start);
        assertEquals(a.getPath(), nextStarted(folder, PlayerActivity.class).getStringExtra("MEDIA_FOLDER_VIDEO_PATH"));
        assertFalse(PlaybackPositions.savedPositions.containsKey(a.getPath()));
        menu(row(folder, 0), R.id.popup_action_details);
        // The details screen receives the whole VideoInfo as a serializable extra.
        assertEquals(a.getPath(), ((VideoInfo) nextStarted(folder, VideoDetailsActivity.class).getSerializableExtra("VIDEO_EXTRA")).getVideoUrl());

        menu(row(folder, 1), R.id.popup_action_add_favourite);
        // settle lets any background work from adding the favourite finish before the database is
        // read.
        settle(folder);
        StreamDao dao = StreamDao.getInstance();
        // The DAO is opened only for this read and closed again before the assertion.
        dao.open();
        List<String> urls = new ArrayList<>();
        for (FolderItem item : dao.getFavorites()) urls.add(item.getUrl());
        dao.close();
        assertTrue(urls.contains(b.getPath()));

        // Delete: the file goes, and on return the main list drops it.
        menu(row(folder, 0), R.id.popup_action_delete);
        confirm();
        assertFalse(a.exists());
        // Robolectric does not deliver results by itself, so the next line hands the folder
        // screen's result to the main screen with the intent from openFolder. The main screen then
        // reloads, and Movies shows one video.
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        shadowOf(main).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        settle(main);
        assertEquals("1 Video", text(row(main, 1), R.id.item_no_of_videos));
    }

    @Test
    public void detailsShowMetadataAndPlayFromStart() throws Exception {
        // Added before launch, so the retriever already holds height and width when the details
        // screen reads a.mp4.
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(a.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        VPMainNavigation main = startMain();
        FolderVideoActivity folder = openFolder(main, 1, new ShadowActivity.IntentForResult[1]);
        menu(row(folder, 0), R.id.popup_action_details);
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class,
                nextStarted(folder, VideoDetailsActivity.class)).setup().get();
        settle(details);

        assertEquals("a.mp4", details.getSupportActionBar().getTitle().toString());
        assertEquals(a.getPath(), ((TextView) details.findViewById(R.id.txt_video_full_path)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.progess_indicator).getVisibility());
        // This field shows the duration, formatted like the folder rows.
        assertEquals("1:02:05", ((TextView) details.findViewById(R.id.txt_video_size)).getText().toString());
        // The height comes before the width in the text.
        assertEquals("Resoultion: 1080 X 1920", ((TextView) details.findViewById(R.id.txt_video_dimension)).getText().toString());
        // 2048 is the byte count video() wrote.
        assertEquals("File size: " + Utils.formatSize(2048), ((TextView) details.findViewById(R.id.txt_file_size)).getText().toString());
        // A video as the player hands it over carries no size: the file's own is shown.
        VideoDetailsActivity handed = Robolectric.buildActivity(VideoDetailsActivity.class, new Intent(app, VideoDetailsActivity.class)
                .putExtra("VIDEO_EXTRA", new VideoInfo("a.mp4", a.getPath(), null, null, 0, 0))).setup().get();
        settle(handed);
        assertEquals("File size: " + Utils.formatSize(2048), ((TextView) handed.findViewById(R.id.txt_file_size)).getText().toString());

        // The fab plays just this video from position 0, so no current folder is set.
        details.findViewById(R.id.fab).performClick();
        Intent play = nextStarted(details, PlayerActivity.class);
        assertEquals(0, play.getIntExtra("MEDIA_FOLDER_POSITION", -1));
        assertNull(PlaybackPositions.currentFolder);
    }

    @Test
    public void folderScreenListsAVideoWithoutDuration() throws Exception {
        // A zero-byte file with no duration metadata, registered only with the provider.
        File bare = new File(movies, "bare.mp4");
        assertTrue(bare.createNewFile());
        MediaProvider.rows.add(bare.getPath());
        FolderVideoActivity folder = openFolder(startMain(), 1, new ShadowActivity.IntentForResult[1]);
        // It is still listed, third after a and b.
        assertEquals(3, list(folder).getAdapter().getItemCount());
        assertEquals("bare.mp4", text(row(folder, 2), R.id.item_name));
        // With no duration the field is empty, and the other rows keep their own durations.
        assertEquals("", text(row(folder, 2), R.id.txtVideoDuration));
        assertEquals("01:05", text(row(folder, 1), R.id.txtVideoDuration));
    }

    @Test
    public void detailsOfAnUnreadableFileLeaveTheFields() throws Exception {
        // Never registered with the provider and with no metadata, so reading it yields nothing.
        File broken = new File(movies, "broken.mp4");
        assertTrue(broken.createNewFile());
        Intent intent = new Intent(app, VideoDetailsActivity.class)
                .putExtra("VIDEO_EXTRA", new VideoInfo("broken.mp4", broken.getPath(), movies.getPath(), null, 0, 0));
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        settle(details);
        // The progress indicator is hidden even though nothing could be read, and both text fields
        // stay empty.
        assertEquals(View.GONE, details.findViewById(R.id.progess_indicator).getVisibility());
        assertEquals("", ((TextView) details.findViewById(R.id.txt_video_size)).getText().toString());
        assertEquals("", ((TextView) details.findViewById(R.id.txt_file_size)).getText().toString());
    }

    @Test
    public void scanGroupsByFolderAndSortsBySortType() {
        // Called directly on the test thread, with no activity and no loader thread.
        ArrayList<VideoPlaylist> folders = VideoScanner.loadVideoFolders(app, null);
        assertEquals("Clips", folders.get(0).getName());
        assertEquals(a.getPath(), folders.get(1).getVideos().get(0).getVideoUrl());
        assertEquals(b.getPath(), folders.get(1).getVideos().get(1).getVideoUrl());

        // Each sort value is paired by index with the name of the folder expected first.
        int[] types = {1011, 1013, 1012};
        String[] first = {"Movies", "Movies", "Clips"};
        for (int i = 0; i < types.length; i++) {
            HDVideoPlayerApplication.getDefaultPreferences().edit().putInt("Settings.SORT_TYPE", types[i]).commit();
            // Without clearing the cache, the scanner could keep using the previously read sort
            // type.
            AppSettings.clearCache();
            assertEquals(first[i], VideoScanner.loadVideoFolders(app, null).get(0).getName());
        }
    }

    @Test
    public void filtersTakeVisibleVideosAndFoldersOnly() throws IOException {
        VideoFileFilter filter = new VideoFileFilter();
        assertTrue(filter.accept(a));
        // X.MKV is never created; the filter accepts it from the name alone, matching the
        // extension regardless of case.
        assertTrue(filter.accept(new File(movies, "X.MKV")));
        assertFalse(filter.accept(tmp.newFile("notes.txt")));
        // A leading dot is rejected even with a video extension.
        assertFalse(filter.accept(tmp.newFile(".hidden.mp4")));
        assertFalse(filter.accept(tmp.newFile("noext")));
        // Directories are accepted, so a folder walk can go down into them.
        assertTrue(filter.accept(movies));
        // Only the last extension is stripped; a name with no dot comes back whole.
        assertEquals("Clip.Part1", MediaFilters.getFileName(new File("/x/Clip.Part1.mp4")));
        assertEquals("noext", MediaFilters.getFileName(new File("/x/noext")));
    }
}
