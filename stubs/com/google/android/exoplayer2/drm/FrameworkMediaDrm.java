/*
 * Stand-in for ExoPlayer 2.9 (not served at that API; a video player engine is a renderer).
 * Only the members the app calls, under their real names; nothing is decoded or drawn.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** The platform's DRM. The stand-in decrypts nothing, so no scheme is supported. */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
}
