/*
 * Three static string transforms: one drops the first three slash-separated segments, and two
 * decoders turn each input unit into a char and build the output by appending and prepending in
 * turn.
 */
package video.videoplayer.vmplayer.parser;

public class StringDecoder {
    /**
     * Each pass drops the text up to and including the next slash, so "a/b/c/d" gives "d"; with no
     * slash, indexOf gives -1 and the pass removes nothing.
     */
    public static String stripPathPrefix(String str) {
        for (int i = 0; i < 3; i++) {
            str = str.substring(str.indexOf("/") + 1);
        }
        return str;
    }

    // Decodes hex byte pairs, appending even-indexed chars and prepending odd-indexed ones.
    public static String decodeInterleavedHex(String str) {
        String result = "";
        int i = 0;
        int i2 = 1;
        int i3 = -1;
        int i4 = 0;
        // Only complete pairs are read, so a trailing odd char is ignored, and a pair that is not
        // hex throws NumberFormatException.
        while (i < str.length() && i2 < str.length()) {
            char decoded = (char) Integer.parseInt("" + str.charAt(i) + str.charAt(i2), 16);
            // i3 always trails i4 by one, so this inner loop runs once per pair; pairs decoding to
            // A, B and C give "BAC".
            while (true) {
                if (i4 % 2 == 0) {
                    result = result + decoded;
                    if (i4 > i3) {
                        break;
                    }
                } else {
                    result = decoded + result;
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
        return result;
    }

    // Shifts each char down by 3, appending even-indexed chars and prepending odd-indexed ones.
    public static String decodeShifted(String str) {
        String result = "";
        int i = 0;
        int i2 = -1;
        int i3 = 0;
        while (i < str.length()) {
            // Each char code is lowered by 3, so "DEF" gives A, B and C, and the alternation turns
            // these into "BAC".
            char shifted = (char) (str.charAt(i) - 3);
            while (true) {
                if (i3 % 2 == 0) {
                    result = result + shifted;
                    if (i3 > i2) {
                        break;
                    }
                } else {
                    result = shifted + result;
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
        return result;
    }
}
