/*
 * Finds up to five spans in a page, each starting after a start marker and running through an end
 * marker, then injects the span chosen by index into the page as a script snippet placed before
 * the placeholder text. The search runs on a copy with newlines and spaces removed, but the
 * injection edits the unstripped page kept in html. getHtml therefore returns the page as
 * received, changed only when the chosen index exists. getMatches is set only in that case.
 */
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

    public FileListParser(String startMarker, String endMarker, String placeholder, String template, int index) {
        this.startMarker = startMarker;
        this.endMarker = endMarker;
        // A null placeholder makes the snippet go before the closing body tag.
        this.placeholder = placeholder == null ? "</body>" : placeholder;
        this.index = index;
        this.template = template;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean parse(String html) {
        this.html = html;
        html = html.replaceAll("\n", "").replaceAll(" ", "");
        String start = startMarker == null ? "\"file\":" : startMarker;
        String end = endMarker == null ? ")" : endMarker;
        int startIndex = html.indexOf(start);
        ArrayList<String> arrayList = new ArrayList<>();
        int i = 0;
        // The loop collects at most five spans and stops early when no end marker follows a start
        // marker.
        while (startIndex > -1 && i < 5) {
            int endIndex = html.indexOf(end, startIndex + start.length());
            if (endIndex <= startIndex) {
                break;
            }
            // The span keeps the end marker: with start "\"file\":" and end ")", the text
            // "\"file\":f(1)" yields "f(1)".
            int length = endIndex + end.length();
            arrayList.add(html.substring(startIndex + start.length(), length));
            i++;
            startIndex = html.indexOf(start, length);
        }
        // Nothing is injected unless index is a valid position, so index 2 needs at least three
        // spans.
        if (!(arrayList.isEmpty() || arrayList.size() <= index)) {
            matches = arrayList;
            String match = arrayList.get(index);
            String snippet = "<script>window.HTMLOUT.processHTML(" + match + ")</script>";
            // A non-blank template replaces the default snippet, with "%%funcplacehold%%" replaced
            // by the chosen span.
            if (template != null && !template.trim().isEmpty()) {
                snippet = template.replace("%%funcplacehold%%", match);
            }
            // String.replace changes every occurrence of the placeholder, so the snippet goes
            // before each one.
            this.html = this.html.replace(placeholder, snippet + placeholder);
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
