/*
 * Scans text for up to five occurrences of a marker such as "m3u8" and collects the quoted link
 * around each one into links. For each occurrence it takes the double-quoted text that closes at
 * the first double quote after the marker, if that text starts with http, rtmp or rtsp. Otherwise
 * it takes the single-quoted text the same way, whatever that text starts with. Before the next
 * search, the text is cut just after the closing double quote.
 */
package video.videoplayer.vmplayer.parser;

import java.util.ArrayList;

import video.videoplayer.vmplayer.utils2.MediaUtility;
import video.videoplayer.vmplayer.network.XmlResponse;

public class M3u8Parser implements XmlResponse {
    public boolean isDirect;
    public boolean isFallback;
    private ArrayList<String> links;
    private String label;
    private String marker = "m3u8";

    public M3u8Parser(String marker) {
        this.marker = marker;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean parse(String text) {
        int markerIndex = text.indexOf(marker);
        // With no marker at all, links ends up empty, isFallback is set, and isDirect records
        // whether MediaUtility accepts the whole text as a response.
        if (markerIndex == -1) {
            isFallback = true;
            isDirect = MediaUtility.isValidResponse(text);
        }
        links = new ArrayList<>();
        int i = 0;
        while (markerIndex > -1 && i < 5) {
            int quoteEnd = text.indexOf("\"", markerIndex);
            // With no double quote after the marker, only a single-quoted link is looked for.
            String link = quoteEnd == -1 ? "" : text.substring(text.lastIndexOf("\"", quoteEnd - 1) + 1, quoteEnd).trim();
            if (link.startsWith("http") || link.startsWith("rtmp") || link.startsWith("rtsp")) {
                links.add(link);
            } else {
                // not a double-quoted stream url, try the single-quoted one
                int quoteIndex = text.indexOf("'", markerIndex);
                if (quoteIndex > -1) {
                    links.add(text.substring(text.lastIndexOf("'", quoteIndex - 1) + 1, quoteIndex).trim());
                }
            }
            if (quoteEnd == -1) {
                break;
            }
            // Cutting the text here makes the next marker search start after the link just read.
            text = text.substring(quoteEnd + 1);
            markerIndex = text.indexOf(marker);
            i++;
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<String> getLinks() {
        return links;
    }
}
