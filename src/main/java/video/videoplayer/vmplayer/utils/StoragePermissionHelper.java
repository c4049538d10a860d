/*
 * Checks and requests the write-external-storage runtime permission for an activity.
 * requestStoragePermission returns at once if the permission is already granted. Otherwise it asks
 * directly, or first shows a dialog whose OK button asks. Both paths use request code 1001, so the
 * answer arrives in the activity's onRequestPermissionsResult.
 */
package video.videoplayer.vmplayer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import video.videoplayer.vmplayer.R;

public class StoragePermissionHelper {

    public static boolean hasStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static void requestStoragePermission(final Activity activity) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        // This is true when the system advises showing a rationale, usually after an earlier
        // denial; the dialog then explains before the system prompt appears.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    public static void showPermissionDialog(final Activity activity){
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(activity);
        alert.setTitle("Please Provide Permission");
        alert.setMessage(R.string.msg_provide_permission);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            }
        });

        // No only closes the dialog and makes no request, so the permission stays denied until it
        // is asked for again.
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }
}
