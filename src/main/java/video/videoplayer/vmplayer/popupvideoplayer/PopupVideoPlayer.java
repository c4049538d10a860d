/*
 * Runs a started service that shows a floating player window over other apps and streams the URL
 * of the current item of the PlayQueue passed in its intent. onStartCommand checks the queue,
 * builds the window once through createPopupWindow, then calls play. play replaces any earlier
 * SimpleExoPlayer with a fresh one bound to the same PlayerView. The window and player stay up
 * until stopSelf runs, either from the close button or from onPlayerError, and onDestroy then
 * releases the player and removes the view. A second start while the window is shown reuses it and
 * only swaps the stream.
 */
package video.videoplayer.vmplayer.popupvideoplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;
import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.helper.NavigationHelper;
import video.videoplayer.vmplayer.popupvideoplayer.playqueue.PlayQueue;

/**
 * Plays the URL of the queue in its intent in a small window floating over other apps. The
 * window's close button (or a playback error) stops the service, which removes the window.
 */
public class PopupVideoPlayer extends Service implements Player.EventListener {
    /**
     * Set in createPopupWindow and needed again in onDestroy to remove popupView.
     */
    private WindowManager windowManager;
    /**
     * Non-null while the window is shown; onStartCommand checks it so the window is built once,
     * and onDestroy clears it after removal.
     */
    private View popupView;
    private PlayerView playerView;
    /**
     * Replaced on each play call, with the old instance released first so two players never run at
     * once.
     */
    private SimpleExoPlayer player;
    private String currentUrl;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused by returning null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields no queue and ends the service below.
        PlayQueue playQueue = intent == null ? null
                : (PlayQueue) intent.getSerializableExtra(NavigationHelper.PLAY_QUEUE);
        // A missing queue, item or URL stops the service before any window exists, so play never
        // sees a null URL.
        if (playQueue == null || playQueue.getItem() == null || playQueue.getItem().getUrl() == null) {
            stopSelf();
            // NOT_STICKY: the system does not recreate the service after killing it, so no restart
            // with a null intent follows.
            return START_NOT_STICKY;
        }
        // A repeat start reuses the shown window rather than adding a second one.
        if (popupView == null) {
            createPopupWindow();
        }
        play(playQueue.getItem().getUrl());
        return START_NOT_STICKY;
    }

    private void createPopupWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_player_window, null);
        playerView = popupView.findViewById(R.id.popup_player_view);
        popupView.findViewById(R.id.popup_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        // The window is 60% of the screen width at 16:9, and integer division rounds the height
        // down: a 1080-pixel-wide display gives 648 by 364.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6f);
        // Android O and later take TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // NOT_FOCUSABLE lets key input reach the app beneath while the window still takes touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // Adding a window of these types requires the draw-over-other-apps permission.
        windowManager.addView(popupView, params);
    }

    private void play(String url) {
        // The previous player is released before the new one takes over the view.
        if (player != null) {
            player.release();
        }
        currentUrl = url.trim();
        // One bandwidth meter is shared by the adaptive track selection and the data sources, so
        // both use the same measured rate.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // A null DRM session manager and extension mode 0 leave only the built-in renderers.
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this, null, 0),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)));
        // Registering this service routes playback errors to onPlayerError.
        player.addListener(this);
        playerView.setPlayer(player);

        DataSource.Factory dataSourceFactory =
                ((HDVideoPlayerApplication) getApplication()).buildDataSourceFactory(bandwidthMeter);
        Uri uri = Uri.parse(currentUrl);
        // Util.inferContentType looks at the URL's extension: an .m3u8 path gets an HLS source,
        // and anything else goes to the extractor source.
        MediaSource mediaSource = Util.inferContentType(uri) == C.TYPE_HLS
                ? new HlsMediaSource(uri, dataSourceFactory, null, null)
                : new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), null, null);
        // Set before prepare so playback starts as soon as the source is ready.
        player.setPlayWhenReady(true);
        // Both reset flags are true, so the new source starts from its beginning with no state
        // left over.
        player.prepare(mediaSource, true, true);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A playback error shows a short toast and closes the window through onDestroy.
        Toast.makeText(this, R.string.popup_error, Toast.LENGTH_SHORT).show();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player and removing the view here covers the close button, an error, and
        // the system stopping the service.
        if (player != null) {
            player.release();
            player = null;
        }
        // popupView is null when the service stopped at the queue check, so removeView is skipped
        // then.
        if (popupView != null) {
            windowManager.removeView(popupView);
            popupView = null;
        }
    }
}
