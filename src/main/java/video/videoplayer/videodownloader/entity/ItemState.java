/*
 * Holds one int state taken from the constructor's first argument; the other two arguments are
 * discarded.
 */
package video.videoplayer.videodownloader.entity;

import java.io.Serializable;

public class ItemState implements Serializable {
    public int state;

    public ItemState(int downloaded, long startTime, long total) {
        this.state = downloaded;
    }
}
