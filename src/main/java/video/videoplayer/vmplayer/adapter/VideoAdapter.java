/*
 * Shows VideoInfo items as a list or a grid, depending on the span count of the shared
 * GridLayoutManager. On every bind, a row reads the video's duration with MediaMetadataRetriever,
 * loads a thumbnail from the file path with Glide, and shows the title. Row taps and the play
 * actions go to VideoListener.onItemClick with the holder's current adapter position. Details goes
 * to onDetails. Delete opens a confirmation dialog, deletes the file, drops the row and reports
 * onDeleted. Add to favourites builds a FolderItem and hands it to an AddFavouriteTask on the
 * StreamDao singleton.
 */
package video.videoplayer.vmplayer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.FolderItem;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.task.AddFavouriteTask;
import video.videoplayer.vmplayer.utils2.PlaybackPositions;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
	private static String TAG = "b";
	/**
	 * The caller's list, held by reference, so deletions here remove items from it too.
	 */
	private final ArrayList<VideoInfo> videos;
	/**
	 * Also cast to Context to build the delete dialog, so it must be an object that is a Context.
	 */
	private VideoListener listener;
	private GridLayoutManager layoutManager;
	private Context context;

	//region Constructors
	public VideoAdapter(ArrayList<VideoInfo> videos, VideoListener listener,Context context,GridLayoutManager layoutManager) {
		this.videos = videos;
		this.listener = listener;
		this.context=context;
		this.layoutManager=layoutManager;
	}
	//endregion

	//region Private
	private void confirmDelete(final VideoInfo video, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder((Context) listener);
		builder.setTitle("Confirm");
		builder.setMessage(R.string.delete_video_confirmation_msg);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Looks the index up again because earlier removals may have shifted rows.
				// onDeleted receives the row's position when its menu was used.
				int pos = videos.indexOf(video);
				File f = new File(video.getVideoUrl());
				// The row stays while a file that could not be deleted still exists.
				if (!f.delete() && f.exists()) {
					return;
				}
				// Removal happens only after the file is gone, using the index found at
				// confirmation time.
				VideoInfo v = videos.remove(pos);
				notifyItemRemoved(pos);
				if (listener != null) {
					listener.onDeleted(v,position);
				}
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}
	//endregion

	//region Overrides
	@Override
	public int getItemCount() {
		return videos == null ? 0 : videos.size();
	}


	@Override
	public void onBindViewHolder(final VideoViewHolder holder, final int position) {
		try {
			if(videos != null) {
				final VideoInfo video = videos.get(position);
				holder.video = video;
				// Bind-time position, which can go stale after rows above it are inserted or
				// removed. Click handlers use getAdapterPosition instead.
				holder.position=position;
				if(video != null) {
					// Opens the file on every bind to read its duration. A file that can't be read,
					// or has no duration, shows none.
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					String durationStr = null;
					try {
						mmr.setDataSource(video.getVideoUrl());
						durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} catch (RuntimeException e) {
					} finally {
						mmr.release();
					}
					// Durations are milliseconds as a decimal string; a missing value counts as 0
					// here but is shown as blank below.
					long millSecond = durationStr == null ? 0 : Long.parseLong(durationStr);
					// Formats mm:ss, with the hours in front when there are any. For example,
					// 3,725,000 ms (1 h 2 min 5 s) gives "1:02:05".
					String time= (TimeUnit.MILLISECONDS.toHours(millSecond) > 0 ? TimeUnit.MILLISECONDS.toHours(millSecond) + ":" : "") + String.format("%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(millSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millSecond)),
							TimeUnit.MILLISECONDS.toSeconds(millSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millSecond)));

// Blank rather than 00:00 when no duration could be read.
holder.durationView.setText(durationStr == null ? "" : time);
					new com.bumptech.glide.request.RequestOptions()
							.placeholder(R.color.black);

					// Glide loads a frame of the local video file into the thumbnail, and the
					// request is tied to the adapter's context.
					com.bumptech.glide.Glide.with(this.context)
							.load(video.getVideoUrl())
							.into(holder.thumbnail);
					Utils.setTextOrHide(holder.nameView, video.getTitle());
					Utils.setTextOrHide(holder.countView, null);
					// The holder is the listener, and it opens the options menu only for the more
					// button.
					holder.moreButton.setOnClickListener(holder);
				}
			}

			// The click handler reads holder.video and the row's position at click time.
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onItemClick(holder.video, holder.getAdapterPosition());
					}
				}
			});
		} catch (IOException e) {
		} finally {
		}
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		Log.e(TAG,"CHeck : "+viewType);
		if(viewType == 2) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_list, parent, false);
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video_grid, parent, false);
		}
		return new VideoViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type, so all cells switch between list (2) and grid (1)
		// together when the span count changes.
		if(layoutManager.getSpanCount() == 1) {
			return 2;
		} else {
			return 1;
		}
	}
	//endregion

	//region Inner Class
	public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

		private final View root;
		private final ImageView thumbnail;
		private final TextView nameView;
		private final TextView countView;
		private TextView durationView;
		private final ImageView moreButton;
		private final View popupAnchor;


		// Outer Vars
		public VideoInfo video;
		/**
		 * Set on each bind; the menu actions use getAdapterPosition rather than this value.
		 */
		public int position;

		public VideoViewHolder(View view) {
			super(view);
			this.root = view;
			thumbnail = view.findViewById(R.id.imgview_logo);
			nameView = view.findViewById(R.id.item_name);
			countView = view.findViewById(R.id.item_no_of_videos);
			moreButton = view.findViewById(R.id.item_more);
			popupAnchor = view.findViewById(R.id.view_popup_anchor);
			durationView = view.findViewById(R.id.txtVideoDuration);
		}

		private void showPopupMenu(View view) {
			PopupMenu popup = new PopupMenu(view.getContext(), popupAnchor);
			popup.inflate(R.menu.popup_video_options);
			popup.setOnMenuItemClickListener(this);
			popup.show();
		}

		//region Click Listeners
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.item_more) {
				showPopupMenu(view);
			}
		}

		@Override
		public boolean onMenuItemClick(final MenuItem item) {
			switch (item.getItemId()) {
				case R.id.popup_action_play:
				case R.id.popup_action_play_from_start:
					if (listener != null) {
						// Play from start clears the saved position for this URL and then goes
						// through the same onItemClick call as plain play.
						if(item.getItemId() == R.id.popup_action_play_from_start) {
							PlaybackPositions.removePosition(video.getVideoUrl());
						}
						if(listener != null) {
							listener.onItemClick(video, getAdapterPosition());
						}
					}
					break;

				case R.id.popup_action_details:
					if (listener != null) {
						listener.onDetails(video);
					}
					break;

				case R.id.popup_action_delete:
					// Passes the current adapter position, which confirmDelete later hands to
					// onDeleted.
					confirmDelete(video,getAdapterPosition());
					break;
				case R.id.popup_action_add_favourite:
					// When fromVideo returns null, nothing is added to favourites.
					FolderItem favourite=FolderItem.fromVideo(video);
					if (favourite!=null)
					{
						AddFavouriteTask addFavouriteTask=new AddFavouriteTask(StreamDao.getInstance(),false);
						addFavouriteTask.execute(favourite);

					}
					break;

			}
			// Returns false for every menu item.
			return false;
		}
		//endregion
	}
	//endregion

	//region Listener Interface
	public interface VideoListener {
		void onItemClick(VideoInfo video, int position);

		void onDetails(VideoInfo video);

		void onDeleted(VideoInfo v, int position);
	}
	//endregion
}
