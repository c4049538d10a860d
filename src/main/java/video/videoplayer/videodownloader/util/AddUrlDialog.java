/*
 * Builds and shows the add-download dialog, with fields for the URL, file name and folder and a
 * thread-count slider. The folder and the count start from Prefs. Typing or passing a URL fills
 * the file name from the URL's last path segment. The browse button opens the storage picker with
 * request code 101, so the chosen folder arrives in the activity's result handling under that
 * code. OK passes the folder, file name, trimmed URL and count to
 * PickerCallback.onDownloadRequested, or shows a toast when the URL is empty.
 */
package video.videoplayer.videodownloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.net.URLDecoder;

import video.videoplayer.vmplayer.R;

public class AddUrlDialog {

    public static AlertDialog showAddUrlDialog(final Activity activity, final PickerCallback callback, String url) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_url, null);

        final EditText et_url = dialogView.findViewById(R.id.url);
        final EditText et_fileName = dialogView.findViewById(R.id.file_name);
        final TextView tv_count = dialogView.findViewById(R.id.threads_count);
        final SeekBar sb_countSeekBar = dialogView.findViewById(R.id.threads);
        final Toolbar tb_toolbar = dialogView.findViewById(R.id.toolbar);
        final EditText et_folder = dialogView.findViewById(R.id.download_location);

        ImageButton iv_browse = dialogView.findViewById(R.id.dialog_img_btn_edit_location);
        iv_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilePickerHelper.showStoragePicker(activity, 101);
            }
        });

        String downloadLocation = Prefs.getDownloadLocation();
        et_folder.setText(downloadLocation);


        sb_countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider is zero-based while the count starts at 1: progress 0 shows 1, and
                // progress 7 shows 8.
                tv_count.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        int count = Prefs.getDownloadThreadCount();
        sb_countSeekBar.setProgress(count - 1);
        // The label is set directly because setProgress does not call the listener when the
        // progress already has that value, as for a count of 1.
        tv_count.setText(String.valueOf(count));

        et_url.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        final String urlName = et_url.getText().toString().trim();
                        // An empty URL leaves the file-name field as it is.
                        if (!urlName.equals("")) {
                            int token = urlName.lastIndexOf("/");
                            // With no slash after the first character, the file name is not
                            // touched.
                            if (token > 0) {
                                int q = urlName.lastIndexOf("?");
                                // A '?' before the last slash belongs to an earlier segment, so
                                // the name runs to the end. For a/watch?v=1/clip.mp4 the name is
                                // clip.mp4, and for a/b/My%20Clip.mp4?t=5 it is My%20Clip.mp4
                                // before decoding.
                                if (q < token)
                                    q = urlName.length();
                                String fileName = urlName.substring(token + 1, q);
                                try {
                                    // Malformed escapes make decode throw, and then the raw
                                    // segment is kept; otherwise My%20Clip.mp4 becomes My
                                    // Clip.mp4.
                                    fileName = URLDecoder.decode(fileName, "UTF-8");
                                } catch (Exception e) {
                                }
                                // Decoding can turn escapes into slashes or backslashes, so only
                                // the part after the last one is kept and the name cannot point
                                // into another folder.
                                int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
                                if (sep >= 0) {
                                    fileName = fileName.substring(sep + 1);
                                }
                                if (fileName.equals(".") || fileName.equals("..")) {
                                    fileName = "";
                                }
                                et_fileName.setText(fileName);
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

        // The URL is set after the watcher is attached, so a passed URL also fills the file name.
        if (url != null) {
            et_url.setText(url);
        }
        tb_toolbar.setTitle(R.string.add);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folder = et_folder.getText().toString();
                String fileName = et_fileName.getText().toString();
                String url = et_url.getText().toString().trim();

                // The count is read back from the label, with the saved preference as the fallback
                // if the label does not parse.
                int threadCount = Utils.parseIntOrDefault(tv_count.getText(), Prefs.getDownloadThreadCount());
                if (url.isEmpty()) {
                    // The dialog still closes, because the positive button dismisses it.
                    Toast.makeText(activity, R.string.msg_empty_url, Toast.LENGTH_SHORT).show();
                } else
                    callback.onDownloadRequested(folder, fileName, url, threadCount);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
