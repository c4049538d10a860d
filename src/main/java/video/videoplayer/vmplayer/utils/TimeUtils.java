package video.videoplayer.vmplayer.utils;

/**
 * Converts setting values in seconds to milliseconds.
 */
public class TimeUtils {
    public static long secondsToMillis(int secs)
    {
        // 0 stays 0, any negative input becomes 5000 ms, and e.g. 3 gives 3000.
        if(secs == 0){
            return 0;
        }else if(secs < 0)
        {
            return (5 * 1000);
        }
        return (secs * 1000);
    }
}
