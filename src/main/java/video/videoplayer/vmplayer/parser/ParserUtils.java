/*
 * Static helpers for the parsers: lenient number and flag parsing, Base64 decoding, extraction
 * between markers, URL directory trimming, header building, and parseConfig, which turns a
 * "$http-"-separated list of key=value entries into a PlaybackConfig. parseConfig keeps every
 * entry in params under its full key and also routes prefixed keys elsewhere. "sphead-" entries
 * join the request headers, "sptknhead-" entries go to the token headers and "plhead-" entries go
 * into a Bundle. "mmshead-" entries store decoded values that replace matching values of later
 * entries.
 */
package video.videoplayer.vmplayer.parser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import video.videoplayer.vmplayer.utils.UserAgentHelper;

public class ParserUtils {
    /**
     * The text is trimmed first, so " 12 " gives 12; null, non-numeric or out-of-range text gives
     * defaultValue.
     */
    public static int parseIntOr(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Works like parseIntOr, but over the long range.
     */
    public static long parseLongOr(String str, long defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null when decoding throws, for example on text that is not valid Base64.
     */
    public static String base64Decode(String str) {
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty string counts as missing, so ("", "x") gives "x"; whitespace-only text is returned
     * as is.
     */
    public static String firstNonEmpty(String str, String nullCase) {
        if (str == null || TextUtils.isEmpty(str)) {
            return nullCase;
        }
        return str;
    }

    /**
     * Returns the text strictly between the first start marker and the first end marker after it,
     * so "a=X;" with "a=" and ";" gives "X". It returns null when either marker is missing, and
     * with decode set the result can also be null from base64Decode.
     */
    public static String extractBetween(String text, String start, String end, boolean decode) {
        int startIndex = text.indexOf(start);
        if (startIndex > -1) {
            int endIndex = text.indexOf(end, startIndex + start.length());
            if (endIndex > startIndex) {
                String value = text.substring(startIndex + start.length(), endIndex);
                if (value != null) {
                    return decode ? base64Decode(value) : value;
                }
            }
        }
        return null;
    }

    /**
     * The Referer header is read from the key spelled "refferer". A missing or empty user agent
     * gets the fixed default, "0" sends no User-Agent, and other values go through
     * UserAgentHelper. Entries of extraHeaders are added last, so they override built headers whose
     * key matches exactly.
     */
    public static HashMap<String, String> buildHeaders(HashMap<String, String> params, HashMap<String, String> extraHeaders) {
        HashMap<String, String> headers = new HashMap<>();
        String referer = params.get("refferer");
        String userAgent = params.get("user-agent");
        if (userAgent == null) {
            userAgent = params.get("User-Agent");
        }
        String forwardedFor = params.get("x-forwarded-for");
        String origin = params.get("origin");
        String ifNoneMatch = params.get("If-None-Match");
        String accept = params.get("Accept");
        if (referer != null && !TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        if (userAgent == null || TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0");
        } else {
            if (!userAgent.equalsIgnoreCase("0")) {
                userAgent = UserAgentHelper.resolveUserAgent(userAgent);
                headers.put("User-Agent", userAgent);
            }
        }
        if (forwardedFor != null && !TextUtils.isEmpty(forwardedFor)) {
            headers.put("X-Forwarded-For", forwardedFor);
        }
        if (origin != null && !TextUtils.isEmpty(origin)) {
            headers.put("origin", origin);
        }
        if (ifNoneMatch != null && !TextUtils.isEmpty(ifNoneMatch)) {
            headers.put("If-None-Match", ifNoneMatch);
        }
        if (accept != null && !TextUtils.isEmpty(accept)) {
            headers.put("Accept", accept);
        }
        if (!(extraHeaders == null || extraHeaders.isEmpty())) {
            headers.putAll(extraHeaders);
        }
        return headers;
    }

    /**
     * Only "0", in any case, returns false; null, "false" or "1" all return defaultValue, so
     * ("false", true) is true.
     */
    public static boolean parseFlag(String str, boolean defaultValue) {
        return (str != null && str.equalsIgnoreCase("0")) ? false : defaultValue;
    }

    public static String parentUrl(String str) {
        if (str != null) {
            int lastIndexOf = str.lastIndexOf("/");
            if (lastIndexOf > -1) {
                return str.substring(0, lastIndexOf + 1);
            }
        }
        return null;
    }

    public static PlaybackConfig parseConfig(String rawUrl) {
        rawUrl = rawUrl.replace("httphost://", "");
        String[] split = rawUrl.split("\\$http-");
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> extraHeaders = new HashMap<>();
        HashMap<String, String> tokenHeaders = new HashMap<>();
        HashMap defaultParams = new HashMap<>();
        Bundle bundle = null;
        int length = split.length;
        int i = 0;
        while (i < length) {
            String linkVal = split[i];
            String key;
            // Only the first '=' separates key from value, so values may contain '='; pieces
            // without '=' or with a blank key are skipped.
            int indexOf = linkVal.indexOf("=");
            if (indexOf > -1) {
                key = linkVal.substring(0, indexOf);
                linkVal = linkVal.substring(indexOf + 1);
                if (!(key == null || linkVal == null || TextUtils.isEmpty(key.trim()))) {
                    try {
                        // A value equal to the name of an earlier mmshead- entry is replaced by
                        // that entry's decoded string.
                        if (defaultParams.containsKey(linkVal)) {
                            linkVal = (String) defaultParams.get(linkVal);
                        }
                    } catch (Exception e) {
                    }
                    params.put(key, linkVal);
                    if (key.startsWith("sphead-")) {
                        extraHeaders.put(key.replace("sphead-", ""), linkVal);
                    } else if (key.startsWith("sptknhead-")) {
                        key = key.replace("sptknhead-", "");
                        if (key.equalsIgnoreCase("User-Agent")) {
                            linkVal = UserAgentHelper.getUserAgent(linkVal);
                        }
                        tokenHeaders.put(key, linkVal);
                    } else if (key.startsWith("plhead-")) {
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        key = key.replace("plhead-", "");
                        // "url" and "ref" take the raw or refferer param, which is only present if
                        // that entry came earlier in the string; otherwise null is stored.
                        if (key.equalsIgnoreCase("Referer")) {
                            if (linkVal.equalsIgnoreCase("url")) {
                                linkVal = params.get("raw");
                            } else if (linkVal.equalsIgnoreCase("ref")) {
                                linkVal = params.get("refferer");
                            }
                        }
                        bundle.putString(key, linkVal);
                    } else if (key.startsWith("mmshead-")) {
                        // decoded values substituted for matching values of later entries
                        try {
                            // If decoding throws, for example on a pair that is not hex, the entry
                            // is dropped from the lookup map.
                            defaultParams.put(key.replace("mmshead-", ""), StringDecoder.decodeInterleavedHex(linkVal));
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            i++;
        }
        // Headers are built once, after all entries are read, from params plus the sphead- map.
        return new PlaybackConfig(params, buildHeaders(params, extraHeaders), tokenHeaders, bundle);
    }

    public static PlaybackConfig parseRtmpConfig(String str) {
        // Returns null without the "$rtmp-raw=" marker; otherwise the part before it is parsed as
        // usual and the tail is kept verbatim under the key "$rtmp-raw=".
        int indexOf = str.indexOf("$rtmp-raw=");
        if (indexOf <= -1) {
            return null;
        }
        String rtmpRaw = str.substring(indexOf + "$rtmp-raw=".length());
        PlaybackConfig config = parseConfig(str.substring(0, indexOf));
        config.setParam("$rtmp-raw=", rtmpRaw);
        return config;
    }
}
