/*
 * Runs an in-app WebView browser that looks for video links in each loaded page and offers them
 * for download. When a page finishes loading, injected JavaScript passes the page markup to
 * JsBridge.storePageVideos, which extracts and normalizes candidate URLs, keeps them in pageVideos
 * and announces the count in a snackbar; the floating button runs the same scan through
 * processHTML and shows the results in a dialog. File details that are not yet known are fetched
 * by a VideoInfoThread, which fills the shared entityCache and refreshes rows in the shared list
 * adapter. Picking a video creates a DownloadStarter wired to the bound DownloaderService, and
 * results come back through the DownloadCallback methods.
 */
package video.videoplayer.vmplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.videoplayer.videodownloader.adapter.EmbeddedVideoAdapter;
import video.videoplayer.videodownloader.download.DownloadStarter;
import video.videoplayer.videodownloader.entity.Credentials;
import video.videoplayer.videodownloader.entity.LabeledValue;
import video.videoplayer.videodownloader.services.DownloaderBinder;
import video.videoplayer.videodownloader.services.DownloaderService;
import video.videoplayer.videodownloader.util.AddUrlDialog;
import video.videoplayer.videodownloader.util.AutoCompleteAdapter;
import video.videoplayer.videodownloader.util.DownloadCallback;
import video.videoplayer.videodownloader.util.FileUtils;
import video.videoplayer.videodownloader.util.PickerCallback;
import video.videoplayer.videodownloader.util.SearchUrls;
import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.utils.ActivityLauncher;
import video.videoplayer.vmplayer.utils.StoragePermissionHelper;

public class PrivateBrowserActivity extends BaseActivity implements PickerCallback, DownloadCallback, View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Markers that make an attribute value count as video-like in the regex scan; matching is by
     * plain substring, so a URL containing "mp4" anywhere qualifies.
     */
    private static final String[] VIDEO_KEYWORDS = {"_mp4", "_flv", "_rm", "_rmvb", "_wmv", "_avi", "_mkv", "_webm", "mp4"};
    /**
     * Extensions searched for in page markup and in navigation URLs; order matters because
     * indexOfKeyword returns the first hit, so "a.rmvb" matches ".rm" (index 2) before ".rmvb"
     * (index 3).
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".flv", ".rm", ".rmvb", ".wmv", ".avi", ".mkv", ".webm"};

    /**
     * One adapter instance is reused by every video dialog and is also read by VideoInfoThread to
     * update rows as details arrive.
     */
    private EmbeddedVideoAdapter videoListAdapter;
    private WebView webView;
    private ProgressDialog loadingDialog;
    private DownloaderService downloaderService;
    private AutoCompleteTextView searchInput;
    private ProgressBar progressBar;
    /**
     * Becomes true once a video list dialog has been shown; while false, the first back press
     * opens the found videos instead of navigating.
     */
    private boolean secondPage;
    private DownloadStarter downloadStarter;
    /**
     * Last http(s) URL seen at page start; normalizeUrl resolves root-relative links such as
     * "/v/a.mp4" against it.
     */
    private String currentUrl;
    /**
     * Videos from the latest automatic page scan; written from the JavaScript bridge thread and
     * read on the UI thread.
     */
    private ArrayList<LabeledValue> pageVideos;
    private Snackbar snackbar;
    private AutoCompleteAdapter suggestionAdapter;
    /**
     * Set in onDestroy so WebView callbacks that arrive afterwards do not open dialogs on a
     * finished activity.
     */
    private boolean isDestroyed;
    private AlertDialog videoDialog;
    /**
     * Whether closing the video dialog should announce the found count again; onDownloadRequested
     * clears it so the snackbar stays hidden after a download starts.
     */
    private boolean showFoundSnackbar;
    /**
     * Set when back or up only closed the video dialog; the interstitial close listener then
     * finishes the activity.
     */
    private boolean finishWhenClosed;
    private View mainLayout;
    private VideoInfoThread fetchThread;

    /**
     * Finishes the activity after the interstitial closes, but only when a back or up action asked
     * for it through finishWhenClosed.
     */
    private com.google.android.gms.ads.AdListener mInterstitialAdOnClose = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (finishWhenClosed) {
                finish();
            }
        }
    };

    /**
     * Keeps the service reference and wires it into a DownloadStarter that was created before
     * binding finished, because onDownloadRequested may have passed a null service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloaderService = ((DownloaderBinder) service).getService();
            if (downloadStarter != null) {
                downloadStarter.setListener(downloaderService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Fetched details keyed by each video's label; shared with VideoInfoThread, and every access
     * in this class locks on the map itself.
     */
    private final HashMap<String, Credentials> entityCache = new HashMap<>();

    /**
     * Clearing the field makes showLoadingDialog build a new dialog next time instead of reusing a
     * dismissed one.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Copies details that VideoInfoThread has cached since the scan into still-unresolved page
     * videos, so a list shown later includes them. The same list is changed in place and returned,
     * and it may be null.
     */
    private ArrayList<LabeledValue> attachEntities() {
        ArrayList<LabeledValue> videos = pageVideos;
        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                LabeledValue video = videos.get(i);
                if (video != null && video.getResolvedValue() == null) {
                    synchronized (entityCache) {
                        Credentials remoteFileCredentials = entityCache.get(video.getLabel());
                        if (remoteFileCredentials != null) {
                            video.resolveFrom(remoteFileCredentials);
                        }
                    }
                }
            }
        }
        return videos;
    }

    /**
     * Returns whether a visible dialog was actually closed; back and up handling use this to
     * decide whether the action was consumed.
     */
    private boolean dismissVideoDialog() {
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Failures while dismissing are swallowed so that navigating back never fails because of the
     * snackbar.
     */
    private void dismissSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {
                //ignored
            }
        }
    }

    /**
     * Installs the page, progress, download and JavaScript handlers, then loads the start address
     * from the launching intent: EXTRA_TEXT takes precedence over the data URI, and when neither
     * is present nothing is loaded.
     */
    private void setupWebView() {
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setProgress(0);
                // Sends the whole document markup, wrapped in head tags, to the bridge's
                // storePageVideos; this is the automatic scan that runs after every page load.
                webView.loadUrl("javascript:window.HTMLOUT.storePageVideos('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onPageStarted(WebView view, String newUrl, Bitmap favicon) {
                // Non-http addresses such as about:blank keep the previous value, so relative
                // links still resolve against the last real page.
                currentUrl = newUrl != null && newUrl.startsWith("http") ? newUrl : currentUrl;
                if (searchInput != null && newUrl != null) {
                    // On API 17 and later setText with filtering turned off keeps the suggestion
                    // dropdown from opening; older versions detach the adapter for the same
                    // effect.
                    if (Build.VERSION.SDK_INT >= 17) {
                        setUrlText(newUrl);
                    } else {
                        //To disable autocomplete
                        try {
                            searchInput.setAdapter(null);
                            searchInput.setText(newUrl);
                            searchInput.setAdapter(suggestionAdapter);
                        } catch (Exception e) {

                        }
                    }
                }
                // A navigation whose URL contains a video extension is stopped and offered as a
                // download instead of being opened in the page.
                if (hasVideoExtension(newUrl)) {
                    view.stopLoading();
                    if (!isDestroyed) {
                        AddUrlDialog.showAddUrlDialog(PrivateBrowserActivity.this, PrivateBrowserActivity.this, newUrl);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView and true is returned, so navigation
                // stays inside the activity and onPageStarted sees each URL.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Downloads triggered by the page go to the same add-URL dialog as direct video
        // navigations.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!isDestroyed) {
                    AddUrlDialog.showAddUrlDialog(PrivateBrowserActivity.this, PrivateBrowserActivity.this, url);
                }
            }
        });
        // The name must match the window.HTMLOUT object used by both injected JavaScript strings.
        webView.addJavascriptInterface(new JsBridge(), "HTMLOUT");
        Intent intent = getIntent();
        String urlText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (urlText != null) {
            webView.loadUrl(urlText);
        } else {
            Uri data = intent.getData();
            if (data != null) {
                webView.loadUrl(data.toString());
            }
        }
    }

    /**
     * Shows the list only before any dialog has been shown and only when videos exist. For
     * example, after an automatic scan finds 3 videos, the first back press opens the list and
     * returns true; secondPage then stays true, so later presses navigate.
     */
    private boolean showFoundVideos() {
        if (!secondPage && pageVideos != null && (!pageVideos.isEmpty())) {
            showVideoList(attachEntities());
            return true;
        }
        return false;
    }

    private void clearFetchThread() {
        fetchThread = null;
    }

    /**
     * Reloads by loading the current address again; nothing happens before a page has loaded.
     */
    private void reloadPage() {
        String url = webView.getUrl();
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Input not starting with "http" is treated as a search: it is URL-encoded and appended to the
     * search URL, so "cat videos" becomes "cat+videos" and even "example.com" is searched rather
     * than opened. If encoding fails, the raw text is used.
     */
    private void loadUrlFromInput() {
        String url = searchInput.getText().toString();
        if (url.trim().isEmpty()) {
            Toast.makeText(this, "Please enter valid URL", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!url.startsWith("http")) {
            String encodedUrl = url;
            try {
                encodedUrl = URLEncoder.encode(url, "UTF-8");
            } catch (Exception ignore) {

            }
            webView.loadUrl(SearchUrls.getSearchUrl() + encodedUrl);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Starting the service before binding keeps it running after unbinding; onDestroy unbinds this
     * connection.
     */
    private void startDownloaderService() {
        Intent intent = new Intent();
        intent.setClass(this, DownloaderService.class);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Reuses the existing dialog if one is still held; the dialog is indeterminate and cancelable,
     * and processHTML dismisses it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, "Loading", "Please wait... Finding Video.", true, true);
        }
        loadingDialog.show();
    }

    /**
     * JavaScript calls these annotated methods on a WebView background thread, so any work that
     * touches the UI is posted back to the main thread.
     */
    class JsBridge {

        public ArrayList<LabeledValue> findVideosInHtml(String html) {
            ArrayList<String> possibleFiles = new ArrayList<>();
            if (possibleFiles.isEmpty()) {
                possibleFiles = findVideoUrlsByKeywords(html, VIDEO_EXTENSIONS);
            }
            if (possibleFiles.isEmpty()) {
                possibleFiles = findVideoUrlsByRegex(html, "<source src=\"(.*?)\"");
                if (possibleFiles.isEmpty()) {
                    possibleFiles = findVideoUrlsByRegex(html, "src=\"(.*?)\"");
                }
            }

            ArrayList<LabeledValue> videos = new ArrayList<>();
            for (int i = 0; i < possibleFiles.size(); i++) {
                try {
                    String url = possibleFiles.get(i);
                    if (url != null && !url.startsWith("http://data:")) {
                        videos.add(new LabeledValue(url, FileUtils.getFileNameFromUrl(url)));
                    }
                } catch (Exception ignore) {

                }
            }
            resolveEntities(videos);
            return videos;
        }

        /**
         * Handles the scan started from the floating button: it shows the list or a no-video toast
         * and always closes the loading dialog.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            final ArrayList<LabeledValue> videos = findVideosInHtml(html);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (videos.size() == 0) {
                        Toast.makeText(PrivateBrowserActivity.this, R.string.msg_no_video, Toast.LENGTH_SHORT).show();
                    } else {
                        showVideosOnUiThread(videos);
                    }
                    dismissLoadingDialog();
                }
            });
        }

        /**
         * Handles the automatic scan after each page load; an empty result leaves pageVideos as it
         * was and shows no snackbar.
         */
        @JavascriptInterface
        public void storePageVideos(String html) {
            final ArrayList<LabeledValue> pageVideos = findVideosInHtml(html);
            if (pageVideos != null && (!pageVideos.isEmpty())) {
                PrivateBrowserActivity.this.pageVideos = pageVideos;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        showVideoSnackbar(pageVideos.size() + " Videos found in this page.");
                    }
                });
            }
        }
    }

    /**
     * Group 1 is the quoted attribute value, with "&amp;" decoded; a value is kept only when it
     * contains a video keyword or extension, and it is stored in normalized form. Pattern errors
     * are printed and yield whatever was collected so far.
     */
    private ArrayList<String> findVideoUrlsByRegex(String html, String regex) {
        ArrayList<String> possibleFileNames = new ArrayList();
        try {
            Matcher matcher = Pattern.compile(regex).matcher(html);
            while (matcher.find()) {
                String result = matcher.group(1);
                String url = result.replace("&amp;", "&");
                if (!possibleFileNames.contains(url) && (indexOfKeyword(url, VIDEO_KEYWORDS) > -1 || hasVideoExtension(url))) {
                    possibleFileNames.add(normalizeUrl(url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return possibleFileNames;
    }

    private ArrayList<String> findVideoUrlsByKeywords(String html, String[] keywords) {
        Pattern urlFinder = Pattern.compile("((ftp|http|https):\\/\\/)?(\\w+:{0,1}\\w*@)?(\\S+)(:[0-9]+)?(\\/|\\/([\\w#!:.?+=&%@!\\-\\/]))?");
        Matcher urlMatcher = urlFinder.matcher(html);
        //Holds possible video file names
        ArrayList<String> possibleFileNames = new ArrayList();
        while (urlMatcher.find()) {
            String content = urlMatcher.group();
            content = content.replace("&amp;", "&");
            int extensionIndex = indexOfKeyword(content, keywords);
            if (extensionIndex > -1) {
                int lastPosition = -1;
                do {
                    try {
                        String keyword = keywords[extensionIndex];
                        int keywordIndex = content.indexOf(keyword);
                        String substring = content.substring(0, keywordIndex);
                        int statingQuote = substring.lastIndexOf("\"");
                        substring = content.substring(statingQuote + 1);
                        int endingQuote = substring.indexOf("\"");
                        String file = substring.substring(0, endingQuote);
                        file = normalizeUrl(file);
                        if (file.startsWith("http") && !possibleFileNames.contains(file)) {
                            possibleFileNames.add(file);
                        }
                        // Skips past the keyword and one more character so the next pass cannot
                        // find the same occurrence again.
                        lastPosition = keywordIndex + keyword.length() + 1;
                        if (content.length() > lastPosition) {
                            content = content.substring(lastPosition);
                        } else {
                            break;
                        }
                    } catch (Exception ex) {
                        // No further quoted occurrence in this match
                        break;
                    }
                } while (lastPosition > -1);
            }
        }
        return possibleFileNames;
    }

    /**
     * Builds a new dialog around the shared adapter each time, marks that a list has been shown,
     * and registers this activity as the dismiss listener so onDismiss can bring the snackbar
     * back; an interstitial is then loaded.
     */
    private void showVideoList(ArrayList<LabeledValue> possibleFileNames) {
        if (possibleFileNames != null && (!possibleFileNames.isEmpty())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View customView = LayoutInflater.from(this).inflate(R.layout.embede_videos_in_file, null);
            Toolbar toolbar = customView.findViewById(R.id.toolbar);
            toolbar.setTitle("Videos");
            RecyclerView videoList = customView.findViewById(R.id.video_listview);
            if (videoList != null) {
                videoListAdapter.setItems(possibleFileNames, false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                videoList.setLayoutManager(layoutManager);
                videoList.setAdapter(videoListAdapter);
                videoList.addItemDecoration(new DividerItemDecoration(PrivateBrowserActivity.this, layoutManager.getOrientation()));
            }
            builder.setView(customView);
            builder.setOnDismissListener(this);
            videoDialog = builder.create();
            videoDialog.show();
            secondPage = true;
            showFoundSnackbar = true;
            loadInterstitialAd(mInterstitialAdOnClose, getResources().getString(R.string.Interstitial));
        } else {
            Toast.makeText(this, R.string.msg_no_video, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the array index of the first keyword that occurs anywhere in the content, or -1; for
     * "clip_mp4.mp4" with VIDEO_KEYWORDS the result is 0, because "_mp4" comes first.
     */
    private static int indexOfKeyword(String content, String[] keywords) {
        int i = -1;
        for (String extension : keywords) {
            i++;
            if (content.contains(extension)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the dialog on the UI thread, since callers may be on the JavaScript bridge thread.
     */
    private void showVideosOnUiThread(final ArrayList<LabeledValue> possibleFiles) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVideoList(possibleFiles);
            }
        });
    }

    /**
     * Runs on the bridge thread. Entries already in the cache are resolved at once; the rest are
     * handed to a live fetch thread, which removes duplicates, or to a newly started one. Errors
     * on single entries or while starting the thread are swallowed.
     */
    private void resolveEntities(ArrayList<LabeledValue> possibleFiles) {
        ArrayList<String> unresolvedEntities = new ArrayList<>();
        for (int i = 0; i < possibleFiles.size(); i++) {
            try {
                LabeledValue video = possibleFiles.get(i);
                if (video != null && video.getLabel() != null) {
                    synchronized (entityCache) {
                        Credentials remoteFileCredentials = entityCache.get(video.getLabel());
                        if (remoteFileCredentials != null) {
                            video.resolveFrom(remoteFileCredentials);
                        } else {
                            unresolvedEntities.add(video.getLabel());
                        }
                    }
                }
            } catch (Exception ignore) {

            }
        }
        if (unresolvedEntities.size() > 0) {
            try {
                // A thread that has finished but has not yet cleared itself counts as dead, so a
                // fresh thread is started for the new labels.
                if (fetchThread != null && fetchThread.isAlive()) {
                    fetchThread.addPendingUrls(unresolvedEntities);
                } else {
                    fetchThread = new VideoInfoThread(unresolvedEntities, entityCache, videoListAdapter, this, pageVideos);
                    fetchThread.start();
                }
            } catch (Exception ignore) {

            }
        }
    }

    private String extractHttpUrl(String content) {
        int httpsIndex = content.indexOf("https://");
        if (httpsIndex == -1) {
            httpsIndex = content.indexOf("http://");
        }
        if (httpsIndex > -1) {
            int httpsLastIndex = content.indexOf("&quot;", httpsIndex);
            if (httpsLastIndex == -1) {
                httpsLastIndex = content.indexOf("'", httpsIndex);
            }
            if (httpsLastIndex > -1) {
                return content.substring(httpsIndex, httpsLastIndex);
            }
        }
        return null;
    }

    private String getHostBase(String currentUrl) {
        try {
            URL url = new URL(currentUrl);
            String host = url.getAuthority();
            if (host.startsWith("http")) {
                return host;
            } else {
                return url.getProtocol() + "://" + host;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String normalizeUrl(String url) {
        url = unescapeSlashes(url);
        if (!url.startsWith("http")) {
            if (url.contains("http://") || url.contains("https://")) {
                String extractedUrl = extractHttpUrl(url);
                if (extractedUrl != null) {
                    return extractedUrl;
                }
            }
            if (url.startsWith("//")) {
                url = "http:" + url;
            } else if (url.startsWith("://")) {
                url = "http" + url;
            } else if (url.startsWith("/")) {
                url = getHostBase(currentUrl) + url;
            } else {
                url = "http://" + url;
            }
        }
        return url;
    }

    /**
     * Plain substring test, so an extension in a query string, as in "?f=x.mp4&y", also counts.
     */
    private static boolean hasVideoExtension(String videoUrl) {
        for (String extension : VIDEO_EXTENSIONS) {
            if (videoUrl.contains(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passing false sets the text without filtering, so the suggestion dropdown does not open for
     * addresses the page set itself.
     */
    private void setUrlText(String text) {
        searchInput.setText(text, false);
    }

    /**
     * Keeps a single indefinite snackbar and updates its text on later calls; its dismiss callback
     * clears the field and the bottom padding. The SHOW action calls this activity's onClick, and
     * the padding keeps page content from being hidden under the bar.
     */
    private void showVideoSnackbar(final String text) {
        try {
            if (snackbar == null) {
                // No snackbar yet, create one
                snackbar = Snackbar.make(findViewById(R.id.fab), text, Snackbar.LENGTH_INDEFINITE);
                snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        PrivateBrowserActivity.this.snackbar = null;
                        setBottomPadding(false);
                    }
                });
            } else {
                snackbar.setText(text);
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            }
            snackbar.setAction("SHOW", this);
            snackbar.show();
            setBottomPadding(true);
        } catch (Exception e) {

        }
    }

    /**
     * One replaceAll pass turns every backslash-slash into a slash; passes repeat for nested
     * escaping, for example two backslashes then a slash become backslash-slash and then slash.
     * The loop stops after 20 passes.
     */
    private String unescapeSlashes(String content) {
        int count = 0;
        do {
            content = content.replaceAll("\\\\/", "/");
            count++;
        } while (content.contains("\\/") && count < 20);
        return content;
    }

    /**
     * A picked local file opens in the player with no extra position or size arguments.
     */
    @Override
    public void onPathPicked(Activity activity, String filePath) {
        ActivityLauncher.openPlayer(activity, filePath, null, -1, -1, -1, -1);
    }

    /**
     * The service may still be null if binding has not finished; onServiceConnected sets it on
     * this retained starter later. The open list dialog is closed, and its dismissal no longer
     * brings the found snackbar back.
     */
    @Override
    public void onDownloadRequested(String url, String fileName, String extension, int mediaType) {
        downloadStarter = new DownloadStarter(url, fileName, extension, this, mediaType);
        downloadStarter.setListener(downloaderService);
        downloadStarter.start();
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }
        showFoundSnackbar = false;
        Snackbar.make(findViewById(R.id.toolbar), "Please wait... Download of " + fileName + " starts soon...", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.toolbar), "Unknown Error while downloading. Please try some other link.", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A link that turns out to be an HTML page is reported the same way as a failure.
     */
    @Override
    public void onHtmlPage(String url) {
        onFailure(null);
    }

    /**
     * A missing dimension resource leaves the current padding as it is.
     */
    public void setBottomPadding(boolean showPadding) {
        int newPadding;
        try {
            newPadding = showPadding ? (int) getResources().getDimension(R.dimen.private_browser_bottom_padding) : 0;
        } catch (Exception e) {
            return;
        }
        mainLayout.setPadding(0, 0, 0, newPadding);
    }

    /**
     * Posted to the UI thread because download callbacks may arrive from a worker thread.
     */
    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissVideoDialog();
                Toast.makeText(PrivateBrowserActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks in order: show the found videos once, go back in WebView history, close an open
     * dialog and leave finishing to the interstitial close listener, or finish immediately.
     */
    @Override
    public void onBackPressed() {
        if (!showFoundVideos()) {
            if (webView.canGoBack()) {
                webView.goBack();
                dismissSnackbar();
            } else {
                if (dismissVideoDialog()) {
                    finishWhenClosed = true;
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Click handler for the snackbar's SHOW action; shows cached page videos with any details
     * fetched so far, or asks for storage permission first.
     */
    @Override
    public void onClick(View v) {
        if (StoragePermissionHelper.hasStoragePermission(this)) {
            showVideoList(attachEntities());
        } else {
            StoragePermissionHelper.requestStoragePermission(this);
        }
    }

    /**
     * The list adapter, search field and suggestion adapter are created before setupWebView,
     * because loading the start address triggers callbacks that use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startDownloaderService();
        setContentView(R.layout.activity_private_browser);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        videoListAdapter = new EmbeddedVideoAdapter(this, null, this);
        mainLayout = findViewById(R.id.private_browser_main_layout);
        searchInput = findViewById(R.id.search);
        suggestionAdapter = new AutoCompleteAdapter(this, 0);
        searchInput.setAdapter(suggestionAdapter);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Go action loads the input; other actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    PrivateBrowserActivity.this.loadUrlFromInput();
                    hideKeyboard();
                    searchInput.dismissDropDown();
                    return true;
                }
                return false;
            }
        });
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrivateBrowserActivity.this.loadUrlFromInput();
                hideKeyboard();
            }
        });
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoragePermissionHelper.hasStoragePermission(PrivateBrowserActivity.this)) {
                    // Starts the on-demand scan; processHTML later closes the loading dialog shown
                    // here.
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    showLoadingDialog();
                } else {
                    StoragePermissionHelper.requestStoragePermission(PrivateBrowserActivity.this);
                }
            }
        });

        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupWebView();
        setupAds();
        loadInterstitialAd(mInterstitialAdOnClose, getResources().getString(R.string.Interstitial));
        if (!StoragePermissionHelper.hasStoragePermission(this)) {
            StoragePermissionHelper.requestStoragePermission(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_private_browser_options, menu);
        return true;
    }

    /**
     * Loading about:blank stops the current page, the service binding from onCreate is released,
     * and isDestroyed keeps late WebView callbacks from opening dialogs.
     */
    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }
        webView.loadUrl("about:blank");
        unbindService(serviceConnection);
        isDestroyed = true;
        super.onDestroy();
    }

    /**
     * Brings the found-count snackbar back after the list closes, unless a download was requested
     * in the meantime.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (pageVideos != null && showFoundSnackbar) {
            showVideoSnackbar(pageVideos.size() + " Videos found in this page.");
        }
    }

    /**
     * Up with the list open only closes the dialog, and finishing is left to the interstitial
     * close listener.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            ActivityLauncher.openSettings(this);
            return true;
        } else if (id == R.id.action_refresh) {
            reloadPage();
            return true;
        } else if (id == android.R.id.home) {
            if (dismissVideoDialog()) {
                finishWhenClosed = true;
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 1001 is handled; a denial or a cancelled request, which has an empty
     * result array, shows a snackbar asking for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Nothing to do once granted
                } else {
                    // Ask the user to provide the permission
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), getString(R.string.msg_provide_permission), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                }
                return;
            }
        }
    }

    /**
     * Works through pendingUrls in FIFO order, fetching details for each with
     * Utils.fetchRemoteFileInfo and storing non-null results in the shared map under its lock.
     * Adapter rows with a matching label are updated and refreshed on the UI thread. When the
     * queue is empty, it runs one full refresh, clears the owner's fetchThread and drops its
     * references.
     */
    static class VideoInfoThread extends Thread {
        private HashMap<String, Credentials> entityMap;
        private EmbeddedVideoAdapter listAdapter;
        private PrivateBrowserActivity owner;
        private ArrayList<String> pendingUrls;

        VideoInfoThread(ArrayList<String> unresolvedUrls, HashMap<String, Credentials> entityCache, EmbeddedVideoAdapter videoListAdapter, PrivateBrowserActivity privateBrowserActivity, ArrayList<LabeledValue> videos) {
            this.pendingUrls = unresolvedUrls;
            this.entityMap = entityCache;
            this.listAdapter = videoListAdapter;
            this.owner = privateBrowserActivity;
        }

        /**
         * Appends only new labels; once run has finished, pendingUrls is null and the call does
         * nothing.
         */
        public void addPendingUrls(ArrayList<String> urls) {
            if (pendingUrls != null) {
                for (int i = 0; i < urls.size(); i++) {
                    String url = urls.get(i);
                    if (!pendingUrls.contains(url)) {
                        pendingUrls.add(url);
                    }
                }
            }
        }

        @Override
        public void run() {
            while (!pendingUrls.isEmpty()) {
                try {
                    // Taking from the front keeps fetches in the order the labels were queued.
                    final String pendingUrl = pendingUrls.remove(0);
                    final Credentials credentials = Utils.fetchRemoteFileInfo(pendingUrl);
                    if (credentials != null) {
                        synchronized (entityMap) {
                            entityMap.put(pendingUrl, credentials);
                        }
                    }
                    // Rows are matched by label against the URL just fetched, and each match is
                    // refreshed on the UI thread by position.
                    if (listAdapter.hasItems()) {
                        List<LabeledValue> videos = listAdapter.getItems();
                        if (videos != null) {
                            for (int i = 0; i < videos.size(); i++) {
                                LabeledValue video = videos.get(i);
                                if (video.getLabel() != null && video.getLabel().equals(pendingUrl)) {
                                    video.resolveFrom(credentials);
                                    final int position = i;
                                    owner.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listAdapter != null) {
                                                listAdapter.notifyItemChanged(position);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception ignore) {

                }
            }
            // After the queue drains, the whole list is refreshed, the owner can start a new
            // thread, and references are dropped so the activity is not held.
            try {
                if (listAdapter.hasItems()) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.notifyDataSetChanged();
                            listAdapter = null;
                        }
                    });
                }
                owner.clearFetchThread();
                pendingUrls = null;
                owner = null;
                entityMap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
