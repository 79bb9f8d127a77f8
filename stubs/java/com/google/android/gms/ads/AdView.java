// Stand-in for com.google.android.gms.ads.AdView (Google Play services Ads SDK, not served by any
// registry here). A plain empty view usable from XML: it never loads an ad and never calls its
// listener, so the app's own visibility rules for the banner space stay as the layout sets them.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        // The ads:adSize and ads:adUnitId attributes are not read here, while the library's AdView
        // takes both from XML.
        super(context, attrs);
    }

    /** Without an ad there is no content: wrap_content measures 0, a fixed or match_parent size is kept. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    /** Does nothing: no ad is ever requested. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Does nothing: the listener would never be called. */
    public void setAdListener(AdListener adListener) {
    }
}
