/*
 * Opens the stream link a page points to. An optional "stretching=" suffix is cut from the
 * "data_url" extra to choose the format passed to M3u8Parser, and the rest is parsed as the
 * config. The "raw" page is fetched, and one of the found links is chosen by "playingindex" and
 * opened in the player. With no links the page is fetched again after "delay" until the "time"
 * attempts are used up.
 */
package video.videoplayer.vmplayer;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import video.videoplayer.vmplayer.network.RequestHelper;
import video.videoplayer.vmplayer.network.XmlResponse;
import video.videoplayer.vmplayer.parser.M3u8Parser;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;

public class LinkFromWebPage extends LinkActivity implements Response.Listener<XmlResponse>,Response.ErrorListener {
    private PlaybackConfig params;
    private int retriesLeft;
    /**
     * Passed to every M3u8Parser; it is set from the "stretching=" suffix before the first
     * request.
     */
    String format = "m3u8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);

        if (skipLoading) {
            return;
        }
        // The suffix must be cut before parsing, because everything from "stretching=" onward
        // would otherwise end up in the config.
        params = ParserUtils.parseConfig(stripStretching(getIntent().getStringExtra("data_url")));
        retriesLeft = ParserUtils.parseIntOr(params.getParam("time"), 1);
        loadRaw();
    }


    private void scheduleRetry(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRaw();
            }
        },ParserUtils.parseLongOr(params.getParam("delay"), 3000L));
    }
    /**
     * Example: "...stretching=mp4/" sets format to "mp4" and returns the text before
     * "stretching=". Every "/" in the suffix is removed, and an empty suffix keeps "m3u8".
     */
    private String stripStretching(String dataUrl) {
        int iRaw = dataUrl.indexOf("stretching=");
        if (iRaw > -1) {
            String ext = dataUrl.substring(iRaw, dataUrl.length());
            ext = ext.replaceAll("stretching=", "").replaceAll("/", "");
            if (ext != null && !TextUtils.isEmpty(ext)) {
                format = ext;
            }
            dataUrl = dataUrl.substring(0, iRaw);
        }
        return dataUrl;
    }

    private void loadRaw() {
        RequestHelper.sendRequest(params.getParam("raw"),new M3u8Parser(format),this,this, params.getHeaders());
    }

    /**
     * في حالة فشل بحث M3u8
     * @param volleyError
     */

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        onLinkFailed(false);
    }

    /**
     * إذا تم العثور على M3u8 قم بتشغيلها مع مشغلك، وإلا استخدم الاحتياطي
     *
     * @param response المدخلات من url
     */
    @Override
    public void onResponse(XmlResponse response) {
        M3u8Parser parser = (M3u8Parser) response;
        ArrayList<String> links = parser.getLinks();
        if (links != null && links.size() > 0) {
            // لبناء وبث
            int playingIndex = ParserUtils.parseIntOr(params.getParam("playingindex"), 0);
            // مهما كانت الروابط التالية ، تأكد من عدم تجاوز حجم الروابط المعبأة
            String currentUrl = null;
            // With links [a, b, c], a "playingindex" of 1 gives b, 5 is clamped to c, and -1 gives
            // a; a single link is always used.
            if (links.size() == 1 || playingIndex < 0) {
                currentUrl = links.get(0);
            } else {
                currentUrl = links.get(playingIndex >= links.size() ? links.size() - 1 : playingIndex);
            }
            openLink(currentUrl);
        } else {
            if (retriesLeft > 1){
                // Each empty result uses one attempt; with "time" = 2 there is one retry, then the
                // failure is reported with the parser's isDirect flag.
                retriesLeft--;
                scheduleRetry();
            } else {
                onLinkFailed(parser.isDirect);
            }
        }
    }

    public void openLink(String url) {
        if (isStopped)
            return;
        openPlayer(this, url,  params.getBundle(),params.getAdType(), params.getAdPosition(), params.getRewardDelay(), params.getBanDelay());
    }
}
