/*
 * Orders VideoPlaylist folders by the sort type read from AppSettings, using the same codes as
 * VideoFileComparator.
 */
package video.videoplayer.vmplayer.utils2;

import java.util.Comparator;

import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils.AppSettings;

class VideoFolderComparator implements Comparator<VideoPlaylist> {
    VideoFolderComparator() {
    }

    @Override
    public int compare(VideoPlaylist left, VideoPlaylist right) {
        try {
            // 1014/1015 order by folder id ascending/descending, 1012/1013 by video count, 1011 by
            // name descending ignoring case, and any other value by name ascending ignoring case.
            int sortingType = AppSettings.getSortType();
            if (sortingType == 1014) {
                return MediaUtility.compareLongs(left.getId(), right.getId());
            } else if (sortingType == 1015) {
                return MediaUtility.compareLongs(right.getId(), left.getId());
            } else {
                if (sortingType == 1012) {
                    return MediaUtility.compareInts(left.getVideoCount(), right.getVideoCount());
                }
                if (sortingType == 1013) {
                    return MediaUtility.compareInts(right.getVideoCount(), left.getVideoCount());
                }
                if (sortingType == 1011) {
                    return right.getName().compareToIgnoreCase(left.getName());
                }
                return left.getName().compareToIgnoreCase(right.getName());
            }
        } catch (Exception e) {
            // Any exception, such as a null name, makes the pair compare as equal.
            return 0;
        }
    }
}
