/*
 * Handles the outgoing-call broadcast. Only an exact match between the dialled number and the
 * launch code goes further; every other number passes through untouched.
 */
package com.app.applocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.applocker.LaunchActivity;
import com.app.applocker.R;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

/**
 * Dialling the launch code "#0123" opens the app instead of calling, when dial launch is on
 * (the launcher icon is then hidden) or when the dialer was opened from MagicActivity's "Try it".
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

    private static final String LAUNCH_CODE = "#0123";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Takes the number as left by earlier receivers of the ordered broadcast, and falls back
        // to the intent extra when none has set one.
        String number = getResultData();
        if (number == null) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
        if (!LAUNCH_CODE.equals(number)) {
            return;
        }
        boolean dialLaunch = new PreferenceUtils(context).getBoolean(R.string.pref_key_dial_launch, false);
        if (dialLaunch || Utility.ISFROMAPP) {
            // Cancels the call.
            setResultData(null);
            Intent launch = new Intent(context, LaunchActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
