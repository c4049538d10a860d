/*
 * Lists StreamItems from StreamDao, showing each name in upper case and its URL. Tapping a row
 * opens the player with the stream's URL. The options view opens a StreamPopupMenu, which receives
 * this adapter, the repository, the row's current position and the shared anchor view. The list
 * starts empty and can be replaced through setStreams. addStream, updateStream and removeStream
 * change it by position and notify the RecyclerView themselves.
 */
package video.videoplayer.vmplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.StreamItem;
import video.videoplayer.vmplayer.popup.StreamPopupMenu;
import video.videoplayer.vmplayer.utils.ActivityLauncher;
import video.videoplayer.vmplayer.utils2.MediaUtility;

/**
 * Adapter for the list of streams.
 */

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.StreamViewHolder> implements View.OnClickListener {

    /**
     * Fetched once when the adapter is constructed and passed to every popup.
     */
    private StreamDao repository = StreamDao.getInstance();
    private List<StreamItem> streams;
    private Context context;
    /**
     * Passed through to each StreamPopupMenu.
     */
    private final View anchorView;

    //region Constructors
    public StreamAdapter(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        this.streams = new ArrayList<StreamItem>();
    }
    //endregion

    //region Private
    private StreamItem getStream(int position) {
        // A position at or beyond the end yields null rather than throwing.
        if (position < streams.size()) {
            return streams.get(position);
        }
        return null;
    }
    //endregion

    //region Overrides
    @Override
    public int getItemCount() {
        // streams is null only if setStreams was given null.
        return streams == null ? 0 : streams.size();
    }

    /**
     * Does not notify the adapter, so the caller refreshes after replacing the list.
     */
    public void setStreams(List<StreamItem> streams) {
        this.streams = streams;
    }

    @Override
    public void onBindViewHolder(final StreamViewHolder holder, final int position) {
        final StreamItem stream = getStream(position);


        if (stream != null) {
            holder.stream = stream;
            // The click handler finds the stream through this tag, by the holder's position at
            // click time.
            holder.moreView.setTag(holder);
            holder.moreView.setOnClickListener(this);
            // Uses the English locale so that upper-casing does not follow the device locale;
            // Turkish rules, for example, change how "i" is upper-cased.
            holder.nameView.setText(stream.getName().toUpperCase(Locale.ENGLISH));
            holder.urlView.setText(stream.getUrl());
            // The holder handles row taps itself, using the stream it stored above.
            holder.itemView.setOnClickListener(holder);
        }
    }

    @NonNull
    @Override
    public StreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StreamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.aqua_stream_list_element, parent, false));
    }
    //endregion

    //region Public
    public void addStream(StreamItem stream) {
        // New streams are inserted at the top. Rows already bound read their new positions when
        // their menu is opened.
        streams.add(0, stream);
        notifyItemInserted(0);
    }

    /**
     * The position must be within the list; the item is replaced in place and only that row is
     * rebound.
     */
    public void updateStream(int position, StreamItem stream) {
        streams.set(position, stream);
        notifyItemChanged(position);
    }

    /**
     * Rows below the removed one shift up by one, which is why the popup click reads the holder's
     * position at click time.
     */
    public void removeStream(int position) {
        streams.remove(position);
        notifyItemRemoved(position);
    }
    //endregion

    //region StreamViewHolder
    public class StreamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public View moreView;
        public TextView nameView;
        public TextView urlView;
        public StreamItem stream;

        public StreamViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.txt_stream_name);
            this.urlView = view.findViewById(R.id.txt_stream_url);
            this.moreView = view.findViewById(R.id.ll_options_more);
            MediaUtility.showPopupAnchor(moreView);
        }

        @Override
        public void onClick(View v) {
            ActivityLauncher.openPlayer(context,stream.getUrl(),null,-1,-1,-1,-1);
        }
    }
    //endregion

    //region Click Handling
    @Override
    public void onClick(View view) {
        // The tag must be the holder set in onBindViewHolder, or the cast fails.
        int position = ((StreamViewHolder) view.getTag()).getAdapterPosition();
        // Can be null when the position is past the end of the list, and that null is handed to
        // the popup as is.
        StreamItem stream = getStream(position);
        StreamPopupMenu.show(context, view, stream, repository, position, this, anchorView);
    }
    //endregion
}
