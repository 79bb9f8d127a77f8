// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Play services Ads SDK, not served
// by any registry here). It never loads: isLoaded() is always false, show() does nothing and the
// listener is never called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * The id is dropped, while the library's InterstitialAd keeps it and needs it set before
     * loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Does nothing: the listener would never be called. */
    public void setAdListener(AdListener adListener) {
    }

    /** Does nothing: no ad is ever requested. */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {
    }
}
