/*
 * Routes the launcher entry to one of two screens: SetPasswordActivity when the first-password
 * preference is false or missing, otherwise CalcActivity.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

/**
 * This activity is a placeholder so we can decide what is the first open activity in our app on package:launcher.
 */
public class LaunchActivity extends AppCompatActivity {

    public static final String FIRST_APP_LAUNCH = "com.your.package.name";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the static flag that MagicActivity sets before opening the dialer, so each start
        // from here begins with it false.
        Utility.ISFROMAPP = false;
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        Intent i;
        // A missing preference reads as false, so a fresh install goes to password setup.
        if (!preferenceUtils.getBoolean(R.string.pref_is_first_password_set, false)) {
            i = new Intent(this, SetPasswordActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else {
            i = new Intent(this, CalcActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        }


    }

}
