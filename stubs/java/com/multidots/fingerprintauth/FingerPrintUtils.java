// Stand-in for com.multidots.fingerprintauth.FingerPrintUtils (the "FingerPrintAuthHelper"
// library, not served by any registry here): opens the system screen where fingers are enrolled.
package com.multidots.fingerprintauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class FingerPrintUtils {

    private FingerPrintUtils() {
    }

    public static void openSecuritySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
