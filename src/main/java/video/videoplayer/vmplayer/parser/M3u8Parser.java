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

    /**
     * Collects at most five quoted strings, each containing an occurrence of marker. With no
     * marker, links is empty and only the fallback flags are set.
     */
    @Override
    public boolean parse(String str) {
        String str2 = str;
        int indexOf = str2.indexOf(marker);
        if (indexOf == -1) {
            isFallback = true;
            isDirect = MediaUtility.isValidResponse(str2);
        }
        links = new ArrayList<>();
        int i = 0;
        while (indexOf > -1 && i < 5) {
            int indexOf2 = str2.indexOf("\"", indexOf);
            // With no double quote after the marker, only a single-quoted link is looked for.
            String trim = indexOf2 == -1 ? "" : str2.substring(str2.lastIndexOf("\"", indexOf2 - 1) + 1, indexOf2).trim();
            if (trim.startsWith("http") || trim.startsWith("rtmp") || trim.startsWith("rtsp")) {
                links.add(trim);
            } else {
                // not a double-quoted stream url, try the single-quoted one
                int quoteIndex = str2.indexOf("'", indexOf);
                if (quoteIndex > -1) {
                    links.add(str2.substring(str2.lastIndexOf("'", quoteIndex - 1) + 1, quoteIndex).trim());
                }
            }
            if (indexOf2 == -1) {
                break;
            }
            // Cuts past the closing quote so the same marker occurrence is not found again.
            str2 = str2.substring(indexOf2 + 1);
            indexOf = str2.indexOf(marker);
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
