/*
 * Downloads a JSON configuration, keeps its raw text in preferences, and uses it to hand downloads
 * and local files to external apps. fetchConfig pulls the text from a URL held in preferences,
 * parses it, stamps the download time and stores the text. Every other entry point rebuilds the
 * static config from that stored text when the config is still null. Package-name lists drive the
 * launch helpers, which open the first installed package or else show a dialog linking to the
 * first listed one. isConfigStale tells callers whether a new fetch is due.
 */
package video.videoplayer.videodownloader.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.entity.MediaConfig;
import video.videoplayer.videodownloader.entity.VersionInfo;

public class ConfigManager {
    /**
     * Shared by all callers; null until fetchConfig succeeds or a lazy load from preferences
     * parses without error.
     */
    private static MediaConfig config;

    /**
     * Returns null instead of a partial list if the array is null or any element cannot be read,
     * since every exception is caught.
     */
    public static ArrayList<String> parseStringArray(JSONArray jsonArray) {
        try {
            ArrayList<String> tempList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                tempList.add(jsonArray.getString(i));
            }
            return tempList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Absent keys become null, except the dialog title and message, which fall back to built-in
     * English text; a key present with the wrong JSON type throws JSONException to the caller.
     */
    private static MediaConfig parseConfig(String configData) throws JSONException {
        JSONObject jsonObject = new JSONObject(configData);
        ArrayList<String> downloaders = jsonObject.has("downloaders") ?
                    parseStringArray(jsonObject.getJSONArray("downloaders")) : null;
        ArrayList<String> dplayers = jsonObject.has("dplayers") ?
                    parseStringArray(jsonObject.getJSONArray("dplayers")) : null;
        ArrayList<String> pplayers = jsonObject.has("pplayers") ?
                    parseStringArray(jsonObject.getJSONArray("pplayers")) : null;
        VersionInfo versionInfo = jsonObject.has("update") ?
                    VersionInfo.parse(jsonObject.getJSONObject("update")) : null;

        String mainBase = jsonObject.has("mbase") ? jsonObject.getString("mbase") : null;
        String subBase = jsonObject.has("sbase") ? jsonObject.getString("sbase") : null;
        String title = jsonObject.has("pltitle") ? jsonObject.getString("pltitle") :
                        "External player required";
        String description = jsonObject.has("pldesc") ? jsonObject.getString("pldesc") :
                    "The default Video Player in your phone does not support the video codec of the Video File. So Please install the recommended Video Player to smoothly play all the downloaded videos.";
        String dfSearch = jsonObject.has("dfsearch") ? jsonObject.getString("dfsearch") : null;
        return new MediaConfig(dplayers, pplayers, versionInfo, title, description,
                            mainBase, subBase, downloaders, dfSearch);
    }

    public static void fetchConfig() {
        try {
            // The URL comes from the config_url preference, with a built-in default; the bytes are
            // decoded with the platform default charset.
            byte[] confBytes = FileUtils.fetchBytes(PrefsHelper.getPrefs().getString("config_url", "https://appconfig.example/config/config.txt"));
            if (confBytes != null) {
                String configString = new String(confBytes);
                // Parsing happens before anything is stored, so malformed text neither replaces
                // the saved copy nor refreshes the timestamp; the exception is swallowed below and
                // the previous config stays in place, and the stored text is what loadSavedConfig
                // re-parses later.
                MediaConfig config = parseConfig(configString);
                PrefsHelper.getPrefs().edit().putLong("CONFIG_DOWNLODED_TIME",
                            System.currentTimeMillis()).apply();
                PrefsHelper.savePreference("players_supported", configString);
                ConfigManager.config = config;
            }
        } catch (Exception e) { }
    }

    private static void showInstallDialog(final Activity activity, final String appName, String title, String message, final String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("Install App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The link and package name are joined with nothing in between, so the
                    // configured base must already end with whatever the target URI needs before
                    // the package name.
                    String marketData = link + appName;
                    Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(marketData));
                    activity.startActivity(marketIntent);
                } catch (Exception e) { }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns true when an app was launched or the install dialog was shown. Returns false when
     * there is no config or downloader list, or on any exception, including an empty list reaching
     * the dialog step.
     */
    public static boolean openInDownloaderApp(Activity activity, String url) {
        try {
            if (config == null) {
                config = loadSavedConfig();
            }
            if (config != null &&  config.downloaders != null) {
                return launchDownloaderApp(activity, config.downloaders, url);
            }
        } catch (Exception e) { }
        return false;
    }

    public static boolean openFile(Activity activity, String path, String format) {
        try {
            if (config == null) {
                config = loadSavedConfig();
            }
            if (config != null && config.players != null) {
                return launchPlayerApp(activity, config.players, format, path, null);
            }
        } catch (Exception e) { }
        return false;
    }

    private static boolean launchDownloaderApp(Activity activity, ArrayList<String> installedApps, String url) {
        for (int i = 0; i < installedApps.size(); i++) {
            String appName = installedApps.get(i);
            if (Utils.isPackageInstalled(appName)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setPackage(appName);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            }
        }
        // With no install link configured there is nothing to offer, so the caller learns that
        // nothing happened.
        if (config.mainBase == null) {
            return false;
        }
        // Only the first listed package is offered, e.g. with [a, b] and neither installed the
        // dialog offers a.
        showInstallDialog(activity, installedApps.get(0), "New Downloader Required",
                "Please install new updated downloader to download this file.", config.mainBase);
        return true;
    }

    // Opens the local file (or the given url) in the first installed app of the list,
    // otherwise offers to install the first one.
    private static boolean launchPlayerApp(Activity activity, ArrayList<String> installedApps, String format, String path, String url) {
        for (int i = 0; i < installedApps.size(); i++) {
            String appName = installedApps.get(i);
            if (Utils.isPackageInstalled(appName)) {
                // A missing format is derived from the path's MIME type; when a url is given no
                // type is set at all.
                if (url == null && (format == null || format.isEmpty())) {
                    format = FilePickerHelper.getMimeType(path);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(appName);
                if (url == null) {
                    if (!path.startsWith("file:")) {
                        path = Uri.fromFile(new File(path)).toString();
                    }
                    intent.setDataAndType(Uri.parse(path), format);
                } else {
                    intent.setData(Uri.parse(url));
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            }
        }
        if (config.mainBase == null) {
            return false;
        }
        showInstallDialog(activity, installedApps.get(0), config.title,
                        config.description, config.mainBase);
        return true;
    }

    /**
     * A failed parse is swallowed and leaves config null, so the next call tries the stored text
     * again.
     */
    public static MediaConfig getConfig() {
        if (config == null) {
            try {
                config = loadSavedConfig();
            } catch (Exception e) { }
        }
        return config;
    }

    /**
     * Returns the sbase value, or null when there is no config or loading throws.
     */
    public static String getSearchUrl() {
        try {
            if (config == null) {
                config = loadSavedConfig();
            }
            if (config != null) {
                return config.subBase;
            }
        } catch (Exception e) { }
        return null;
    }

    /**
     * Returns the dfsearch value, using the same lazy loading as getConfig.
     */
    public static String getMainBase() {
        MediaConfig config = getConfig();
        if (config != null) {
            return config.dfSearch;
        }
        return null;
    }

    /**
     * Null for a missing or empty stored text; malformed text throws instead, so each caller
     * decides how to handle it.
     */
    public static MediaConfig loadSavedConfig() throws JSONException {
        String configData = PrefsHelper.getPreference("players_supported");
        if (configData == null || configData.isEmpty()) {
            return null;
        }
        return parseConfig(configData);
    }

    // True when the config was never downloaded or is older than one hour.
    public static boolean isConfigStale() {
        SharedPreferences prefs = PrefsHelper.getPrefs();
        // -1 marks a fetch that never completed, because fetchConfig writes the timestamp only
        // after a successful parse.
        long downloadTime = prefs.getLong("CONFIG_DOWNLODED_TIME", -1);
        return downloadTime == -1 || (downloadTime + 3600000 < System.currentTimeMillis());
    }
}
