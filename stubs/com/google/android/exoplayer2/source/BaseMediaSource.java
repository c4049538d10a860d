/*
 * Stand-in for ExoPlayer 2.9 (not served at that API; a video player engine is a renderer).
 * Only the members the app calls, under their real names; nothing is decoded or drawn.
 */
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * The stand-in's media source for one URI: a single window. A local file (no scheme or file:)
 * that does not exist is a source error; the duration comes from the media's metadata where it is
 * known, and a window with a known duration is seekable.
 */
public abstract class BaseMediaSource implements MediaSource {
    private final Uri uri;
    private IOException error;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void prepareSource(ExoPlayer player, boolean isTopLevelSource, SourceInfoRefreshListener listener) {
        final Timeline.Window window = new Timeline.Window();
        error = null;
        String scheme = uri.getScheme();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (scheme == null || scheme.equals("file")) {
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    error = new FileNotFoundException(uri.getPath());
                    return;
                }
                retriever.setDataSource(file.getAbsolutePath());
            } else {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                window.durationUs = Long.parseLong(duration) * 1000;
            }
        } catch (RuntimeException ignored) {
            // Metadata that can't be read leaves the duration unknown.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        window.isSeekable = window.durationUs != C.TIME_UNSET;
        listener.onSourceInfoRefreshed(this, new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window out) {
                out.durationUs = window.durationUs;
                out.isSeekable = window.isSeekable;
                return out;
            }
        }, null);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (error != null) {
            throw error;
        }
    }

    @Override
    public void releaseSource(SourceInfoRefreshListener listener) {
    }
}
