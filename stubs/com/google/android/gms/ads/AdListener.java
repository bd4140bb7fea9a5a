package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK, which is not served: the listener an interstitial reports to.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
