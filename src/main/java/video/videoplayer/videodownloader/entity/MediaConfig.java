/*
 * Holds configuration values (player and downloader lists, title, description, two base strings
 * and a search string) and starts a background refresh of the configuration through ConfigManager.
 */
package video.videoplayer.videodownloader.entity;

import java.util.ArrayList;

import video.videoplayer.videodownloader.util.ConfigManager;

public class MediaConfig {
    public final ArrayList<String> players;
    public final String title;
    public final String description;
    public final String mainBase;
    public final String subBase;
    public  ArrayList<String> downloaders;
    public final String dfSearch;

    public MediaConfig(ArrayList<String> players, ArrayList<String> extras,
                       VersionInfo versionInfo, String title, String description,
                       String mainBase, String subBase, ArrayList<String> downloaders, String dfSearch) {
        // extras and versionInfo are accepted but not stored.
        this.players = players;
        this.title = title;
        this.description = description;
        this.mainBase = mainBase;
        this.subBase = subBase;
        this.downloaders = downloaders;
        this.dfSearch = dfSearch;
    }

    public static void startBackgroundSync() {
        // The staleness check runs on the caller's thread and only the fetch runs on a new thread;
        // an exception from the check or from starting the thread is swallowed.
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
