/*
 * Shows DownloadTask entries in a RecyclerView and keeps each row in step with its task. On bind,
 * the holder is registered as the task's worker. When the task reports completion through
 * CompletionListener, the row is rebound on the UI thread through the listener. Recycling calls
 * detachWorker and clears the holder's item, undoing the bind. Each row's overflow button opens a
 * popup whose start and pause entries depend on task state. Deleting removes the task from the
 * shared list, tells the listener and the hosting fragment, and can also delete the downloaded
 * file.
 */
package video.videoplayer.videodownloader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.videoplayer.videodownloader.adapter2.DownloadListFragment;
import video.videoplayer.videodownloader.download.CompletionListener;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.entity.ImageDownloadbleView;
import video.videoplayer.videodownloader.util.ImageLoader;
import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.R;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * Receives row taps, removals and UI-thread posts. showDeleteDialog also casts it to Context,
     * so the object given here must be one.
     */
    private final DownloadListFragment.DownloadListener2 listener;
    /**
     * Held by reference, not copied, so the delete dialog removes tasks from the caller's own
     * list.
     */
    private List<DownloadTask> items;
    private final DownloadListFragment host;

    public DownloadAdapter(List<DownloadTask> downloads, DownloadListFragment.DownloadListener2 listener, DownloadListFragment host) {
        this.items = downloads;
        this.listener = listener;
        this.host = host;
    }

    /**
     * Called both from onBindViewHolder and from onComplete. sizeView is written twice, first with
     * the total text and then with the progress text, so the progress text is what remains.
     */
    private void bindItem(DownloadViewHolder holder, DownloadTask task) {
        Utils.setTextOrEmpty(holder.nameView, task.getFileName());
        Utils.setTextOrEmpty(holder.sizeView, task.getTotalText());

        Utils.setTextOrHide(holder.percentView, task.getPercentText());
        // The progress bar follows the percent text: it is shown when the text exists and hidden
        // when it is null. Visibility is read first so it is only changed when it differs.
        final String percentText = task.getPercentText();
        if (percentText != null) {
            if (holder.progressBar.getVisibility() == View.GONE) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        } else if (holder.progressBar.getVisibility() == View.VISIBLE) {
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.progressBar.setProgress(task.getPercent());
        Utils.setTextOrEmpty(holder.statusView, task.getStatus());
        Utils.setTextOrEmpty(holder.sizeView, task.getProgressText());
        Utils.setTextOrHide(holder.timeLeftView, task.getEta());
        // The thumbnail path folder/fileName is used only above 20 percent. For example, 21 loads
        // the file and exactly 20 clears the image with a null URL. Exceptions are swallowed so a
        // failed thumbnail does not stop binding.
        if (task.getPercent() > 20) {
            try {
                holder.logoView.setmUrl(task.getFolder() + "/"
                        + task.getFileName());
                ImageLoader.showImage(holder.logoView);
            } catch (Exception e) {
            }
        }
        else {
            try {
                holder.logoView.setmUrl(null);
                ImageLoader.showImage(holder.logoView);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    /**
     * A null list is ignored and the current items stay in place.
     */
    public void setItems(ArrayList<DownloadTask> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewRecycled(DownloadViewHolder holder) {
        // Undoes the worker registration made in onBindViewHolder before the holder is reused for
        // another task.
        if (holder.item != null) {
            holder.item.detachWorker(holder);
        }
        holder.item = null;
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, int position) {
        // A null entry is skipped, so the holder keeps whatever it showed before.
        final DownloadTask task = items.get(position);
        if (task != null) {
            task.setWorker(holder);
            holder.item = task;
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reads holder.item at click time rather than the captured task,
                    // so it follows later rebinding. A row tap passes true, while the details menu
                    // entry passes false.
                    if (listener != null) {
                        listener.onItemAction(holder.item, true);
                    }
                }
            });
            bindItem(holder, task);
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Serves as the task's CompletionListener worker, as the click handler for the overflow button
     * and as the popup's item listener.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder
            implements CompletionListener, View.OnClickListener,
            PopupMenu.OnMenuItemClickListener {

        public final View rootView;
        private final TextView percentView;
        private final TextView nameView;
        private final TextView sizeView;
        private final ProgressBar progressBar;
        private final View moreView;
        private final TextView statusView;
        private final TextView timeLeftView;
        private final ImageDownloadbleView logoView;
        /**
         * The task currently bound. It is null after recycling.
         */
        public DownloadTask item;

        public DownloadViewHolder(View view) {
            super(view);
            rootView = view;
            percentView = view.findViewById(R.id.item_status_percent);
            nameView = view.findViewById(R.id.item_name);
            sizeView = view.findViewById(R.id.item_size);
            progressBar = view.findViewById(R.id.item_progressbar);
            moreView = view.findViewById(R.id.item_more);
            statusView = view.findViewById(R.id.item_status);
            timeLeftView = view.findViewById(R.id.item_time_left);
            // Only the overflow button opens the popup. Taps on the whole row are wired in
            // onBindViewHolder.
            moreView.setOnClickListener(this);
            logoView = view.findViewById(R.id.imgview_logo);
        }

        @Override
        public void onComplete() {
            if (listener != null)
                listener.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            bindItem(DownloadViewHolder.this, item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        }

        @Override
        public void onClick(View v) {
            showPopupMenu(v, this);
        }

        private void showPopupMenu(View view, DownloadViewHolder holder) {
            if (holder != null) {
                // The popup is always anchored to this holder's moreView, whichever view was
                // clicked.
                PopupMenu popup = new PopupMenu(view.getContext(), holder.moreView);
                popup.inflate(R.menu.download_item_options);
                Menu menu = popup.getMenu();
                MenuItem pauseResumeMenu = menu.findItem(R.id.popup_action_start);
                MenuItem cancelMenu = menu.findItem(R.id.popup_action_pause);
                DownloadTask task = holder.item;
                // An unfinished task that is paused or errored gets the start entry shown; an
                // unfinished running task gets the pause entry shown. A finished task, or no task,
                // leaves both entries as the menu resource defines them.
                if (task != null && !task.isFinished()) {
                    if (task.isPaused() || task.isErrored()) {
                        if (pauseResumeMenu != null) {
                            pauseResumeMenu.setVisible(true);
                        }
                    } else {
                        if (cancelMenu != null) {
                            cancelMenu.setVisible(true);
                        }
                    }
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();

            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final DownloadTask task = this.item;
            if (item.getItemId() == R.id.popup_action_start) {
                task.resume();
                return true;
            } else if (item.getItemId() == R.id.popup_action_pause) {
                task.pause();
                return true;
            } else if (item.getItemId() == R.id.popup_action_delete) {
                showDeleteDialog(task);
                return true;
            } else if (item.getItemId() == R.id.popup_action_details) {
                if (listener != null) {
                    listener.onItemAction(task, false);
                }
            }
            return false;
        }

        private void showDeleteDialog(final DownloadTask task) {
            // Both the inflater and the dialog use the listener as their Context.
            View dialogView = LayoutInflater.from((Context) listener).inflate(R.layout.delete_dialog_layout, null);
            final CheckBox checkBox = dialogView.findViewById(R.id.checkBox);
            AlertDialog.Builder builder = new AlertDialog.Builder((Context) listener);
            builder.setTitle("Confirm");
            builder.setMessage("Do you really want to delete download info?");
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<DownloadTask> items = DownloadAdapter.this.items;
                    // The task is removed from the list before notifyItemRemoved so the adapter
                    // count already matches. For example, with three tasks, deleting the one at
                    // index 1 leaves two and notifies index 1.
                    int index = items.indexOf(task);
                    items.remove(index);
                    DownloadAdapter.this.notifyItemRemoved(index);
                    task.remove();
                    listener.onDownloadRemoved(task);
                    // The file at folder/fileName is deleted only when the checkbox is ticked;
                    // otherwise only the download record goes away.
                    if (checkBox.isChecked())
                        new File((task.getFolder()+"/"+task.getFileName())).delete();
                    // Lets the fragment switch to its empty view once the last task is deleted.
                    if (host != null)
                        host.showDownloads(items);
                }
            });
            builder.setView(dialogView);
            // "No" closes the dialog without changing anything.
            builder.setNegativeButton("No", null);
            builder.show();
        }
    }
}
