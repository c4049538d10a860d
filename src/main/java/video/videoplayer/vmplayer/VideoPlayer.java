/*
 * Entry screen for a stream link taken from the "data_url" extra or, failing that, the intent's
 * data string. routeIntent runs only from onClick. It checks the link's prefix in a fixed order
 * and either opens one of several link-handling activities with a decoded remainder in "data_url",
 * or forwards the original intent to PlayerActivity. In parallel it fills a list with a native
 * express ad sized after layout and preloads an interstitial. Back and Up show that interstitial
 * when possible and set exitAfterAd, so adListener finishes the activity once the ad closes.
 */
package video.videoplayer.vmplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;

import video.videoplayer.videodownloader.entity.MediaConfig;
import video.videoplayer.vmplayer.adapter.AdAdapter;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;
import video.videoplayer.vmplayer.parser.StringDecoder;
import video.videoplayer.vmplayer.utils.ActivityLauncher;

public class VideoPlayer extends BaseActivity implements View.OnClickListener{

    private NativeExpressAdView adView;
    /**
     * Set only when back or Up showed an interstitial. It tells adListener to finish the activity
     * when that ad closes.
     */
    private boolean exitAfterAd;

    /**
     * Registered through loadInterstitialAd in onCreate. A closed ad ends the screen only if
     * exitAfterAd was set.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (exitAfterAd) {
                finish();
            }
        }
    };
    private RecyclerView recyclerView;


    /**
     * Prefixes are tested in order, and the bare "mmsh" test must stay after every longer mmsh
     * prefix or those links would all reach the update dialog. Only "mmshe" requires "://", so
     * "mmshe" without it, or any unlisted "mmsh" form, shows the dialog. With no link at all, the
     * screen finishes.
     */
    private void routeIntent() {
        Intent intent = getIntent();

        // Without "data_url" the intent's data string is matched instead.
        String link = intent.getStringExtra("data_url");

        if (link == null) {
            link = intent.getDataString();
        }

        if (link == null) {
            finish();
        } else if (link.startsWith("mmshe://")) {
            // Every coded mmsh branch uses the same two steps, stripping the path prefix and then
            // decoding; only the destination differs.
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            openMmsheLink(decoded);
        } else if (link.startsWith("mmsha")) {
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            openMmscaLink(decoded);
        } else if (link.startsWith("mmshd")) {
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            openJsWebLink(decoded);
        } else if (link.startsWith("mmshb")) {
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            openMmscbLink(decoded);
        } else if (link.startsWith("mmshf")) {
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            openWebPageLink(decoded);
        } else if (link.startsWith("mmshg")) {
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            openMmshgLink(decoded);
        } else if (link.startsWith("mmshc")) {
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            openWebpageLink(decoded);
        } else if (link.startsWith("mmshh")) {
            String decoded = StringDecoder.decodeShifted(StringDecoder.
                    stripPathPrefix(link));

            playMmshStream(decoded);
        } else if (link.startsWith("httphost://")) {
            // The link is passed undecoded, prefix included, to the same activity that the "mmshf"
            // branch uses.
            openWebPageLink(link);
        } else if (link.startsWith("rtmphost://")) {
            link = link.replaceAll("rtmphost://", "");
            openMmsheLink(link);
        } else if (link.startsWith("mmsh")) {
            showUpdatePlayerDialog();
        } else {
            // The fallback copies action, extras and data onto an explicit PlayerActivity intent,
            // and this screen stays open behind it.
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            Uri data = intent.getData();

            Intent playIntent = new Intent();
            playIntent.setClass(VideoPlayer.this, PlayerActivity.class);

            if (action != null) {
                playIntent.setAction(action);
            }

            if (bundle != null) {
                playIntent.putExtras(bundle);
            }

            if (data != null) {
                playIntent.setData(data);
            }

            startActivity(playIntent);
        }
    }

    /**
     * The ad width in dp is the list's inner pixel width divided by density, e.g. 1080 px with no
     * padding at density 3.0 gives 360 dp, always 300 tall. Before layout the width is 0, so 320 x
     * 300 is used. Size and unit id are set before loadAd.
     */
    private void setUpNativeAd()
    {
        float density = getResources().getDisplayMetrics().density;
        int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
        // The ad width is the measured width divided by the pixel density.
        AdSize adSize;

        if (width <= 0 || density <= 0) {  // uninitialized case, use default
            adSize = new AdSize(320, 300);
        } else {
            adSize = new AdSize((int) (width / density), 300);
        }
        adView.setAdSize(adSize);
        adView.setAdUnitId(getResources().getString(video.videoplayer.vmplayer.R.string.native_express_ads));

        // Set the video options with a builder.
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video creatives start muted.
        videoOptionsBuilder.setStartMuted(true);
        adView.setVideoOptions(videoOptionsBuilder.build());

        AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

        adView.loadAd(adRequest);
    }


    /**
     * There is no negative button, so the dialog closes only through "Ok", which opens the app
     * rating flow, or by being dismissed.
     */
    private void showUpdatePlayerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.player_update_req_title);

        builder.setMessage(R.string.player_update_req_desc);


        // Set up the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityLauncher.rateApp(VideoPlayer.this);
            }
        });


        builder.show();
    }

    private void playMmshStream(String url) {
        PlaybackConfig config = ParserUtils.parseConfig(url);
        // The "raw" parameter is the address played. Bundle, ad type, ad position and both delays
        // are passed through from the parsed config unchanged.
        ActivityLauncher.openPlayer(this, config.getParam("raw"), config.getBundle(), config.getAdType(), config.getAdPosition(), config.getRewardDelay(), config.getBanDelay());
    }

    /**
     * Targets LinkFromWebPage and differs only in letter case from openWebpageLink, which targets
     * LinkWithWebpage.
     */
    private void openWebPageLink(String url) {
        Intent myIntent = new Intent();
        myIntent.setClass(this, LinkFromWebPage.class);
        myIntent.putExtra("data_url", url);
        startActivity(myIntent);
    }

    /**
     * This and each of the following launchers hands its url to one activity under "data_url", the
     * same key routeIntent reads.
     */
    private void openMmscaLink(String url) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSCA.class);
        intent.putExtra("data_url", url);
        startActivity(intent);
    }

    private void openMmscbLink(String url) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSCB.class);
        intent.putExtra("data_url", url);
        startActivity(intent);
    }

    private void openJsWebLink(String url) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromJSWeb.class);
        intent.putExtra("data_url", url);
        startActivity(intent);
    }

    private void openMmshgLink(String url) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSHG.class);
        intent.putExtra("data_url", url);
        startActivity(intent);
    }

    private void openMmsheLink(String url) {
        Intent intent = new Intent();
        intent.setClass(this, LinkFromMMSHE.class);
        intent.putExtra("data_url", url);
        startActivity(intent);
    }

    private void openWebpageLink(String url) {
        Intent intent = new Intent();
        intent.setClass(this, LinkWithWebpage.class);
        intent.putExtra("data_url", url);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // If the interstitial was shown, exit waits for adListener. Any exception while showing
        // finishes at once instead.
        try {
            if (showInterstitial()) {
                exitAfterAd = true;
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The only caller of routeIntent, so link handling waits for a click rather than running
        // in onCreate.
        routeIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            Intent intent = getIntent();
            String name = null;

            if (intent != null) {
                name = intent.getStringExtra("name");
            }

            // Uses the "name" extra as the title, or "Network Stream" when it is absent.
            ab.setTitle(name == null ? "Network Stream" : name);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        adView = new NativeExpressAdView(this);
        recyclerView = findViewById(video.videoplayer.vmplayer.R.id.list);
        recyclerView.setAdapter(new AdAdapter(this, adView));
        // Used only to supply the divider's orientation, which matches the vertical manager given
        // to the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(recyclerView.getContext(),
                        layoutManager.getOrientation()));
        loadInterstitialAd(adListener, getResources().getString(R.string.Interstitial));

        // Posting defers ad sizing until the list has been laid out and has a measured width.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                setUpNativeAd();
            }
        });
        MediaConfig.startBackgroundSync();
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before super.onDestroy, and likewise paused before
        // super.onPause and resumed after super.onResume.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, but without the exception fallback, and it still returns the
        // superclass's result.
        if (item.getItemId() == android.R.id.home) {
            if (showInterstitial()) {
                exitAfterAd = true;
            } else {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
