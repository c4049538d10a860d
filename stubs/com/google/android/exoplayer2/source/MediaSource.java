/*
 * Stand-in for ExoPlayer 2.9 (not served at that API; a video player engine is a renderer).
 * Only the members the app calls, under their real names; nothing is decoded or drawn.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {
    interface SourceInfoRefreshListener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest);
    }

    void prepareSource(ExoPlayer player, boolean isTopLevelSource, SourceInfoRefreshListener listener);

    void maybeThrowSourceInfoRefreshError() throws IOException;

    void releaseSource(SourceInfoRefreshListener listener);
}
