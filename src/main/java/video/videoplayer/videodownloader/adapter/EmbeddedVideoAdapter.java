/*
 * Lists LabeledValue entries for embedded videos and lets the user download or play one. Each row
 * shows the entry's value and resolved value. Tapping the row, or choosing download in the
 * overflow menu, sends the entry's label to download. The play entry instead hands the label, with
 * the stored activity, to the PickerCallback.
 */
package video.videoplayer.videodownloader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import video.videoplayer.videodownloader.entity.LabeledValue;
import video.videoplayer.videodownloader.util.AddUrlDialog;
import video.videoplayer.videodownloader.util.ConfigManager;
import video.videoplayer.videodownloader.util.PickerCallback;
import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.R;

public class EmbeddedVideoAdapter extends RecyclerView.Adapter<EmbeddedVideoAdapter.EmbeddedViewHolder> {

    /**
     * Given to AddUrlDialog as both the activity and the callback, and told of paths picked for
     * playing.
     */
    private final PickerCallback player;
    private final Activity activity;
    /**
     * May be null, which getItemCount and hasItems treat as empty.
     */
    private List<LabeledValue> items;

    public EmbeddedVideoAdapter(PickerCallback player, ArrayList<LabeledValue> items, Activity activity) {
        this.player = player;
        this.items = items;
        this.activity = activity;
    }

    /**
     * The add-URL dialog appears only when ConfigManager.openInDownloaderApp returns false. The player is
     * cast to Activity, so the PickerCallback must be one.
     */
    private void download(final String downloadUrl) {
        if (!ConfigManager.openInDownloaderApp(activity, downloadUrl) ) {
            AddUrlDialog.showAddUrlDialog((Activity) player, player, downloadUrl);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(ArrayList<LabeledValue> items, boolean update) {
        // Always replaces the list, even with null. Only when update is true is the view told, so
        // with false the caller must trigger the refresh itself.
        this.items = items;
        if (update) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(EmbeddedViewHolder holder, int position) {
        // A null entry is skipped, leaving the recycled row's old content.
        LabeledValue item = items.get(position);
        if (item != null) {
            holder.item = item;
            Utils.setTextOrEmpty(holder.urlView, item.getValue());
            // With no resolved value sizeView is cleared.
            Utils.setTextOrEmpty(holder.sizeView, item.getResolvedValue());
            // The label, not the displayed value, is what gets downloaded. It is captured at bind
            // time.
            final String url = item.getLabel();
            
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(url);
                }
            });
        }
    }

    @Override
    public EmbeddedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.embeded_video_item, parent, false);
        return new EmbeddedViewHolder(view);
    }

    public boolean hasItems() {
        // False for both a null list and an empty one.
        return items != null && !items.isEmpty();
    }

    public List<LabeledValue> getItems() {
        // Returns the adapter's own list, not a copy.
        return items;
    }

    public class EmbeddedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private final View rootView;
        private final TextView urlView;
        private final TextView sizeView;
        private final ImageView moreButton;
        private LabeledValue item;

        public EmbeddedViewHolder(View view) {
            super(view);
            rootView = view;
            urlView = view.findViewById(R.id.txt_embed_video_url);
            sizeView = view.findViewById(R.id.item_size);
            moreButton = view.findViewById(R.id.item_more);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            showMenu(v);
        }

        private void showMenu(View view) {
            // Anchored to the more button, since only that button is wired to this handler.
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.inflate(R.menu.browser_video_embed_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            LabeledValue theItem = this.item;
            
            if (menuItem.getItemId() == R.id.popup_action_download) {
                download(theItem.getLabel());
            } else if (menuItem.getItemId() == R.id.popup_action_play) {
                if (player != null) {
                    player.onPathPicked(activity, theItem.getLabel());
                }
            }
            // Both actions fall through to false, so the click is reported to PopupMenu as not
            // consumed.
            return false;
        }
    }
}
