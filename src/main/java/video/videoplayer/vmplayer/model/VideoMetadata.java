/*
 * Holds five ready-to-show texts, all final and set only in the constructor. One instance never
 * changes after it is built, and the getters return the strings exactly as given.
 */
package video.videoplayer.vmplayer.model;

/**
 * The details screen's metadata of one video, as display texts.
 */
public class VideoMetadata {
    private final String duration;
    private final String title;
    private final String type;
    private final String resolution;
    private final String fileSize;

    /**
     * The arguments are stored as passed, with no formatting and no null checks. Callers must
     * supply the display text themselves.
     */
    public VideoMetadata(String duration, String title, String type, String resolution, String fileSize) {
        this.duration = duration;
        this.title = title;
        this.type = type;
        this.resolution = resolution;
        this.fileSize = fileSize;
    }

    public String getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }

    public String getFileSize() {
        return fileSize;
    }
}
