package video.videoplayer.vmplayer.popupvideoplayer.playqueue;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.Serializable;

/** The streams a player plays, in order; it travels in the player's intent. */
public abstract class PlayQueue implements Serializable {
    /** The stream to play now. */
    public abstract StreamInfoItem getItem();
}
