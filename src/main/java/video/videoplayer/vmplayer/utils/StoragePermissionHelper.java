package video.videoplayer.vmplayer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import video.videoplayer.vmplayer.R;

/**
 * Checks and requests WRITE_EXTERNAL_STORAGE. The result comes back to the activity with request
 * code 1001.
 */
public class StoragePermissionHelper {

    public static boolean hasStoragePermission(Activity activity) {
        return b.h.e.a_2.a(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static void requestStoragePermission(final Activity activity) {

        // Nothing is shown or requested when the permission is already granted.
        if (b.h.e.a_2.a(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        // An explanation dialog comes first only when the system says a rationale should be shown;
        // otherwise the system prompt opens directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    public static void showPermissionDialog(final Activity activity){
        androidx.appcompat.app.c_2.a_2 alert = new androidx.appcompat.app.c_2.a_2(activity);
        alert.b("Please Provide Permission");
        alert.a(R.string.msg_provide_permission);
        alert.b("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                                                // Uses the same request code 1001 as the direct
                                                // request, so both paths arrive at one result
                                                // handler.
                                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            }
        });

        // Declining just closes the dialog, and the permission stays ungranted.
        alert.a("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.c();
    }
}
