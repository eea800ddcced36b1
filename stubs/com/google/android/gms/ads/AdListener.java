// Stand-in for Google Mobile Ads (not served by the registries here): only what the app calls.
package com.google.android.gms.ads;

/** Ad events; the app overrides each under the name it calls. */
public abstract class AdListener {
    public void o() {
    }

    public void f() {
    }

    public void d() {
    }

    public void f0() {
    }

    public void g() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
