/*
 * Feeds fixed strings to each link-resolver parser and checks what it extracts. PlaybackConfig is
 * built from "$"-separated segments, and the BsTokenParser and TokenResponseParser tests take
 * their markers from such configs. The other parsers get their rules straight from their
 * constructors.
 */
package video.videoplayer.vmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import video.videoplayer.vmplayer.model.ChannelParser;
import video.videoplayer.vmplayer.model.PageParser;
import video.videoplayer.vmplayer.parser.BsTokenParser;
import video.videoplayer.vmplayer.parser.FileListParser;
import video.videoplayer.vmplayer.parser.M3u8Parser;
import video.videoplayer.vmplayer.parser.ParserUtils;
import video.videoplayer.vmplayer.parser.PlaybackConfig;
import video.videoplayer.vmplayer.parser.TokenResponseParser;

/** The resolvers' parsing rules. */
@RunWith(RobolectricTestRunner.class)
public class StreamParsersTest {
    @Test
    public void parseConfigSplitsParamsHeadersAndPlayerBundle() {
        PlaybackConfig c = ParserUtils.parseConfig("httphost://raw=http://h/a?x=1$http-refferer=http://r/"
                + "$http-User-Agent=0$http-sphead-X-Key=k$http-plhead-Referer=url$http-adm-pos=3$http-bad");
        assertEquals("http://h/a?x=1", c.getParam("raw"));
        assertEquals("http://r/", c.getHeaders().get("Referer"));
        assertFalse(c.getHeaders().containsKey("User-Agent")); // "0" sends none
        assertEquals("k", c.getHeaders().get("X-Key"));
        assertEquals("http://h/a?x=1", c.getBundle().getString("Referer"));
        assertEquals(3, c.getAdPosition());
        // With no "adm-typ" segment the ad type stays -1.
        assertEquals(-1, c.getAdType());

        PlaybackConfig r = ParserUtils.parseRtmpConfig("raw=x$rtmp-raw=live/a$http-b");
        // The rtmp marker's value runs to the end of the string, so a later "$http-" segment is
        // kept inside it.
        assertEquals("live/a$http-b", r.getParam("$rtmp-raw="));
        // With no "$rtmp-" part the whole config is null.
        assertNull(ParserUtils.parseRtmpConfig("raw=x"));
        // The end marker is looked for after the whole start marker.
        assertEquals("x", ParserUtils.extractBetween("a='x' b", "a='", "'", false));
    }

    @Test
    public void m3u8ParserTakesQuotedLinksOrFallsBack() {
        M3u8Parser p = new M3u8Parser("m3u8");
        // Links are taken in text order, from double or single quotes, and an rtmp link counts as
        // well as an http one.
        p.parse("a=\"http://h/1.m3u8\"; b='/rel/2.m3u8'; c=\"rtmp://h/3.m3u8\"");
        assertEquals(Arrays.asList("http://h/1.m3u8", "/rel/2.m3u8", "rtmp://h/3.m3u8"), p.getLinks());

        // A link with no double quote after it, or a relative one with no single quote, is no end.
        M3u8Parser last = new M3u8Parser("m3u8");
        last.parse("a=\"http://h/1.m3u8\"; c='http://h/3.m3u8';");
        // The single-quoted absolute link is kept.
        assertEquals(Arrays.asList("http://h/1.m3u8", "http://h/3.m3u8"), last.getLinks());
        M3u8Parser relative = new M3u8Parser("m3u8");
        relative.parse("a=\"/rel/1.m3u8\"; b=\"http://h/2.m3u8\"");
        // The double-quoted relative link is dropped; only the absolute one is returned.
        assertEquals(Arrays.asList("http://h/2.m3u8"), relative.getLinks());

        M3u8Parser none = new M3u8Parser("m3u8");
        none.parse("{\"error\":1}");
        // When nothing matches, both flags are set and the list is empty.
        assertTrue(none.isFallback && none.isDirect && none.getLinks().isEmpty());
    }

    @Test
    public void pageParserDropsOffsetsAndAppendsTheAnchorValue() {
        // The value after "v=" is read up to the quote as "abcdef". Dropping zero-based offsets 1
        // and 3 (b and d) leaves "acef", which gets the "id=" prefix. The extra is the
        // single-quoted link containing "live" followed by the quoted text after "sfx".
        PageParser p = new PageParser("1&3", "id=", "v=", "live", "sfx");
        p.parse("x v=abcdef\"; s='http://e/live/'; sfx = \"?k=2\";");
        assertEquals("id=acef", p.getUrl());
        assertEquals("http://e/live/?k=2", p.getExtra());

        PageParser doubleQuoted = new PageParser(null, "", "v=", null, null);
        doubleQuoted.parse("x v=abc\" y");
        // With no offsets and an empty prefix the value is returned as read.
        assertEquals("abc", doubleQuoted.getUrl());

        PageParser missing = new PageParser(null, "", "v=", null, null);
        missing.parse("<html>none</html>");
        // With the anchor absent, the url stays null and found stays false.
        assertNull(missing.getUrl());
        assertFalse(missing.found);
    }

    @Test
    public void fileListParserInjectsTheBridgeCallForTheChosenMatch() {
        // The last argument is the zero-based match to use: 1 chooses ("b"). Matches are taken
        // after "file": both with and without a space before the parenthesis, and the bridge call
        // goes in just before </body>.
        FileListParser p = new FileListParser(null, null, null, null, 1);
        p.parse("<body>\"file\": (\"a\") \"file\":(\"b\")</body>");
        assertEquals(Arrays.asList("(\"a\")", "(\"b\")"), p.getMatches());
        assertTrue(p.getHtml().endsWith("<script>window.HTMLOUT.processHTML((\"b\"))</script></body>"));

        FileListParser template = new FileListParser(null, null, null, "<script>go(%%funcplacehold%%)</script>", 0);
        template.parse("<body>\"file\":(\"a$1\")</body>");
        // The "$1" comes through literally; a regex replacement string would treat it as a group
        // reference.
        assertTrue(template.getHtml().endsWith("<script>go((\"a$1\"))</script></body>"));

        FileListParser beyond = new FileListParser(null, null, null, null, 2);
        beyond.parse("<body>\"file\":(\"a\")</body>");
        // An index past the only match yields no matches and leaves the page untouched, unlike the
        // M3u8 resolver, which falls back to the last link.
        assertNull(beyond.getMatches());
        assertEquals("<body>\"file\":(\"a\")</body>", beyond.getHtml());
    }

    @Test
    public void bsTokenParserDecodesTheLinkAndResolvesARelativeTokenLink() {
        BsTokenParser p = new BsTokenParser(ParserUtils.parseConfig("raw=http://h/dir/page.html$http-bsstart=src=\"$http-tknstart=tk=\""));
        p.parse("var src = \"aHR0cDovL3MvbGl2ZS8=\";\n var tk = \"get.php\";");
        assertEquals("http://s/live/", p.bsLink);
        assertEquals("http://h/dir/get.php", p.tokenLink);
    }

    @Test
    public void tokenResponseParserTakesTheMarkedOrWholeAnswer() {
        TokenResponseParser marked = new TokenResponseParser(ParserUtils.parseConfig("raw=x$http-tknrspstart={\"t\":\"$http-tknresponseencod=1"));
        marked.parse("{\"t\":\"YWJj\"}");
        assertEquals("YWJj", marked.token); // only "0" switches a flag, so no decoding

        TokenResponseParser whole = new TokenResponseParser(ParserUtils.parseConfig("raw=x"));
        // Without a start marker the whole response is the token.
        whole.parse("?token=1");
        assertEquals("?token=1", whole.token);
    }

    @Test
    public void channelParserReadsTheFirstHostOrTheTextAfterEquals() {
        ChannelParser json = new ChannelParser();
        // The first entry's empty fmsUrl is skipped, so the second host is taken.
        json.parse("{\"channelsList\":[{\"fmsUrl\":\"\"},{\"fmsUrl\":\"edge:1935\"}]}");
        assertEquals("edge:1935", json.url);

        ChannelParser text = new ChannelParser();
        // Only the first "=" splits, so later ones stay in the value.
        text.parse("a=b=c");
        assertEquals("b=c", text.url);
    }
}
