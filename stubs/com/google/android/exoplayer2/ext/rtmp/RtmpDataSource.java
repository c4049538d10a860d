/*
 * Stand-in for ExoPlayer 2.9's RTMP extension (not served at that API). Only the members the app
 * calls, under their real names; nothing is read.
 */
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;

/** Reads an rtmp:// stream. */
public final class RtmpDataSource implements DataSource {
    public static final class Factory implements DataSource.Factory {
        public Factory() {
        }
    }
}
