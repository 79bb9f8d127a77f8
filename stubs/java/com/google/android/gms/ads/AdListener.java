// Stand-in for com.google.android.gms.ads.AdListener (Google Play services Ads SDK, not served by
// any registry here). The stand-in ads never load, so no method of a listener is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
