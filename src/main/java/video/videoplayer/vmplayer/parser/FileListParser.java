package video.videoplayer.vmplayer.parser;

import java.util.ArrayList;

import video.videoplayer.vmplayer.network.XmlResponse;

public class FileListParser implements XmlResponse {

    private final String startMarker;
    private final String endMarker;
    private int index;
    private ArrayList<String> matches;
    private String html;
    private String placeholder;
    private final String template;

    /**
     * The arguments are start marker, end marker, placeholder (default "</body>"), template and
     * the index of the match to inject.
     */
    public FileListParser(String str, String str2, String str3, String str4, int i) {
        startMarker = str;
        endMarker = str2;
        placeholder = str3 == null ? "</body>" : str3;
        index = i;
        template = str4;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    /**
     * Matching runs on a copy with spaces and newlines removed, while the stored html keeps the
     * original text. Each match spans from after the start marker through the end marker
     * inclusive, e.g. "file":"a.mp4") gives "a.mp4").
     */
    @Override
    public boolean parse(String html) {
        this.html = html;
        html = html.replaceAll("\n", "").replaceAll(" ", "");
        String str = startMarker == null ? "\"file\":" : startMarker;
        String str2 = endMarker == null ? ")" : endMarker;
        int indexOf = html.indexOf(str);
        ArrayList<String> arrayList = new ArrayList<>();
        int i = 0;
        while (indexOf > -1 && i < 5) {
            int indexOf2 = html.indexOf(str2, indexOf + str.length());
            // A missing end marker gives -1 and ends the scan.
            if (indexOf2 <= indexOf) {
                break;
            }
            int length = indexOf2 + str2.length();
            arrayList.add(html.substring(indexOf + str.length(), length));
            i++;
            indexOf = html.indexOf(str, length);
        }
        // matches and html change only when the requested index exists. Otherwise matches keeps
        // its previous value, which is null before any match.
        if (!(arrayList.isEmpty() || arrayList.size() <= index)) {
            matches = arrayList;
            String str3 = arrayList.get(index);
            String str4 = "<script>window.HTMLOUT.processHTML(" + str3 + ")</script>";
            if (template != null && !template.trim().isEmpty()) {
                str4 = template.replace("%%funcplacehold%%", str3);
            }
            // The snippet is inserted before every occurrence of the placeholder.
            this.html = this.html.replace(placeholder, str4 + placeholder);
        }
        return false;
    }

    public ArrayList<String> getMatches() {
        return matches;
    }

    public String getHtml() {
        return html;
    }
}
