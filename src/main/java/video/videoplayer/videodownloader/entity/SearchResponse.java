/*
 * Parses a search reply JSON into a list of WebVideoItem plus a search URL and search text. The
 * reply's "apps" value, passed to Utils.anyAppInstalled, picks between the "isearch"/"istr" keys
 * and the "dsearch"/"dstr" keys. It also decides whether hidden items are listed.
 */
package video.videoplayer.videodownloader.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import video.videoplayer.videodownloader.util.Utils;

public class SearchResponse {
    public ArrayList<WebVideoItem> items;
    public String searchUrl;
    public String searchText;

    public static SearchResponse parse(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        SearchResponse response = new SearchResponse();
        response.items = new ArrayList<>();
        boolean use3rdParty = json.has("apps") && Utils.anyAppInstalled(json.getString("apps"));
        if (use3rdParty) {
            if (json.has("isearch")) {
                response.searchUrl = json.getString("isearch");
            }
            if (json.has("istr")) {
                response.searchText =(json.getString("istr"));
            }
        } else {
            if (json.has("dsearch")) {
                response.searchUrl = json.getString("dsearch");
            }
            if (json.has("dstr")) {
                response.searchText = json.getString("dstr");
            }
        }
        // "list" and each item's "u" are required; if either is missing, getJSONArray or getString
        // throws and the whole parse fails. Other keys fall back to optInt's 0 or optString's
        // empty string.
        JSONArray items = json.getJSONArray("list");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int days = item.optInt("th");
            boolean invisible = item.optInt("inv") == 1;
            String title = item.optString("t");
            String description = item.optString("d");
            String linkUrl = item.getString("u");
            String url = item.optString("lu");
            boolean hasAudio = item.optInt("ia") == 1;
            boolean isStreamUrl = item.optInt("surl") == 1;
            boolean hasImage = item.optInt("ii") == 1;
            String downloadMessage = null;
            // "dmsg" names another top-level key whose string becomes the item's download message;
            // an absent or empty one leaves the message null.
            if (item.has("dmsg")) {
                String messageKey = item.getString("dmsg");
                if (messageKey != null && json.has(messageKey)) {
                    String message = json.getString(messageKey);
                    if (message != null && !message.isEmpty()) {
                        downloadMessage = message;
                    }
                }
            }
            if (!invisible) {
                response.items.add(new WebVideoItem(title, description,
                        linkUrl, url, hasAudio, hasImage, downloadMessage, isStreamUrl));
                continue;
            }

            // A hidden item ("inv" 1) is still listed in third-party mode. Otherwise it needs a
            // positive "th" and a true isInstalledForDays result for that count; for example, th 3
            // lists it only when that check passes for 3.
            if (use3rdParty) {
                response.items.add(new WebVideoItem(title, description,
                        linkUrl, url, hasAudio, hasImage, downloadMessage, isStreamUrl));
            } else if (days > 0 && isEligible(days)) {
                response.items.add(new WebVideoItem(title, description,
                        linkUrl, url, hasAudio, hasImage, downloadMessage, isStreamUrl));
            }
        }
        return response;
    }

    private static boolean isEligible(int days) {
        boolean result = false;
        if (days == 0) {
            result = true;
        } else if (days > 0) {
            result = Utils.isInstalledForDays(days);
        }
        return result;
    }


}
