package video.videoplayer.vmplayer.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.adapter.StreamAdapter;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.StreamItem;

/**
 * The name and URL dialog for a stream. Without an item, OK stores a new stream and puts it at the
 * top of the list; with one, OK stores the changes under the item's id and updates its row.
 */
public class AddStreamDialog {

    private final AlertDialog dialog;

    private AddStreamDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /**
     * addButton is the empty list's add button; it is hidden once a new stream is added.
     */
    public static AddStreamDialog create(final StreamItem item, final int position, final Activity activity,
                                         final StreamDao repository, final StreamAdapter adapter,
                                         final View addButton) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_stream, null);
        final EditText nameText = dialogView.findViewById(R.id.edt_stream_name);
        final EditText urlText = dialogView.findViewById(R.id.edt_stream_url);
        if (item != null) {
            nameText.setText(item.getName());
            urlText.setText(item.getUrl());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(item == null ? R.string.add_stream : R.string.edit_stream);
        builder.setView(dialogView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String name = nameText.getText().toString().trim();
                String url = urlText.getText().toString().trim();
                if (name.isEmpty() || url.isEmpty()) {
                    // As in the add-download dialog: a message, and the dialog closes.
                    Toast.makeText(activity, R.string.msg_empty_stream_field, Toast.LENGTH_SHORT).show();
                    return;
                }
                repository.open();
                if (item == null) {
                    // _id is a plain int primary key, so a new row takes one past the highest id.
                    int id = 0;
                    for (StreamItem stream : repository.getStreams()) {
                        id = Math.max(id, stream.getId() + 1);
                    }
                    StreamItem stream = new StreamItem(id, name, url);
                    repository.insertStream(stream);
                    repository.close();
                    adapter.addStream(stream);
                    addButton.setVisibility(View.GONE);
                } else {
                    StreamItem stream = new StreamItem(item.getId(), name, url);
                    repository.updateStream(stream);
                    repository.close();
                    adapter.updateStream(position, stream);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return new AddStreamDialog(builder.create());
    }
}
