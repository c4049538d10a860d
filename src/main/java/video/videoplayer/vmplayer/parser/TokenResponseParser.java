/*
 * Extracts a token from a token response using the markers "tknrspstart" and "tknrspend", where
 * the end marker defaults to "\"}". The result is left in the public token field, and parse
 * returns false.
 */
package video.videoplayer.vmplayer.parser;

import video.videoplayer.vmplayer.network.XmlResponse;

public class TokenResponseParser implements XmlResponse {
    private String startMarker;
    private String endMarker;
    private boolean encoded;
    public String token;

    public TokenResponseParser(PlaybackConfig playbackConfig) {
        startMarker = playbackConfig.getParam("tknrspstart");
        endMarker = ParserUtils.firstNonEmpty(playbackConfig.getParam("tknrspend"), "\"}");
        encoded = ParserUtils.parseFlag(playbackConfig.getParam("tknresponseencod"), false);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean parse(String str) {
        // With no start marker configured, the whole response is the token; when the markers are
        // absent from the response, token becomes null.
        token = startMarker != null ? ParserUtils.extractBetween(str, startMarker, endMarker, encoded) : str;
        return false;
    }
}
