/*
 * Runs a polling loop on the main thread's Handler. Every half second checkForeground reads the
 * front package, and only a change of package does any work. On a change it drops unlocks held for
 * other apps and tells the lock screen service when the app it was shown for is left. It then
 * starts the lock screen when the new front app is marked locked in the database and not already
 * unlocked. mForegroundPackage, mLockedPackage and mUnlocked carry state between polls, and
 * unlockApp, reached through LocalBinder, also writes mUnlocked.
 */
package com.app.applocker.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches which application is in front. When a package stored as locked comes to the front,
 * the lock screen (SecureApplicationLockService) is shown over it. A package unlocked there stays
 * unlocked until another application comes to the front.
 */
public class SecureApplicationService extends Service {

    private static final String TAG = SecureApplicationService.class.getSimpleName();

    /** How often the foreground application is checked, in milliseconds. */
    private static final long CHECK_INTERVAL = 500L;
    /** How far back the usage events are read, in milliseconds. */
    private static final long EVENT_WINDOW = 60 * 1000L;

    /**
     * Starts the service when it is not running yet.
     */
    public static void restart(Context c) {
        // Calling startService on a running service only delivers another onStartCommand, which
        // the mRunning check turns into a no-op.
        c.startService(new Intent(c, SecureApplicationService.class));
    }

    public class LocalBinder extends Binder {
        public SecureApplicationService getInstance() {
            return SecureApplicationService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mUnlocked = new HashSet<>();
    private DatabaseHelper databaseHelper;
    private String mForegroundPackage;
    /** The package the lock screen was last started for, until another app comes to the front. */
    private String mLockedPackage;
    private boolean mRunning;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            // The runnable reposts itself after each check, so the loop continues until onDestroy
            // removes the pending callback.
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call lands here, and without this flag each call would post another
        // mCheck chain running in parallel.
        if (!mRunning) {
            mRunning = true;
            mHandler.post(mCheck);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheck);
        mRunning = false;
        if (databaseHelper != null) {
            // Releases the one reference taken by getHelper, because OpenHelperManager counts uses
            // and closes the helper only when they drop to zero.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Called by the lock screen after a right entry: the package stays unlocked while it is in
     * front.
     */
    public void unlockApp(String packageName) {
        if (packageName != null) {
            mUnlocked.add(packageName);
        }
    }

    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Reads the front package and acts when it changed.
     */
    void checkForeground() {
        String current = getForegroundPackage();
        // No package found, or the same package as last time, means nothing to do. This keeps the
        // lock from restarting every 500 ms while a locked app stays in front.
        if (current == null || current.equals(mForegroundPackage)) {
            return;
        }
        mForegroundPackage = current;
        // Leaving an app ends its unlock.
        mUnlocked.retainAll(Collections.singleton(current));

        // Example: the lock was shown for app A (mLockedPackage is A) and the user switches to B.
        // The lock service is told B is in front, and mLockedPackage is cleared so that notice is
        // sent only once.
        if (mLockedPackage != null && !mLockedPackage.equals(current)) {
            // The lock screen may still be shown for the app left: tell it the front changed.
            Intent i = new Intent(this, SecureApplicationLockService.class);
            i.setAction(SecureApplicationLockService.ACTION_NOTIFY_PACKAGE_CHANGED);
            i.putExtra(SecureApplicationLockService.EXTRA_PACKAGENAME, current);
            startService(i);
            mLockedPackage = null;
        }

        // The checks run in order: never lock this app itself, skip a package unlocked since it
        // came to the front, and only then query the database.
        if (!getPackageName().equals(current) && !mUnlocked.contains(current) && isLocked(current)) {
            mLockedPackage = current;
            startService(SecureApplicationLockService.getLockIntent(this, current));
        }
    }

    /**
     * Returns true only when at least one appinfo row has this package name and islocked set to
     * true. A database error counts as not locked.
     */
    private boolean isLocked(String packageName) {
        try {
            List<AppListInfo> rows = getHelper().getAppInfoDao().queryBuilder().where()
                    .eq("package_name", packageName).and().eq("islocked", true).query();
            return !rows.isEmpty();
        } catch (SQLException e) {
            Log.e(TAG, "isLocked: " + e.getMessage());
            return false;
        }
    }

    /**
     * The package of the application last moved to the front, or null when unknown.
     */
    @SuppressLint("WrongConstant")
    private String getForegroundPackage() {
        // Below Android 5.1 the top running task is read instead of usage events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return getForegroundPackageFromEvents();
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private String getForegroundPackageFromEvents() {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // Only the last minute is scanned. If no app moved to the front in that window, the result
        // is null and checkForeground keeps its previous state.
        UsageEvents events = usm.queryEvents(now - EVENT_WINDOW, now);
        if (events == null) {
            return null;
        }
        String last = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // The last MOVE_TO_FOREGROUND read wins, so with A and then B in the window the result
            // is B.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                last = event.getPackageName();
            }
        }
        return last;
    }
}
