/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be had here): no ad ever loads and
 * listeners are never told of one. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so isLoaded() is always false and show() shows nothing. */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
