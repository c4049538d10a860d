/*
 * Builds the video library from the paths MediaStore reports. loadVideoFolders calls
 * getVideoFiles, which turns each existing path into a VideoInfo and sorts the list; groupByFolder
 * then buckets the entries into sorted VideoPlaylist folders. The folder list stays in a static
 * field that getVideoFolders returns until the next load replaces it. All work, including the
 * ContentResolver queries and file-system calls, runs on the calling thread.
 */
package video.videoplayer.vmplayer.utils2;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;

public class VideoScanner {
    /**
     * Result of the last loadVideoFolders call; null before the first one.
     */
    private static ArrayList<VideoPlaylist> videoFolders;

    /**
     * Same rules as VideoFileFilter, but extensions are checked against
     * MediaFilters.mediaExtensions.
     */
    private static class ScanFileFilter implements FileFilter {
        private ScanFileFilter() {
        }

        @Override
        public boolean accept(File file) {
            if (file.isHidden()) {
                return false;
            }
            if (file.isDirectory() && !MediaFilters.excludedFolders.contains(file.getPath().toLowerCase(Locale.ENGLISH))) {
                return true;
            }
            String lowerFileName = file.getName().toLowerCase(Locale.ENGLISH);
            int pos = lowerFileName.lastIndexOf(".");
            if (pos == -1) {
                return false;
            }
            return MediaFilters.mediaExtensions.contains(lowerFileName.substring(pos));
        }
    }

    /**
     * Lists the accepted entries in theFile's parent folder. A lone entry is returned as is, even
     * if it is theFile itself; otherwise the first entry whose MediaFilters.getFileName matches
     * theFile's, ignoring case, is returned. No parent, no match or any exception gives null.
     */
    private static File findMatchingFile(File theFile, VideoFileFilter filter) {
        try {
            File folderFile = theFile.getParentFile();
            if (folderFile != null && folderFile.isDirectory()) {
                File[] files = folderFile.listFiles(filter);
                if (files != null) {
                    if (files.length == 1) {
                        return files[0];
                    }
                    for (File file : files) {
                        String folderFileName = MediaFilters.getFileName(file);
                        String realFileName = MediaFilters.getFileName(theFile);
                        if (!(folderFileName == null || realFileName == null || !folderFileName.equalsIgnoreCase(realFileName))) {
                            return file;
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDuration(long duration) {
        return formatTime(duration, false);
    }

    /**
     * With showUnits the output is coarser: 3725000 ms gives 1h02min, 125000 gives 2min and 45000
     * gives 45s.
     */
    private static String formatTime(long milliseconds, boolean showUnits) {
        String timeStr;
        boolean isNegative = false;
        if (milliseconds < 0) {
            isNegative = true;
        }
        long seconds = Math.abs(milliseconds) / 1000;
        int sec = (int) (seconds % 60);
        seconds /= 60;
        int min = (int) (seconds % 60);
        seconds /= 60;
        int hour = (int) seconds;
        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        numberFormat.applyPattern("00");
        if (showUnits) {
            // After the two divisions, seconds holds whole hours, so this tests for at least one
            // hour.
            if (seconds > 0) {
                timeStr = (isNegative ? "-" : "") + hour + "h" + numberFormat.format((long) min) + "min";
            } else if (min > 0) {
                timeStr = (isNegative ? "-" : "") + min + "min";
            } else {
                timeStr = (isNegative ? "-" : "") + sec + "s";
            }
        } else if (seconds > 0) {
            timeStr = (isNegative ? "-" : "") + hour + ":" + numberFormat.format((long) min) + ":" + numberFormat.format((long) sec);
        } else {
            timeStr = (isNegative ? "-" : "") + min + ":" + numberFormat.format((long) sec);
        }
        return timeStr;
    }

    /**
     * Returns the text after the last slash, so "/storage/Movies" gives "Movies"; no slash, only a
     * leading slash, or null gives "Video Files".
     */
    private static String getFolderName(String folderUrl) {
        try {
            int pos = folderUrl.lastIndexOf("/");
            if (pos > 0) {
                return folderUrl.substring(pos + 1, folderUrl.length());
            }
        } catch (Exception e) {
        }
        return "Video Files";
    }

    public static ArrayList<VideoPlaylist> getVideoFolders() {
        return videoFolders;
    }

    /**
     * toScan is only read by index, so each path is handled once and no folder is walked.
     */
    private static ArrayList<VideoInfo> scanVideoFiles(Context context, ScanListener listener) {
        Stack<File> toScan = new Stack();
        HashSet<File> excluded = new HashSet();
        List<File> rootsSet = new ArrayList();

        // These are file paths of indexed videos, not storage directories; only those that exist
        // on disk are kept.
        String[] storageRoots = MediaUtility.getUniqueVideoPaths(context);
        for (String root : storageRoots) {
            File storageRoot = new File(root);
            if (storageRoot.exists()) {
                rootsSet.add(storageRoot);
            }
        }
        toScan.addAll(rootsSet);
        new ScanFileFilter();
        VideoFileFilter videoFileFilter = new VideoFileFilter();
        ArrayList<VideoInfo> videoFiles = new ArrayList();
        for (int i = 0; i < toScan.size(); i++) {
            File videoFile = toScan.get(i);
            File matchingFile = findMatchingFile(videoFile, videoFileFilter);
            String matchingFileUrl = matchingFile != null ? matchingFile.getPath() : null;
            // The matching sibling file is stored by path, or null if none was found; size and
            // modified time come straight from the file.
            VideoInfo vi = new VideoInfo(videoFile.getName(), videoFile.getPath(), videoFile.getParent(), matchingFileUrl, videoFile.length(), videoFile.lastModified());
            videoFiles.add(vi);
        }
        Collections.sort(videoFiles, new VideoFileComparator());
        return videoFiles;
    }

    /**
     * A null list gives null; entries with an empty thumb URL go to "Video Files", others to the
     * last segment of their thumb URL.
     */
    private static ArrayList<VideoPlaylist> groupByFolder(ArrayList<VideoInfo> videoFiles) {
        ArrayList<VideoPlaylist> items = new ArrayList();
        if (videoFiles == null) {
            return null;
        }
        for (int i = 0; i < videoFiles.size(); i++) {
            VideoInfo vi = videoFiles.get(i);
            String thumbUrl = vi.getThumbUrl();
            addToFolder(items, TextUtils.isEmpty(thumbUrl) ? "Video Files" : getFolderName(thumbUrl), vi);
        }
        Collections.sort(items, new VideoFolderComparator());
        return items;
    }

    /**
     * Looks up the folder with List.indexOf, so VideoPlaylist's equals decides whether the probe,
     * built from the name and the thumb URL's modified time, matches. A matched folder gets the
     * entry and a recount; a match with no video list gets a new folder added beside it; no match
     * appends a new single-entry folder.
     */
    private static void addToFolder(ArrayList<VideoPlaylist> items, String folderName, VideoInfo itemToAdd) {
        long timeStamp = getLastModified(itemToAdd.getThumbUrl());
        int folderPositionInList = items.indexOf(new VideoPlaylist(folderName, null, timeStamp));
        if (folderPositionInList > -1) {
            VideoPlaylist videoFolder = items.get(folderPositionInList);
            if (videoFolder == null || videoFolder.getVideos() == null) {
                ArrayList<VideoInfo> videos = new ArrayList();
                videos.add(itemToAdd);
                items.add(new VideoPlaylist(folderName, videos, timeStamp));
                return;
            }
            videoFolder.getVideos().add(itemToAdd);
            videoFolder.updateCount();
            return;
        }
        ArrayList<VideoInfo> videos = new ArrayList();
        videos.add(itemToAdd);
        items.add(new VideoPlaylist(folderName, videos, timeStamp));
    }

    /**
     * File.lastModified gives 0 for a missing file; a null URL throws and also gives 0.
     */
    private static long getLastModified(String url) {
        try {
            File file = new File(url);
            return file.lastModified();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces videoFolders with a new list, so callers still holding the old list keep the old
     * data.
     */
    public static ArrayList<VideoPlaylist> loadVideoFolders(Context context, ScanListener listener) {
        ArrayList<VideoInfo> scannedFiles = getVideoFiles(context, listener);
        if (scannedFiles == null) {
            return null;
        }
        videoFolders = groupByFolder(scannedFiles);
        return videoFolders;
    }

    public static ArrayList<VideoInfo> getVideoFiles(Context context, ScanListener listener) {
        return scanVideoFiles(context, listener);
    }
}
