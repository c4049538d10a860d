package video.videoplayer.vmplayer.utils2;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The scan filters' tables: lower-case folder paths to skip and lower-case extensions with their
 * dot.
 */
public class MediaFilters {
    public static final Set<String> excludedFolders = new HashSet<>(Arrays.asList(
            "/proc", "/sys", "/dev", "/system", "/mnt/secure", "/mnt/asec", "/mnt/obb"));

    public static final Set<String> videoExtensions = new HashSet<>(Arrays.asList(
            ".mp4", ".m4v", ".mkv", ".webm", ".avi", ".3gp", ".3g2", ".mov", ".flv", ".wmv",
            ".mpg", ".mpeg", ".ts", ".m2ts", ".ogv"));

    // Videos and the subtitle files that may sit beside them.
    public static final Set<String> mediaExtensions = new HashSet<>(videoExtensions);

    static {
        mediaExtensions.addAll(Arrays.asList(".srt", ".ass", ".ssa", ".vtt", ".sub"));
    }

    /**
     * The file's name without its extension, e.g. "Clip.Part1.mp4" gives "Clip.Part1"; a name
     * without a dot is returned whole, and a null file gives null.
     */
    public static String getFileName(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int pos = name.lastIndexOf('.');
        return pos == -1 ? name : name.substring(0, pos);
    }
}
