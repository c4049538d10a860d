/*
 * Runs VideoPlayer's routing and each link-resolver activity against pages served by a local
 * FileServer from a per-test temporary folder. Each test writes its pages, builds a config string
 * of "$"-separated segments pointing at them, then either routes a VIEW intent through
 * VideoPlayer's list or starts a resolver directly with a "data_url" extra. Resolvers answer
 * asynchronously, so await idles the main looper and sleeps until the resolver starts an activity
 * or finishes, and assertPlays checks that PlayerActivity got the expected link. The server starts
 * before each test, with the config URL pointed at it, and stops after.
 */
package video.videoplayer.vmplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import fileserver.FileServer;
import video.videoplayer.videodownloader.PrefsHelper;

/** VideoPlayer's routing and the link resolvers, against pages on a local server. */
@RunWith(RobolectricTestRunner.class)
public class StreamsNetTest {
    /**
     * Gives each test a fresh root, which the server shares, so pages never carry over between
     * tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;

    @Before public void startServer() throws Exception {
        server = FileServer.start(tmp.getRoot());
        PrefsHelper.getPrefs().edit().putString("config_url", server.url("config.txt")).commit(); // VideoPlayer syncs the config
    }
    @After public void stopServer() { server.stop(); }

    /**
     * Files.write truncates an existing file, so calling this again with the same name replaces
     * the page, as the retry test does.
     */
    private String page(String name, String body) throws Exception {
        Files.write(new File(tmp.getRoot(), name).toPath(), body.getBytes(StandardCharsets.UTF_8));
        return server.url(name);
    }

    /** Opens the intent in VideoPlayer and taps the list's first row. */
    private VideoPlayer route(Intent view) {
        VideoPlayer vp = Robolectric.buildActivity(VideoPlayer.class, view).setup().get();
        // Lets the list bind its rows; without it findViewHolderForAdapterPosition(0) could be
        // null.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = vp.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return vp;
    }

    private Intent route(String link) {
        // Returns the activity started by tapping the first row, either a resolver or the player.
        return shadowOf(route(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).getNextStartedActivity();
    }

    /** Runs the main looper until the activity starts another one (returned) or finishes (null). */
    private Intent await(Activity a) throws Exception {
        // At most 500 rounds of a 20 ms real sleep, roughly ten seconds. The sleep lets work off
        // the main thread, such as the server's replies, move on between idles. Returns null when
        // the activity finishes without starting another.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null || a.isFinishing()) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("no answer");
    }

    private <T extends Activity> T start(Class<T> type, String dataUrl) {
        return Robolectric.buildActivity(type, new Intent().putExtra("data_url", dataUrl)).setup().get();
    }

    private static void assertPlays(String link, Intent intent) {
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("data_url"));
    }

    @Test
    public void httphostLinkGoesToWebPageResolverWhichPlaysTheIndexedM3u8() throws Exception {
        String raw = page("live.html", "<script>var a=\"http://h/1.m3u8\", b='http://h/2.m3u8'; c=\"http://h/3.m3u8?x\";</script>");
        // There are three links, and playingindex=5 is past the end, so the resolver plays the
        // last one; adm-typ=2 becomes the player's ad-type extra.
        String link = "httphost://raw=" + raw + "$http-playingindex=5$http-adm-typ=2";
        Intent resolver = route(link);
        assertEquals(LinkFromWebPage.class.getName(), resolver.getComponent().getClassName());
        assertEquals(link, resolver.getStringExtra("data_url"));

        Intent player = await(Robolectric.buildActivity(LinkFromWebPage.class, resolver).setup().get());
        assertPlays("http://h/3.m3u8?x", player); // index past the end: the last link
        assertEquals(2, player.getIntExtra("INTENT_EXTRA_AD_TYPE", -1));
    }

    @Test
    public void webPageResolverRetriesAfterDelayWhenNoLinkIsFound() throws Exception {
        String raw = page("wait.html", "<html>not yet</html>");
        LinkFromWebPage a = start(LinkFromWebPage.class, "raw=" + raw + "$http-time=2$http-delay=5000stretching=mp4/");
        // wait for the first answer: it leaves the retry scheduled 5 s ahead
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 4000; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(!a.isFinishing() && shadowOf(a).getNextStartedActivity() == null);
        // The page is replaced before the retry fires, so the second fetch finds the video link.
        page("wait.html", "<video src=\"http://h/clip.mp4\"></video>");
        // Advancing the clock by the full delay runs the retry.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertPlays("http://h/clip.mp4", await(a));
    }

    @Test
    public void serverErrorReportsFailure() throws Exception {
        LinkFromWebPage a = start(LinkFromWebPage.class, "raw=" + server.url("missing.html"));
        // The file is never written, so the fetch fails, and the resolver finishes without
        // starting the player.
        assertNull(await(a));
        assertEquals(a.getString(R.string.link_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rtmphostLinkGoesToMmsheWhichBuildsTheRtmpLink() throws Exception {
        String raw = page("ch.html", "<a href=\"http://h/play?pk=abc123\">x</a><i class='z'></i>");
        String channel = page("host.txt", "server=edge.example:1935/");
        Intent resolver = route("rtmphost://raw=" + raw + "$http-loadbl=" + channel + "$rtmp-raw=live/");
        assertEquals(LinkFromMMSHE.class.getName(), resolver.getComponent().getClassName());
        assertEquals("raw=" + raw + "$http-loadbl=" + channel + "$rtmp-raw=live/", resolver.getStringExtra("data_url"));

        Intent player = await(Robolectric.buildActivity(LinkFromMMSHE.class, resolver).setup().get());
        assertPlays("rtmp://edge.example:1935/live/pk=abc123", player);
    }

    @Test
    public void unknownMmshLinkAsksForAnUpdateWhoseOkOpensTheStore() {
        VideoPlayer vp = route(new Intent(Intent.ACTION_VIEW, Uri.parse("mmshz://anything")));
        // An unknown scheme starts nothing; it only shows the update dialog.
        assertNull(shadowOf(vp).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(vp.getString(R.string.player_update_req_desc), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent store = shadowOf(vp).getNextStartedActivity();
        // OK opens the store page for the app's own package id.
        assertEquals("market://details?id=video.videoplayer.vmplayer", store.getDataString());
    }

    @Test
    public void otherLinksGoToThePlayerAndBackOrUpLeave() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h/v.mp4")).putExtra("name", "News");
        VideoPlayer vp = route(view);
        // The "name" extra becomes the list's title and is passed on to the player.
        assertEquals("News", vp.getSupportActionBar().getTitle());
        Intent player = shadowOf(vp).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://h/v.mp4", player.getDataString());
        assertEquals("News", player.getStringExtra("name"));
        vp.onBackPressed();
        assertTrue(vp.isFinishing());

        // A fresh activity, since the first one is already finishing.
        VideoPlayer up = Robolectric.buildActivity(VideoPlayer.class, view).setup().get();
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
    }

    @Test
    public void mmscaFollowsItsSearchTermsThenTheBridgePlaysTheFile() throws Exception {
        String last = page("p3.html", "<body><a href=\"#top\">100%</a><script>setup({file:'http://h/movie.mp4'});</script></body>");
        String second = page("p2.html", "<a href=\"" + last + "\">go</a>");
        String first = page("p1.html", "<a href=\"" + second + "\">next</a>");
        LinkFromMMSCA a = start(LinkFromMMSCA.class, "raw=" + first + "$http-searchtermforurl=p2.html&p3.html"
                + "$http-jsfuctionstart=file:$http-jsfuctionend=.mp4'$http-plhead-Referer=url");
        WebView web = a.findViewById(R.id.webview);
        // Polls until the page has been handed to the WebView.
        for (int i = 0; i < 500 && shadowOf(web).getLastLoadData() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The page as the WebView reads it: base64 decoded, other data as URL-encoded text.
        ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
        String shown = "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT)) : Uri.decode(load.data.split("#")[0]);
        assertTrue(shown.endsWith("<a href=\"#top\">100%</a><script>setup({file:'http://h/movie.mp4'});</script><script>window.HTMLOUT.processHTML('http://h/movie.mp4')</script></body>"));

        ((BaseWebViewActivity.HtmlOutBridge) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML("http://h/movie.mp4");
        Intent player = await(a);
        assertPlays("http://h/movie.mp4", player);
        // "plhead-Referer=url" sends the raw link, here the first page, as the player's Referer.
        assertEquals(first, player.getBundleExtra("Activitylauncher.player_headers").getString("Referer"));
    }

    @Test
    public void mmscbJoinsThePagePrefixAndTheFetchedToken() throws Exception {
        page("tok.json", "{\"t\":\"abc\"}");
        String raw = page("cb.html", "var src = \"http://h/live/\";\nvar token = \"tok.json\";");
        // With bslink=0 the src value is used as written, unlike the base64 value in the parser
        // test. "tok.json" resolves beside cb.html on the server, and its marked value "abc" is
        // appended to the prefix.
        Intent player = await(start(LinkFromMMSCB.class, "raw=" + raw + "$http-bsstart=src=\"$http-bslink=0"
                + "$http-tknstart=token=\"$http-tknrspstart={\"t\":\""));
        assertPlays("http://h/live/abc", player);
    }

    @Test
    public void mmshgBuildsTheRtmpLinkFromTheChannelList() throws Exception {
        String list = page("list.json", "{\"channelsList\":[{\"fmsUrl\":\"\"},{\"fmsUrl\":\"edge:1935\"}]}");
        Intent player = await(start(LinkFromMMSHG.class, "loadbl=" + list + "$http-appstr=/app$rtmp-raw=/cam"));
        assertPlays("rtmp://edge:1935/app/cam", player);
    }

    @Test
    public void linkWithWebpageShowsThePage() throws Exception {
        String raw = page("show.html", "<html>live</html>");
        LinkWithWebpage a = start(LinkWithWebpage.class, "raw=" + raw);
        assertEquals(raw, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        // 0 is View.VISIBLE, so the progress layout stays shown while the page loads.
        assertEquals(0, a.findViewById(R.id.main_progress_layout).getVisibility());
    }

    @Test
    public void jsWebLoadsThePageWithTheBridgeCallThenTheBridgePlays() throws Exception {
        String raw = page("js.html", "<body><script>go(\"http://h/x.m3u8\");</script></body>");
        LinkFromJSWeb a = start(LinkFromJSWeb.class, "raw=" + raw + "$http-jsfuctionstart=go($http-jsfuctionend=m3u8\"");
        WebView web = a.findViewById(R.id.webview);
        // This resolver loads its page with a base URL, unlike the loadData call that the MMSCA
        // test polls for.
        for (int i = 0; i < 500 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("processHTML(\"http://h/x.m3u8\")</script></body>"));
        ((BaseWebViewActivity.HtmlOutBridge) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML("http://h/x.m3u8");
        assertPlays("http://h/x.m3u8", await(a));
    }
}
