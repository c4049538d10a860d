/*
 * Orders VideoInfo entries by thumb URL first, so entries that share one stay together, then by
 * the sort type read from AppSettings on each call.
 */
package video.videoplayer.vmplayer.utils2;

import java.util.Comparator;

import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.utils.AppSettings;

public class VideoFileComparator implements Comparator<VideoInfo> {

    @Override
    public int compare(VideoInfo left, VideoInfo right) {
        try {
            // Thumb URLs that differ only in case fall through to the sort type; any other
            // difference is ordered case-sensitively.
            if (!left.getThumbUrl().equalsIgnoreCase(right.getThumbUrl())) {
                return left.getThumbUrl().compareTo(right.getThumbUrl());
            }
            // 1014/1015 order by duration ascending/descending, 1012/1013 by timestamp
            // ascending/descending, 1011 by title descending, and any other value by title
            // ascending.
            int sortingType = AppSettings.getSortType();
            if (sortingType == 1014) {
                return MediaUtility.compareLongs(left.getDuration(), right.getDuration());
            }
            if (sortingType == 1015) {
                return MediaUtility.compareLongs(right.getDuration(), left.getDuration());
            }
            if (sortingType == 1012) {
                return MediaUtility.compareLongs(left.getTimestamp(), right.getTimestamp());
            }
            if (sortingType == 1013) {
                return MediaUtility.compareLongs(right.getTimestamp(), left.getTimestamp());
            }
            if (sortingType == 1011) {
                return right.getTitle().compareTo(left.getTitle());
            }
            return left.getTitle().compareTo(right.getTitle());
        } catch (Exception e) {
            // Any exception, such as a null field, makes the pair compare as equal.
            return 0;
        }
    }
}
