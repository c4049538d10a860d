/*
 * Static helpers for ordering numbers, parsing and formatting durations, checking the network, and
 * collecting video file paths from the external MediaStore video table. The path helpers merge
 * their query results into a de-duplicated array, which VideoScanner uses as its scan input. Every
 * method is static and keeps no state between calls.
 */
package video.videoplayer.vmplayer.utils2;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;
import video.videoplayer.vmplayer.R;

public class MediaUtility {

    static {
        HashSet<String> htcModels = new HashSet();
        htcModels.add("HTC One V");
        htcModels.add("HTC One S");
        htcModels.add("HTC One X");
        htcModels.add("HTC One XL");
        if (isIcsOrLater()) {
            htcModels.contains(Build.MODEL);
        }
    }

    /**
     * Returns -1, 0 or 1 as left is less than, equal to or greater than right;
     * VideoFolderComparator uses it for video counts.
     */
    public static int compareInts(int left, int right) {
        if (left < right) {
            return -1;
        }
        return left == right ? 0 : 1;
    }

    /**
     * Long version of compareInts, used for durations, timestamps and ids; explicit tests avoid
     * the overflow that subtracting two longs could cause.
     */
    public static int compareLongs(long left, long right) {
        if (left < right) {
            return -1;
        }
        return left == right ? 0 : 1;
    }

    /**
     * Whitespace is trimmed first, so " 42 " gives 42; null, empty or non-integer input such as
     * "4.2" throws inside the try and returns the default.
     */
    public static int parseIntOrDefault(String number, int defaultValue) {
        try {
            return Integer.parseInt(number.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and shows hours only when nonzero:
     * 3725000 gives 1:02:05 and 65000 gives 1:05. A negative value is formatted from its absolute
     * value with a leading minus.
     */
    public static String formatDuration(long duration) {
        String timeStr;
        boolean isNegative = false;
        if (duration < 0) {
            isNegative = true;
        }
        long seconds = Math.abs(duration) / 1000;
        int sec = (int) (seconds % 60);
        seconds /= 60;
        int min = (int) (seconds % 60);
        seconds /= 60;
        int hour = (int) seconds;
        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        numberFormat.applyPattern("00");
        if (seconds > 0) {
            timeStr = (isNegative ? "-" : "") + hour + ":" + numberFormat.format((long) min) + ":" + numberFormat.format((long) sec);
        } else {
            timeStr = (isNegative ? "-" : "") + min + ":" + numberFormat.format((long) sec);
        }
        return timeStr;
    }

    /**
     * Returns the first non-loopback address of the requested family, or an empty string if none
     * matches or enumeration throws.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            Iterator it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (it.hasNext()) {
                NetworkInterface intf = (NetworkInterface) it.next();
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // The character with code 58 is a colon, which appears only in IPv6 text,
                        // so its absence marks IPv4.
                        boolean isIPv4 = sAddr.indexOf(58) < 0;
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else if (!isIPv4) {
                            // Code 37 is the percent sign that starts an IPv6 zone suffix; it and
                            // everything after it are dropped before upper-casing.
                            int delim = sAddr.indexOf(37);
                            return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Puts the _data path of every row into a set, so duplicate rows collapse; a null cursor gives
     * an empty set.
     */
    private static HashSet<String> getExistingVideoPaths(Context context) {
        ArrayList<String> storageRoots = new ArrayList();
        String[] paths = getAllVideoPaths(context);
        for (String path : paths) {
            storageRoots.add(path);
        }
        String[] projection = new String[]{"_data"};
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        HashSet<String> results = new HashSet();
        if (c != null) {
            while (c.moveToNext()) {
                results.add(c.getString(c.getColumnIndex("_data")));
            }
            c.close();
        }
        return results;
    }

    /**
     * A missing view throws and is swallowed.
     */
    public static void showPopupAnchor(View view) {
        try {
            view.findViewById(R.id.view_popup_anchor).setVisibility(View.VISIBLE);
            view.findViewById(R.id.img_view_popup).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isValidResponse(String result) {
        return (result == null || result.contains("<html>")) ? false : true;
    }

    public static boolean isNetworkConnected() {
        // Uses the application context, so it needs no Activity; no active network counts as
        // disconnected.
        NetworkInfo ni = ((ConnectivityManager) HDVideoPlayerApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Index 0 is the _data column because the projection holds only that column; rows keep cursor
     * order and duplicates stay.
     */
    private static String[] getAllVideoPaths(Context context) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        ArrayList<String> res = new ArrayList();
        if (c != null) {
            while (c.moveToNext()) {
                res.add(c.getString(0));
            }
            c.close();
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * The array follows HashSet iteration order, so its order is unspecified; the count is logged
     * at error level.
     */
    public static String[] getUniqueVideoPaths(Context context) {
        HashSet<String> allVideoPaths = new HashSet();
        allVideoPaths.addAll(getExistingVideoPaths(context));
        Log.e("MediaUtility : ", "" + allVideoPaths.size());
        return allVideoPaths.toArray(new String[allVideoPaths.size()]);
    }
}
