/*
 * Collects helpers used across the downloader. They format sizes, speeds and remaining times,
 * detect file extensions and media types from URLs and names, find removable storage roots, check
 * packages and the network, and read a remote file's length and type from its response headers. A
 * few helpers keep state in shared preferences: getInstallTime records the first-call time that
 * isInstalledForDays measures against, and isAppInstalled sets a flag that makes anyAppInstalled
 * return true from then on. getStoragePaths picks between the per-volume app directory method and
 * parsing mount output according to the API level.
 */
package video.videoplayer.videodownloader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.entity.Credentials;
import video.videoplayer.vmplayer.R;

public class Utils {
    public static enum MediaType {
        VIDEO, MUSIC, ARCHIVE, UNKNOWN;
    }

    /**
     * Any failure, including a null argument or text such as "12a", prints the trace and returns
     * defaultVal.
     */
    public static int parseIntOrDefault(CharSequence charSequence, int defaultVal) {
        try {
            return Integer.parseInt(charSequence.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVal;
        }
    }

    /**
     * Only VIDEO gets its own icon; MUSIC, ARCHIVE and UNKNOWN share the default.
     */
    public static int getFileTypeIcon(MediaType mediaType) {
        switch (mediaType) {
            case VIDEO:
                return R.drawable.ic_video_icon;
            default:
                return R.drawable.ic_default_icon;
        }
    }

    public static long hoursToMillis(int hours) {
        // The long literal keeps the product from overflowing int, e.g. 1000 hours is
        // 3,600,000,000 ms.
        return hours * 3600000L;
    }

    public static Drawable loadTintedDrawable(Context context, int drawable) {
        try {
            Drawable drawableTemp = androidx.core.content.ContextCompat.getDrawable(context, drawable);
            if (Build.VERSION.SDK_INT < 21) {
                // Below API 21 the drawable is wrapped so DrawableCompat tinting works, and
                // mutated so that a tint does not leak into other drawables loaded from the same
                // resource.
                drawableTemp = androidx.core.graphics.drawable.DrawableCompat.wrap(drawableTemp).mutate();
            }
            return drawableTemp;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatSpeed(float speed) {
        // Each step divides by 1024 and uses the default locale's decimal mark, e.g. 2048 gives
        // 2.00 kB/s and 1572864 gives 1.50 MB/s.
        if (speed < 1024) {
            return String.format("%.2f B/s", speed);
        }
        if (speed < 1048576) {
            return String.format("%.2f kB/s", speed / 1024);
        }
        if (speed < 1.07374182E9f) {
            return String.format("%.2f MB/s", (speed / 1024) / 1024);
        }
        return String.format("%.2f GB/s", ((speed / 1024) / 1024) / 1024);
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatSize(long sizeBytes) {
        // Bytes are shown whole and larger units with two decimals, e.g. 1536 gives 1.50 kB; the
        // float conversion can round very large sizes slightly.
        if (sizeBytes < 1024) {
            try {
                return String.format("%d B", sizeBytes);
            } catch (Exception e) {
                return "NA";
            }
        } else if (sizeBytes < 1048576) {
            return String.format("%.2f kB", ((float) sizeBytes) / 1024);
        } else {
            if (sizeBytes < 1073741824) {
                return String.format("%.2f MB", (((float) sizeBytes) / 1024) / 1024);
            }
            return String.format("%.2f GB", ((((float) sizeBytes) / 1024) / 1024) / 1024);
        }
    }

    public static String resolveFolderPath(String contentType, String savePath) {
        if (contentType == null) {
            return savePath;
        }
        try {
            // The part of the MIME type before the slash names the subfolder, e.g. video/mp4 with
            // /sdcard/D gives /sdcard/D/video; a type without a slash makes substring throw, and
            // the catch returns savePath.
            String folderTemp = contentType.substring(0, contentType.indexOf("/"));
            // Only letters, digits, underscore, dot and hyphen may reach the path, so a prefix
            // like "my type" keeps files in savePath.
            if (!Pattern.compile("^[a-zA-Z0-9_.-]*$").matcher(folderTemp).matches()) {
                return savePath;
            }
            return savePath + "/" + folderTemp;
        } catch (Exception e) {
            return savePath;
        }
    }

    public static String getFileExtension(String url, boolean flag) {
        // Strips the leading dot, e.g. .mp4 becomes mp4; null when no dot remains after the host.
        String extension = extractExtension(url);
        if (extension != null && extension.startsWith(".")) {
            return extension.substring(1);
        }
        return extension;
    }

    // Parses the output of `mount` for writable vold-mounted volumes.
    public static HashSet<String> getMountedStoragePaths() {
        HashSet<String> availableStoragePaths = new HashSet<>();
        String mountOutput = "";
        try {
            // waitFor lets mount finish before its output is read; any failure leaves the output
            // empty and the result an empty set.
            Process process = new ProcessBuilder().command(new String[]{"mount"})
                                            .redirectErrorStream(true).start();
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                mountOutput = mountOutput + new String(buffer, 0, read);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A line qualifies when it mentions vold, one of the listed filesystems and rw, and no
        // asec. Its tokens that start with / and do not contain vold are kept, such as the mount
        // point of a vfat SD card.
        for (String line : mountOutput.split("\n")) {
            if (!line.toLowerCase(Locale.US).contains("asec")
                    && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                for (String part : line.split(" ")) {
                    if (part.startsWith("/") && !part.toLowerCase(Locale.US).contains("vold")) {
                        availableStoragePaths.add(part);
                    }
                }
            }
        }
        return availableStoragePaths;
    }

    public static HashSet<String> getExternalStorageRoots(Context context) {
        HashSet<String> roots = new HashSet<>();
        // Holds one app-specific directory per volume; entries for unavailable volumes are null
        // and are skipped.
        File[] externalFilesDirs = context.getExternalFilesDirs("external");
        for (File file : externalFilesDirs) {
            if (file != null) {
                // The primary volume is excluded, so only secondary volumes can be returned.
                if (!file.equals(context.getExternalFilesDir("external"))) {
                    int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                    if (index >= 0) {
                        // Cutting at /Android/data yields the volume root, e.g.
                        // /storage/sdcard1/Android/data/pkg/files/external gives /storage/sdcard1.
                        // Canonicalising resolves symlinks, and if it fails the path stays as cut.
                        String path = file.getAbsolutePath().substring(0, index);
                        try {
                            path = new File(path).getCanonicalPath();
                        } catch (IOException e) { }
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (Environment.isExternalStorageRemovable(file)) {
                                roots.add(path);
                            }
                        } else if ("mounted".equals(androidx.core.os.EnvironmentCompat.getStorageState(file))) {
                            roots.add(path);
                        }
                    }
                }
            }
        }
        return roots;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // No new-task flag is set, so context should be an Activity; a URL no app handles throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }

    public static void setTextOrEmpty(TextView textView, String text) {
        if (text == null) {
            text = "";
        }
        textView.setText(text);
    }

    public static boolean anyAppInstalled(String str) {
        try {
            // Once set, the flag short-circuits every later call to true without checking packages
            // again.
            boolean appInstalled = PrefsHelper.getPrefs().getBoolean("checkAppsInstalled", false);
            if (appInstalled) {
                return appInstalled;
            }
            if (str != null) {
                // Names are split on bare commas and not trimmed, so "a,b" works but "a, b" looks
                // up " b".
                String[] appNames = str.split(",");
                for (String appName : appNames) {
                    if (isAppInstalled(appName)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static String formatTimeLeft(int secs) {
        // Exactly 3600 seconds falls through to minutes as "60 mins left"; 3700 gives "1 hrs 1
        // mins left" and 7200 gives "2 hrs left".
        if (secs > 3600) {
            int rmd = secs % 3600;
            return (secs / 3600) + " hrs " + (rmd > 0 ? (rmd / 60) + " mins left" : "left");
        } else if (secs <= 60) {
            return secs + " secs left";
        } else {
            return (secs / 60) + " mins left";
        }
    }

    public static HashSet<String> getStoragePaths() {
        if (Build.VERSION.SDK_INT >= 19) {
            // getExternalFilesDirs, which that method relies on, needs API 19, so older systems
            // fall back to parsing mount output.
            return getExternalStorageRoots(PrefsHelper.getAppContext());
        }
        return getMountedStoragePaths();
    }

    public static void setTextOrHide(TextView tv, String text) {
        // Null and empty text both hide the view and clear it; any other text makes the view
        // visible first.
        if (text != null) {
            if (!text.isEmpty()) {
                if (tv.getVisibility() == View.GONE) {
                    tv.setVisibility(View.VISIBLE);
                }
                tv.setText(text);
                return;
            }
        }
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setVisibility(View.GONE);
        }
        tv.setText("");
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Any exception, including an unknown package, counts as not installed.
            PrefsHelper.getAppContext().getPackageManager().getPackageInfo(packageName, 1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getInstallTime() {
        SharedPreferences prefs = PrefsHelper.getPrefs();
        long installedTime = prefs.getLong("installedTimeInMills", -1);
        if (installedTime != -1) {
            return installedTime;
        }
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        // The first call stores the current time, so the recorded value is when this was first
        // asked; commit writes synchronously so later calls see it.
        prefs.edit().putLong("installedTimeInMills", currentTimeInMillis).commit();
        return currentTimeInMillis;
    }

    public static String extractExtension(String url) {
        // url must not be null. The query is cut first so that dots in parameters, as in
        // a.mp4?v=1.2, are not taken for the extension.
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        // The host's dots are no extension: only the path after it is searched.
        if (url.indexOf("://") > -1) {
            url = url.substring(url.indexOf("://") + 3);
            url = url.indexOf("/") > -1 ? url.substring(url.indexOf("/")) : "";
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        }
        String ext = url.substring(url.lastIndexOf("."));
        // Percent-encoded tails and any later path segment are cut, e.g. .mp4%20x becomes .mp4; if
        // the last dot lies in a directory name, /v1.2/file gives .2.
        if (ext.indexOf("%") > -1) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.indexOf("/") > -1) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        return ext.toLowerCase();
    }

    public static boolean isInstalledForDays(int days) {
        // Never true for days of zero or less; e.g. 3 needs more than 72 hours since
        // getInstallTime.
        return days > 0 && Calendar.getInstance().getTimeInMillis() > getInstallTime() + hoursToMillis(days * 24);
    }

    public static MediaType getFileType(String name) {
        MediaType mediaType;
        try {
            // Suffixes are matched case-sensitively in this order, so A.MP4 is UNKNOWN; a null
            // name throws, and the catch returns UNKNOWN.
            if (!name.endsWith(".mp3") && !name.endsWith(".wav")) {
                if (!name.endsWith(".flac")) {
                    if (!name.endsWith(".mp4") && !name.endsWith(".mpeg") && !name.endsWith(".rm")) {
                        if (!name.endsWith(".rmvb") && !name.endsWith(".flv") && !name.endsWith(".webm")) {
                            if (!name.endsWith(".zip") && !name.endsWith(".rar") && !name.endsWith(".7z")) {
                                if (!name.endsWith(".gz") && !name.endsWith("tar") && !name.endsWith(".bz")) {
                                    mediaType = MediaType.UNKNOWN;
                                } else {
                                    return MediaType.ARCHIVE;
                                }
                            } else {
                                return MediaType.ARCHIVE;
                            }
                        } else {
                            return MediaType.VIDEO;
                        }
                    } else {
                        return MediaType.VIDEO;
                    }
                } else {
                    return MediaType.MUSIC;
                }
            } else {
                return MediaType.MUSIC;
            }
            return mediaType;
        } catch (Exception e) {
            return MediaType.UNKNOWN;
        }
    }

    public static void showToast(int message) {
        Toast.makeText(PrefsHelper.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable() {
        Context context = PrefsHelper.getAppContext();
        if (context == null) {
            // Without an application context the network is assumed to be available.
            return true;
        }
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static long parseLongOrDefault(String data) {
        if (data != null) {
            try {
                return Long.parseLong(data.trim());
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    public static void markAppsChecked() {
        PrefsHelper.getPrefs().edit().putBoolean("checkAppsInstalled", true).commit();
    }

    public static Credentials fetchRemoteFileInfo(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Reading a header opens the connection and sends the request; the body is never read
            // before disconnecting.
            String contentLength = connection.getHeaderField("content-length");
            String contentType = connection.getContentType();
            connection.disconnect();
            long length = parseLongOrDefault(contentLength);
            // A missing, non-numeric or zero length makes the method return null, as does any
            // exception.
            if (length > 0) {
                return new Credentials(contentType, formatSize(length), length);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    public static void showNetworkError() {
        if (isNetworkAvailable()) {
            showToast(R.string.unknown_error);
        } else {
            showToast(R.string.no_netwok_error);
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            PrefsHelper.getAppContext().getPackageManager().getPackageInfo(packageName, 1);
            // Success sets the persistent flag that anyAppInstalled checks first.
            markAppsChecked();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
