/*
 * Shows a progress indicator while the list adapter loads, then finishes first-run setup without
 * user input: when loading completes the activity hides its views and clicks its own lock button
 * in code. That click stores three boolean preferences as true, opens MainActivity, restarts the
 * protection service and finishes. The database helper is created lazily for the adapter and
 * released in onDestroy.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.applocker.adapter.InitialApplicationListAdapter;
import com.app.applocker.adapter.OnEventListener;
import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DefaultApplicationLockActivity extends BaseActivity implements OnEventListener {
    private static final String TAG = DefaultApplicationLockActivity.class.getSimpleName();
    ProgressBar progressBar;
    Button defaultLockApp;
    RecyclerView defaultApplistRecyclerView;
    PreferenceUtils prefUtils;
    private DatabaseHelper databaseHelper = null;
    private TextView txtProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_application_lock);
        prefUtils = new PreferenceUtils(this);
        progressBar = findViewById(R.id.progressBar);
        txtProgress = findViewById(R.id.txt_progress);
        defaultApplistRecyclerView = findViewById(R.id.default_app_list_recycler_view);
        defaultLockApp = findViewById(R.id.default_lock_app);
        defaultApplistRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        defaultApplistRecyclerView.setLayoutManager(layoutManager);
        // This activity is passed twice, as the context and as the OnEventListener whose
        // startLoading and onLoadComplete switch the views between loading and done.
        InitialApplicationListAdapter defaultAppListAdapter = new InitialApplicationListAdapter(this, this, getHelper());
        defaultApplistRecyclerView.setAdapter(defaultAppListAdapter);
        defaultLockApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefUtils.put(R.string.pref_key_vibrate, true).apply();
                prefUtils.put(R.string.pref_default_apps, true).apply();
                prefUtils.put(R.string.pref_default_get_apps, true).apply();
                Intent intent = new Intent(DefaultApplicationLockActivity.this, MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                SecureApplicationService.restart(DefaultApplicationLockActivity.this);
                finish();
            }
        });
    }

    /**
     * Left empty, so dirty-state reports change nothing on this screen.
     */
    @Override
    public void onDirtyStateChanged(boolean hasDirtyItems) {

    }

    @Override
    public void onLoadComplete() {
        progressBar.setVisibility(View.GONE);
        txtProgress.setVisibility(View.GONE);
        defaultApplistRecyclerView.setVisibility(View.GONE);
        defaultLockApp.setVisibility(View.GONE);
        defaultLockApp.performClick();
    }

    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        txtProgress.setVisibility(View.VISIBLE);
        defaultApplistRecyclerView.setVisibility(View.GONE);
        defaultLockApp.setVisibility(View.GONE);
    }


    /**
     * Created on first use and cached, so OpenHelperManager is asked once and onDestroy releases
     * it only when it was actually acquired.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }

    @Override
    protected void onPause() {
        // finishAffinity runs before super.onPause when Utility.isScreenOff reports true.
        if (Utility.isScreenOff(this)) {
            finishAffinity();
        }
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Clearing the field after release keeps the null check in getHelper and here in step, so
        // a helper is never released twice.
        super.onDestroy();

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
