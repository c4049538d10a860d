/*
 * Provides two helpers. getMimeType maps a URL's file extension to a MIME type through Android's
 * MimeTypeMap and returns null on any exception. showStoragePicker offers the storage roots in a
 * dialog and opens FilePickerActivity at the chosen root; the result returns to the activity under
 * the given request code. When Utils.getStoragePaths returns null, the dialog is skipped and the
 * picker opens at the saved download location.
 */
package video.videoplayer.videodownloader.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FilePickerHelper {

    public static String getMimeType(String url) {
        String extension = null;
        try {
            extension = Utils.getFileExtension(url, true);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        } catch (Exception e) {
        }
        return null;
    }

    public static void showStoragePicker(final Activity activity, final int requestCode) {
        HashSet<String> storagePaths = Utils.getStoragePaths();

        if (storagePaths == null) {
            launchFilePicker(activity, Prefs.getDownloadLocation(), requestCode);
            return;
        }

        final ArrayList<String> storages = new ArrayList<>();
        final ArrayList<CharSequence> storageNames = new ArrayList<>();
        String defaultStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        int cnt = 0;
        // The primary external storage comes first, as Internal Memory.
        if (defaultStorage != null) {
            storages.add(defaultStorage);
            storageNames.add("Internal Memory");
        }

        Iterator<String> iterator = storagePaths.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            // Roots that match the primary one, ignoring case, are skipped so it is not listed
            // twice. The others are named External SDCard, External SDCard 1, External SDCard 2
            // and so on. A HashSet has no fixed order, so which root gets which number can change
            // between runs.
            if (defaultStorage != null && !s.equalsIgnoreCase(defaultStorage)) {
                storages.add(s);
                storageNames.add("External SDCard" + (cnt == 0 ? "" : " " + cnt));
                cnt++;
            }
        }

        storageNames.trimToSize();
        final CharSequence[] items = new CharSequence[storageNames.size()];
        for (int i = 0; i < storageNames.size(); i++) {
            items[i] = storageNames.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // storages and items were filled in step, so the tapped index picks the matching
                // path.
                launchFilePicker(activity, storages.get(which), requestCode);
            }
        });
        builder.setCancelable(true);
        builder.setTitle("Select Memory Drive");
        builder.create().show();
    }

    private static void launchFilePicker(Activity activity, String folderPath, int requestCode) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
        intent.putExtra("nononsense.intent.MODE", 1);
        intent.putExtra("nononsense.intent.START_PATH", folderPath);
        activity.startActivityForResult(intent, requestCode);
    }
}
