/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be had here): no ad ever loads and
 * listeners are never told of one. Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
