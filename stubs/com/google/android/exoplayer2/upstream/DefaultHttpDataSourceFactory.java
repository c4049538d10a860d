/*
 * Stand-in for ExoPlayer 2.9 (not served at that API; a video player engine is a renderer).
 * Only the members the app calls, under their real names; nothing is decoded or drawn.
 */
package com.google.android.exoplayer2.upstream;

/** HTTP data sources with the given User-Agent and default request headers. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final TransferListener listener;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }
}
