/*
 * Tracks resume positions per video URL and the last played index per folder in static maps shared
 * across the app. The save methods create their maps on first use and do nothing while the resume
 * setting is off, and getPositionAt returns a sentinel when no saved position applies. Index-based
 * methods look the video up in the folder's list, and any failure, such as a bad index, is caught
 * and discarded.
 */
package video.videoplayer.vmplayer.utils2;

import java.util.ArrayList;
import java.util.HashMap;

import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils.AppSettings;

public class PlaybackPositions {
    public static VideoPlaylist currentFolder;
    /**
     * Maps a video URL to its saved playback position; null until the first save.
     */
    public static HashMap<String, Long> savedPositions;
    // The index last played in each folder, keyed by the folder's id.
    public static HashMap<Long, Integer> lastPlayedIndexes;

    // -9223372036854775807L means that no position is saved
    private static long getSavedPosition(String videoUrl) {
        if (AppSettings.isResumeLastPlayed() && savedPositions != null) {
            Long position = savedPositions.get(videoUrl);
            if (position != null) {
                return position.longValue();
            }
        }
        return -9223372036854775807L;
    }

    /**
     * A bad index or null list throws inside the try, so the caller gets the sentinel instead of
     * an exception.
     */
    public static long getPositionAt(ArrayList<VideoInfo> videoFiles, int position) {
        try {
            if (AppSettings.isResumeLastPlayed()) {
                return getSavedPosition(videoFiles.get(position).getVideoUrl());
            }
        } catch (Exception e) {
        }
        return -9223372036854775807L;
    }

    /**
     * Creates the map lazily and overwrites any earlier position for the same URL.
     */
    private static void savePosition(String videoUrl, long position) {
        try {
            if (savedPositions == null) {
                savedPositions = new HashMap();
            }
            savedPositions.put(videoUrl, new Long(position));
        } catch (Exception e) {
        }
    }

    /**
     * Uses the folder passed in, not the static currentFolder field; a negative index passes the
     * size check, then throws and is swallowed.
     */
    public static void savePosition(VideoPlaylist currentFolder, int currentIndex, long currentPosition) {
        try {
            if (AppSettings.isResumeLastPlayed() && currentFolder != null) {
                ArrayList<VideoInfo> files = currentFolder.getVideos();
                if (files != null && currentIndex < files.size()) {
                    savePosition(files.get(currentIndex).getVideoUrl(), currentPosition);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saved under the same resume setting as positions; a null folder saves nothing.
     */
    public static void saveLastPlayedIndex(VideoPlaylist currentFolder, int index) {
        try {
            if (AppSettings.isResumeLastPlayed() && currentFolder != null) {
                if (lastPlayedIndexes == null) {
                    lastPlayedIndexes = new HashMap();
                }
                lastPlayedIndexes.put(currentFolder.getId(), index);
            }
        } catch (Exception e) {
        }
    }

    /**
     * videoIndex indexes the folder's video list; an invalid index removes nothing.
     */
    public static void removePosition(VideoPlaylist currentFolder, int videoIndex) {
        if (currentFolder != null) {
            try {
                ArrayList<VideoInfo> videos = currentFolder.getVideos();
                if (videos != null && videoIndex < videos.size()) {
                    removePosition(videos.get(videoIndex).getVideoUrl());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike the save methods, removal ignores the resume setting.
     */
    public static void removePosition(String videoUrl) {
        try {
            if (savedPositions != null) {
                savedPositions.remove(videoUrl);
            }
        } catch (Exception e) {
        }
    }
}
