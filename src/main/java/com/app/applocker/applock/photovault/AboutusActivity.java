package com.app.applocker.applock.photovault;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.app.applocker.BaseActivity;
import com.app.applocker.R;

/**
 * About screen opened from Settings: the app's name and version.
 */
public class AboutusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (version != null) {
                tvVersion.setText(getString(R.string.about_version, version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
