/*
 * Groups stateless helpers with a few static flags that screens, receivers and the lock service
 * read and write to coordinate ads and app launch. The helpers cover banner ads, screen state,
 * fragment removal, share and rating intents, package lookup, setting a background across API
 * levels, MD5 hex digests, connectivity, formatted clock text and Base64 image decoding. The flags
 * are plain static booleans, so they are shared by everything in the process and go back to false
 * when the process restarts.
 */
package com.app.applocker.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.app.applocker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the activities, fragments and the lock service.
 */
public class Utility {

    /** Set when the app itself dials the launch code, so the outgoing-call receiver opens the app. */
    public static boolean ISFROMAPP = false;
    /** Set while the unlock interstitial is shown by the lock service. */
    public static boolean IsOpenAd = false;
    public static boolean IsOpenAdAfterCompare = false;

    /** Values of the "ACTION" extra: which flow asked for the app-lock password. */
    public static final String ACTION_APP_FIRST = "ACT_APP_FIRST";
    public static final String ACTION_SCREENLOCKER = "ACT_SCREENLOCKER";
    public static final String ACTION_UPDATE_PASSWORD = "ACT_UPDATE_PASSWORD";

    /**
     * Loads a banner into adView, shown only once an ad has loaded. Works from a Service too.
     */
    public static void loadAd(Context context, final AdView adView) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The listener only ever makes the view VISIBLE, so a failed load leaves the view's
            // visibility as it was.
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the caller carries on without a banner.
            Log.i("TAG", "loadAd: " + e.getMessage());
        }
    }

    /**
     * True when the screen is off.
     */
    public static boolean isScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen is reported as on.
        if (pm == null) {
            return false;
        }
        // isInteractive exists from API 20; older releases only have isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            return !pm.isInteractive();
        }
        return !pm.isScreenOn();
    }

    public static void removeFragment(AppCompatActivity activity, Fragment fragment) {
        if (fragment != null) {
            // commit() schedules the removal; it runs on the main thread after this call returns,
            // not during it.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public static void shareDialog(AppCompatActivity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is a store listing link built from this app's package name.
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        share.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    public static void rateUsDialog(final AppCompatActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("If you enjoy " + activity.getString(R.string.app_name) + ", please rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // Falls back to the web listing when no app handles market: links.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * The installed application's info, or null when the package is not installed.
     */
    public static ApplicationInfo getInstalledApplicationInfo(String packageName, Context context) {
        try {
            // Flags 0 asks for the basic info only.
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists from API 16; the deprecated call covers older releases.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, giving 32
            // characters; b & 0xff drops the sign, so byte -1 becomes ff rather than a negative
            // number.
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when hashing fails, so callers get an empty string instead of an exception.
        return "";
    }

    /**
     * 0 when offline, 1 when connected.
     */
    public static int isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }

    public static String getTime() {
        // 12-hour clock without an AM/PM marker, e.g. 14:05 shows as 02:05.
        return new SimpleDateFormat("hh:mm", Locale.getDefault()).format(new Date());
    }

    public static String getDate() {
        // Full weekday and month names in the device's default locale, with a two-digit day.
        return new SimpleDateFormat("EEEE, dd MMMM", Locale.getDefault()).format(new Date());
    }

    /**
     * Decodes a Base64 encoded image, or null when it is not one.
     */
    public static Bitmap stringToBitmap(String encodedString) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into null; decodeByteArray itself returns null for bytes that are not an
            // image.
            byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
