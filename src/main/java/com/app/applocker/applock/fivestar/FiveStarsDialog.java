package com.app.applocker.applock.fivestar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.app.applocker.R;

/**
 * A star-rating dialog. showAfter(n) shows it from the n-th call on, until the user rates.
 * Ratings up to the upper bound go to the negative listener; higher ratings open the app's store
 * page.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {

    private static final String DEFAULT_POSITIVE = "Ok";
    private static final String DEFAULT_NEGATIVE = "Not Now";
    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    private static final String SP_DISABLED = "disabled";

    public interface OnEventListener {
        void click();
    }

    private final Context context;
    private final OnEventListener onEventListener;
    private final SharedPreferences sharedPrefs;
    private boolean isForceMode = false;
    private String title;
    private String rateText;
    private int upperBound = 4;
    private NegativeReviewListener negativeReviewListener;
    private ReviewListener reviewListener;
    private RatingBar ratingBar;

    /** supportEmail goes unused: both callers take low ratings in their negative listener. */
    public FiveStarsDialog(Context context, String supportEmail, OnEventListener onEventListener) {
        this.context = context;
        this.onEventListener = onEventListener;
        this.sharedPrefs = context.getSharedPreferences(context.getPackageName() + ".fivestars", Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * In force mode the dialog cannot be put off: no "Not Now", no cancel.
     */
    public FiveStarsDialog setForceMode(boolean isForceMode) {
        this.isForceMode = isForceMode;
        return this;
    }

    /**
     * Ratings up to this number of stars count as negative.
     */
    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    public FiveStarsDialog setReviewListener(ReviewListener listener) {
        this.reviewListener = listener;
        return this;
    }

    /**
     * Counts this call and shows the dialog once it has been called more than numberOfAccess
     * times before, unless the user already rated.
     */
    public void showAfter(int numberOfAccess) {
        int numOfAccess = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0);
        sharedPrefs.edit().putInt(SP_NUM_OF_ACCESS, numOfAccess + 1).apply();
        if (numOfAccess >= numberOfAccess && !sharedPrefs.getBoolean(SP_DISABLED, false)) {
            show();
        }
    }

    private void show() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_five_stars, null);
        TextView contentTextView = (TextView) dialogView.findViewById(R.id.text_content);
        contentTextView.setText(rateText);
        ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(DEFAULT_POSITIVE, this)
                .setCancelable(!isForceMode);
        if (!isForceMode) {
            builder.setNegativeButton(DEFAULT_NEGATIVE, this);
        }
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            int stars = (int) ratingBar.getRating();
            if (stars > 0) {
                reviewListener.onReview(stars);
                if (stars <= upperBound) {
                    negativeReviewListener.onNegativeReview(stars);
                } else {
                    openMarket();
                }
                disable();
            }
        }
        onEventListener.click();
    }

    private void disable() {
        sharedPrefs.edit().putBoolean(SP_DISABLED, true).apply();
    }

    private void openMarket() {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
