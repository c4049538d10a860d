/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be had here): no ad ever loads and
 * listeners are never told of one. Only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
