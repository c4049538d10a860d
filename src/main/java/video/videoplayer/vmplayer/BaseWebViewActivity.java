package video.videoplayer.vmplayer;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import video.videoplayer.vmplayer.parser.PlaybackConfig;

/**
 * Base of the resolvers that finish in a WebView: the page's script hands the stream link to the
 * "HTMLOUT" bridge, which opens the player with it and playerBundle.
 */
public abstract class BaseWebViewActivity extends LinkActivity {
    protected WebView webView;
    protected Bundle playerBundle;
    private PlaybackConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new HtmlOutBridge(), "HTMLOUT");
    }

    /**
     * Keeps the config's ad values for the player and gives the WebView the configured user agent.
     */
    public void applyConfig(PlaybackConfig config) {
        this.config = config;
        String userAgent = config.getHeaders().get("User-Agent");
        if (userAgent != null) {
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    public class HtmlOutBridge {
        // Called by the page's script on the WebView's own thread.
        @JavascriptInterface
        public void processHTML(final String link) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStopped) {
                        return;
                    }
                    openPlayer(BaseWebViewActivity.this, link, playerBundle, config.getAdType(),
                            config.getAdPosition(), config.getRewardDelay(), config.getBanDelay());
                }
            });
        }
    }
}
