package video.videoplayer.vmplayer;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import video.videoplayer.vmplayer.model.ChannelParser;
import video.videoplayer.vmplayer.network.RequestHelper;
import video.videoplayer.vmplayer.network.XmlResponse;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;

public class LinkFromMMSHG extends LinkActivity implements Response.Listener<XmlResponse>,Response.ErrorListener {
    private PlaybackConfig params ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_link);
        if (skipLoading) {
            return;
        }
        params = ParserUtils.parseRtmpConfig(getIntent().getStringExtra("data_url"));
        ParserUtils.parseIntOr(params.getParam("time"), 1);
        fetchStream();
    }

    public void fetchStream(){
        String url = params.getParam("loadbl");
        // The "http" prefix check also accepts https; any other value fails without sending a
        // request.
        if(url!= null && url.startsWith("http")) {
            RequestHelper.sendRequest(url,new ChannelParser(),this,this, params.getHeaders());
        }else{
            onLinkFailed(false);
        }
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
        // Only one ChannelParser request is ever sent here, so the cast always matches; the
        // stopped check happens only in openLink.
        ChannelParser contentParser = (ChannelParser) response;
        String rtmpRaw = params.getParam("$rtmp-raw=");

        if (contentParser.url != null) {
            String url = ParserUtils.firstNonEmpty(params.getParam("prefixip"), "rtmp://");
            String app = params.getParam("appstr");
            url += contentParser.url;
            if (app != null)
                url += app;
            url+= rtmpRaw;
            openLink(url);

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
        openPlayer(this, url,  params.getBundle(),params.getAdType(), params.getAdPosition(), params.getRewardDelay(), params.getBanDelay());
    }


}
