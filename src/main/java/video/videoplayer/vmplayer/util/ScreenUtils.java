package video.videoplayer.vmplayer.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {
    /**
     * The width of the navigation bar shown at the side in landscape, in pixels; -1 when the
     * system names none.
     */
    public static int getNavigationBarWidth(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return -1;
    }
}
