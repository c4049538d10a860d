/*
 * Holds just one string, the secret constructor argument; the other two arguments are discarded.
 */
package video.videoplayer.videodownloader.entity;

public class Credentials {
    private final String key;

    public Credentials(String ignoredId, String secret, long ignored) {
        this.key = secret;
    }

    public String getKey() {
        return this.key;
    }
}
