package video.videoplayer.vmplayer;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Random;

import video.videoplayer.vmplayer.model.ChannelParser;
import video.videoplayer.vmplayer.model.PageParser;
import video.videoplayer.vmplayer.network.RequestHelper;
import video.videoplayer.vmplayer.network.XmlResponse;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;

public class LinkFromMMSHE extends LinkActivity implements Response.Listener<XmlResponse>,Response.ErrorListener {
    /**
     * Stored from the PageParser response because the later ChannelParser response carries no id
     * and must append this one.
     */
    private String videoId;
    private PlaybackConfig params;
    /**
     * Total page fetches allowed; the default of 1 means no retry.
     */
    private int retriesLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (skipLoading) {
            return;
        }
        params = ParserUtils.parseRtmpConfig(getIntent().getStringExtra("data_url"));
        retriesLeft = ParserUtils.parseIntOr(params.getParam("time"), 1);
        fetchRaw();
    }

    /**
     * Waits for "delay" in milliseconds (default 3000), then fetches the raw page again.
     */
    private void scheduleFetch(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchRaw();
            }
        },ParserUtils.parseLongOr(params.getParam("delay"), 3000L));
    }
    /**
     * Example: ips "a/&b/", rawParam "r/", video "v" gives "a/r/v" or "b/r/v". With no ips the
     * result is "r/v". An empty video id fails at once.
     */
    private void buildAndOpen(String rawParam,String video,String ips){
        if (video == null || video.isEmpty()) {
            onLinkFailed(false);
        } else {
            String url;
            if (ips == null || ips.isEmpty()) {
                url = rawParam + video;
            } else {
                String[] entries = ips.split("&");
                url = entries[randomIndex(entries.length)] + rawParam + video;
            }
            openLink(url);
        }
    }
    private void fetchRaw(){
        RequestHelper.sendRequest(
                params.getParam("raw"),
                new PageParser(params.getParam("remove"),
                        ParserUtils.firstNonEmpty(params.getParam("pkkey"),"pk="),
                        ParserUtils.firstNonEmpty(params.getParam("key"),"pk="),
                        params.getParam("jkip"),
                        params.getParam("snip")),
                this,
                this, params.getHeaders());
    }

    /**
     * فى حالة خطأ فى الأتصال
     * @param volleyError
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        onLinkFailed(false);
    }

    @Override
    public void onResponse(XmlResponse response) {
        if (isStopped)
            return;
        if (response instanceof PageParser) {
            PageParser parser = (PageParser) response;
            String videoId = parser.getUrl();
            if (videoId != null && !videoId.isEmpty()) {
                String param = parser.getExtra();
                String id = params.getParam("id");
                if (param == null) {
                    param = params.getParam("loadbl");
                } else if (id != null) {
                    param += id;
                }
                this.videoId= videoId ;
                fetchByIp(videoId, param);
            } else if (retriesLeft > 1){
                // try again after a few seconds
                retriesLeft--;
                scheduleFetch();
            } else {
                // When no attempts are left, the parser's found flag is passed on to onLinkFailed.
                onLinkFailed(parser.found);
            }
        } else {
            // Only PageParser and ChannelParser requests are sent, so any other response is the
            // channel lookup.
            ChannelParser contentParser = (ChannelParser) response;
            String rtmpRaw = params.getParam("$rtmp-raw=");
            if (contentParser.url != null) {
                String link = ParserUtils.firstNonEmpty(params.getParam("prefixip"), "rtmp://");
                String app = params.getParam("appstr");
                link += contentParser.url;
                if (app != null)
                    link += app;
                link += rtmpRaw + videoId ;
                openLink(link);

            } else {
                // The channel response had no address, so the link falls back to the configured
                // "ip" list.
                String addr = params.getParam("ip");
                if (addr == null || TextUtils.isEmpty(addr))
                    onLinkFailed(false);
                else
                    buildAndOpen(rtmpRaw,videoId,addr);
            }
        }
    }

    // loads the stream address from an http link, otherwise builds the link from the configured ip list
    public void fetchByIp(String videoId, String param) {
        String addr = params.getParam("ip");
        // An http or https value is treated as a lookup URL; anything else uses the ip list, and
        // with no list the link fails.
        if (param != null && param.startsWith("http")) {
            RequestHelper.sendRequest(param,new ChannelParser(),this,this,params.getHeaders());
        } else if (addr != null) {
            buildAndOpen(params.getParam("$rtmp-raw="),videoId,addr);
        } else {
            onLinkFailed(false);
        }
    }

    /**
     * يفتح اللينك في مشغل الأفلام
     * @param url اللينك الأخير
     */
    public void openLink(String url) {
        if (isStopped)
            return;
        openPlayer(this, url, params.getBundle(),params.getAdType(), params.getAdPosition(), params.getRewardDelay(), params.getBanDelay());
    }


    /**
     * Random.nextInt returns 0..maxSize-1 and throws for maxSize ≤ 0; in that case the fallback
     * gives max(maxSize - 2, 0), which is 0.
     */
    public int randomIndex(int maxSize) {
        try {
            return new Random().nextInt(maxSize);
        } catch (Exception e) {
            int x = maxSize - 2;
            if (x < 0)
                x = 0;
            return x;
        }
    }
}
