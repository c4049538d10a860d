/*
 * Builds the intent that starts a player screen with a play queue and an optional quality.
 */
package video.videoplayer.vmplayer.helper;

import android.content.Context;
import android.content.Intent;

import video.videoplayer.vmplayer.popupvideoplayer.playqueue.PlayQueue;

public class NavigationHelper {
    /**
     * These are the extra keys under which getPlayerIntent stores its values.
     */
    public static final String PLAY_QUEUE = "play_queue";
    public static final String PLAYBACK_QUALITY = "playback_quality";

    /** An intent for the player class that carries the queue and the quality wanted. */
    public static Intent getPlayerIntent(Context context, Class targetClazz, PlayQueue playQueue, String quality) {
        Intent intent = new Intent(context, targetClazz);
        intent.putExtra(PLAY_QUEUE, playQueue);
        // A null quality adds no extra, so the receiver finds the key absent rather than holding
        // null.
        if (quality != null) {
            intent.putExtra(PLAYBACK_QUALITY, quality);
        }
        return intent;
    }
}
