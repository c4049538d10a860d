/*
 * Stand-in for the AdMob adapter library (com.github.clockbyte:admobadapter): the base class an app
 * extends to place banner AdViews in its own container. Since no ad loads here, the stand-in
 * wrapper never calls these. Only the members the app overrides.
 */
package com.clockbyte.admobadapter.bannerads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

public abstract class BannerAdViewWrappingStrategyBase {
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    protected abstract void addAdViewToWrapper(ViewGroup wrapper, AdView ad);

    protected abstract void recycleAdViewWrapper(ViewGroup wrapper, AdView ad);
}
