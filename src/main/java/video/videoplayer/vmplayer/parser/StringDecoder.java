package video.videoplayer.vmplayer.parser;

public class StringDecoder {
    /**
     * Drops everything up to and including the third "/", e.g. "a/b/c/d/e" gives "d/e". A step
     * that finds no slash leaves the string unchanged.
     */
    public static String stripPathPrefix(String str) {
        for (int i = 0; i < 3; i++) {
            str = str.substring(str.indexOf("/") + 1);
        }
        return str;
    }

    // Decodes hex byte pairs, appending even-indexed chars and prepending odd-indexed ones.
    public static String decodeInterleavedHex(String str) {
        // i3 always trails i4 by one, so the inner loop body runs once per pair. Example: "414243"
        // gives "BAC". A trailing odd digit is ignored, and non-hex input throws
        // NumberFormatException.
        String str2 = "";
        int i = 0;
        int i2 = 1;
        int i3 = -1;
        int i4 = 0;
        while (i < str.length() && i2 < str.length()) {
            char parseInt = (char) Integer.parseInt("" + str.charAt(i) + str.charAt(i2), 16);
            while (true) {
                if (i4 % 2 == 0) {
                    str2 = str2 + parseInt;
                    if (i4 > i3) {
                        break;
                    }
                } else {
                    str2 = parseInt + str2;
                    if (i4 > i3) {
                        break;
                    }
                }
                i3--;
            }
            i3++;
            i4++;
            i += 2;
            i2 += 2;
        }
        return str2;
    }

    // Shifts each char down by 3, appending even-indexed chars and prepending odd-indexed ones.
    public static String decodeShifted(String str) {
        // As in decodeInterleavedHex, the inner loop body runs once per char. Example: "DEF" gives
        // "BAC".
        String str2 = "";
        int i = 0;
        int i2 = -1;
        int i3 = 0;
        while (i < str.length()) {
            char charAt = (char) (str.charAt(i) - 3);
            while (true) {
                if (i3 % 2 == 0) {
                    str2 = str2 + charAt;
                    if (i3 > i2) {
                        break;
                    }
                } else {
                    str2 = charAt + str2;
                    if (i3 > i2) {
                        break;
                    }
                }
                i2--;
            }
            i2++;
            i3++;
            i++;
        }
        return str2;
    }
}
