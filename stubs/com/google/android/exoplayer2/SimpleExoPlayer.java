/*
 * Stand-in for ExoPlayer 2.9 (not served at that API; a video player engine is a renderer).
 * Only the members the app calls, under their real names; nothing is decoded or drawn.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player without renderers: prepare reports buffering, then ready (or a source error) on the
 * main looper; while ready and playing, the position moves on with the clock up to the window's
 * duration, where the next window starts or playback ends.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final TrackSelector trackSelector;
    private final Timeline.Window window = new Timeline.Window();
    private final Runnable windowEnd = new Runnable() {
        @Override
        public void run() {
            onWindowEnd();
        }
    };
    private final MediaSource.SourceInfoRefreshListener sourceListener = new MediaSource.SourceInfoRefreshListener() {
        @Override
        public void onSourceInfoRefreshed(MediaSource source, Timeline newTimeline, Object manifest) {
            timeline = newTimeline;
            for (EventListener listener : listeners) {
                listener.onTimelineChanged(newTimeline, manifest, TIMELINE_CHANGE_REASON_PREPARED);
            }
        }
    };

    private MediaSource mediaSource;
    private Timeline timeline;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private long clockBaseMs;

    /**
     * The renderers factory is ignored; unlike ExoPlayer, no renderers are created from it.
     */
    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        if (mediaSource != null) {
            mediaSource.releaseSource(sourceListener);
        }
        handler.removeCallbacksAndMessages(null);
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        mediaSource = source;
        timeline = null;
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaSource != source) {
                    return;
                }
                source.prepareSource(SimpleExoPlayer.this, true, sourceListener);
                try {
                    source.maybeThrowSourceInfoRefreshError();
                } catch (IOException e) {
                    timeline = null;
                    ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                    setState(STATE_IDLE);
                    return;
                }
                if (timeline == null || windowIndex >= timeline.getWindowCount()) {
                    windowIndex = 0;
                }
                long duration = getDuration();
                if (duration != C.TIME_UNSET && positionMs > duration) {
                    positionMs = duration;
                }
                for (EventListener listener : listeners) {
                    // Always reports empty track and selection arrays, unlike ExoPlayer, which
                    // reports the tracks the renderers selected.
                    listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                }
                setState(STATE_READY);
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        syncPosition();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleWindowEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // The index is stored unchecked, unlike ExoPlayer, which throws
        // IllegalSeekPositionException for an index outside a non-empty timeline.
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        long duration = timeline == null ? C.TIME_UNSET : getDuration();
        if (duration != C.TIME_UNSET && this.positionMs > duration) {
            this.positionMs = duration;
        }
        clockBaseMs = SystemClock.elapsedRealtime();
        if (timeline != null) {
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
            }
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                // Both callbacks fire at once here; in ExoPlayer onSeekProcessed comes only after
                // the playback thread has handled the seek.
                listener.onSeekProcessed();
            }
        }
        scheduleWindowEnd();
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mediaSource != null) {
            mediaSource.releaseSource(sourceListener);
            mediaSource = null;
        }
        timeline = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public int getRendererType(int index) {
        // Fixed video then audio types, unlike ExoPlayer, which reports the type of each renderer
        // the factory built.
        return RENDERER_TYPES[index];
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getDuration() {
        if (timeline == null || windowIndex >= timeline.getWindowCount()) {
            return C.TIME_UNSET;
        }
        return timeline.getWindow(windowIndex, window).getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - clockBaseMs;
        }
        long duration = getDuration();
        return duration != C.TIME_UNSET ? Math.min(position, duration) : position;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return timeline != null && windowIndex < timeline.getWindowCount()
                && timeline.getWindow(windowIndex, window).isSeekable;
    }

    private boolean isAdvancing() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void syncPosition() {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        syncPosition();
        playbackState = state;
        notifyState();
        scheduleWindowEnd();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void scheduleWindowEnd() {
        handler.removeCallbacks(windowEnd);
        long duration = getDuration();
        if (isAdvancing() && duration != C.TIME_UNSET) {
            handler.postDelayed(windowEnd, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void onWindowEnd() {
        if (timeline != null && windowIndex + 1 < timeline.getWindowCount()) {
            windowIndex++;
            positionMs = 0;
            clockBaseMs = SystemClock.elapsedRealtime();
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            scheduleWindowEnd();
        } else {
            setState(STATE_ENDED);
        }
    }
}
