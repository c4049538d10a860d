/*
 * Reads the resolver settings from "data_url", applies them to the WebView and fetches the "raw"
 * page. FileListParser receives the script start and end markers, the key and the playing index.
 * On success, the parsed HTML runs in the WebView, whose script reports the link to the bridge. A
 * failed request or a page without a match ends in onLinkFailed.
 */
package video.videoplayer.vmplayer;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import video.videoplayer.vmplayer.network.RequestHelper;
import video.videoplayer.vmplayer.network.XmlResponse;
import video.videoplayer.vmplayer.parser.FileListParser;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;

/**
 * Loads the "raw" page with the script call that hands its stream link to the HTMLOUT bridge,
 * and lets the WebView run it.
 */
public class LinkFromJSWeb extends BaseWebViewActivity implements Response.Listener<XmlResponse>,Response.ErrorListener {
    /**
     * Kept so that onResponse can reuse the "raw" URL as the page's base.
     */
    private PlaybackConfig params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LinkActivity sets skipLoading when "data_url" is missing and has already finished the
        // screen.
        if (skipLoading) {
            return;
        }
        params = ParserUtils.parseConfig(getIntent().getStringExtra("data_url"));
        applyConfig(params);
        // Read later by the HTMLOUT bridge when it opens the player.
        playerBundle = params.getBundle();
        // A missing or unparseable "playingindex" falls back to 0 through parseIntOr.
        RequestHelper.sendRequest(params.getParam("raw"),
                new FileListParser(params.getParam("jsfuctionstart"), params.getParam("jsfuctionend"), params.getParam("jsrlwebkey"), null, ParserUtils.parseIntOr(params.getParam("playingindex"), 0)),
                this, this, params.getHeaders());
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        onLinkFailed(false);
    }

    @Override
    public void onResponse(XmlResponse response) {
        // A reply that arrives after onStop is dropped, so a hidden screen does not load the page.
        if (isStopped) return;
        FileListParser fileparser = (FileListParser) response;
        // Without a match the page carries no call to the bridge.
        if (fileparser.getMatches() == null) {
            onLinkFailed(false);
            return;
        }
        // Using "raw" as the base URL lets relative script and resource paths in the page resolve
        // against the original site.
        webView.loadDataWithBaseURL(params.getParam("raw"), fileparser.getHtml(), "text/html", "UTF-8", null);
    }
}
