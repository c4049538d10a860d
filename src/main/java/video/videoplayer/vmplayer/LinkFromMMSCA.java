/*
 * Resolves a page through a chain of HTTP requests and shows the final result in the inherited web
 * view. The config string from the "data_url" extra is parsed, and its "raw" URL is fetched with
 * an M3u8Parser built from the first "searchtermforurl" term. Each successful response passes its
 * first link to the next request, which uses the next term and sends a Referer set to the URL just
 * fetched. When the terms run out, that last link is fetched with a FileListParser, and its HTML
 * is loaded into webView. Empty or fallback results are retried after "delay" until the "time"
 * attempts are used up, then onLinkFailed is called.
 */
package video.videoplayer.vmplayer;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import video.videoplayer.vmplayer.network.RequestHelper;
import video.videoplayer.vmplayer.network.XmlResponse;
import video.videoplayer.vmplayer.parser.FileListParser;
import video.videoplayer.vmplayer.parser.M3u8Parser;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;

public class LinkFromMMSCA extends BaseWebViewActivity implements Response.Listener<XmlResponse>,Response.ErrorListener {
    /**
     * Index into searchTerms for the request in flight; it also counts how many hops of the chain
     * are done.
     */
    private int termIndex;
    private String[] searchTerms;
    private PlaybackConfig params;
    /**
     * Total attempts allowed, including the first; the default of 1 means no retry at all.
     */
    private int retriesLeft ;
    /**
     * url, headers and referer hold the arguments of the last loadPage call, so a retry repeats
     * exactly that request, not the first one.
     */
    private String url;
    private String referer;
    private HashMap<String, String> headers;
    /**
     * Created on the first retry and reused for later ones.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipLoading) {
            return;
        }
        View viewById = findViewById(R.id.rl_webview_hider);
        if (viewById != null) {
            viewById.setVisibility(View.VISIBLE);
        }
        params = ParserUtils.parseConfig(getIntent().getStringExtra("data_url"));
        applyConfig(params);
        retriesLeft = ParserUtils.parseIntOr(params.getParam("time"), 1);
        playerBundle = params.getBundle();
        String raw = params.getParam("raw");
        // For example "a&b" gives two terms: the first request uses "a", the second hop uses "b",
        // and the next good response goes to FileListParser. A value without "&" gives one term,
        // so the first good response goes straight to FileListParser.
        searchTerms = params.getParam("searchtermforurl").split("&");
        termIndex = 0;
        loadPage(raw, params.getHeaders(), searchTerms[termIndex]);

    }

    /**
     * Does nothing once the activity is stopped, so no request starts after stop.
     */
    private void scheduleRetry(long delay) {
        if (isStopped)
            return;
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(url, headers, referer);
            }
        }, delay);
    }

    /**
     * The arguments are stored before sending because scheduleRetry reads them back later; the URL
     * is also kept as the parser's label, which later becomes the Referer.
     */
    private void loadPage(String url, HashMap<String, String> headers, String referer) {
        this.url = url;
        this.headers = headers;
        this.referer = referer;
        M3u8Parser request = new M3u8Parser(referer);
        request.setLabel(url);
        RequestHelper.sendRequest(url,request, this,this,headers);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        onLinkFailed(false);
    }

    @Override
    public void onResponse(XmlResponse response) {
        if (isStopped) return;
        if (response instanceof M3u8Parser) {
            M3u8Parser parser = (M3u8Parser) response;
            if (parser.isFallback || parser.getLinks().isEmpty()) {
                // Delay in milliseconds, 3000 when "delay" is missing or not a number.
                long delay = ParserUtils.parseLongOr(params.getParam("delay"), 3000L);
                // With "time" = 3 the counter goes 3→2→1 over two retries, and the third failed
                // attempt calls onLinkFailed.
                if (retriesLeft > 1) {
                    retriesLeft--;
                    scheduleRetry(delay);
                } else {
                    onLinkFailed(parser.isDirect);
                }
                return;
            }

            // follow the found link with the next search term, then load the final page
            termIndex++;
            if (termIndex < searchTerms.length) {
                // The Referer for the next hop is the label, which is the URL of the page that
                // produced this link.
                loadPage(parser.getLinks().get(0), buildHeaders(parser.getLabel()), searchTerms[termIndex]);
                return;
            }

            // Last hop: the FileListParser gets the configured "jsfuctionstart", "jsfuctionend"
            // and "jsrlwebkey" values and "playingindex" (default 0).
            RequestHelper.sendRequest(
                    parser.getLinks().get(0),
                    new FileListParser(params.getParam("jsfuctionstart"), params.getParam("jsfuctionend"), params.getParam("jsrlwebkey"), null, ParserUtils.parseIntOr(params.getParam("playingindex"), 0)),
                    LinkFromMMSCA.this,
                    LinkFromMMSCA.this, buildHeaders(parser.getLabel())
            );
        } else {
            // Only two parser types are ever sent here, so any response that is not an M3u8Parser
            // is the FileListParser result.
            FileListParser fileparser = (FileListParser) response;
            // Sent as base64, so "#" and "%" in the page are not read as URL encoding.
            webView.loadData(Base64.encodeToString(fileparser.getHtml().getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }
    }

    /**
     * Copies the configured headers into a new map, so adding the Referer changes only the map
     * sent with this request.
     */
    public HashMap<String, String> buildHeaders(String referer) {
        HashMap<String, String> headers = new HashMap<>();
        headers.putAll(params.getHeaders());
        headers.put("Referer", referer);
        return headers;
    }

}
