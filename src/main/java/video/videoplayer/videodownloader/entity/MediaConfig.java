package video.videoplayer.videodownloader.entity;

import java.util.ArrayList;

import video.videoplayer.videodownloader.util.ConfigManager;

/**
 * Parsed media configuration. The extras and versionInfo arguments are accepted but not stored.
 */
public class MediaConfig {
    public final ArrayList<String> tags;
    public final String title;
    public final String description;
    public final String thumbnail;
    public final String source;
    public  ArrayList<String> related;
    public final String category;

    public MediaConfig(ArrayList<String> tags, ArrayList<String> extras,
                       VersionInfo versionInfo, String title, String description,
                       String thumbnail, String source, ArrayList<String> related, String category) {
        this.tags = tags;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.source = source;
        this.related = related;
        this.category = category;
    }

    /**
     * Starts a fetch on a new thread only when the config is stale, so the caller is never
     * blocked. Exceptions from the staleness check or the thread start are swallowed.
     */
    public static void startBackgroundSync() {
        try {
            if (ConfigManager.isConfigStale()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigManager.fetchConfig();
                    }
                }).start();
            }
        } catch (Exception ignored) {
        }
    }
}
