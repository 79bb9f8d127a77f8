/*
 * Holds a snapshot of the lock-screen settings, copied once from the default preferences when the
 * object is constructed, so later preference changes do not reach an existing instance. The fields
 * are public and mutable, so a caller can fill in or change values before passing the object on.
 */
package com.app.applocker.utils;

import android.content.Context;

import com.app.applocker.R;

import java.io.Serializable;

/**
 * The settings the lock screen is shown with, loaded from the app's preferences. Serializable so
 * that a caller can hand a custom set to SecureApplicationLockService.
 */
public class SecureApplicationPreferences implements Serializable {

    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_PATTERN = 2;

    public String password;
    public String pattern;
    public String orientation;
    public String message;
    /** 1 PIN, 2 pattern. */
    public int type;
    public int patternSize;
    public boolean vibration;
    public boolean passwordSwitchButtons;
    public boolean patternStealth;
    public boolean patternErrorStealth;

    public SecureApplicationPreferences(Context c) {
        PreferenceUtils prefs = new PreferenceUtils(c);
        // The lock type defaults to PIN. Password and pattern stay null when unset, which
        // isCurrentPasswordEmpty counts as empty.
        type = prefs.getInteger(R.string.pref_key_lock_type, TYPE_PASSWORD);
        password = prefs.getString(R.string.pref_key_password);
        pattern = prefs.getString(R.string.pref_key_pattern);
        // The grid is 3 by 3 unless another size was saved.
        patternSize = prefs.getInteger(R.string.pref_key_pattern_size, 3);
        orientation = prefs.getString(R.string.pref_key_orientation);
        message = prefs.getString(R.string.pref_key_lock_message);
        vibration = prefs.getBoolean(R.string.pref_key_vibrate, false);
        passwordSwitchButtons = prefs.getBoolean(R.string.pref_key_switch_buttons, false);
        patternStealth = prefs.getBoolean(R.string.pref_key_pattern_stealth, false);
        patternErrorStealth = prefs.getBoolean(R.string.pref_key_pattern_error_stealth, false);
    }
}
