package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (no ad service is reached from here): the callbacks
 * that the app overrides.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
