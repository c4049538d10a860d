/*
 * Feeds a RecyclerView with four fixed rows. Rows 0 to 2 are link rows that show their own index
 * and share one click listener. Row 3 hosts a single NativeExpressAdView supplied by the caller.
 * getItemViewType marks row 3 as 101 and the others as 102, and onCreateViewHolder inflates the
 * link layout for 102 and the ad layout for anything else. Each time the ad row is bound, the one
 * ad view is moved into that holder's container.
 */
package video.videoplayer.vmplayer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.NativeExpressAdView;

import video.videoplayer.vmplayer.R;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final View.OnClickListener clickListener;
    /**
     * A single view instance, reparented into whichever holder binds row 3.
     */
    private final NativeExpressAdView adView;

    public AdAdapter(View.OnClickListener clickListener, NativeExpressAdView adView) {
        this.clickListener = clickListener;
        this.adView = adView;
    }

    @Override
    public int getItemCount() {
        // Three link rows plus one ad row.
        return 4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 102) {
            return new LinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weblivelinks_layout_item, parent, false));
        } else {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_express_ad_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on position rather than view type. The two agree because getItemViewType
        // returns 102 for every position except 3, so positions 0 to 2 always get LinkViewHolders.
        if(position < 3) {
            LinkViewHolder viewHolder = (LinkViewHolder) holder;
            viewHolder.nameView.setText(String.valueOf(position));
            viewHolder.root.setOnClickListener(clickListener);
        } else {
            try {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                ViewGroup adCardView = adView;
                ViewGroup adRootView = (ViewGroup) viewHolder.itemView;
                // Empties the container so that it ends up holding only the ad.
                if (adRootView.getChildCount() > 0) {
                    adRootView.removeAllViews();
                }

                // Android throws IllegalStateException when adding a view that already has a
                // parent, so the ad is first detached from any earlier holder or layout.
                if (adCardView.getParent() != null) {
                    ((ViewGroup) adCardView.getParent()).removeView(adCardView);
                }
                // If any step here throws, the exception is swallowed and the ad row stays empty.
                adRootView.addView(adCardView);
            } catch ( Exception ignore ) {
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 101 marks the ad row, and onCreateViewHolder builds an AdViewHolder for any type other
        // than 102.
        if(position == 3) {
            return 101;
        } else {
            return 102;
        }
    }

    //region Ad View Holder
    private class AdViewHolder extends RecyclerView.ViewHolder {

        private AdViewHolder(View view) {
            super(view);
        }
    }
    //endregion

    //region Link View Holder
    class LinkViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private final TextView nameView;

        private LinkViewHolder(View root) {
            super(root);
            this.root = root;
            this.nameView = root.findViewById(R.id.txt_view_name);
        }


    }
    //endregion
}
