/*
 * Lists favourite folder items. Each row shows a thumbnail, loaded through ImageLoader from the
 * item's thumb URL, plus the item's name and empty count text. Tapping a row plays the item
 * through ActivityLauncher. The row's more button opens a popup with open and
 * remove-from-favourites actions. Remove hands the item to a RemoveFavouriteTask on the StreamDao
 * singleton and drops the row at once, without waiting for the task. The list comes from setVideos
 * and is used by reference, so removals also change the caller's list.
 */
package video.videoplayer.vmplayer.adapter;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import video.videoplayer.videodownloader.entity.ImageDownloadbleView;
import video.videoplayer.videodownloader.util.ImageLoader;
import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.FolderItem;
import video.videoplayer.vmplayer.task.RemoveFavouriteTask;
import video.videoplayer.vmplayer.utils.ActivityLauncher;

public class FavouriteFolderAdapter extends RecyclerView.Adapter<FavouriteFolderAdapter.FolderViewHolder> {

    /**
     * May be null, and then the adapter shows no rows.
     */
    private ArrayList<FolderItem> videos;

    //region Public
    public void setVideos(ArrayList<FolderItem> videos) {
        this.videos = videos;
    }
    //endregion

    //region Overrides
    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onViewRecycled(@NonNull FolderViewHolder holder) {
        try {
            holder.video = null;
            if(holder.thumbnail != null) {
                holder.thumbnail.setImageBitmap(null);
            }
        } catch ( Exception ignore ) {
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, int position) {
        if (videos != null) {
            FolderItem video = videos.get(position);
            holder.video = video;
            if (video != null) {
                // The URL is stored on the view before showImage receives that view.
                holder.thumbnail.setmUrl(video.getThumbUrl());
                ImageLoader.showImage(holder.thumbnail);
                Utils.setTextOrHide(holder.nameView, video.getName());
                Utils.setTextOrHide(holder.countView, "");
                // The holder is its own listener, and it finds the item through holder.video
                // assigned above.
                holder.moreButton.setOnClickListener(holder);
            }
        }
        // Reads holder.video at click time, so the listener follows later rebinds. A null item is
        // passed through as null.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.playFolderVideo(holder.root.getContext(), holder.video);
            }
        });
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_videofolder_list, parent, false);
        return new FolderViewHolder(view);
    }
    //endregion


    //region Inner Class
    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View root;
        private final ImageDownloadbleView thumbnail;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView moreButton;
        private final View popupAnchor;


        // Outer Vars
        private FolderItem video;

        public FolderViewHolder(View view) {
            super(view);
            this.root = view;
            thumbnail = view.findViewById(R.id.imgview_logo);
            nameView = view.findViewById(R.id.item_name);
            countView = view.findViewById(R.id.item_no_of_videos);
            moreButton = view.findViewById(R.id.item_more);
            popupAnchor = view.findViewById(R.id.view_popup_anchor);
        }

        @Override
        public void onClick(final View view) {
            // The popup is placed at the row's anchor view, not at the tapped button.
            PopupMenu popup = new PopupMenu(view.getContext(), popupAnchor);
            popup.getMenuInflater().inflate(R.menu.fav_menu_item, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()){
                        case R.id.open_app:
                            ActivityLauncher.playFolderVideo(view.getContext(), video);
                            break;
                        case R.id.remove_from_fav:
                            // The task receives the item while the list is updated immediately
                            // below, so the row disappears whether or not the database removal has
                            // finished.
                            RemoveFavouriteTask task = new RemoveFavouriteTask(StreamDao.getInstance(), false);
                            task.execute(video);

                            // The index is taken before removal so that notifyItemRemoved names
                            // the row that was actually dropped.
                            int position = videos.indexOf(video);
                            videos.remove(video);
                            notifyItemRemoved(position);
                            break;
                    }

                    // Returns true for every menu item, so each click counts as handled.
                    return true;
                }
            });
            popup.show();
        }
    }
    //endregion
}
