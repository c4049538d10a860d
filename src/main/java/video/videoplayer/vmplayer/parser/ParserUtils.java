package video.videoplayer.vmplayer.parser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import video.videoplayer.vmplayer.utils.UserAgentHelper;

public class ParserUtils {
    /**
     * Surrounding whitespace is trimmed. Null or unparsable input yields defaultValue.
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
     * Any failure, including null input or invalid Base64, returns null.
     */
    public static String base64Decode(String str) {
        try {
            return new String(Base64.decode(str, 0), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only null or "" falls back. A whitespace-only string is returned as is.
     */
    public static String firstNonEmpty(String str, String nullCase) {
        if (str == null || TextUtils.isEmpty(str)) {
            return nullCase;
        }
        return str;
    }

    /**
     * Returns the text between the first start marker and the next end marker after it, e.g.
     * ("x=abc;", "x=", ";") gives "abc". The result is null when either marker is missing or when
     * decoding fails.
     */
    public static String extractBetween(String str, String str3, String str2, boolean ifTrue) {
        int indexOf = str.indexOf(str3);
        if (indexOf > -1) {
            int indexOf2 = str.indexOf(str2, indexOf + str3.length());
            if (indexOf2 > indexOf) {
                str2 = str.substring(indexOf + str3.length(), indexOf2);
                if (str2 != null) {
                    return ifTrue ? base64Decode(str2) : str2;
                }
            }
        }
        return null;
    }

    /**
     * The Referer header is read from the key spelled "refferer". A missing or empty user agent
     * gets the fixed default, "0" sends no User-Agent, and other values go through
     * UserAgentHelper. Entries of hashMap2 are added last, so they override built headers whose
     * key matches exactly.
     */
    public static HashMap<String, String> buildHeaders(HashMap<String, String> hashMap, HashMap<String, String> hashMap2) {
        HashMap<String, String> hashMap3 = new HashMap<>();
        String str = (String) hashMap.get("refferer");
        String str2 = (String) hashMap.get("user-agent");
        if (str2 == null) {
            str2 = (String) hashMap.get("User-Agent");
        }
        String str3 = (String) hashMap.get("x-forwarded-for");
        String str4 = (String) hashMap.get("origin");
        String str5 = (String) hashMap.get("If-None-Match");
        String str6 = (String) hashMap.get("Accept");
        if (str != null && !TextUtils.isEmpty(str)) {
            hashMap3.put("Referer", str);
        }
        if (str2 == null || TextUtils.isEmpty(str2)) {
            hashMap3.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:53.0) Gecko/20100101 Firefox/53.0");
        } else {
            if (!str2.equalsIgnoreCase("0")) {
                str2 = UserAgentHelper.resolveUserAgent(str2);
                hashMap3.put("User-Agent", str2);
            }
        }
        if (str3 != null && !TextUtils.isEmpty(str3)) {
            hashMap3.put("X-Forwarded-For", str3);
        }
        if (str4 != null && !TextUtils.isEmpty(str4)) {
            hashMap3.put("origin", str4);
        }
        if (str5 != null && !TextUtils.isEmpty(str5)) {
            hashMap3.put("If-None-Match", str5);
        }
        if (str6 != null && !TextUtils.isEmpty(str6)) {
            hashMap3.put("Accept", str6);
        }
        if (!(hashMap2 == null || hashMap2.isEmpty())) {
            hashMap3.putAll(hashMap2);
        }
        return hashMap3;
    }

    /**
     * Only "0", in any case, forces false. Any other value, including "false", returns the
     * default.
     */
    public static boolean parseFlag(String str, boolean z) {
        return (str != null && str.equalsIgnoreCase("0")) ? false : z;
    }

    public static String parentUrl(String str) {
        if (str != null) {
            int lastIndexOf = str.lastIndexOf("/");
            if (lastIndexOf > -1) {
                str = str.substring(0, lastIndexOf + 1);
                return str;
            }
        }
        return null;
    }

    public static PlaybackConfig parseConfig(String rawUrl) {
        rawUrl = rawUrl.replace("httphost://", "");
        String[] split = rawUrl.split("\\$http-");
        HashMap<String, String> hashMap = new HashMap<>();
        HashMap<String, String> hashMap2 = new HashMap<>();
        HashMap<String, String> hashMap3 = new HashMap<>();
        HashMap defaultParams = new HashMap<>();
        Bundle bundle = null;
        int length = split.length;
        int i = 0;
        while (i < length) {
            String linkVal = split[i];
            String str2;
            int indexOf = linkVal.indexOf("=");
            if (indexOf > -1) {
                str2 = linkVal.substring(0, indexOf);
                linkVal = linkVal.substring(indexOf + 1);
                if (!(str2 == null || linkVal == null || TextUtils.isEmpty(str2.trim()))) {
                    try {
                        // A value equal to an earlier mmshead key is replaced by that key's
                        // decoded value.
                        if (defaultParams.containsKey(linkVal)) {
                            linkVal = (String) defaultParams.get(linkVal);
                        }
                    } catch (Exception e) {
                    }
                    hashMap.put(str2, linkVal);
                    if (str2.startsWith("sphead-")) {
                        hashMap2.put(str2.replace("sphead-", ""), linkVal);
                    } else if (str2.startsWith("sptknhead-")) {
                        str2 = str2.replace("sptknhead-", "");
                        if (str2.equalsIgnoreCase("User-Agent")) {
                            linkVal = UserAgentHelper.getUserAgent(linkVal);
                        }
                        hashMap3.put(str2, linkVal);
                    } else if (str2.startsWith("plhead-")) {
                        String str4;
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        str2 = str2.replace("plhead-", "");
                        if (str2.equalsIgnoreCase("Referer")) {
                            if (linkVal.equalsIgnoreCase("url")) {
                                str4 = "raw";
                                linkVal = (String) hashMap.get(str4);
                            } else if (linkVal.equalsIgnoreCase("ref")) {
                                str4 = "refferer";
                                linkVal = (String) hashMap.get(str4);
                            }
                        }
                        bundle.putString(str2, linkVal);
                    } else if (str2.startsWith("mmshead-")) {
                        // decoded values substituted for matching values of later entries
                        try {
                            defaultParams.put(str2.replace("mmshead-", ""), StringDecoder.decodeInterleavedHex(linkVal));
                        } catch (Exception e2) {
                        }
                    }
                }
            }
            i++;
        }
        return new PlaybackConfig(hashMap, buildHeaders(hashMap, hashMap2), hashMap3, bundle);
    }

    /**
     * The text after "$rtmp-raw=" is stored verbatim under the key "$rtmp-raw=", while the text
     * before it is parsed as usual. Returns null when the marker is absent.
     */
    public static PlaybackConfig parseRtmpConfig(String str) {
        int indexOf = str.indexOf("$rtmp-raw=");
        if (indexOf <= -1) {
            return null;
        }
        String str2 = str.substring(indexOf + "$rtmp-raw=".length());
        PlaybackConfig parseConfig = parseConfig(str.substring(0, indexOf));
        parseConfig.setParam("$rtmp-raw=", str2);
        return parseConfig;
    }
}
