// Stand-in for Google Mobile Ads (not served by the registries here): only what the app calls.
package com.google.android.gms.ads;

/** Ad events; the app overrides each. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }
}
