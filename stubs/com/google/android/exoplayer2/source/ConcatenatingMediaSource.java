/*
 * Stand-in for ExoPlayer 2.9 (not served at that API; a video player engine is a renderer).
 * Only the members the app calls, under their real names; nothing is decoded or drawn.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Plays its sources one after the other: their windows in one timeline. */
public class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, final SourceInfoRefreshListener listener) {
        final List<Timeline> timelines = new ArrayList<>();
        for (MediaSource source : mediaSources) {
            source.prepareSource(player, false, new SourceInfoRefreshListener() {
                @Override
                public void onSourceInfoRefreshed(MediaSource child, Timeline timeline, Object manifest) {
                    timelines.add(timeline);
                }
            });
        }
        if (timelines.size() < mediaSources.length) {
            return;
        }
        listener.onSourceInfoRefreshed(this, new Timeline() {
            @Override
            public int getWindowCount() {
                return timelines.size();
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                return timelines.get(windowIndex).getWindow(0, window);
            }
        }, null);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        for (MediaSource source : mediaSources) {
            source.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    public void releaseSource(SourceInfoRefreshListener listener) {
        for (MediaSource source : mediaSources) {
            source.releaseSource(listener);
        }
    }
}
