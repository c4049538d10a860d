/*
 * Builds a stream URL from a link prefix and a token in one or two requests. The "raw" page is
 * fetched with a BsTokenParser, which provides the prefix. If the config already has "token",
 * prefix + token opens at once. Otherwise a second request goes to the parser's token link or to
 * "tokenurl", and the token from TokenResponseParser is added to the stored prefix. A missing
 * prefix or a network error calls onLinkFailed(false).
 */
package video.videoplayer.vmplayer;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import video.videoplayer.vmplayer.network.RequestHelper;
import video.videoplayer.vmplayer.network.XmlResponse;
import video.videoplayer.vmplayer.parser.BsTokenParser;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;
import video.videoplayer.vmplayer.parser.TokenResponseParser;

public class LinkFromMMSCB extends LinkActivity implements Response.Listener<XmlResponse>,Response.ErrorListener {
    private PlaybackConfig params;
    /**
     * Set by the first response and read by the second, so the token response must come after the
     * BsTokenParser response.
     */
    private String prefix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the skipLoading check, so the screen exists even when no
        // request is made.
        setContentView(R.layout.activity_web_link);
        if (skipLoading) {
            return;
        }
        params = ParserUtils.parseConfig(getIntent().getStringExtra("data_url"));
        // start work
        fetchPage(params);

    }

    private void fetchPage(PlaybackConfig data) {
        BsTokenParser parser = new BsTokenParser(data);
        String url = data.getParam("raw");
        RequestHelper.sendRequest(url,parser,this,this,data.getHeaders());

    }

    private void openLink(String link) {
        openPlayer(this, link, params.getBundle(), params.getAdType(), params.getAdPosition(),params.getRewardDelay(), params.getBanDelay());
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        onLinkFailed(false);
    }

    @Override
    public void onResponse(XmlResponse response) {
        if (isStopped)
            return;
        if (response instanceof BsTokenParser) {
            BsTokenParser parser = (BsTokenParser) response;
            prefix = parser.bsLink;
            if (prefix != null) {
                String token = params.getParam("token");
                if (token != null) {
                    openLink(prefix + token);
                } else {
                    // The token URL found in the page comes first; "tokenurl" from the config is
                    // used only when that is empty.
                    String urlTok = ParserUtils.firstNonEmpty(parser.tokenLink, params.getParam("tokenurl"));
                    // The Referer is put into the map that params.getHeaders() returns; no copy is
                    // made here.
                    HashMap<String, String> headers = params.getHeaders();
                    // "tokenrefurl" comes first; otherwise the Referer is the raw URL the parser
                    // read.
                    headers.put("Referer", ParserUtils.firstNonEmpty(params.getParam("tokenrefurl"), parser.rawUrl));
                    RequestHelper.sendRequest(urlTok,new TokenResponseParser(params),this,this,headers);
                }
            } else
                onLinkFailed(false);

        } else if (response instanceof TokenResponseParser) {
            TokenResponseParser parser = (TokenResponseParser) response;
            // The prefix kept from the BsTokenParser response plus the fetched token gives the
            // final link.
            openLink(prefix + parser.token);
        }
    }
}
