/*
 * Wraps one StreamInfoItem as a PlayQueue; getItem returns that item, or null if null was given.
 */
package video.videoplayer.vmplayer.popupvideoplayer.playqueue;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/** A queue of one stream. */
public class SinglePlayQueue extends PlayQueue {
    private final StreamInfoItem item;

    public SinglePlayQueue(StreamInfoItem item) {
        this.item = item;
    }

    @Override
    public StreamInfoItem getItem() {
        return item;
    }
}
