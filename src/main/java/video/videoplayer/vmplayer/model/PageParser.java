/*
 * Pulls a media URL, and optionally an extra value, out of a fetched page by plain text search.
 * parse finds startMarker, takes the text up to the next quote, removes the characters at the
 * listed offsets and prepends the prefix. If an anchor is set, it also takes the quoted text
 * around the anchor and can append a value from a later statement. Results are read afterwards
 * through getUrl, getExtra and found; parse itself returns false on every path.
 */
package video.videoplayer.vmplayer.model;

import android.text.TextUtils;

import video.videoplayer.vmplayer.network.XmlResponse;
import video.videoplayer.vmplayer.utils2.MediaUtility;

public class PageParser implements XmlResponse {
  private final String prefix;
  private final String offsets;
  private String startMarker;
  private String anchor, extra;
  private String appendMarker;
  private String url;
  public boolean found;

  public PageParser(String offsets, String prefix, String startMarker, String anchor, String appendMarker) {
    this.prefix = prefix;
    this.startMarker = startMarker;
    this.anchor = anchor;
    this.appendMarker = appendMarker;
    this.offsets = offsets;

  }

  // Removes the characters at the '&'-separated positions, then prepends the prefix.
  private String decodeUrl(String encoded, String flag1, String prefix, String offsets) {
    if (offsets != null) {
      String[] offs = offsets.split("&");
      String result = encoded;
      for (int i = 0; i < offs.length; i++) {
        // Each earlier removal shifts later characters left by one, hence the minus i, so offsets
        // refer to positions in the original string in rising order. Example: offsets "2&5" on
        // "abXcdYef" remove index 2, then index 4 of "abcdYef", giving "abcdef".
        int pos = Integer.parseInt(offs[i]) - i;
        result = result.substring(0, pos) + result.substring(pos + 1);
      }
      encoded = result;
    }
    return (prefix + encoded);
  }

  public boolean isCacheable() {
    return false;
  }

  @Override
  public boolean parse(String cachedData) {
    try {


      int startIndex = cachedData.indexOf(startMarker);
      if (startIndex == -1) {
        // When the marker is missing, no URL is set, and found records MediaUtility's verdict on
        // the page.
        found = MediaUtility.isValidResponse(cachedData);
        return false;
      }

      int valueStart = startIndex + startMarker.length();
      int dqEnd = cachedData.indexOf("\"", valueStart);    // straight double quote
      int sqEnd = cachedData.indexOf("'", valueStart);      // straight single quote

      int valueEnd;
      // The value ends at whichever quote comes first; an absent quote kind is passed over. If
      // both are absent, the substring throws and url keeps its prior value.
      if (dqEnd != -1 && (dqEnd < sqEnd || sqEnd == -1)) {
        valueEnd = dqEnd;
      } else {
        valueEnd = sqEnd;
      }

      url = cachedData.substring(valueStart, valueEnd);

      url = decodeUrl(url, startMarker, prefix, offsets);

      if (anchor != null && !TextUtils.isEmpty(anchor)) {
        int adIndex = cachedData.indexOf(anchor);

        int valueSQEnd = cachedData.indexOf("'", adIndex);
        // Takes the single-quoted string whose closing quote is the first one after the anchor.
        int valueSQStart = cachedData.lastIndexOf("'", valueSQEnd - 1);
        String ext = cachedData.substring(valueSQStart + 1, valueSQEnd).trim();

        // If that text is not a link, the double-quoted string around the anchor is used instead.
        if (!ext.startsWith("http")) {
          int valueDQEnd = cachedData.indexOf("\"", adIndex);
          int valueDQStart = cachedData.lastIndexOf("\"", valueDQEnd - 1);
          ext = cachedData.substring(valueDQStart + 1, valueDQEnd);
        }
        extra = ext;

        if (appendMarker != null) {
          int extIndex = cachedData.indexOf(appendMarker);

          // Takes the text from the marker to the next semicolon and appends the first
          // double-quoted value in it when that value is non-empty.
          String append = cachedData.substring(extIndex, cachedData.indexOf(";", extIndex));
          int startIdx = append.indexOf("\"") + 1;
          int endIdx = append.indexOf("\"", startIdx);
          String value = append.substring(startIdx, endIdx);
          if (value != null && !value.isEmpty()) {
            extra += value;
          }

        }
      }
    } catch (Exception ignored) {
    }

    return false;
  }

  public String getUrl() {
    return url;
  }

  public String getExtra() {
    return extra;
  }
}
