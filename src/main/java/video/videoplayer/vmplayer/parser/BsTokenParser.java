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

    /**
     * Always returns false, and results are left in the public fields. bsLink and tokenLink stay
     * unchanged when their start-marker param is absent. Both end markers default to a quote
     * followed by a semicolon.
     */
    @Override
    public boolean parse(String str) {
        String param = config.getParam("bsstart");
        String firstNonEmpty = ParserUtils.firstNonEmpty(config.getParam("bsend"), "\";");
        // Base64 decoding of bsLink is on unless "bslink" is "0".
        boolean parseFlag = ParserUtils.parseFlag(config.getParam("bslink"), true);
        boolean parseFlag2 = ParserUtils.parseFlag(config.getParam("bstoken"), false);
        String param2 = config.getParam("tknstart");
        String firstNonEmpty2 = ParserUtils.firstNonEmpty(config.getParam("tknend"), "\";");
        config.getParam("tknsrch");
        // Whitespace stripping is on unless "trim" is "0". Markers must then be written without
        // spaces or newlines.
        if (ParserUtils.parseFlag(config.getParam("trim"), true)) {
            str = str.replaceAll("\n", "").replaceAll(" ", "");
        }
        if (param != null) {
            bsLink = ParserUtils.extractBetween(str, param, firstNonEmpty, parseFlag);
        }
        if (param2 != null) {
            String extractBetween = ParserUtils.extractBetween(str, param2, firstNonEmpty2, parseFlag2);
            // A null result stays null. Anything not starting with http is treated as a path
            // relative to raw.
            if (extractBetween == null || extractBetween.trim().startsWith("http")) {
                tokenLink = extractBetween;
            } else {
                // relative token link: resolve against the directory of the raw url
                tokenLink = ParserUtils.parentUrl(config.getParam("raw")) + extractBetween;
            }
        }
        rawUrl = config.getParam("raw");
        return false;
    }
}
