/*
 * Stand-in for the NewPipe extractor (not served). Only the members the app calls, under their
 * real names.
 */
package org.schabi.newpipe.extractor.stream;

/** The kind of a stream. */
public enum StreamType {
    VIDEO_STREAM
}
