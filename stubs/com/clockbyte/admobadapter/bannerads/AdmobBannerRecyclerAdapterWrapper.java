/*
 * Stand-in for the AdMob adapter library (com.github.clockbyte:admobadapter), an ad library that
 * cannot be had here. No ad ever loads, so the wrapper shows the wrapped adapter's rows unchanged.
 * Only the members the app calls.
 */
package com.clockbyte.admobadapter.bannerads;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;

public class AdmobBannerRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    private AdmobBannerRecyclerAdapterWrapper() {
    }

    public static Builder builder(Context context) {
        return new AdmobBannerRecyclerAdapterWrapper().new Builder();
    }

    @Override
    public int getItemCount() {
        // Counts only the wrapped adapter's rows, unlike the library, whose wrapper adds the
        // banner rows it inserts.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
    }

    public class Builder {
        private Builder() {
        }

        /**
         * These ad setters ignore their arguments in this stub, unlike the library's builder,
         * which keeps them to place banners.
         */
        public Builder setFirstAdIndex(int firstAdIndex) {
            return this;
        }

        public Builder setLimitOfAds(int limitOfAds) {
            return this;
        }

        public Builder setNoOfDataBetweenAds(int noOfDataBetweenAds) {
            return this;
        }

        public Builder setSingleAdUnitId(String adUnitId) {
            return this;
        }

        public Builder setSingleAdSize(AdSize adSize) {
            return this;
        }

        public Builder setAdViewWrappingStrategy(BannerAdViewWrappingStrategyBase strategy) {
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
            adapter = wrapped;
            return this;
        }

        public AdmobBannerRecyclerAdapterWrapper build() {
            return AdmobBannerRecyclerAdapterWrapper.this;
        }
    }
}
