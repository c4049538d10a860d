/*
 * Shows VideoPlaylist folders as a list or a grid, depending on the span count of the shared
 * GridLayoutManager. A span count of 1 gives view type 2 and the list cell, and any other count
 * gives type 1 and the grid cell. Tapping a row and the popup's open action both go to the
 * listener through notifyFolderClicked. Play all opens the player on the folder's first video, and
 * delete asks for confirmation before removing the row and deleting each video's file.
 * removeVideos lets the host drop videos removed elsewhere, removing the folder when it becomes
 * empty. The listener is also cast to Context for dialogs and player launches, so it must be an
 * object that is a Context, such as the hosting Activity.
 */
package video.videoplayer.vmplayer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.fragment.VideoGridFragment;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils.ActivityLauncher;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read on every getItemViewType call, so changing the span count and then refreshing switches
     * every row between list and grid cells.
     */
    private GridLayoutManager layoutManager;
    /**
     * Also cast to Context in confirmDelete and in play all. A listener that is not a Context
     * makes those casts throw ClassCastException.
     */
    private final VideoGridFragment.OnListFragmentInteractionListener listener;
    /**
     * Set by setFolders and held by reference, so removals here also change the caller's list.
     */
    private List<VideoPlaylist> folders;

    public FolderAdapter(Context context, GridLayoutManager layoutManager, final VideoGridFragment.OnListFragmentInteractionListener listener) {
        this.listener = listener;
        this.layoutManager = layoutManager;
    }

    /**
     * Folder clicks are reported to the listener through onListFragmentInteraction.
     */
    private void notifyFolderClicked(VideoPlaylist folder) {
        if(listener != null) {
            listener.onListFragmentInteraction(folder);
        }
    }

    /**
     * On confirmation, removes the folder's row and then deletes each video's file, using its
     * video URL as a filesystem path.
     */
    private void confirmDelete(final VideoPlaylist folder) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) listener);
        builder.setTitle("Confirm");
        builder.setMessage(R.string.delete_video_folder_confirmation_msg);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The index is looked up at confirmation time because rows may have shifted since
                // the menu was opened.
                int pos = folders.indexOf(folder);
                folders.remove(pos);
                notifyItemRemoved(pos);
                ArrayList<VideoInfo> videos = folder.getVideos();
                for (int i = 0; i < videos.size(); i++) {
                    VideoInfo v = videos.get(i);
                    File f = new File(v.getVideoUrl());
                    f.delete();
                }
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    /**
     * Does not notify the adapter, so the caller refreshes after setting the list.
     */
    public void setFolders(ArrayList<VideoPlaylist> folders) {
        this.folders = folders;
    }

    /**
     * Videos are removed by equality from the folder's own list. For example, a folder with 3
     * videos that loses 2 has its label refreshed and its row rebound, while losing all 3 removes
     * the row. An unknown folder leaves everything unchanged, and a null list removes nothing but
     * still refreshes the label.
     */
    public void removeVideos(VideoPlaylist folder, ArrayList<VideoInfo> videos) {
        int pos = folders.indexOf(folder);
        if (pos > -1) {
            VideoPlaylist p = folders.get(pos);
            ArrayList<VideoInfo> currentVideos = p.getVideos();
            for (int i = 0; videos != null && i < videos.size(); i++) {
                VideoInfo v = videos.get(i);
                currentVideos.remove(v);
            }
            if (currentVideos.isEmpty()) {
                folders.remove(p);
                notifyItemRemoved(pos);
            } else {
                // Recomputes the label before the row is rebound; onBindViewHolder shows
                // refreshLabel(false) as the count text.
                p.refreshLabel(true);
                folders.set(pos, p);
                notifyItemChanged(pos);
            }
        }
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 2 comes from getItemViewType when the span count is 1.
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_videofolder_list_main, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_videofolder_grid_main, parent, false);
        }
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        final FolderViewHolder holder=(FolderViewHolder)viewHolder;
        if (folders != null) {
            VideoPlaylist folder = folders.get(position);
            holder.playlist = folder;
            if (folder != null) {
                Utils.setTextOrHide(holder.nameView, folder.getName());
                Utils.setTextOrHide(holder.countView, folder.refreshLabel(false));
                holder.moreButton.setOnClickListener(holder);
            }
        }
        // Reads holder.playlist at click time, so the listener follows later rebinds.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFolderClicked(holder.playlist);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type, so every cell switches layout together.
        if(layoutManager.getSpanCount() == 1) {
            return 2;
        } else {
            return 1;
        }
    }

    //region Inner Class
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private final View root;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView moreButton;
        private final View popupAnchor;

        // Outer Vars
        private VideoPlaylist playlist;

        public FolderViewHolder(View view) {
            super(view);
            this.root = view;
            ImageView thumbnail = view.findViewById(R.id.imgview_logo);
            this.nameView = view.findViewById(R.id.item_name);
            this.countView = view.findViewById(R.id.item_no_of_videos);
            this.moreButton = view.findViewById(R.id.item_more);
            this.popupAnchor = view.findViewById(R.id.view_popup_anchor);
        }

        private void showPopupMenu(View view) {
            PopupMenu popup = new PopupMenu(view.getContext(), popupAnchor);
            popup.inflate(R.menu.popup_video_folder_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public void onClick(View view) {
            // Only the more button opens the menu, even though the holder could be attached to
            // other views.
            if (view.getId() == R.id.item_more) {
                showPopupMenu(view);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id=item.getItemId();
            if (id==R.id.popup_action_open) {
                    notifyFolderClicked(playlist);

            } else if (id==R.id.popup_action_playall) {
                // Requires the folder to hold at least one video, because get(0) throws on an
                // empty list. Playback starts at index 0 with the whole playlist passed to the
                // player.
                VideoInfo video = playlist.getVideos().get(0);
                ActivityLauncher.openPlayerAtPosition((Context) listener, video, 0, playlist);
            } else if (id==R.id.popup_action_delete) {
                    confirmDelete(playlist);

            }
            return false;
        }
    }
    //endregion
}
