/*
 * Robolectric tests that drive the main activity's Downloader section against a local FileServer
 * and compare each downloaded file with the random data served. They cover segmenting, pausing,
 * queuing, restoring, deleting and naming. setUp resets the DatabaseHelper singleton, points the
 * download location at a temp folder and aims the config and plugin URLs away from the file
 * server. start opens the section and waits until the download service has loaded. Background work
 * reports through the main looper, so waitFor steps that looper one task at a time until a
 * condition holds. Tasks are read from the service's list, where index 0 is the newest.
 */
package video.videoplayer.videodownloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fileserver.FileServer;
import video.videoplayer.videodownloader.adapter.DownloadAdapter;
import video.videoplayer.videodownloader.database.DatabaseHelper;
import video.videoplayer.videodownloader.download.DownloadStarter;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.util.DownloadCallback;
import video.videoplayer.videodownloader.util.FileUtils;
import video.videoplayer.vmplayer.PlayerActivity;
import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.VPMainNavigation;

/** Downloads from the main screen's dialog against the file server, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * 524,288 bytes (512 KiB); blockCount gives 2 for twice this size, so the served sizes are
     * built from it.
     */
    private static final int SEGMENT = 524288;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private FileServer server;
    private File served;
    private File folder;
    private VPMainNavigation activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // The helper is an app-wide singleton: each test gets its own database.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A helper left over from an earlier test is closed before the field is cleared, so its
        // database is not left open.
        if (instance.get(null) != null) ((DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        served = tmp.newFolder("served");
        // Canonical, so the paths the app reports compare equal to the ones built here.
        folder = tmp.newFolder("downloads").getCanonicalFile();
        server = FileServer.start(served);
        PrefsHelper.getPrefs().edit().putString("config_url", "http://127.0.0.1:9/config.txt")
                .putString("plugins_meta_url", "http://127.0.0.1:9/meta.txt")
                .putString("plugins_list_url", "http://127.0.0.1:9/list.txt").commit();
        // The download location goes into the default shared preferences, while the URLs go
        // through PrefsHelper.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("download_location", folder.getPath()).commit();
    }

    @After
    public void tearDown() {
        // Pausing every task keeps worker threads from calling the stopped server after the test;
        // this is skipped when no activity or service came up.
        if (activity != null && activity.getService() != null) {
            for (DownloadTask task : tasks()) task.pause();
        }
        server.stop();
    }

    private byte[] serve(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeatable for a given size, and the
        // returned copy is what the download must match.
        new Random(size).nextBytes(data);
        Files.write(new File(served, name).toPath(), data);
        return data;
    }

    /** Runs the main looper one task at a time until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows 60 seconds in all. The loop sleeps 10 ms while the looper is idle and background
        // threads work, and otherwise runs one posted task, so each step is seen in order.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
    }

    /** The launcher, with its Downloader section open and the service loaded. */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(VPMainNavigation.class).setup().get();
        // Selecting the Downloader item brings up the download list and its service.
        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_downloader));
        // Waits until the service is bound and reports itself loaded before any test reads its
        // tasks.
        waitFor(() -> activity.getService() != null && activity.getService().isLoaded());
    }

    private List<DownloadTask> tasks() {
        return activity.getService().getAllDownloads();
    }

    private AlertDialog openDialog() {
        shadowOf(activity).clickMenuItem(R.id.action_new_download);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the add-download dialog and presses OK; returns the new task once the service has it. */
    private DownloadTask add(String name, int threads) throws InterruptedException {
        // The count before adding lets the wait spot the new task.
        int count = tasks().size();
        AlertDialog dialog = openDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(server.url(name));
        // The dialog fills in the file name from the URL's last path part.
        assertEquals(name, ((EditText) dialog.findViewById(R.id.file_name)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.threads)).setProgress(threads - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tasks().size() == count + 1);
        // The new task sits at index 0 of the service's list.
        return tasks().get(0);
    }

    private RecyclerView list() {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the window at 720 by 1280 makes the RecyclerView bind its rows,
        // which findViewHolderForAdapterPosition needs.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return activity.findViewById(R.id.download_recycle_view);
    }

    private DownloadAdapter.DownloadViewHolder row(int position) {
        return (DownloadAdapter.DownloadViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    /** Picks an item of the row's popup menu, as a tap on it does. */
    private void popupAction(int position, int itemId) {
        DownloadAdapter.DownloadViewHolder holder = row(position);
        holder.itemView.findViewById(R.id.item_more).performClick();
        // A fresh popup inflated from the same menu supplies the MenuItem the holder's handler
        // expects, without showing the row's own popup.
        PopupMenu popup = new PopupMenu(activity, holder.itemView);
        popup.inflate(R.menu.download_item_options);
        holder.onMenuItemClick(popup.getMenu().findItem(itemId));
        // Runs what the action posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void segmentedDownloadFromTheDialogEndsEqualAndOpensInThePlayer() throws Exception {
        byte[] data = serve("clip.mp4", 1200000);
        start();
        // Pressing OK with an empty URL is refused with a toast and adds nothing.
        openDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_empty_url), ShadowToast.getTextOfLatestToast());

        // Three threads for 1,200,000 bytes, which splits into 3 segments.
        DownloadTask task = add("clip.mp4", 3);
        waitFor(task::isFinished);
        // A video's content type names the sub-folder of a segmented download.
        File file = new File(folder, "video/clip.mp4");
        assertArrayEquals(data, read(file));
        // The row changes once the service's last report has reached the main looper.
        waitFor(() -> "Finished".equals(text(row(0).itemView, R.id.item_status)));
        assertEquals("100%", text(row(0).itemView, R.id.item_status_percent));

        // Tapping a finished row starts PlayerActivity with the file's path in data_url.
        row(0).itemView.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("data_url"));
    }

    @Test
    public void serverIgnoringRangeGetsTheSingleThreadPath() throws Exception {
        // Without range support the download cannot be split: even with four threads there are no
        // segments, and the file lands directly in the folder rather than in a video sub-folder.
        server.setRangeSupport(false);
        byte[] data = serve("clip.mp4", 1200000);
        start();
        DownloadTask task = add("clip.mp4", 4);
        waitFor(task::isFinished);
        assertTrue(task.getSegments().isEmpty());
        assertArrayEquals(data, read(new File(folder, "clip.mp4")));
    }

    @Test
    public void singleThreadDownloadStaysPausedWithoutANetwork() throws Exception {
        server.setRangeSupport(false);
        // A 300 ms delay keeps the download running long enough to pause it.
        server.setDelay(300);
        serve("clip.mp4", 1200000);
        start();
        DownloadTask task = add("clip.mp4", 1);
        popupAction(0, R.id.popup_action_pause);
        // With no active network, a start request leaves the task paused with the auto-pause
        // status.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        popupAction(0, R.id.popup_action_start);
        assertTrue(task.isPaused());
        assertEquals("Auto Pause - NO NETWORK", task.getStatus());
    }

    @Test
    public void notificationPausesAndTheMenuResumesAndDeletes() throws Exception {
        // Eight full segments plus 1,000 bytes gives a ninth, short segment, so the workers are
        // still busy when the pause arrives.
        byte[] data = serve("big.mp4", 8 * SEGMENT + 1000);
        server.setDelay(150);
        start();
        DownloadTask task = add("big.mp4", 2);
        // The progress notification's pause action reaches the service, once the task has its row.
        waitFor(() -> task.getPercent() > 0 && task.getRowId() != -1);
        // Holding the segment list keeps the workers from their next segment until it is paused.
        synchronized (task.getSegments()) {
            // Building the notification exposes its actions, the first of which is pause.
            Notification notification = task.getNotification().build();
            assertEquals(activity.getString(R.string.action_pause), notification.actions[0].title.toString());
            // Clearing the started services first makes the next one the intent the pause action
            // sent.
            shadowOf(app).clearStartedServices();
            notification.actions[0].actionIntent.send();
            // The service gets that intent by hand while the segment list is still held.
            activity.getService().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        }
        assertTrue(task.isPaused());
        assertEquals("Paused", task.getStatus());
        // Segments already taken by workers finish; once none is pending, the remaining count must
        // not change over 300 ms, showing that no worker takes a new segment while the task is
        // paused.
        waitFor(() -> task.getPendingSegments().isEmpty());
        int left = task.getSegments().size();
        Thread.sleep(300);
        assertTrue(left > 0);
        assertEquals(left, task.getSegments().size());
        assertFalse(task.isFinished());

        // Resuming runs the remaining segments, and the whole file ends up in the video
        // sub-folder.
        popupAction(0, R.id.popup_action_start);
        waitFor(task::isFinished);
        assertTrue(task.getSegments().isEmpty());
        File file = new File(folder, "video/big.mp4");
        assertArrayEquals(data, read(file));

        popupAction(0, R.id.popup_action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(tasks().isEmpty());
        assertFalse(file.exists());
        // With the last task gone, the empty-list view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_downloads_view).getVisibility());
    }

    @Test
    public void eachNotificationPausesItsOwnDownload() throws Exception {
        // Both downloads are single-threaded, and the server delay keeps both running while the
        // notifications are handled.
        serve("big.mp4", 8 * SEGMENT);
        serve("other.mp4", 8 * SEGMENT);
        server.setDelay(150);
        start();
        DownloadTask big = add("big.mp4", 1);
        DownloadTask other = add("other.mp4", 1);
        waitFor(() -> big.getRowId() != -1 && other.getRowId() != -1);
        // Other's notification is built after big's.
        Notification notification = big.getNotification().build();
        // Clearing and rebuilding other's notification makes it the latest one built, so the send
        // below checks that big's action still targets big.
        other.clearNotification();
        other.getNotification();
        shadowOf(app).clearStartedServices();
        notification.actions[0].actionIntent.send();
        activity.getService().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertTrue(big.isPaused());
        assertFalse(other.isPaused());
    }

    @Test
    public void pastTheMaximumDownloadsWaitAndStartInTheirOrder() throws Exception {
        // Allows one download at a time, so later adds queue with the status "Waiting...".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_pref_max_simultaneous_downloads", "1").commit();
        server.setDelay(200);
        // a.mp4 spans two segments, so the first download is still running while the others are
        // added.
        byte[] a = serve("a.mp4", 2 * SEGMENT);
        byte[] b = serve("b.mp4", 1000);
        byte[] c = serve("c.mp4", 2000);
        start();
        DownloadTask first = add("a.mp4", 1);
        DownloadTask second;
        DownloadTask third;
        // Holding the segment list keeps the first download's worker from its next segment.
        synchronized (first.getSegments()) {
            second = add("b.mp4", 1);
            third = add("c.mp4", 1);
            assertFalse(first.isFinished());
            assertEquals("Waiting...", second.getStatus());
            assertEquals("Waiting...", third.getStatus());
        }

        // Starts run on the main looper, one task at a time: the third still waits as the second starts.
        waitFor(() -> !"Waiting...".equals(second.getStatus()));
        // The second leaves "Waiting..." only after the first has finished, and the third keeps
        // waiting its turn.
        assertTrue(first.isFinished());
        assertEquals("Waiting...", third.getStatus());
        waitFor(third::isFinished);
        assertArrayEquals(a, read(new File(folder, "video/a.mp4")));
        assertArrayEquals(b, read(new File(folder, "video/b.mp4")));
        assertArrayEquals(c, read(new File(folder, "video/c.mp4")));
    }

    @Test
    public void unfinishedDownloadResumesWhenTheServiceIsCreatedAgain() throws Exception {
        byte[] data = serve("clip.mp4", 1200000);
        // What an earlier run left: the task saved with segment 0 taken by a worker and not done.
        DownloadStarter starter = new DownloadStarter(folder.getPath(), "clip.mp4", server.url("clip.mp4"), null, 2);
        // The listener moves the first segment to pending as if a worker had taken it, so the
        // saved task is mid-download.
        starter.setListener(task -> task.getPendingSegments().add(task.getSegments().poll()));
        starter.run();

        start();
        // On creation the service restores the saved task and finishes it, pending segment
        // included.
        assertEquals(1, tasks().size());
        DownloadTask task = tasks().get(0);
        waitFor(task::isFinished);
        assertArrayEquals(data, read(new File(folder, "video/clip.mp4")));
    }

    @Test
    public void restoredDownloadsPastTheMaximumWaitTheirTurn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_pref_max_simultaneous_downloads", "1").commit();
        server.setDelay(200);
        byte[] a = serve("a.mp4", 2 * SEGMENT);
        byte[] b = serve("b.mp4", 2 * SEGMENT);
        // Both tasks are saved before the service starts, and the listener does nothing.
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            DownloadStarter starter = new DownloadStarter(folder.getPath(), name, server.url(name), null, 1);
            starter.setListener(task -> { });
            starter.run();
        }

        start();
        // The newest row comes first and resumes; the other waits for its slot.
        DownloadTask waiting = tasks().get(1);
        assertEquals("Waiting...", waiting.getStatus());
        assertFalse("Waiting...".equals(tasks().get(0).getStatus()));
        waitFor(waiting::isFinished);
        assertArrayEquals(a, read(new File(folder, "video/a.mp4")));
        assertArrayEquals(b, read(new File(folder, "video/b.mp4")));
    }

    @Test
    public void editLocationPicksAFolderIntoTheDialog() throws Exception {
        start();
        AlertDialog dialog = openDialog();
        dialog.findViewById(R.id.dialog_img_btn_edit_location).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog storages = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internal Memory", storages.getListView().getAdapter().getItem(0).toString());
        shadowOf(storages.getListView()).performItemClick(0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The request code and the picker's activity class are checked exactly as the app starts
        // them.
        assertEquals(101, picker.requestCode);
        assertEquals("com.nononsenseapps.filepicker.FilePickerActivity", picker.intent.getComponent().getClassName());

        // The picker answers with its provider's content Uri for the folder.
        File chosen = tmp.newFolder("chosen").getCanonicalFile();
        // A content Uri under the app's FileProvider authority, as the picker returns; the dialog
        // must turn it back into the folder path.
        Intent result = new Intent().setData(FileProvider.getUriForFile(app, "video.videoplayer.vmplayer.provider", chosen));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        assertEquals(chosen.getPath(), ((EditText) dialog.findViewById(R.id.download_location)).getText().toString());
    }

    @Test
    public void probeSplitsSegmentsRefusesPagesAndNamesFilesUniquely() throws Exception {
        serve("clip.mp4", 1200000);
        Files.write(new File(served, "page.html").toPath(), "<html></html>".getBytes());
        // 1,200,000 / 524,288 is about 2.29, which blockCount rounds up to 3; exactly 2 * SEGMENT
        // gives 2.
        assertEquals(3, FileUtils.blockCount(1200000));
        assertEquals(2, FileUtils.blockCount(2 * SEGMENT));
        List<DownloadTask> created = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DownloadStarter starter = new DownloadStarter(folder.getPath(), "clip.mp4", server.url("clip.mp4"), null, 2);
            starter.setListener(created::add);
            starter.run();
        }
        // Three segments for 1,200,000 bytes, and the last segment's state field is checked as 2.
        assertEquals(3, created.get(0).getSegments().size());
        assertEquals(2, created.get(0).getSegments().getLast().state);
        assertEquals("clip.mp4", created.get(0).getFileName());
        // A second download with the same name gets _(2) before the extension, and its file is
        // preallocated to the full size.
        assertEquals("clip_(2).mp4", created.get(1).getFileName());
        assertEquals(1200000, new File(folder, "video/clip_(2).mp4").length());
        // A blank name falls back to NewFile and takes .mp4 from the URL's path.
        assertEquals("NewFile.mp4", FileUtils.preallocateFile(folder.getPath(), " ", 1, true, "http://h/x.mp4"));
        // Only the URL's path, without the host or the query, gives the extension.
        assertEquals("NewFile", FileUtils.preallocateFile(folder.getPath(), "", 1, true, "http://127.0.0.1:8080/video?v=1.2"));
        try {
            // A name that climbs out of the folder throws IOException; reaching the next line
            // fails the test.
            FileUtils.preallocateFile(folder.getPath(), "../out.mp4", 1, true, null);
            assertTrue("a name outside the folder is refused", false);
        } catch (IOException expected) {
        }

        String[] page = new String[1];
        // A served HTML page is refused: onHtmlPage receives its URL and the listener adds no
        // task, so created stays at two.
        DownloadStarter starter = new DownloadStarter(folder.getPath(), "page.html", server.url("page.html"), new DownloadCallback() {
            public void onFailure(String url) { }
            public void onHtmlPage(String url) { page[0] = url; }
            public void onSuccess() { }
        }, 2);
        starter.setListener(created::add);
        starter.run();
        assertEquals(server.url("page.html"), page[0]);
        assertEquals(2, created.size());
    }
}
