/*
 * Holds a parsed configuration: the raw key-value params, the request headers, an optional Bundle,
 * and four ad settings. The ad settings are read once from "adm-" params in the constructor, so
 * later setParam calls do not change them. Parsers read individual params through getParam.
 */
package video.videoplayer.vmplayer.parser;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public class PlaybackConfig {
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    private final Bundle bundle;
    private int adType;
    private int adPosition;
    private int rewardDelay;
    private int banDelay;

    public PlaybackConfig(HashMap<String, String> params, HashMap<String, String> headers,
            HashMap<String, String> tokenHeaders, Bundle bundle) {
        this.headers = headers;
        this.params = params;
        this.bundle = bundle;
        if (params != null) {
            // Each ad setting is -1 when its param is missing or not a whole number; with null
            // params all four stay at the int default of 0.
            this.adType = ParserUtils.parseIntOr(params.get("adm-typ"), -1);
            this.adPosition = ParserUtils.parseIntOr(params.get("adm-pos"), -1);
            this.rewardDelay = ParserUtils.parseIntOr(params.get("adm-rwd-dly"), -1);
            this.banDelay = ParserUtils.parseIntOr(params.get("adm-ban-dly"), -1);
        }
    }

    public int getAdPosition() {
        return this.adPosition;
    }

    /**
     * Returns null for a null key or when no params map was given.
     */
    public String getParam(String key) {
        if (params == null || key == null) {
            return null;
        }
        return params.get(key);
    }

    /**
     * Null or empty keys and values are ignored, so a param cannot be cleared or set to "". The
     * write goes into the map passed to the constructor.
     */
    public void setParam(String key, String value) {
        if (key == null || value == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        this.params.put(key, value);
    }

    public int getAdType() {
        return this.adType;
    }

    public int getBanDelay() {
        return this.banDelay;
    }

    public int getRewardDelay() {
        return this.rewardDelay;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public Bundle getBundle() {
        return this.bundle;
    }
}
