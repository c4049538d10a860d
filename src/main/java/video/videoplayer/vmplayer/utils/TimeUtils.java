/*
 * Converts seconds to milliseconds and milliseconds to hh:mm:ss strings for video time.
 */
package video.videoplayer.vmplayer.utils;

import java.util.Locale;

public class TimeUtils {
    public static long secondsToMillis(int secs)
    {
        // Zero stays 0 and any negative input becomes 5000 ms; e.g. 3 gives 3000.
        if(secs == 0){
            return 0;
        }else if(secs < 0)
        {
            return (5 * 1000);
        }
        return (secs * 1000);
    }

    /**
     * Milliseconds as hours, minutes and seconds, e.g. 3725000 gives "01:02:05".
     */
    public static String convertToVideoTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
