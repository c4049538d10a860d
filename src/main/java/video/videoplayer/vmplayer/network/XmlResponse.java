/*
 * A parser contract: parse receives the decoded response text, and isCacheable decides whether
 * that text is saved to a file.
 */
package video.videoplayer.vmplayer.network;

public interface XmlResponse {
    boolean parse(String data);
    boolean isCacheable();
}
