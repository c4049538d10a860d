/*
 * Inflates stream_popup_menu anchored on the given view and acts on the chosen item for the stream
 * at position. Play opens the player with the stream URL. Edit opens AddStreamDialog on the
 * existing item. Delete removes the row from the database first and then from the adapter.
 */
package video.videoplayer.vmplayer.popup;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.adapter.StreamAdapter;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.dialog.AddStreamDialog;
import video.videoplayer.vmplayer.model.StreamItem;
import video.videoplayer.vmplayer.utils.ActivityLauncher;

/**
 * The menu of a stream row: play, edit, delete.
 */
public class StreamPopupMenu {

    /**
     * view is the row's more button. context must be the Activity when the edit dialog is to be
     * shown.
     */
    public static void show(final Context context, View view, final StreamItem stream, final StreamDao repository,
                            final int position, final StreamAdapter adapter, final View anchorView) {
        // The popup appears anchored to this view, normally the row's more button.
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.stream_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.stream_popup_play:
                        // Passes no headers and -1 for each of the four int arguments.
                        ActivityLauncher.openPlayer(context, stream.getUrl(), null, -1, -1, -1, -1);
                        break;
                    case R.id.stream_popup_edit:
                        // Because the stream is not null, the dialog takes its edit path, which
                        // updates the row at position. The anchorView, which the dialog uses as
                        // its add button, is only hidden when a new stream is added, so editing
                        // leaves it alone.
                        AddStreamDialog.create(stream, position, (Activity) context, repository, adapter, anchorView).show();
                        break;
                    case R.id.stream_popup_delete:
                        // The DAO is opened and closed around the single delete, as in the dialog.
                        // The adapter removal comes after it and relies on position still matching
                        // this row.
                        repository.open();
                        repository.deleteStream(stream);
                        repository.close();
                        adapter.removeStream(position);
                        break;
                }
                // Returns true for every item, including unknown ones, so the click always counts
                // as handled.
                return true;
            }
        });
        popup.show();
    }
}
