/*
 * Drives the Plugins screen of the main navigation activity against a local file server, and
 * checks SearchResponse.parse directly. Each screen test writes a meta file and a list file into a
 * temporary folder, starts the server on that folder and stores the server's URLs in the
 * preferences the app reads. It then builds the activity and selects the plugins menu item. The
 * list is fetched on worker threads, so every step that can start a fetch goes through runAndJoin,
 * and the decor view is measured and laid out by hand so that RecyclerView binds the rows the
 * assertions read.
 */
package video.videoplayer.videodownloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import fileserver.FileServer;
import video.videoplayer.videodownloader.adapter2.WebVideoListFragment;
import video.videoplayer.videodownloader.entity.SearchResponse;
import video.videoplayer.videodownloader.entity.WebVideoItem;
import video.videoplayer.vmplayer.PrivateBrowserActivity;
import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.VPMainNavigation;

/** The Plugins section read from the file server, and SearchResponse's rules. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * Five entries, of which the screen tests expect four rows. The entry with dmsg names the
     * top-level m1 text that its confirm dialog shows. Every link points at port 1 on the loopback
     * address and is only compared, never fetched.
     */
    private static final String LIST = "{\"dstr\":\"More\",\"m1\":\"Open it?\",\"list\":["
            + "{\"t\":\"Browse\",\"d\":\"a page\",\"u\":\"http://127.0.0.1:1/page\"},"
            + "{\"t\":\"Listen\",\"u\":\"http://127.0.0.1:1/a.mp3\",\"ia\":1,\"surl\":1},"
            + "{\"t\":\"Ask\",\"u\":\"http://127.0.0.1:1/ask\",\"dmsg\":\"m1\"},"
            + "{\"t\":\"Hidden\",\"u\":\"http://127.0.0.1:1/hidden\",\"inv\":1},"
            + "{\"u\":\"http://127.0.0.1:1/img\",\"lu\":\"http://127.0.0.1:1/img.png\",\"ii\":1}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by startServer and stopped in tearDown; the server-down test replaces it with a second
     * server.
     */
    private FileServer server;
    /**
     * Assigned inside the runAndJoin action of openPlugins, so it stays null until that call
     * returns.
     */
    private VPMainNavigation activity;

    @After
    public void tearDown() {
        // Null in the SearchResponse tests, which start no server. In the server-down test the
        // first server is stopped by the test itself, and this call stops the second one.
        if (server != null) server.stop();
    }

    /** Runs the action, idles the main looper and waits for the worker threads it started. */
    static void runAndJoin(Runnable action) throws InterruptedException {
        // Snapshot of the live threads, so that afterwards only threads created by the action are
        // joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        // The first idle runs the work the action posted to the main looper, and that work may
        // itself start the fetch threads.
        shadowOf(getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads with the default Thread- name are joined, each for at most five
            // seconds. A stuck fetch therefore delays the test instead of hanging it, and threads
            // that have their own names are left alone.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
        }
        // The second idle delivers what the finished workers posted back to the main thread, such
        // as adapter updates.
        shadowOf(getMainLooper()).idle();
    }

    private void serve(String meta, String list) throws Exception {
        // Both files sit in the server's root, so server.url with the same names resolves to them.
        // Calling serve again overwrites them while the server runs, which the refresh test relies
        // on.
        Files.write(new File(tmp.getRoot(), "downloader.meta.txt").toPath(), meta.getBytes());
        Files.write(new File(tmp.getRoot(), "downloader.txt").toPath(), list.getBytes());
    }

    private void startServer() throws Exception {
        server = FileServer.start(tmp.getRoot());
        // Points the config, meta and list settings at this server. commit writes synchronously,
        // so the settings are stored before the activity reads them. Each call takes the current
        // server's URLs, which matters after a restart.
        PrefsHelper.getPrefs().edit().putString("config_url", server.url("config.txt"))
                .putString("plugins_meta_url", server.url("downloader.meta.txt"))
                .putString("plugins_list_url", server.url("downloader.txt")).commit();
    }

    private RecyclerView openPlugins() throws Exception {
        // Asks Robolectric to bind real services; it is set before the activity is built.
        System.setProperty("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Building the activity inside runAndJoin waits for any fetch that its setup starts.
        runAndJoin(() -> activity = Robolectric.buildActivity(VPMainNavigation.class).setup().get());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Selecting the plugins item shows the list fragment, and runAndJoin waits for the load
        // this starts before the list is laid out.
        runAndJoin(() -> activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_plugins)));
        return layout(activity.findViewById(R.id.list));
    }

    private RecyclerView layout(RecyclerView list) {
        View root = activity.getWindow().getDecorView();
        // Exact specs of 720 by 2560 pixels give the RecyclerView a fixed area to lay out in.
        // Without a layout pass, findViewHolderForAdapterPosition finds no holders.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2560);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no laid-out holder, for example after
        // an adapter change with no new layout call.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private WebVideoListFragment fragment() {
        // The plugins screen is the fragment in the main fragment holder; the cast fails if
        // another fragment is shown there.
        return (WebVideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
    }

    @Test
    public void pluginsListShowsRowsAndTapsOpenTheirLinks() throws Exception {
        serve("v1", LIST);
        startServer();
        RecyclerView list = openPlugins();
        // Five entries give four rows.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Browse", text(row(list, 0), R.id.txtview_title));
        assertEquals("a page", text(row(list, 0), R.id.txtview_description));
        // Row 0 has no ia flag and hides its URL, while row 1, whose entry has ia and surl, shows
        // its URL.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txtview_url).getVisibility());
        assertEquals("http://127.0.0.1:1/a.mp3", text(row(list, 1), R.id.txtview_url));
        // Row 3 hides the main text block and shows the image view instead.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.ll_webvideo_main).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.img_view_ad).getVisibility());

        // A plain entry opens the private browser with its link as EXTRA_TEXT.
        // getNextStartedActivity also removes the intent from the queue, so each check sees only
        // the latest tap.
        row(list, 0).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/page", browser.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping row 1 starts an ACTION_VIEW intent on its link rather than the browser.
        row(list, 1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:1/a.mp3", view.getDataString());

        row(list, 2).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the dialog is
        // read.
        shadowOf(getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Open it?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining the dialog must start nothing, so the queue of started activities stays empty.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refreshKeepsTheCachedListWhileTheMetaFileIsUnchanged() throws Exception {
        serve("v1", LIST);
        startServer();
        RecyclerView list = openPlugins();
        assertEquals(4, list.getAdapter().getItemCount());
        // the stored copy of the meta file, as an earlier check left it
        PrefsHelper.getPrefs().edit().putString(server.url("downloader.meta.txt"), "v1").commit();
        // The meta file still says v1 while the list changes, so the refresh must keep the four
        // cached rows.
        serve("v1", "{\"list\":[{\"t\":\"New\",\"u\":\"http://127.0.0.1:1/new\"}]}");
        runAndJoin(() -> fragment().onRefresh());
        assertEquals(4, list.getAdapter().getItemCount());

        // A new meta value makes the refresh load the new one-row list and store v2 under the meta
        // URL key.
        serve("v2", "{\"list\":[{\"t\":\"New\",\"u\":\"http://127.0.0.1:1/new\"}]}");
        runAndJoin(() -> fragment().onRefresh());
        // The adapter changed after the last layout, so the new row has to be laid out before it
        // can be read.
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("New", text(row(list, 0), R.id.txtview_title));
        assertEquals("v2", PrefsHelper.getPrefs().getString(server.url("downloader.meta.txt"), null));
    }

    @Test
    public void serverDownShowsTheMessageAndRetryReloads() throws Exception {
        // The URLs are stored and then the server is stopped, so the first load finds nothing
        // listening.
        startServer();
        server.stop();
        RecyclerView list = openPlugins();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_webvideos).getVisibility());
        assertEquals(activity.getString(R.string.msg_no_plugins_found),
                ((TextView) activity.findViewById(R.id.txt_view_no_webvideos)).getText().toString());

        // The new server may listen on another port. startServer rewrites the stored URLs, so the
        // load started by the retry button reaches it.
        serve("v1", LIST);
        startServer();
        runAndJoin(() -> activity.findViewById(R.id.btn_search_webvideos).performClick());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private static List<String> titles(SearchResponse response) {
        List<String> titles = new ArrayList<>();
        for (WebVideoItem item : response.items) titles.add(item.title);
        return titles;
    }

    @Test
    public void searchResponseKeepsVisibleItemsAndInvisibleOnesPastTheirInstallAge() throws Exception {
        // Install time is set five days back, which is 432,000,000 ms. A hidden entry with th 4 is
        // kept, one with th 6 is dropped, and an inv entry with no th is dropped.
        PrefsHelper.getPrefs().edit().putLong("installedTimeInMills", System.currentTimeMillis() - 5 * 24 * 3600000L).commit();
        SearchResponse response = SearchResponse.parse("{\"dstr\":\"D\",\"dsearch\":\"http://d\",\"istr\":\"I\","
                + "\"m\":\"Sure?\",\"blank\":\"\",\"list\":["
                + "{\"t\":\"shown\",\"u\":\"u1\",\"dmsg\":\"m\"},"
                + "{\"t\":\"hidden\",\"u\":\"u2\",\"inv\":1},"
                + "{\"t\":\"old enough\",\"u\":\"u3\",\"inv\":1,\"th\":4},"
                + "{\"t\":\"too new\",\"u\":\"u4\",\"inv\":1,\"th\":6},"
                + "{\"t\":\"unknown key\",\"u\":\"u5\",\"dmsg\":\"nokey\"},"
                + "{\"t\":\"blank message\",\"u\":\"u6\",\"dmsg\":\"blank\"}]}");
        // Kept items stay in list order.
        assertEquals(Arrays.asList("shown", "old enough", "unknown key", "blank message"), titles(response));
        // dmsg is a key into the top-level texts: m gives Sure?. A key that is missing, or whose
        // text is blank, gives null, as for items 2 and 3.
        assertEquals("Sure?", response.items.get(0).downloadMessage);
        assertNull(response.items.get(2).downloadMessage);
        assertNull(response.items.get(3).downloadMessage);
        // With no package from an apps list installed, dstr and dsearch become the search text and
        // URL.
        assertEquals("D", response.searchText);
        assertEquals("http://d", response.searchUrl);
    }

    @Test
    public void searchResponseWithAnInstalledAppKeepsInvisibleItemsAndItsTexts() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.b";
        // Installing one of the listed packages in the shadow package manager switches the texts
        // to istr and isearch and keeps the inv item.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        SearchResponse response = SearchResponse.parse("{\"apps\":\"com.example.a,com.example.b\",\"dstr\":\"D\","
                + "\"istr\":\"I\",\"isearch\":\"http://i\",\"list\":[{\"t\":\"hidden\",\"u\":\"u2\",\"inv\":1}]}");
        assertEquals(Arrays.asList("hidden"), titles(response));
        assertEquals("I", response.searchText);
        assertEquals("http://i", response.searchUrl);
    }

    @Test(expected = JSONException.class)
    public void searchResponseItemWithoutLinkIsRejected() throws Exception {
        // An item without u makes parse throw JSONException.
        SearchResponse.parse("{\"list\":[{\"t\":\"no link\"}]}");
    }
}
