/*
 * Scans a fetched page for up to two values, each lying between a pair of markers read from the
 * PlaybackConfig: a link between "bsstart" and "bsend", and a token link between "tknstart" and
 * "tknend". A relative token link is joined to the directory of the "raw" param. The results are
 * left in the public fields for the caller to read after parse, and parse returns false each time.
 */
package video.videoplayer.vmplayer.parser;

import video.videoplayer.vmplayer.network.XmlResponse;

public class BsTokenParser implements XmlResponse {
    public String bsLink;
    private final PlaybackConfig config;
    public String rawUrl;
    public String tokenLink;

    public BsTokenParser(PlaybackConfig playbackConfig) {
        config = playbackConfig;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean parse(String str) {
        String bsStart = config.getParam("bsstart");
        String bsEnd = ParserUtils.firstNonEmpty(config.getParam("bsend"), "\";");
        // Only the value "0", in any case, turns a flag off, so "bslink" Base64-decodes the
        // extracted link unless it is set to "0".
        boolean decodeBsLink = ParserUtils.parseFlag(config.getParam("bslink"), true);
        boolean decodeToken = ParserUtils.parseFlag(config.getParam("bstoken"), false);
        String tokenStart = config.getParam("tknstart");
        String tokenEnd = ParserUtils.firstNonEmpty(config.getParam("tknend"), "\";");
        config.getParam("tknsrch");
        // Newlines and spaces are stripped before any search, so the configured markers must be
        // written without spaces; setting "trim" to "0" keeps the page unchanged.
        if (ParserUtils.parseFlag(config.getParam("trim"), true)) {
            str = str.replaceAll("\n", "").replaceAll(" ", "");
        }
        if (bsStart != null) {
            bsLink = ParserUtils.extractBetween(str, bsStart, bsEnd, decodeBsLink);
        }
        if (tokenStart != null) {
            String token = ParserUtils.extractBetween(str, tokenStart, tokenEnd, decodeToken);
            if (token == null || token.trim().startsWith("http")) {
                tokenLink = token;
            } else {
                // relative token link: resolve against the directory of the raw url
                tokenLink = ParserUtils.parentUrl(config.getParam("raw")) + token;
            }
        }
        rawUrl = config.getParam("raw");
        return false;
    }
}
