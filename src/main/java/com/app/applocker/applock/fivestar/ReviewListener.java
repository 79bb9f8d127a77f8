package com.app.applocker.applock.fivestar;

/**
 * Told about every rating given in the dialog.
 */
public interface ReviewListener {
    void onReview(int stars);
}
