/*
 * Hosts a full-screen ExoPlayer screen that plays a single URL or intent URI, or a whole folder of
 * videos as one concatenated playlist, and adds swipe gestures for volume, brightness and seeking.
 * startPlayback builds the player, track selector and media sources from the launching intent.
 * releasePlayer records the play/pause flag and resume point before freeing the player, and the
 * lifecycle methods pair the two by API level. Player callbacks drive the progress spinner, track
 * buttons, error dialog and saved positions. Two control sets coexist: PlayerView's own controller
 * for seekable media, and custom action-bar controls, toggled through a shared Handler, for RTMP
 * and m3u8 streams.
 */
package video.videoplayer.vmplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Player.EventListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.StreamType;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;

import video.videoplayer.vmplayer.helper.NavigationHelper;
import video.videoplayer.vmplayer.helper.PermissionHelper;
import video.videoplayer.vmplayer.utils2.PlaybackPositions;
import video.videoplayer.vmplayer.utils2.VideoScanner;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.popupvideoplayer.PopupVideoPlayer;
import video.videoplayer.vmplayer.popupvideoplayer.playqueue.PlayQueue;
import video.videoplayer.vmplayer.popupvideoplayer.playqueue.SinglePlayQueue;
import video.videoplayer.vmplayer.utils.ActivityLauncher;
import video.videoplayer.vmplayer.utils.AppSettings;
import video.videoplayer.vmplayer.track.TrackSelectionHelper;
import video.videoplayer.vmplayer.util.ScreenUtils;

public class PlayerActivity extends BaseActivity implements View.OnClickListener, Player.EventListener,
        PlayerControlView.VisibilityListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {

    private static String TAG = PlayerActivity.class.getSimpleName();
    // Hide-Show Controls
    private static final int HIDE_TIMEOUT_MS = 3000;
    /**
     * Intent extra keys read by startPlayback when it builds a new player: a DRM scheme UUID
     * string, a license server URL, a flat name/value array of license request headers, and a flag
     * that picks the preferred extension renderer mode.
     */
    private static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    private static final String DRM_LICENSE_URL = "drm_license_url";
    private static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    private static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    /**
     * Set from the intent on every source load and read by launchPopupPlayer to hand the same
     * stream to the popup service; being static, it is shared by every instance of this activity.
     */
    public static String currentVideoUrl = null;
    /**
     * Track groups last checked by onTracksChanged, compared by reference so the unsupported-track
     * warnings fire once per new track set; cleared whenever a new player is built.
     */
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * One bandwidth meter shared by every instance; it feeds both adaptive track selection and the
     * metered data source factory, so bitrate choices follow the throughput those requests
     * measure.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default cookie handler in onCreate, so HTTP media requests
     * keep the cookies set by the serving host.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    private TrackSelectionHelper trackSelectionHelper;
    private DefaultTrackSelector trackSelector;
    private View videoTrackButton;
    private View popupButton;

    private View audioTrackButton;
    /**
     * Single video described by the Info menu entry; null while a folder playlist plays, in which
     * case the entry reads the folder list at the player's current window.
     */
    private VideoInfo currentVideo;
    /**
     * Set on each startPlayback call and cleared on the first READY state of a non-seekable
     * stream, which is the moment the custom controls are auto-hidden.
     */
    private boolean isFirstStart;
    /**
     * Set when the player reaches READY or ENDED and consumed at the start of the next state
     * callback, which then hides the retry view, so the hide lags by one callback.
     */
    private boolean pendingRetryHide;
    public AdView adView;
    public LinearLayout adsContainer;
    public ImageView closeAdsButton;

    private androidx.appcompat.app.AlertDialog errorDialog;
    private Animation fadeOutAnimation;
    private Animation fadeOutRotateAnimation;
    private AudioManager audioManager;
    private int maxVolume;
    private View rootView;

    private View actionBarView;
    /**
     * Folder whose videos form the playlist; taken from the one-shot
     * PlaybackPositions.currentFolder handoff and used as the key for saved positions and played
     * indices.
     */
    private VideoPlaylist currentFolder;
    private View actionBarContainer;

    private boolean brightnessControlEnabled;
    private boolean volumeControlEnabled;
    private TextView overlayInfoText;
    /**
     * True until applyBrightness succeeds; adjustBrightness checks it so the first swipe starts
     * from the saved or system brightness rather than the window's initial value.
     */
    private boolean restoreBrightness;
    private boolean isLocked;                // Lock unlock
    private boolean errorDialogEnabled;
    private View retryView;
    private boolean seekControlEnabled; // Seek support
    /**
     * Titles parallel to the playlist URIs, index for index, so showMediaTitle can label the
     * window at a given position.
     */
    private String[] videoTitles;
    /**
     * Computed once on the first touch as the smaller display dimension, so gesture scaling does
     * not change with rotation; zero means not yet measured.
     */
    private int mScreenHeight;
    /**
     * Which gesture owns the current touch: 0 none, 1 volume, 2 brightness, 3 seek. Each gesture
     * acts only while state is 0 or its own value, so one swipe cannot drive two controls;
     * ACTION_DOWN resets it to 0.
     */
    private int state;
    /**
     * Raw screen coordinates of the ACTION_DOWN; every later move is measured from this origin,
     * not from the previous event.
     */
    private float touchX;
    private float touchY;
    private TextView titleText;
    private boolean controlsVisible;
    /**
     * Music stream volume captured at ACTION_DOWN; adjustVolume adds the swipe-derived delta to
     * it, so the result is absolute for the whole swipe rather than accumulating per move event.
     */
    private float startVolume;
    private Handler eventHandler;
    /**
     * Built once in onCreate with the bandwidth meter and used for media chunks and progressive
     * streams, while DASH and SmoothStreaming manifests get a separate unmetered factory.
     */
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * Set by onPlayerError and retryPlayback so the next startPlayback reloads the media source
     * into the existing player; cleared once a source has been prepared.
     */
    private boolean needRetrySource;
    private SimpleExoPlayer player;
    private View progressView;
    /**
     * Playlist window and millisecond offset to resume from, with -1 and C.TIME_UNSET meaning
     * none; startPlayback seeks here only when resumeWindow is not -1.
     */
    private long resumePosition;
    private int resumeWindow;

    private ImageView resizeButton;
    private ImageView lockButton;
    private ImageView rotationButton;
    /**
     * Play/pause choice carried across player rebuilds: releasePlayer copies the player's
     * playWhenReady here and the next player starts with it.
     */
    private boolean shouldAutoPlay;

    private PlayerView playerView;
    /**
     * Main-thread handler for all delayed UI runnables; the show and hide paths remove each
     * other's pending runnable, so the last request wins.
     */
    private final Handler handler = new Handler();

    /**
     * Posted 300 ms after hideControls; switches to sticky immersive mode so the system bars stay
     * hidden and only reappear transiently on an edge swipe.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            if (rootView != null) {
                rootView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    };
    /**
     * Posted by scheduleAutoHide, which removes the earlier post first, so controls hide
     * HIDE_TIMEOUT_MS after the last tap rather than the first.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };
    /**
     * Stream-level flag that startPlayback clears for URLs starting with rtmp or containing m3u8;
     * nothing in this class sets it back to true, so it stays false for the rest of this instance.
     * False switches the screen from PlayerView's controller to the custom controls.
     */
    private boolean isSeekable = true;
    /**
     * Hides the lock button; posted by scheduleLockHide while the screen is locked, so a touch
     * reveals the button only briefly.
     */
    private final Runnable hideLockRunnable = new Runnable() {
        @Override
        public void run() {

            setLockVisible(false);
        }
    };
    /**
     * Last resize mode applied by the layout button; -1 means none yet, and the click handler
     * treats -1 and 0 alike by moving to mode 3.
     */
    private int resizeMode = -1;
    /**
     * Posted 300 ms after showControls, so the action bar and option buttons appear after the
     * system bars have been revealed.
     */
    private final Runnable showControlsRunnable = new Runnable() {
        @Override
        public void run() {
            androidx.appcompat.app.ActionBar abar = getSupportActionBar();
            if (abar != null) {
                abar.show();
            }
            if (actionBarView != null)
                actionBarView.setVisibility(View.VISIBLE);

            if (rotationButton != null)
                rotationButton.setVisibility(View.VISIBLE);

            if (lockButton != null)
                lockButton.setVisibility(View.VISIBLE);

            if (resizeButton != null)
                resizeButton.setVisibility(View.VISIBLE);

        }
    };

    static {
        // ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches the host that sent
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public PlayerActivity() {
        new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                scheduleAutoHide(HIDE_TIMEOUT_MS);
                return false;
            }
        };
    }

    /**
     * Gates Animation.cancel, which the overlay and gesture feedback only call on API level 8 or
     * newer.
     */
    public static boolean isFroyoOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Restarts the lock-button hide timer, so repeated touches while locked keep the button
     * visible until HIDE_TIMEOUT_MS after the last one.
     */
    private void scheduleLockHide() {
        try {
            handler.removeCallbacks(hideLockRunnable);
            handler.postDelayed(hideLockRunnable, HIDE_TIMEOUT_MS);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the resume point to its sentinels; the next startPlayback then prepares from the
     * default position, or for a folder takes the start index and saved offset from the intent.
     */
    private void resetResumePosition() {
        resumeWindow = -1;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Re-reads the gesture toggles from AppSettings; runs on create and again when request code
     * 201 returns. Controller hide-on-touch is only ever switched off here.
     */
    private void loadPreferences() {
        if (!AppSettings.isHideControlOnTouch()) {
            playerView.setControllerHideOnTouch(false);
        }
        brightnessControlEnabled = AppSettings.isBrightnessControl();
        volumeControlEnabled = AppSettings.isVolumeControl();
        seekControlEnabled = AppSettings.isSeekControl();
    }

    /**
     * Binds each optional button only when its setting is on; otherwise a previously bound button
     * is hidden and its field nulled, and every later use of these fields checks for null. Running
     * it again after a settings change therefore adds or removes buttons live.
     */
    private void initOptionButtons() {
        if (AppSettings.isShowRotationButton()) {
            rotationButton = findViewById(R.id.item_screen_rotation);
            rotationButton.setOnClickListener(this);
            rotationButton.setOnLongClickListener(this);
        } else if (rotationButton != null) {
            rotationButton.setVisibility(View.GONE);
            rotationButton = null;
        }

        if (AppSettings.isShowLockButton()) {
            lockButton = findViewById(R.id.item_screen_lock);
            lockButton.setOnClickListener(this);
            lockButton.setOnLongClickListener(this);
        } else if (lockButton != null) {
            lockButton.setVisibility(View.GONE);
            lockButton = null;
        }

        if (AppSettings.isShowVideoResize()) {
            resizeButton = findViewById(R.id.item_screen_layout_change);
            resizeButton.setOnClickListener(this);
            resizeButton.setOnLongClickListener(this);
        } else if (resizeButton != null) {
            resizeButton.setVisibility(View.GONE);
            resizeButton = null;
        }
    }

    /**
     * Maps the stored orientation code to a requested orientation: 2 sensor portrait, 3 full
     * sensor, anything else sensor landscape. The orientation is requested even when the rotation
     * button is disabled; only the icon and tag update is skipped. The tag records the applied
     * constant so a click can advance via changeOrientation.
     */
    private void updateOrientation() {

        switch (AppSettings.getScreenOrientation()) {
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                if (rotationButton == null) {
                    return;
                }
                rotationButton.setImageResource(R.drawable.ic_screen_lock_potrait);
                rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                if (rotationButton == null) {
                    return;
                }
                rotationButton.setImageResource(R.drawable.ic_screen_rotation);
                rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                if (rotationButton == null) {
                    return;
                }
                rotationButton.setImageResource(R.drawable.ic_screen_lock_landscape);
                rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    @SuppressLint("InlinedApi")
    private void showControls() {
        if (rootView != null) {
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        controlsVisible = true;
        handler.removeCallbacks(hideSystemUiRunnable);
        handler.postDelayed(showControlsRunnable, 300);
    }

    //Hide control events
    private void hideControls() {
        // Hides the action bar and option buttons immediately, then enters immersive mode 300 ms
        // later; a pending show is cancelled, so a quick hide right after a show ends hidden.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (actionBarView != null)
            actionBarView.setVisibility(View.GONE);

        if (rotationButton != null)
            rotationButton.setVisibility(View.GONE);

        if (lockButton != null)
            lockButton.setVisibility(View.GONE);

        if (resizeButton != null)
            resizeButton.setVisibility(View.GONE);


        controlsVisible = false;
        handler.removeCallbacks(showControlsRunnable);
        handler.postDelayed(hideSystemUiRunnable, 300);
    }

    /**
     * Used at the start of playback and from onHideControls; any exception from the hide is
     * swallowed.
     */
    private void hideControlsSafely() {
        try {
            hideControls();
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the control set that matches the stream: custom controls for non-seekable streams,
     * PlayerView's controller otherwise.
     */
    private void hideControlsOrController() {
        if (!isSeekable) {
            hideControls();
        } else if (playerView != null) {
            playerView.hideController();
        }
    }

    /**
     * Delegates to the application object; passing the shared meter enables throughput tracking,
     * while null builds an unmetered factory, as used for DRM license requests.
     */
    private HttpDataSource.Factory buildHttpDataFactory(boolean useBandwidthMeter) {
        return ((HDVideoPlayerApplication) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Returns null below API 18, which DefaultRenderersFactory takes as no DRM. Key request
     * properties are read as consecutive name/value pairs; with an odd length the final name is
     * dropped, e.g. [a, 1, b] sets only a=1.
     */
    private DrmSessionManager<FrameworkMediaCrypto> createDrmSource(UUID uuid, String licenseUrl,
                                 String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        if (Util.SDK_INT < 18) {
            return null;
        }
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataFactory(false));
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, eventHandler, null);
    }

    private void resetPlaybackUi() {
    }

    /**
     * Called after a playback error so the track buttons do not offer selection for a failed
     * source; exceptions are swallowed.
     */
    private void hideTrackButtons() {
        try {
            if (videoTrackButton != null) {
                videoTrackButton.setVisibility(View.GONE);
            }
            if (audioTrackButton != null) {
                audioTrackButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each button's tag holds the renderer index that onClick passes to the selection dialog; with
     * several renderers of one type, the highest index wins because the loop overwrites the tag.
     */
    private void updateTrackButtons() {
        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Null until tracks have been mapped for a prepared source, so calls made before that
        // return without any change.
        if (mappedTrackInfo == null) {
            return;
        }

        // Only renderers whose track group count is non-zero are considered. Type 1 drives the audio button and
        // type 2 the video button; others are ignored. Buttons are only shown here;
        // hideTrackButtons hides them.
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                int trackType = player.getRendererType(i);
                switch (trackType) {
                    case C.TRACK_TYPE_AUDIO:
                        audioTrackButton.setVisibility(View.VISIBLE);
                        audioTrackButton.setTag(i);
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        videoTrackButton.setVisibility(View.VISIBLE);
                        videoTrackButton.setTag(i);
                        break;
                }
            }
        }
    }

    // Internal methods
    private void showGestureProgress(int index) {

        // Sets the bar to the gesture value and plays the fade-rotate animation. The view is made
        // invisible right after the animation starts: the running animation still draws it, and
        // once it ends the bar stays hidden. A running animation is cancelled first so rapid
        // gesture events restart the fade.
        try {
            final ProgressBar mProgressbar = findViewById(R.id.progressBarToday);


            mProgressbar.setProgress(index);

            mProgressbar.setVisibility(View.VISIBLE);

            Animation fadeOut = mProgressbar.getAnimation();
            if (fadeOut != null && isFroyoOrNewer()) {
                cancelAnimation(fadeOut);
            }
            fadeOutRotateAnimation.reset();
            mProgressbar.startAnimation(fadeOutRotateAnimation);
            mProgressbar.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    @TargetApi(8)
    private void cancelAnimation(Animation animation) {
        animation.cancel();
    }

    /**
     * Must run while the player is still alive; releasePlayer calls it just before release and
     * onPlayerError before showing the error dialog.
     */
    private void captureResumeState() {
        // windowSeekable holds player.isCurrentWindowSeekable(). The isSeekable field is the
        // stream-level flag set in startPlayback.
        resumeWindow = player.getCurrentWindowIndex();
        boolean windowSeekable = player.isCurrentWindowSeekable();
        // The position is clamped to at least 0. When windowSeekable is false, it is set to the
        // same sentinel as resetResumePosition.
        resumePosition = windowSeekable
                ? Math.max(0L, player.getCurrentPosition())
                : C.TIME_UNSET;

        //Save current playback current location
        if (isSeekable && windowSeekable) {
            saveResumePosition();
        }
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException error) {
        // Only errors whose type is 0 qualify. The whole cause chain is searched, so a BehindLiveWindowException at any
        // depth counts.
        if (error.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walking getCause handles wrapping, so an IOException that wraps a
        // BehindLiveWindowException still matches.
        Throwable cause = error.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Records which playlist index was playing for currentFolder; a null player makes it a no-op
     * and errors are swallowed so state handling continues.
     */
    private void savePlaybackPosition(int position) {
        try {
            if (player == null) {
                return;
            }
            // Any negative argument means "use player.getCurrentWindowIndex()", as the state callback does with -1.
            if (position > -1) {
                PlaybackPositions.saveLastPlayedIndex(currentFolder, position);
            } else {
                PlaybackPositions.saveLastPlayedIndex(currentFolder, player.getCurrentWindowIndex());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * When the launch intent carries a non-empty header bundle under
     * Activitylauncher.player_headers, the factory sends those headers with each request;
     * otherwise the application's plain factory is used. The field copy is built once in onCreate,
     * so its headers come from the intent present at creation.
     */
    private DataSource.Factory buildMediaDataFactory(boolean useBandwidthMeter) {
        Intent intent = getIntent();
        Bundle extras = intent != null ? intent.getBundleExtra("Activitylauncher.player_headers") : null;
        if (extras != null && !extras.isEmpty()) {
            return ((HDVideoPlayerApplication) getApplication())
                    .buildDataSourceFactoryWithHeaders(useBandwidthMeter ? bandwidthMeter : null, extras);
        } else {
            return ((HDVideoPlayerApplication) getApplication())
                    .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
        }
    }

    /**
     * Runs on start or resume, after a storage permission grant, on retry and for
     * behind-live-window errors. With a live player and needRetrySource unset, a call does nothing
     * beyond setting isFirstStart and hiding controls.
     */
    private void startPlayback() {
        isFirstStart = true;
        Intent intent = getIntent();
        // A new player is built only when there is none yet. Otherwise only the source is
        // reloaded, when needRetrySource is set.
        boolean needNewPlayer = player == null;

        hideControlsSafely(); // Hide custom controls
        if (needNewPlayer) {

            // UUID.fromString throws IllegalArgumentException on a malformed extra. Only UnsupportedDrmException is
            // caught below.
            UUID drmSchemeUuid = intent.hasExtra(DRM_SCHEME_UUID_EXTRA)
                    ? UUID.fromString(intent.getStringExtra(DRM_SCHEME_UUID_EXTRA)) : null;
            DrmSessionManager drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray =
                        intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                try {
                    drmSessionManager = createDrmSource(drmSchemeUuid,
                            drmLicenseUrl, keyRequestPropertiesArray);
                } catch (UnsupportedDrmException e) {
                    showToastFromResource(Util.SDK_INT < 18 ? R.string.error_drm_not_supported
                            : (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown));
                    return;
                }
            }
            // The values 0, 1 and 2 are DefaultRenderersFactory's off, on and prefer modes:
            // extensions stay off unless the application enables them, and the intent flag then
            // decides whether they are tried before platform decoders.
            int extensionRendererMode =
                    ((HDVideoPlayerApplication) getApplication()).useExtensionRenderers()
                            ? (intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false) ? 2 : 1)
                            : 0;
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(this, drmSessionManager, extensionRendererMode);

            // The helper shares the selector and factory so choices made in the track dialogs are
            // applied as selection overrides.
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            trackSelectionHelper = new TrackSelectionHelper(trackSelector, trackSelectionFactory);
            lastSeenTrackGroupArray = null;
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(this);
            player.addListener(this);
            playerView.setPlayer(player);
            // Carries over the play/pause state kept by releasePlayer; it is true on a fresh
            // create or a new intent.
            player.setPlayWhenReady(shouldAutoPlay);
        }

        if (needNewPlayer || needRetrySource) {
            // Source priority: the data_url extra, then the intent's data URI, then a folder
            // playlist or a single path from MEDIA_FOLDER_VIDEO_PATH.
            String vidurl = intent.getStringExtra("data_url");
            currentVideoUrl = vidurl;
            Log.e(TAG, "vidurl 1: " + vidurl);
            Uri uri = null;
            if (vidurl != null) {
                // Only a leading or trailing space triggers the trim, so a padded value still
                // passes the rtmp prefix check below.
                if (vidurl.startsWith(" ") || vidurl.endsWith(" ")) {
                    vidurl = vidurl.trim();
                }
                // A plain string match: any URL starting with rtmp or containing m3u8 anywhere,
                // even in a query, is treated as a non-seekable stream, which disables
                // PlayerView's controller in favour of the custom controls.
                if (vidurl.startsWith("rtmp") || vidurl.contains("m3u8")) {
                    isSeekable = false;
                    playerView.setUseController(false);
                }
                uri = Uri.parse(vidurl);
            }
            if (uri == null) {
                uri = intent.getData();
            }

            Uri[] uris;
            String[] extensions;

            if (uri != null) {
                uris = new Uri[]{uri};
                extensions = new String[]{intent.getStringExtra("extension")};
                // The title is the URI's last path segment, e.g. a path ending in clip.mp4 gives
                // clip.mp4.
                currentVideo = new VideoInfo(uri.getLastPathSegment(), uri.toString(), null, null, 0, 0);
            } else {
                // The folder arrives through a static field that is cleared right after reading,
                // so a later start cannot pick it up again; if none was handed over, the folder
                // from an earlier load is kept.
                VideoPlaylist tempFolder = PlaybackPositions.currentFolder;
                if (tempFolder != null) {
                    currentFolder = tempFolder;
                }
                PlaybackPositions.currentFolder = null;
                vidurl = intent.getStringExtra("MEDIA_FOLDER_VIDEO_PATH");
                currentVideoUrl = vidurl;
                Log.e(TAG, "vidurl 1: " + currentVideoUrl);
                // The playlist branch needs a position inside the folder list; e.g. position 5 in
                // a folder of 5 videos fails the size check and falls back to playing the single
                // path.
                int position = intent.getIntExtra("MEDIA_FOLDER_POSITION", -1);
                if (position != -1 && (currentFolder != null && currentFolder.getVideos() != null
                        && position < currentFolder.getVideos().size())) {

                    // Every folder video becomes one window of the concatenated source, with its
                    // title stored at the same index in videoTitles.
                    ArrayList<VideoInfo> currentPlayingList = currentFolder.getVideos();
                    uris = new Uri[currentPlayingList.size()];
                    videoTitles = new String[currentPlayingList.size()];
                    extensions = new String[currentPlayingList.size()];
                    for (int i = 0; i < currentPlayingList.size(); i++) {
                        currentVideo = currentPlayingList.get(i);
                        uris[i] = Uri.parse(currentVideo.getVideoUrl());
                        videoTitles[i] = currentVideo.getTitle();
                    }
                    // No single video: Info reads the folder's video at the player's window.
                    currentVideo = null;

                    // Only a fresh start uses the intent position and that video's saved offset;
                    // after a release or error the captured resume window takes precedence, and
                    // the title is not refreshed here.
                    if (resumeWindow == -1) {
                        resumeWindow = position;
                        showMediaTitle(videoTitles, resumeWindow);
                        resumePosition = PlaybackPositions.getPositionAt(currentPlayingList, position);
                    }
                } else {
                    uris = new Uri[]{Uri.parse(vidurl)};
                    extensions = new String[]{intent.getStringExtra("extension")};
                    currentVideo = new VideoInfo(uris[0].getLastPathSegment(), vidurl, null, null, 0, 0);
                }
            }

            // When the helper asks for storage permission it returns true and preparation waits
            // for onRequestPermissionsResult, which calls startPlayback again.
            if (!Util.maybeRequestReadExternalStoragePermission(this, uris)) {
                // In the folder branch the extension entries stay null, so createMediaSource
                // infers each type from its URI.
                MediaSource[] mediaSources = new MediaSource[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    mediaSources[i] = createMediaSource(uris[i], extensions[i]);
                }
                // A single URI plays directly; several become one timeline whose window indices
                // match folder positions.
                MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
                // With a resume point the player seeks first and prepare keeps that position by
                // passing false for resetPosition; without one, prepare resets to the default
                // start. State is never reset here.
                boolean haveResumePosition = resumeWindow != -1;
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
                player.prepare(mediaSource, !haveResumePosition, false);
                needRetrySource = false;
                updateTrackButtons();
            }
        }
    }

    /**
     * An explicit extension overrides URI-based detection, e.g. extension mpd becomes .mpd and
     * maps to DASH even when the URI lacks that suffix. DASH and SmoothStreaming fetch manifests
     * through a fresh unmetered factory and chunks through the shared metered one; HLS and
     * progressive media use the metered one throughout. Any other type throws
     * IllegalStateException, which startPlayback does not catch.
     */
    private MediaSource createMediaSource(Uri uri, String extension) {
        int type = TextUtils.isEmpty(extension)
                ? Util.inferContentType(uri) : Util.inferContentType("." + extension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildMediaDataFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), eventHandler, null);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildMediaDataFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), eventHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, eventHandler, null);
            case C.TYPE_OTHER:
                // The OTHER type covers both progressive files and RTMP streams; only the URI
                // scheme tells them apart.
                if (uri.getScheme() != null && uri.getScheme().equals("rtmp")) {
                    // RTMP streams use the dedicated data source factory
                    return new ExtractorMediaSource(uri, new RtmpDataSource.Factory(),
                            new DefaultExtractorsFactory(), eventHandler, null);
                } else {
                    return new ExtractorMediaSource(uri, mediaDataSourceFactory,
                            new DefaultExtractorsFactory(), eventHandler, null);
                }
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    //Change padding dynamically based on screen orientation
    private void applyPaddingForOrientation(int orientation) {
        // In landscape the navigation bar sits at the side, so the action bar gets right padding
        // equal to its width, or default_actionbar_marginright when ScreenUtils reports a negative
        // width; top padding is kept. Portrait drops right and bottom padding, and other
        // orientation values change nothing.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                int padding = ScreenUtils.getNavigationBarWidth(this);
                int paddingTop = actionBarContainer.getPaddingTop();

                if (padding > -1) {
                    actionBarContainer.setPadding(0, paddingTop, padding, 0);
                } else {
                    actionBarContainer.setPadding(0, paddingTop,
                            (int) getResources().getDimension(R.dimen.default_actionbar_marginright), 0);
                }
            } catch (Exception ignored) {
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBarContainer.setPadding(0, actionBarContainer.getPaddingTop(), 0, 0);
        }
    }

    private void applyCurrentOrientation() {
        // Applies the padding for the orientation the activity starts in; later changes arrive
        // through onConfigurationChanged.
        int orientation = getResources().getConfiguration().orientation;
        applyPaddingForOrientation(orientation);
    }

    private void showToast(String msg) {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
    }

    private void retryPlayback(View view) {
        // The retry starts from the default position because the resume point is cleared; with a
        // live player only the source is reloaded, since needRetrySource is set.
        view.setVisibility(View.GONE);
        resetResumePosition();
        needRetrySource = true;
        startPlayback();
    }

    private void adjustBrightness(float normalizedDistance) {
        // Brightness moves by 0.07 per full screen height, added to the current window value on
        // every move event; e.g. deltaY -540 px on a 1080 px height adds 0.035. The result is
        // clamped to 0.01..1, saved, and shown on a 0..15 scale, e.g. 0.5 displays round(7.5) = 8.
        // Any exception releases the gesture by resetting state to 0.
        try {
            if (state == 0 || state == 2) {
                if (restoreBrightness) {
                    applyBrightness();
                }
                float delta = -normalizedDistance / mScreenHeight * 0.07f;
                if (delta != 0) {
                    state = 2;
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);
                    AppSettings.setBrightness(lp.screenBrightness); // Save new brightness
                    getWindow().setAttributes(lp);
                    int currentBrightness = Math.round(lp.screenBrightness * 15);

                    showGestureProgress(currentBrightness);
                    showOverlayText("\u00A0" + currentBrightness, 1000, R.drawable.ic_supreme_brightness);
                }
            }
        } catch (Exception e) {
            state = 0;
        }
    }

    private void adjustVolume(float normalizedDistance) {
        if (volumeControlEnabled) {
            // A full screen height maps to maxVolume steps from the start volume. E.g. deltaY -540
            // px, height 1080, maxVolume 15: -(int)(-7.5) = 7, so the new volume is startVolume +
            // 7 clamped to 0..15. The cast truncates toward zero, so a swipe shorter than one step
            // leaves state at 0 and another gesture may claim the touch.
            try {
                if (state == 0 || state == 1) {
                    int delta = -(int) (((normalizedDistance / mScreenHeight) * maxVolume));
                    int newVolume = (int) Math.min(Math.max(startVolume + delta, 0), maxVolume);

                    if (delta != 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
                        state = 1;

                        showGestureProgress(newVolume);
                        showOverlayText("\u00A0" + Integer.toString(newVolume), 1000, R.drawable.ic_supreme_volume);
                    }
                }
            } catch (Exception e) {
                state = 0;
            }
        }
    }

    private void initAudioAndOverlay() {
        // Obtain the volume details
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // Handle brightness
        restoreBrightness = true;

        overlayInfoText = findViewById(R.id.player_overlay_info);
        errorDialogEnabled = true;// Enabled error dialog for player
        brightnessControlEnabled = true;// Swipe brightness control enabled (default true)

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOutRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_rotate);

        applyBrightness();
    }

    private void applyBrightness() {
        // A stored -1 means no saved value, so the system brightness (0..255) is scaled to the
        // window's 0..1 range, e.g. 128 gives about 0.50; if that setting is missing, 0.01 is
        // used. restoreBrightness is cleared only when the whole sequence succeeds.
        try {
            float brightness = AppSettings.getBrightness();
            if (brightness == -1) {
                try {
                    brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
                } catch (Settings.SettingNotFoundException e) {
                    brightness = 0.01f;
                }
            }
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = brightness;
            getWindow().setAttributes(layoutParams);
            restoreBrightness = false;
        } catch (Exception ignored) {
        }
    }

    private void onSeekPreview() {
    }

    private void seekByGesture(float ratio, float distanceCm, boolean isFinal) {

        // Only mostly horizontal moves, where |dy/dx| is at most 0.5, of at least 1 cm and while
        // no other gesture owns the touch are handled. The offset is signum(d) × ((d/8)^4 × 600000
        // + 3000) ms, so 1 cm gives about 3146 ms, 4 cm gives 40500 ms and -2 cm gives -5343 ms.
        if (seekControlEnabled && ratio <= 0.5) {
            // Calculate seek offset and if not final, show text overlay hint
            try {
                if (!(Math.abs(distanceCm) >= 1) || (!(state == 0) && !(state == 3))) {
                    return;
                }

                state = 3;
                if (!isFinal)
                    onSeekPreview();

                final long MIN_SEEK_DURATION = 3000;        // 3s
                final long MAX_SEEK_DURATION = 600000;      // 10m
                long totalMediaDuration = player.getDuration();
                long currentPlaybackPosition = player.getCurrentPosition();
                long destinationPosition;
                int offset = (int) (Math.signum(distanceCm) * (Math.pow(distanceCm / 8, 4) * MAX_SEEK_DURATION
                        + MIN_SEEK_DURATION));
                // The offset is clamped to the media bounds, e.g. duration 100000 ms, position
                // 90000 ms and offset 40500 becomes 10000, landing at the end; backward seeks stop
                // at 0.
                if (offset > 0 && (offset + currentPlaybackPosition) > totalMediaDuration) {
                    offset = (int) (totalMediaDuration - currentPlaybackPosition);
                }
                if (offset < 0 && (offset + currentPlaybackPosition) < 0) {
                    offset = (int) -currentPlaybackPosition;
                }
                // Move events only preview the target in the overlay; the actual seek happens on
                // ACTION_UP and only for seekable streams.
                if (isFinal && isSeekable) {
                    player.seekTo(currentPlaybackPosition + offset);
                }

                destinationPosition = currentPlaybackPosition + offset;
                showOverlayText(String.format("%s [%s%s]",
                        VideoScanner.formatDuration(destinationPosition),
                        (offset >= 0 ? "+" : ""),
                        VideoScanner.formatDuration(offset)), 1000, 0);
            } catch (Exception e) {
                state = 0;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reached for configuration changes the activity handles itself; the action bar is
        // re-padded for landscape or portrait, and other orientation values are ignored.
        super.onConfigurationChanged(newConfig);
        if (newConfig != null) {
            try {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    applyPaddingForOrientation(newConfig.orientation);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void startVideoDetails(Context context, VideoInfo info) {
        // Opens VideoDetailsActivity with the video under VIDEO_EXTRA.
        Intent videoDetailIntent = new Intent();
        videoDetailIntent.putExtra("VIDEO_EXTRA", info);
        videoDetailIntent.setClass(context, VideoDetailsActivity.class);
        context.startActivity(videoDetailIntent);
    }

    private void launchPopupPlayer() {
        //request for overlay and then start PopupVideoPlayerService
        if (!PermissionHelper.canDrawOverlays(this)) {
            PermissionHelper.requestOverlayPermission(this);
            return;
        }
        Log.e(TAG, "vidurl 2: " + currentVideoUrl);
        releasePlayer();

        PlayQueue playQueue = new SinglePlayQueue(new StreamInfoItem(12, currentVideoUrl, "",
                StreamType.VIDEO_STREAM, "", "", 20));

        Log.e(TAG, "URL : " + playQueue.getItem().getUrl());

        Toast.makeText(this, R.string.popup_playing_toast, Toast.LENGTH_SHORT).show();
        Intent mIntent = NavigationHelper.getPlayerIntent(this, PopupVideoPlayer.class, playQueue, "360p");
        startService(mIntent);

        onBackPressed();
    }

    private void releasePlayer() {
        // Order matters: playWhenReady and the resume point are read before release, because a
        // released player can no longer report them. Nulling the player makes the next
        // startPlayback build a fresh one, and isLocked is cleared so the rebuilt screen starts
        // unlocked.
        isLocked = false;
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            captureResumeState();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
        }
    }

    private void showController() {
        if (playerView != null) {
            playerView.showController();
        }
    }

    private void showOptionsMenu(View anchor) {
        // Selections from this menu arrive in onMenuItemClick.
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.setGravity(Gravity.TOP);
        popup.inflate(R.menu.popup_video_screen_options);
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    private void showToastFromResource(int msgId) {
        showToast(getString(msgId));
    }

    public void setProgressVisibility(int visibility) {
        try {
            // Skips redundant changes and swallows any exception.
            if (progressView != null && progressView.getVisibility() != visibility) {
                progressView.setVisibility(visibility);
            }
        } catch (Exception exception) {
        }
    }

    private void showErrorDialog(String title, String msg) {
        // At most one error dialog is shown; an error arriving while it is visible is dropped. The
        // later setCancelable(true) is the one that takes effect, so back or outside touches
        // cancel it, and both cancel and the Cancel button leave through handleBackNavigation or
        // finish.
        if (!errorDialogEnabled) {
            return;
        }
        if (errorDialog == null || !errorDialog.isShowing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (!handleBackNavigation()) {
                        finish();
                    }
                }
            });
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (!handleBackNavigation()) {
                        finish();
                    }
                }
            });
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    private void showMediaTitle(String[] name, int position) {
        try {
            // Null titles or a position past the array end leave the title untouched; an empty
            // title hides the view.
            if (name == null || position >= name.length) {
                return;
            }
            String title = name[position];
            if (TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            }
        } catch (Exception ignored) {
        }
    }

    private void toggleControlsVisibility() {
        // Only reached for non-seekable streams, where the custom controls stand in for
        // PlayerView's controller.
        if (controlsVisible) {
            hideControls();
            Log.e(TAG, "**************** hide ***************    ");
        } else {
            showControls();
            Log.e(TAG, "**************** show ***************    ");
        }
    }

    private void saveResumePosition() {
        try {
            // The position is stored only when it is below player.getDuration(). Failures are ignored so
            // saving never interrupts playback.
            if (resumePosition < player.getDuration())
                PlaybackPositions.savePosition(currentFolder, resumeWindow, resumePosition);
        } catch (Exception ignored) {
        }
    }

    private void scheduleAutoHide(int delayInMilis) {
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, delayInMilis);
    }

    private void changeOrientation(int orientation) {

        int nextRotation;
        // Cycles landscape to portrait to auto-rotate and back to landscape based on the current
        // tag. An unknown or full-sensor tag falls to the default and returns to landscape.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_lock_potrait);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    showOverlayText("PORTRAIT", 1000, 0);
                }
                nextRotation = 2;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_rotation);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    showOverlayText("AUTO ROTATE", 1000, 0);
                }
                nextRotation = 3;
                break;

            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                if (rotationButton != null) {
                    rotationButton.setImageResource(R.drawable.ic_screen_lock_landscape);
                    rotationButton.setTag(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    showOverlayText("LANDSCAPE", 1000, 0);
                }
                nextRotation = 1;
                break;
        }

        // Stores 2, 3 or 1, the same codes updateOrientation reads back, so the choice survives a
        // restart.
        AppSettings.setScreenOrientation(String.valueOf(nextRotation));

    }

    // Overlay
    private void showOverlayText(String val, int fadeDelay, int drawableTop) {
        // Shows val with an optional top icon, 0 meaning none, and fades it out. The text is set
        // invisible right after the animation starts, so it stays hidden once the fade ends; a
        // running fade is cancelled first.
        try {
            overlayInfoText.setVisibility(View.VISIBLE);
            overlayInfoText.setText(val);
            overlayInfoText.setCompoundDrawablesWithIntrinsicBounds(0, drawableTop, 0, 0);

            Animation fadeOut = overlayInfoText.getAnimation();
            if (fadeOut != null && isFroyoOrNewer()) {
                //Properly cancel animation
                cancelAnimation(fadeOut);
            }
            fadeOutAnimation.reset();
            overlayInfoText.startAnimation(fadeOutAnimation);
            overlayInfoText.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    private void setLockVisible(boolean isVisible) {

        try {
            // Showing while locked starts the hide timer; hiding cancels it so a stale post cannot
            // hide the button again later.
            if (lockButton != null) {
                if (isVisible) {
                    lockButton.setVisibility(View.VISIBLE);
                    if (isLocked)
                        scheduleLockHide();
                } else {
                    handler.removeCallbacks(hideLockRunnable);
                    lockButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
        }
    }

    private void showControlsOrController() {
        // Counterpart of hideControlsOrController used on unlock; it also cancels any pending
        // lock-button hide.
        try {
            if (!isSeekable) {
                showControls();
            } else if (playerView != null) {
                playerView.showController();
            }
            handler.removeCallbacks(hideLockRunnable);
        } catch (Exception ignored) {
        }
    }

    private void showHint(View view, String message) {
        // Places a short toast at the view's left edge just below it, using window coordinates.
        try {
            int[] screenPos = new int[2];
            view.getLocationInWindow(screenPos);

            final Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.START, screenPos[0], screenPos[1] + view.getHeight());
            toast.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void pausePlayback() {
        // Pauses without releasing, so the player and its position stay intact; a null player is
        // ignored.
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isPlaying() {
        // Requires a non-null player; it is only called from the state callback, where one exists.
        return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key shows the controller; keys the normal dispatch does not consume are then offered
        // to PlayerView's media key handling.
        playerView.showController();
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        // Branches that break end by flashing their status text in the overlay; branches that
        // return give their own feedback.
        String textinfo = "";
        switch (view.getId()) {
            case R.id.item_screen_rotation:
                // The tag holds the orientation constant last applied; with a null tag the click
                // only reveals the controller.
                Integer tag = (Integer) view.getTag();
                if (tag != null) {
                    changeOrientation(tag);
                }
                showController();

                return;

            case R.id.item_screen_lock:
                // Locking hides whichever control set is active, and while locked, touches only
                // reveal the lock button; unlocking brings the controls back.
                if (isLocked) {
                    isLocked = false;
                    showControlsOrController();
                    textinfo = "UNLOCKED";
                    //Unlock the screen and show menu bar
                } else {
                    // Lock the screen
                    isLocked = true;
                    hideControlsOrController();
                    textinfo = "LOCKED";
                }

                break;

            case R.id.item_popup:
                launchPopupPlayer();
                return;

            case R.id.item_screen_layout_change:
                // Cycle order is FILL (3), FILL WIDTH (1), FILL HEIGHT (2), FIT (0), then FILL
                // again; the initial -1 and 0 both land on 3.
                switch (resizeMode) {
                    case 1:
                        playerView.setResizeMode(2);
                        resizeMode = 2;
                        textinfo = "FILL HEIGHT";
                        break;
                    case 2:
                        playerView.setResizeMode(0);
                        resizeMode = 0;
                        textinfo = "FIT";
                        break;
                    case 3:
                        playerView.setResizeMode(1);
                        resizeMode = 1;
                        textinfo = "FILL WIDTH";
                        break;
                    default:
                        playerView.setResizeMode(3);
                        resizeMode = 3;
                        textinfo = "FILL";
                }
                break;

            case R.id.item_back_button:
                if (!handleBackNavigation()) {
                    finish();
                }
                return;
            case R.id.img_view_retry:
                retryPlayback(view);
                return;
            case R.id.item_video_track_selector:
                if (trackSelector.getCurrentMappedTrackInfo() != null) {
                    for (int i = 0; i < trackSelector.getCurrentMappedTrackInfo().length; i++) {

                    }
                    // The renderer index stored in the button tag by updateTrackButtons chooses
                    // which renderer the dialog edits.
                    trackSelectionHelper.showSelectionDialog(this, "Video", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
                }
                showController();
                return;
            case R.id.item_audio_track_selector:
                if (trackSelector.getCurrentMappedTrackInfo() != null) {
                    trackSelectionHelper.showSelectionDialog(this, "Audio", trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
                }
                showController();
                return;
            case R.id.item_more:
                showOptionsMenu(view);
                return;
            default:
                return;
        }
        showOverlayText(textinfo, 1000, 0);
    }

    @Override
    public boolean onLongClick(View view) {

        String textinfo = "";
        // Returns true only for buttons with a hint; others, including the popup button, return
        // false so the long press is not consumed.
        switch (view.getId()) {
            case R.id.item_screen_rotation:
                textinfo = "Change Screen Orientation";
                break;

            case R.id.item_screen_lock:
                if (isLocked) {
                    //Unlock the screen
                    textinfo = "Unlock Screen";
                } else {
                    // Lock the screen
                    textinfo = "Lock Screen";
                }
                showHint(view, textinfo);
                showController();
                return true;

            case R.id.item_screen_layout_change:
                textinfo = "Change Video Display Mode";
                break;

            case R.id.item_back_button:
                textinfo = "Close Video Player";
                break;

            case R.id.item_video_track_selector:
                textinfo = "Change Video Quality";
                break;

            case R.id.item_audio_track_selector:
                textinfo = "Change Audio Track";
                break;

            default:
                return false;

        }
        showHint(view, textinfo);
        showController();
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Info shows the single video, or for a playlist the folder entry at the current window,
        // which relies on window indices matching folder positions. Returning false leaves the
        // event unconsumed.
        if (item.getItemId() == R.id.popup_action_settings) {
            ActivityLauncher.openSettings(this);
        } else if (item.getItemId() == R.id.popup_action_info) {
            startVideoDetails(this, currentVideo != null ? currentVideo
                    : currentFolder.getVideos().get(player.getCurrentWindowIndex()));
        }
        return false;
    }

    // Activity lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: resume state and the data source factory exist before any start,
        // views are bound before initOptionButtons and initAudioAndOverlay, and loadPreferences
        // runs after initAudioAndOverlay so saved toggles override its defaults.
        super.onCreate(savedInstanceState);

        shouldAutoPlay = true;
        resetResumePosition();
        mediaDataSourceFactory = buildMediaDataFactory(true);
        eventHandler = new Handler();

        // Installs the shared manager process-wide only when another handler is current, so
        // repeated creations do not replace it again.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        setContentView(R.layout.player_activity);

        adView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // The banner loads on every creation; the close button only hides the container, which
        // onPlayerStateChanged shows again when playback is ready but paused.
        adView.loadAd(adRequest);

        adsContainer = findViewById(R.id.llAdsContainer);

        closeAdsButton = findViewById(R.id.close);

        closeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsContainer.setVisibility(View.GONE);
            }
        });

        initBaseViews();

        // Initialize variables
        View root = findViewById(R.id.root);
        actionBarView = findViewById(R.id.custom_actionbar);
        videoTrackButton = findViewById(R.id.item_video_track_selector);
        popupButton = findViewById(R.id.item_popup);
        audioTrackButton = findViewById(R.id.item_audio_track_selector);
        View mOverflowImageButton = findViewById(R.id.item_more);
        View backButton = findViewById(R.id.item_back_button);
        progressView = findViewById(R.id.player_progress);

        titleText = findViewById(R.id.txt_video_title);
        retryView = findViewById(R.id.img_view_retry);

        retryView.setOnClickListener(this);
        videoTrackButton.setOnClickListener(this);
        popupButton.setOnClickListener(this);
        audioTrackButton.setOnClickListener(this);

        mOverflowImageButton.setOnClickListener(this);
        backButton.setOnClickListener(this);


        rootView = root;

        videoTrackButton.setOnLongClickListener(this);
        audioTrackButton.setOnLongClickListener(this);
        popupButton.setOnLongClickListener(this);

        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);


        playerView.requestFocus();
        // The custom action bar doubles as the container whose padding follows orientation.
        actionBarContainer = actionBarView;

        // Show or hide and rotate buttons
        initOptionButtons();
        // Obtain audio and brightness preferences etc...
        initAudioAndOverlay();
        // Update screen orientation
        updateOrientation();
        // Load other preferences
        loadPreferences();
        // Update padding based on current layout orientation
        applyCurrentOrientation();


        // While locked every touch is consumed and only reveals the lock button. Otherwise
        // vertical swipes, where |dy/dx| is above 2, adjust volume on the right half and
        // brightness on the left, or volume anywhere when brightness control is off; mostly
        // horizontal swipes seek.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (isLocked) {
                    setLockVisible(true);
                    return true;
                } else {
                    final DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    if (mScreenHeight == 0) {
                        mScreenHeight = Math.min(dm.widthPixels, dm.heightPixels);
                    }
                    // Deltas are measured from the ACTION_DOWN origin; on ACTION_DOWN itself they
                    // use the previous touch's origin, but that branch does not use them.
                    final float deltaY = (event.getRawY() - touchY);
                    final float deltaX = (event.getRawX() - touchX);
                    final float normalizedTouchRatio = Math.abs(deltaY / deltaX);
                    // Converts horizontal pixels to centimetres by the display's x density, e.g.
                    // 420 px at 420 dpi is one inch, 2.54 cm.
                    final float deltaXInCm = (deltaX / dm.xdpi) * 2.54f;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Log.e(TAG, "**************** ACTION_DOWN ***************    ");
                            touchY = event.getRawY();
                            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            state = 0;
                            touchX = event.getRawX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.e(TAG, "**************** ACTION_MOVE ***************    ");
                            if (normalizedTouchRatio > 2) {
                                if (!brightnessControlEnabled || touchX > dm.widthPixels / 2)
                                    adjustVolume(deltaY);
                                if (brightnessControlEnabled && touchX < dm.widthPixels / 2)
                                    adjustBrightness(deltaY);
                            }
                            seekByGesture(normalizedTouchRatio, deltaXInCm, false);
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.e(TAG, "**************** ACTION_UP ***************    ");
                            // A tap, where no gesture claimed the touch: for non-seekable streams
                            // it toggles the custom controls and arms the auto-hide; for seekable
                            // ones it only arms the timer, and PlayerView handles the tap itself
                            // because the listener returns false.
                            if (state == 0) { // Single touch
                                try {

                                    // Toggle controls
                                    if (!isSeekable) {
                                        toggleControlsVisibility();
                                        scheduleAutoHide(HIDE_TIMEOUT_MS);
                                        Log.e(TAG, "**************** mIsSeekable ***************    ");
                                    } else
                                    if (playerView != null) {
                                        scheduleAutoHide(HIDE_TIMEOUT_MS);
                                        Log.e(TAG, "**************** hideController ***************    ");
                                    }
                                } catch (Exception ignored) {
                                }

                            }

                            // The final seek runs even after a tap, but seekByGesture ignores it
                            // unless the horizontal distance reaches 1 cm.
                            seekByGesture(normalizedTouchRatio, deltaXInCm, true);
                            break;
                    }

                    // Once any gesture owns the touch, events are consumed so PlayerView does not
                    // also toggle its controller.
                    if (state != 0) {
                        return true;
                    }
                }

                return false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result carries request code 201, the option buttons, orientation and gesture
        // preferences are re-read from AppSettings.
        if (requestCode == 201) {
            initOptionButtons();
            updateOrientation();
            loadPreferences();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Releasing first saves the old video's position; the resume point is then cleared so the
        // new intent starts fresh on the next onStart or onResume.
        releasePlayer();
        shouldAutoPlay = true;
        resetResumePosition();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player is created in onStart and released in onStop only when Util.SDK_INT is
        // above 23. onResume/onPause cover the other case, so creation and release always pair in
        // the same lifecycle half.
        if (Util.SDK_INT > 23) {
            startPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On newer APIs this also starts playback when onStart left no player, such as after
        // startPlayback returned early on unsupported DRM.
        if (Util.SDK_INT <= 23 || player == null) {
            startPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked, matching the single storage permission ExoPlayer's
        // helper requests; a grant re-runs startPlayback, which now passes the permission check
        // and prepares the source, while a denial closes the screen.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPlayback();
        } else {
            showToastFromResource(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onSeekProcessed() {
        EventListener.super.onSeekProcessed();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Drives the spinner, the paused-ad container, auto-hide and position saving. READY
        // normally falls through into the ENDED handling, which for seekable streams saves the
        // playlist index and arms pendingRetryHide; only the first READY of a non-seekable stream
        // breaks out early after hiding controls. Track buttons are refreshed on every call.
        if (pendingRetryHide) {
            if (retryView != null && retryView.getVisibility() != View.GONE) {
                retryView.setVisibility(View.GONE);
            }
            pendingRetryHide = false;
        }
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                setProgressVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:
                setProgressVisibility(View.GONE);
                // A ready but paused player shows the ad container again, even if the user closed
                // it earlier.
                if (!isPlaying()) {

                    adsContainer.setEnabled(false);
                    adsContainer.setClickable(false);
                    adsContainer.setVisibility(View.VISIBLE);
                    adsContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e(TAG, "Not isPlaying");
                        }
                    });
                }
                if (isFirstStart && !isSeekable) {
                    isFirstStart = false;

                    //Auto play hide controls
                    hideControls();
                    break;
                }
                // fall through
            case Player.STATE_ENDED:
                resetPlaybackUi();
                if (isSeekable) {
                    savePlaybackPosition(-1);
                }
                if (retryView != null) {
                    pendingRetryHide = true;
                }
                setProgressVisibility(View.GONE);
                break;
            default:
                break;
        }

        updateTrackButtons();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // Only decoder initialisation failures in a renderer get a specific message; every other
        // error falls back to the generic text in showPlaybackError. needRetrySource is set for
        // every error so the next startPlayback reloads the source into the surviving player.
        String errorString = null;
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        needRetrySource = true;

        // A live stream that fell behind its window restarts at the live edge at once with no
        // dialog; other errors capture and save the position before the dialog appears.
        if (isBehindLiveWindow(error)) {
            resetResumePosition();
            startPlayback();
        } else {
            captureResumeState();
            updateTrackButtons();
            resetPlaybackUi();
            hideTrackButtons();
            showPlaybackError(errorString);
        }
    }

    private void showPlaybackError(String extMessage) {
        final String baseMessage = "Sorry, this video cannot be played.";
        // A null detail means no specific cause was identified, so the generic sentence is shown.
        String detail = extMessage == null ? baseMessage : extMessage;
        showErrorDialog("Cannot play video", detail);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray selection) {
        // Warnings fire only when the track group array object changes. A video type support of 1
        // raises the error dialog, while an audio one only shows a toast, so audio trouble does
        // not end the screen.
        updateTrackButtons();
        if (trackGroups != lastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == 1) {
                    showPlaybackError(getString(R.string.error_unsupported_video));
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == 1) {
                    showToastFromResource(R.string.error_unsupported_audio);
                }
            }
            lastSeenTrackGroupArray = trackGroups;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onLoadingChanged(boolean enabled) {
        EventListener.super.onLoadingChanged(enabled);
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Mirrors PlayerView's controller visibility onto the action bar and option buttons, so
        // both appear and disappear together.
        if (visibility == View.VISIBLE) {
            try {
                showControls();
            } catch (Exception ignored) {
            }
        } else {
            hideControls();
        }
    }

    @Override
    public void onContentRefresh() {
    }

    @Override
    public void onHideControls() {
        // Hides the custom controls and swallows any error from doing so.
        hideControlsSafely();
    }
}
