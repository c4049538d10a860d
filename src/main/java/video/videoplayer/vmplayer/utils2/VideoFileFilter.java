/*
 * Accepts visible directories whose lower-cased path is not in MediaFilters.excludedFolders, and
 * visible files whose extension is in MediaFilters.videoExtensions.
 */
package video.videoplayer.vmplayer.utils2;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class VideoFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory() && !MediaFilters.excludedFolders.contains(file.getPath().toLowerCase(Locale.ENGLISH))) {
            return true;
        }
        String lowerFileName = file.getName().toLowerCase(Locale.ENGLISH);
        // The extension keeps its dot, so "Clip.MP4" is looked up as ".mp4".
        int pos = lowerFileName.lastIndexOf(".");
        if (pos == -1) {
            return false;
        }
        return MediaFilters.videoExtensions.contains(lowerFileName.substring(pos));
    }
}
