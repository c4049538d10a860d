/*
 * Stand-in for the NewPipe extractor (not served). Only the members the app calls, under their
 * real names.
 */
package org.schabi.newpipe.extractor.stream;

import java.io.Serializable;

/** One stream of a list: keeps what it is built with. */
public class StreamInfoItem implements Serializable {
    private final int serviceId;
    private final String url;
    private final String name;
    private final StreamType streamType;
    private final String uploaderName;
    private final String uploadDate;
    private final long duration;

    public StreamInfoItem(int serviceId, String url, String name, StreamType streamType, String uploaderName,
                          String uploadDate, long duration) {
        this.serviceId = serviceId;
        this.url = url;
        this.name = name;
        this.streamType = streamType;
        this.uploaderName = uploaderName;
        this.uploadDate = uploadDate;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }
}
