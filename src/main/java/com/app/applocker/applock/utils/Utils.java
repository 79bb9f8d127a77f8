/*
 * Static helpers that all go through one private preferences file. Reads return a fixed default
 * when a key is missing, and writes use apply, so a value is visible in memory at once and reaches
 * disk in the background. The banner alarm methods build the same broadcast PendingIntent each
 * time, which lets cancelBannerService find the alarm that startBannerService set.
 */
package com.app.applocker.applock.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.applocker.applock.receiver.AddBackgroundData;

/**
 * Values kept in the Constant.SHARED_PREFS file, and the alarm that refreshes the theme banners.
 */
public class Utils {

	/** How often AddBackgroundData fetches the banner feed. */
	private static final long BANNER_INTERVAL = AlarmManager.INTERVAL_DAY;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE);
	}

	/** Returns "" when the key is unset. */
	public static String getFromUserDefaults(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveToUserDefaults(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/** Returns 0 when the key is unset. */
	public static int getIntegerFromUserDefaults(Context context, String key) {
		// Reads the same key type with the same default as getFromUserDefaults1, so the two
		// methods are interchangeable.
		return prefs(context).getInt(key, 0);
	}

	public static void saveIntegerToUserDefaults(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	/** Integer choice such as "valid_teme" or "param_valid_sound"; 0 when unset. */
	public static int getFromUserDefaults1(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	private static PendingIntent bannerIntent(Context context) {
		Intent intent = new Intent(context, AddBackgroundData.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the one matching PendingIntent for this
		// receiver, so starting again replaces the alarm rather than adding a second one.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** Fetches the banner feed now and then once per interval. */
	public static void startBannerService(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device for each trigger, measured against wall-clock time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				BANNER_INTERVAL, bannerIntent(context));
	}

	public static void cancelBannerService(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(bannerIntent(context));
	}
}
