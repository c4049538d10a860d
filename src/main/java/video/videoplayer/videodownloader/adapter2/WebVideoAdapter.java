/*
 * Feeds a RecyclerView with WebVideoItem rows and forwards taps to a
 * WebVideoListFragment.WebVideoListener. Each bound row shows either a full image alone, when
 * hasImage is set, or a text block with title, description, an optional URL line and an optional
 * logo image. Images are fetched through BitmapLoader into ImageDownloadbleView targets. setData
 * swaps the whole backing list from a SearchResponse and triggers a full rebind.
 */
package video.videoplayer.videodownloader.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import video.videoplayer.videodownloader.entity.ImageDownloadbleView;
import video.videoplayer.videodownloader.entity.SearchResponse;
import video.videoplayer.videodownloader.entity.WebVideoItem;
import video.videoplayer.videodownloader.util.BitmapLoader;
import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.R;

public class WebVideoAdapter extends RecyclerView.Adapter<WebVideoAdapter.WebVideoViewHolder> {

    private final WebVideoListFragment.WebVideoListener listener;
    /**
     * Replaced wholesale by setData and may be null, which getItemCount reports as an empty list.
     */
    private ArrayList<WebVideoItem> entries;

    public WebVideoAdapter(ArrayList<WebVideoItem> entries, WebVideoListFragment.WebVideoListener listener) {
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public void onBindViewHolder(final WebVideoViewHolder holder, int position) {
        // Both branches set the visibility of both the image and the text block because holders
        // are recycled; a row bound earlier as an image row would otherwise keep its old layout.
        final WebVideoItem item = this.entries.get(position);
        holder.entry = item;
        if (item.hasImage) {
            holder.mainLayout.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);
            // The URL is stored on the view before the load starts, so the view carries the URL it
            // was last bound to.
            holder.thumbnail.setmUrl(item.url);
            BitmapLoader.loadIntoView(item.url, holder.thumbnail, true);
        } else {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
            Utils.setTextOrEmpty(holder.titleText, item.title);
            Utils.setTextOrEmpty(holder.descriptionText, item.description);
            // The URL line gets linkUrl only for stream items; all other items pass null.
            Utils.setTextOrHide(holder.urlText, item.isStreamUrl ? (item.linkUrl) : (null));
            // The "http" prefix test also admits "https" URLs; a null url or one with another
            // scheme hides the logo.
            if (item.url != null && item.url.startsWith("http")) {
                holder.logoView.setVisibility(View.VISIBLE);
                holder.logoView.setmUrl(item.url);
                BitmapLoader.loadIntoView(item.url, holder.logoView, true);
            } else {
                holder.logoView.setVisibility(View.GONE);
            }
        }
        // The listener reads holder.entry at tap time rather than the captured item, so it reports
        // whatever item the holder was most recently bound to.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (WebVideoAdapter.this.listener != null) {
                    WebVideoAdapter.this.listener.onVideoSelected(holder.entry);
                }
            }
        });
    }

    /**
     * A null response is ignored and the current list is kept; data.items is assigned directly,
     * not copied.
     */
    public void setData(SearchResponse data) {
        if (data != null) {
            this.entries = data.items;
            notifyDataSetChanged();
        }
    }

    @Override
    public WebVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.fragment_webvideodata,
                    parent, false);
        } catch (Exception ignore) {
        }
        // If inflation threw, a bare View stands in so a holder is always returned; its child view
        // fields then remain null.
        if (view == null) {
            view = new View(parent.getContext());
        }
        return new WebVideoViewHolder(view);
    }

    public class WebVideoViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public WebVideoItem entry;
        public ImageDownloadbleView thumbnail;
        public View mainLayout;
        public TextView titleText;
        public TextView descriptionText;
        public TextView urlText;
        public ImageDownloadbleView logoView;

        public WebVideoViewHolder(View view) {
            super(view);
            this.thumbnail = null;
            this.logoView = null;
            this.mainLayout = null;
            this.descriptionText = null;
            this.urlText = null;
            this.titleText = null;

            this.rootView = view;
            // All lookups share one try block, so a failure leaves that field and every later one
            // null.
            try {
                this.mainLayout = view.findViewById(R.id.ll_webvideo_main);
                this.thumbnail = view.findViewById(R.id.img_view_ad);
                this.logoView = view.findViewById(R.id.imgview_logo);
                this.titleText = view.findViewById(R.id.txtview_title);
                this.descriptionText = view.findViewById(R.id.txtview_description);
                this.urlText = view.findViewById(R.id.txtview_url);
            } catch (Exception e) {
            }
        }
    }
}
