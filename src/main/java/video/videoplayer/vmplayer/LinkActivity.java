package video.videoplayer.vmplayer;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import video.videoplayer.vmplayer.utils.ActivityLauncher;

/**
 * Base of the link resolvers: a screen that resolves the link in its "data_url" extra, opens the
 * player with the result and leaves. Without a link there is nothing to load, so the screen
 * reports the failure and subclasses skip their requests.
 */
public abstract class LinkActivity extends AppCompatActivity {
    protected boolean skipLoading;
    protected boolean isStopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("data_url") == null) {
            skipLoading = true;
            onLinkFailed(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        isStopped = true;
        super.onStop();
    }

    /**
     * Reports that the link could not be resolved and leaves. direct tells that the server answered
     * with something other than a web page (the stream is not offered now); otherwise the page
     * could not be had or held no link.
     */
    public void onLinkFailed(boolean direct) {
        Toast.makeText(this, direct ? R.string.stream_unavailable : R.string.link_load_failed,
                Toast.LENGTH_LONG).show();
        finish();
    }

    public void openPlayer(Context context, String path, Bundle playerHeaders, int adtype,
                           int bannerAdPos, int rewardedAdDelay, int bannerAdDelay) {
        ActivityLauncher.openPlayer(context, path, playerHeaders, adtype, bannerAdPos,
                rewardedAdDelay, bannerAdDelay);
        finish();
    }
}
