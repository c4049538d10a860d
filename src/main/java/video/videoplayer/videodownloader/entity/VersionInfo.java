/*
 * Reads update information from a JSON object: "v" and "vu" are required, "vt" and "vd" fall back
 * to fixed texts, and "ve" counts as enforced when merely present.
 */
package video.videoplayer.videodownloader.entity;

import org.json.JSONObject;

public class VersionInfo {

    public VersionInfo(int version, String ignored, String ignored2, String ignored3, boolean ignored4) {
    }

    public static VersionInfo parse(JSONObject object) {
        try {
                int version = object.getInt("v");
                String url = object.getString("vu");
                String title = object.has("vt") ? object.getString("vt") : "Please update app.";
                String description = object.has("vd") ? object.getString("vd") : "We recommend to update the app to properly download video.";
                boolean enforced = object.has("ve");
                return new VersionInfo(version, url, title, description, enforced);

        } catch (Exception exp) {
            // A missing or mistyped required key, or a null object, yields null rather than an
            // exception.
            return null;
        }
    }


}
