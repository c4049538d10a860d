/*
 * Exercises the private browser under Robolectric, whose WebView loads no pages. The tests call
 * the WebViewClient callbacks and the HTMLOUT bridge themselves, passing the HTML a page would
 * send. A local file server serves a temporary site with a 2048-byte a.mp4 and a 512-byte
 * v/b.webm, so the size requests for the found videos get real answers. The first test follows a
 * session from the main screen's search item through loading, finding, listing, downloading,
 * playing and leaving; the second calls the bridge's finder directly on HTML snippets.
 */
package video.videoplayer.vmplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fileserver.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.adapter.EmbeddedVideoAdapter;
import video.videoplayer.videodownloader.entity.LabeledValue;
import video.videoplayer.videodownloader.util.SearchUrls;

/** The private browser. The run plays the web page's part through the HTMLOUT bridge. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        // Lets Robolectric bind real services for the activities these tests build.
        System.setProperty("robolectric.bindRealServices", "true");
        // The config servers point at a closed local port: no test reaches an outside address.
        PrefsHelper.getPrefs().edit().putString("config_url", "http://127.0.0.1:9/config.txt")
                .putString("plugins_meta_url", "http://127.0.0.1:9/meta.txt")
                .putString("plugins_list_url", "http://127.0.0.1:9/list.txt").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File site = tmp.newFolder("site");
        new File(site, "v").mkdir();
        // Zero-filled files; only their lengths matter, and they are later shown as 2.00 kB and
        // 512 B.
        Files.write(new File(site, "a.mp4").toPath(), new byte[2048]);
        Files.write(new File(site, "v/b.webm").toPath(), new byte[512]);
        // A new server for each test, stopped in tearDown.
        server = FileServer.start(site);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void findsListsDownloadsAndPlaysThePageVideos() throws InterruptedException {
        VPMainNavigation main = Robolectric.buildActivity(VPMainNavigation.class).setup().get();
        // The search menu item starts the browser with no EXTRA_TEXT, and that same intent is used
        // to build the browser.
        shadowOf(main).clickMenuItem(R.id.action_search_video);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNull(intent.getStringExtra(Intent.EXTRA_TEXT));
        PrivateBrowserActivity browser = Robolectric.buildActivity(PrivateBrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.web);

        // A blank entry is rejected with a toast.
        go(browser, " ");
        assertEquals("Please enter valid URL", ShadowToast.getTextOfLatestToast());
        go(browser, "cat videos");
        // Text that is not a URL is appended to the search URL, with its space encoded as a plus.
        assertEquals(SearchUrls.getSearchUrl() + "cat+videos", shadowOf(web).getLastLoadedUrl());
        String home = server.url("home.html"), page = server.url("page.html");
        // home is visited first so that it sits in the history behind page, which the back steps
        // rely on.
        go(browser, home);
        visit(web, home, "<body>no video</body>");
        go(browser, page);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String a = server.url("a.mp4"), b = server.url("v/b.webm");
        // The anchor link is absolute. The source src /v/b.webm is resolved against the page's
        // host, which gives the same URL as b.
        visit(web, page, "<body><a href=\"" + a + "\">A</a>\n<video><source src=\"/v/b.webm\" type=\"video/webm\"></video></body>");
        // After the visit, the address field shows the page URL.
        assertEquals(page, ((AutoCompleteTextView) browser.findViewById(R.id.search)).getText().toString());

        TextView snack = browser.findViewById(com.google.android.material.R.id.snackbar_text);
        // Two links are found, giving this count; the snackbar action opens the list dialog.
        assertEquals("2 Videos found in this page.", snack.getText().toString());
        browser.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.video_listview);
        // 2048 bytes is 2048 / 1024 = 2.00 kB, while 512 stays in bytes.
        assertEquals("[a.mp4 2.00 kB, b.webm 512 B]", waitForSizes(rows));

        ((EmbeddedVideoAdapter.EmbeddedViewHolder) rows.findViewHolderForAdapterPosition(0)).onMenuItemClick(new RoboMenuItem(R.id.popup_action_download));
        // The download action on row 0 opens the add-download dialog filled with that row's link.
        assertEquals(a, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString());
        ((EmbeddedVideoAdapter.EmbeddedViewHolder) rows.findViewHolderForAdapterPosition(1)).onMenuItemClick(new RoboMenuItem(R.id.popup_action_play));
        // The play action on row 1 starts PlayerActivity with the link as data_url.
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(b, play.getStringExtra("data_url"));

        // a direct video link opens the add-download dialog instead of loading
        shadowOf(web).getWebViewClient().onPageStarted(web, b, null);
        assertEquals(b, ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString());

        // Back: the list closes first, then the page goes back (and the menu reloads it), then the screen leaves
        list.onBackPressed();
        assertFalse(list.isShowing());
        browser.onBackPressed();
        // The first back goes back in history, since home comes before page, so the activity stays
        // open.
        assertFalse(browser.isFinishing());
        shadowOf(browser).clickMenuItem(R.id.action_refresh);
        // Refresh reloads the current history entry, which is now home.
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        shadowOf(browser).clickMenuItem(R.id.action_settings);
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        browser.onBackPressed();
        // With no history left, back finishes the activity.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void finderMatchesKeywordsAndSourcesNormalisesLinksAndDropsDuplicates() {
        // The page sits in a subfolder, yet the link /v/1.mp4 resolves against the host root.
        String page = server.url("dir/page.html");
        Intent plugin = new Intent().putExtra(Intent.EXTRA_TEXT, page);
        PrivateBrowserActivity browser = Robolectric.buildActivity(PrivateBrowserActivity.class, plugin).setup().get();
        WebView web = browser.findViewById(R.id.web);
        // An EXTRA_TEXT link is loaded directly, with no search step.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The page start runs before the finder, as it does on a real load.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        PrivateBrowserActivity.JsBridge bridge = (PrivateBrowserActivity.JsBridge) shadowOf(web).getJavascriptInterface("HTMLOUT");
        // Found links carry the server's port, so the expected values are built from it.
        String host = "http://127.0.0.1:" + server.getPort();

        // extensions: relative, protocol-relative and escaped links made absolute; a repeat is dropped
        String escaped = host.replace("/", "\\/");
        assertEquals("[" + host + "/v/1.mp4, " + host + "/2.flv, " + host + "/3.mkv]", labels(bridge.findVideosInHtml("<a href=\"/v/1.mp4\">x</a> <a href=\""
                + host.substring(5) + "/2.flv\">y</a> {\"f\":\"" + escaped + "\\/3.mkv\"} <a href=\"/v/1.mp4\">z</a>")));
        // no extension: a <source src> whose link names a keyword; other sources are ignored
        assertEquals("[" + host + "/play?type=mp4&id=1]", labels(bridge.findVideosInHtml(
                "<video><source src=\"" + host + "/play?type=mp4&amp;id=1\"></video><img src=\"" + host + "/i.png\">")));
        // no <source>: any src naming a keyword
        assertEquals("[" + host + "/clip_webm/7]", labels(bridge.findVideosInHtml("<embed src=\"" + host + "/clip_webm/7\">")));
        // A page with no links gives an empty list.
        assertEquals("[]", labels(bridge.findVideosInHtml("<p>nothing</p>")));

        browser.findViewById(R.id.fab).performClick();
        // The floating button asks the page for its HTML through a javascript: URL that calls
        // processHTML; the test then makes that call itself.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        bridge.processHTML("<p>nothing</p>");
        shadowOf(getMainLooper()).idle();
        // The no-video toast is posted to the main looper, so the looper is idled before the toast
        // is read.
        assertEquals(browser.getString(R.string.msg_no_video), ShadowToast.getTextOfLatestToast());
    }

    private static void go(PrivateBrowserActivity browser, String text) {
        AutoCompleteTextView search = browser.findViewById(R.id.search);
        search.setText(text);
        // Fires the keyboard's Go action, as when the user submits the address field.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /** What a real WebView does for a loaded page: history, the client's callbacks, then the page script hands the HTML to the bridge. */
    private static void visit(WebView web, String url, String html) {
        // The history entry is pushed before the callbacks run.
        shadowOf(web).pushEntryToHistory(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        // onPageFinished is expected to inject a script that calls storePageVideos, and the test
        // then makes that call with the given HTML.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.storePageVideos("));
        ((PrivateBrowserActivity.JsBridge) shadowOf(web).getJavascriptInterface("HTMLOUT")).storePageVideos(html);
        // What the bridge finds reaches the UI through the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** The sizes come from a background thread's requests: waits in real time, idling the looper. */
    private static String waitForSizes(RecyclerView rows) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        // At most 100 rounds of 50 ms, about five seconds. The sleep gives the background thread
        // real time, while idleFor moves the looper clock and runs what that thread posted.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            shown.clear();
            for (int r = 0; r < rows.getChildCount(); r++) {
                // Each row reads as its name plus its size; a size not yet set leaves a trailing
                // space.
                shown.add(((TextView) rows.getChildAt(r).findViewById(R.id.txt_embed_video_url)).getText() + " "
                        + ((TextView) rows.getChildAt(r).findViewById(R.id.item_size)).getText());
            }
            // Stops once both rows have a size. After the last round the current texts are
            // returned anyway, so a failing assertion shows what was on screen.
            if (shown.size() == 2 && !shown.get(0).endsWith(" ") && !shown.get(1).endsWith(" ")) {
                break;
            }
        }
        return shown.toString();
    }

    private static String labels(List<LabeledValue> videos) {
        List<String> labels = new ArrayList<>();
        for (LabeledValue video : videos) {
            labels.add(video.getLabel());
        }
        return labels.toString();
    }
}
