package com.app.applocker.applock.fivestar;

/**
 * Told about a rating at or below the dialog's upper bound.
 */
public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
