/*
 * Lists the rows of the app table, sorted by app_name, as check boxes with the installed app icon,
 * and writes every check change back to the islocked column for that package. The ORMLite helper
 * is opened lazily by getHelper and released in onDestroy, so each activity instance holds at most
 * one reference to it. Rows are loaded once in onCreate, and onResume checks the overlay and
 * usage-access permissions the lock depends on.
 */
package com.app.applocker;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app lock list: every application of the app table with a check box that locks or unlocks it.
 */
public class MainActivity extends BaseActivityNew {

    private static final String TAG = MainActivity.class.getSimpleName();
    private DatabaseHelper databaseHelper = null;
    private final List<AppListInfo> mItems = new ArrayList<>();
    private AppListAdapter mAdapter;
    /** The permission screens are offered once per visit of this screen. */
    private boolean mPermissionsAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into frameLayout from BaseActivityNew, so super.onCreate has to
        // run first; inflate returns frameLayout itself, and the list is looked up inside it.
        View rootView = getLayoutInflater().inflate(R.layout.activity_app_list, frameLayout);
        tvTitle.setText(R.string.locker_app_list_title);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.app_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AppListAdapter();
        recyclerView.setAdapter(mAdapter);
        loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        askPermissions();
    }

    /**
     * The helper is created on first use and reused afterwards; onDestroy releases it only if it
     * was created.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    private void loadApps() {
        mItems.clear();
        try {
            // If the query fails, the list stays empty and only a log line is written;
            // notifyDataSetChanged still redraws the list either way.
            mItems.addAll(getHelper().getAppInfoDao().queryBuilder().orderBy("app_name", true).query());
        } catch (SQLException e) {
            Log.e(TAG, "loadApps: " + e.getMessage());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row object is updated first, so rebinding shows the new state at once; then the table
     * row matching package_name gets its islocked column set, and a SQL error is only logged.
     */
    private void setLocked(AppListInfo app, boolean locked) {
        app.isLocked = locked;
        try {
            UpdateBuilder<AppListInfo, Integer> updateBuilder = getHelper().getAppInfoDao().updateBuilder();
            // The update matches by package_name rather than by id, so every row with that package
            // is changed.
            updateBuilder.where().eq("package_name", app.packageName);
            updateBuilder.updateColumnValue("islocked", locked);
            updateBuilder.update();
        } catch (SQLException e) {
            Log.e(TAG, "setLocked: " + e.getMessage());
        }
    }

    /**
     * The lock needs to see the front application (usage access) and to draw over it (overlay
     * permission); the settings screens of the missing ones are opened.
     */
    private void askPermissions() {
        // The flag is never reset, so only the first onResume of this instance checks anything,
        // and returning from a settings screen opened here does not check again. At most one
        // screen is opened: the overlay one first, and usage access only when overlay is granted
        // or the device is below Android 6.
        if (mPermissionsAsked) {
            return;
        }
        mPermissionsAsked = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !hasUsageAccess()) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private boolean hasUsageAccess() {
        // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, which defers to a permission check,
        // is treated as missing.
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * Reads the outer activity's mItems directly, so every change to that list has to be followed
     * by a notify call.
     */
    private class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.default_application_list_item, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AppViewHolder holder, int position) {
            // Binding resets every view because holders are recycled; that includes the icon,
            // which is hidden when the package is no longer installed.
            final AppListInfo app = mItems.get(position);
            holder.lockAppCheckbox.setText(app.getAppName());
            holder.lockAppCheckbox.setChecked(app.isLocked);
            PackageManager pm = getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(app.getPackageName(), 0);
                holder.appIcon.setImageDrawable(info.loadIcon(pm));
                holder.appIcon.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                holder.appIcon.setVisibility(View.GONE);
            }
            // A new listener on each bind ties the recycled check box to the current row. Unlike a
            // checked-change listener, a click listener is not triggered by the setChecked call
            // above, and by the time it runs the box has already toggled, so isChecked gives the
            // new state.
            holder.lockAppCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocked(app, holder.lockAppCheckbox.isChecked());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder {
        final CheckBox lockAppCheckbox;
        final ImageView appIcon;

        AppViewHolder(View itemView) {
            super(itemView);
            lockAppCheckbox = (CheckBox) itemView.findViewById(R.id.lockAppCheckbox);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
        }
    }
}
