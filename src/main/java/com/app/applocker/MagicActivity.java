/*
 * Settings for starting the app from the dialer: a switch stores the preference and enables or
 * disables the CalcActivityAlias component, and a button opens the dialer prefilled with a code.
 * An ad is loaded into the banner, and the activity closes its task affinity when the user leaves
 * or the screen turns off.
 */
package com.app.applocker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdView;

public class MagicActivity extends BaseActivity {
    SwitchCompat customCallSwitch;
    Button tryItBtn;

    PreferenceUtils preferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customCallSwitch = (SwitchCompat) findViewById(R.id.customCallSwitch);
        tryItBtn = (Button) findViewById(R.id.tryItBtn);

        preferenceUtils = new PreferenceUtils(this);

        // The saved state is applied before the listener is attached, so this initial setChecked
        // is not written back.
        customCallSwitch.setChecked(preferenceUtils.getBoolean(R.string.pref_key_dial_launch, false));

        customCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only touches by the user pass this check; programmatic setChecked calls leave
                // the preference and the component state unchanged.
                if (buttonView.isPressed()) {
                    preferenceUtils.put(R.string.pref_key_dial_launch, isChecked);
                    preferenceUtils.apply();
                    PackageManager packageManager = getPackageManager();
                    // Checked disables the alias and unchecked re-enables it; DONT_KILL_APP keeps
                    // the running process alive while the component state changes.
                    if (isChecked) {
                        ComponentName componentName = new ComponentName(MagicActivity.this, "com.app.applocker.CalcActivityAlias");
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else {
                        ComponentName componentName = new ComponentName(MagicActivity.this, "com.app.applocker.CalcActivityAlias");
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }

                }
            }
        });

        tryItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Uri.encode percent-escapes the '#', which would otherwise start a URI fragment
                // and be dropped from the number.
                intent.setData(Uri.parse("tel:" + Uri.encode("#0123")));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Set true just before leaving for the dialer; LaunchActivity sets it back to
                // false when it is next created.
                Utility.ISFROMAPP = true;
                startActivity(intent);
            }
        });
        AdView adView = (AdView) findViewById(R.id.adView);
        Utility.loadAd(this,adView);

    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }

    @Override
    protected void onPause() {
        // screen status
        if (Utility.isScreenOff(this)) {
            finishAffinity();
        }
        super.onPause();
    }
}
