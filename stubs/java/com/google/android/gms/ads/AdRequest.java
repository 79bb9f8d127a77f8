// Stand-in for com.google.android.gms.ads.AdRequest (Google Play services Ads SDK, not served by
// any registry here). It carries nothing: the stand-in ads never load.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
