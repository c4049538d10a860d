/*
 * Extracts one stream URL from a response into the public url field. A JSON body containing
 * channelsList yields the first non-empty fmsUrl, and any other text is taken after its first '='.
 * parse always returns false.
 */
package video.videoplayer.vmplayer.model;

import org.json.JSONArray;
import org.json.JSONObject;

import video.videoplayer.vmplayer.network.XmlResponse;

public class ChannelParser implements XmlResponse {

  public String url;

  @Override
  public boolean isCacheable() {
    return false;
  }

  @Override
  public boolean parse(String cachedData) {
    try {

      if (cachedData.contains("channelsList")) {
        JSONObject obj = new JSONObject(cachedData);
        JSONArray channels = obj.getJSONArray("channelsList");
        for (int i = 0; i < channels.length(); i++) {
          JSONObject channel = channels.getJSONObject(i);
          url = channel.getString("fmsUrl");
          // A channel without fmsUrl makes getString throw, which ends the loop through the outer
          // catch and leaves url at the last value read.
          if (url != null && !url.isEmpty()) {
            break;
          }
        }
      } else {
        // Only the first '=' counts: "a=b=c" gives "b=c". Text without '=' is kept whole.
        int start = cachedData.indexOf("=");
        if (start > -1) {
          start += 1;
          cachedData = cachedData.substring(start, cachedData.length());
        }
        url = cachedData;
      }
    } catch (Exception e) {

    }
    return false;
  }
}
