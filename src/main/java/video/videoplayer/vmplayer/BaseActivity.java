package video.videoplayer.vmplayer;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the app's screens: holds the interstitial ad a screen loads and shows, and the hooks the
 * player overrides. With no ad loaded, showInterstitial and handleBackNavigation give false and the
 * callers take their no-ad paths.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;

    /**
     * Builds the ad request that the interstitials of this screen load with.
     */
    public void setupAds() {
        adRequest = new AdRequest.Builder().build();
    }

    /**
     * Each call starts a new interstitial with the given unit id; the listener hears when it closes.
     */
    public void loadInterstitialAd(AdListener listener, String adUnitId) {
        if (adRequest == null) {
            setupAds();
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(adRequest);
    }

    /**
     * True when a loaded interstitial was shown, so the caller waits for its listener before
     * leaving; playback pauses under it.
     */
    public boolean showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            pausePlayback();
            interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Called once the screen's views are set, so the ads can be loaded for them.
     */
    public void initBaseViews() {
        setupAds();
    }

    /**
     * Called once the main screen is built. The rating itself lives in RateActivity, which counts
     * launches in onCreate and offers the prompt on Back, so there is nothing more to set up here.
     */
    public void initRating() {
    }

    /**
     * False when nothing took Back over; true when an interstitial is shown instead.
     */
    public boolean handleBackNavigation() {
        return showInterstitial();
    }

    /**
     * Overridden by screens that play video.
     */
    public void pausePlayback() {
    }

    /**
     * Overridden by screens whose content can be refreshed.
     */
    public void onContentRefresh() {
    }

    /**
     * Overridden by screens with playback controls.
     */
    public void onHideControls() {
    }
}
