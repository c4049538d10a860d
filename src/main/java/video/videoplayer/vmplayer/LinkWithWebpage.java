/*
 * Shows the configured "raw" page in the inherited webView and keeps a progress layout visible
 * while it loads. WebClient shows the progress when a page starts and hides it when a page
 * finishes. It returns true from the request-based shouldOverrideUrlLoading, so the web view does
 * not load the links that method receives.
 */
package video.videoplayer.vmplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;

public class LinkWithWebpage extends BaseWebViewActivity {
    private View progressLayout;
    private PlaybackConfig params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.main_progress_layout);
        // The progress layout is shown before loading starts; the first onPageFinished hides it.
        setProgressVisibility(View.VISIBLE);
        params = ParserUtils.parseConfig(getIntent().getStringExtra("data_url"));
        applyConfig(params);
        playerBundle = params.getBundle();
        String raw = params.getParam("raw");
        webView.setWebViewClient(new WebClient());
        webView.loadUrl(raw);
    }

    /**
     * The visibility is changed only when it differs, so repeated start and finish events do not
     * reset the view.
     */
    private void setProgressVisibility(int mode) {
        if (progressLayout != null && progressLayout.getVisibility() != mode) {
            progressLayout.setVisibility(mode);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the page with a blank one, so the loaded page is unloaded before the activity
        // handles back.
        webView.loadUrl("about:blank");
        super.onBackPressed();
    }

    class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setProgressVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setProgressVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true marks the navigation as handled by the app, so the web view stays on
            // the current page.
            return true;
        }
    }

}
