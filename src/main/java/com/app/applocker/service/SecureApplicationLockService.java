/*
 * Draws a full-screen lock overlay through the window manager for a target package and removes it
 * once the user enters the stored password, draws the stored pattern or passes fingerprint
 * authentication. Each show request is stored as mIntent; showView then reads its action, options
 * and package in beforeInflate, inflates and attaches the root view, fills the pad area in
 * afterInflate and starts fingerprint listening. A successful check runs exitSuccessCompare, which
 * counts unlocks in preferences, may show an interstitial ad on every fourth unlock, asks the
 * bound SecureApplicationService to unlock the package and then hides the overlay. Hiding always
 * ends in stopSelf, and mViewState and mServiceState guard view removal and unbinding.
 */
package com.app.applocker.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.MainActivity;
import com.app.applocker.R;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.SecureApplicationPreferences;
import com.app.applocker.utils.Utility;
import com.app.applocker.widget.PasswordView;
import com.app.applocker.widget.PatternView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

/**
 * Service that draws the lock screen as an overlay on top of a locked application.
 * It verifies the password, pattern or fingerprint and displays the application
 * icon, name and message.
 */
public class SecureApplicationLockService extends Service implements
        View.OnKeyListener, View.OnClickListener, FingerPrintAuthCallback {

    /**
     * Tracks the binding to SecureApplicationService; exitSuccessCompare calls unlockApp only in
     * BOUND, and onDestroy unbinds in any state other than NOT_BOUND.
     */
    public enum ServiceState {
        NOT_BOUND, BINDING, BOUND, UNBINDING
    }

    /**
     * showView sets SHOWING after attaching the root view and onViewHidden sets HIDDEN after
     * removing it, so any state other than HIDDEN means a view is attached and must be removed
     * before another is added.
     */
    private static enum ViewState {
        SHOWING, SHOWN, HIDING, HIDDEN
    }

    /**
     * Only for compatibility with Android 2.2 (Android 2.3 introduced the new
     * method)
     */
    @SuppressLint("InlinedApi")
    private static int getLandscapeCompat() {
        // Chooses the fixed landscape orientation below API 9 and the sensor-driven landscape,
        // which allows either side up, from API 9 on; getScreenOrientation uses it for the stored
        // landscape value.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * Delay passed to clearPattern after a wrong pattern, so the pattern stays visible in the
     * error display mode for a moment before it is wiped.
     */
    private static final long PATTERN_DELAY = 600L;
    public static final String CLASSNAME = SecureApplicationLockService.class.getName();
    /**
     * Action for showing the lock and comparing input; only with this action do the listeners
     * compare and afterInflate show the target's icon, label and message.
     */
    public static final String ACTION_COMPARE = CLASSNAME + ".action.compare";
    /**
     * On this action the overlay stays only when EXTRA_PACKAGENAME names this app's own package; a
     * null or different package hides it with finish(true).
     */
    public static final String ACTION_NOTIFY_PACKAGE_CHANGED = CLASSNAME
            + ".action.notify_package_changed";
    /**
     * "Extra" property that contains a boolean value whether the application
     * (calling) should be locked (true) or unlocked (false).
     */
    public static final String EXTRA_LOCK = CLASSNAME + ".action.extra_lock";

    /**
     * "Extra" property that contains a specific packagename that provides the
     * target of the notification, e.g. when ACTION_COMPARE, this provides the
     * packagename of the application that will be launched.
     */
    public static final String EXTRA_PACKAGENAME = CLASSNAME + ".extra.target_packagename";
    /**
     * "Extra" property that contains the custom preferences set in the
     * notification intent, that will be used to show the lock screen.
     */
    public static final String EXTRA_PREFERENCES = CLASSNAME + ".extra.options";
    /**
     * Sent only by hide(); onStartCommand answers it with finish(true), so no redirect to the home
     * screen takes place.
     */
    private static final String ACTION_HIDE = CLASSNAME + ".action.hide";
    private static final String TAG = SecureApplicationLockService.class.getSimpleName();
    /**
     * Returns the intent to start a compare event for the given packagename
     *
     * @param c           the c
     * @param packageName the packagename
     * @return the lock intent
     */
    public static Intent getLockIntent(Context c, String packageName) {
        // Only action and package are set; options come from EXTRA_PREFERENCES when a caller adds
        // it, otherwise beforeInflate builds them from stored preferences.
        Intent i = new Intent(c, SecureApplicationLockService.class);
        i.setAction(ACTION_COMPARE);
        i.putExtra(EXTRA_PACKAGENAME, packageName);
        return i;
    }
    /**
     * Hides the lock screen in case it is shown.
     */
    public static final void hide(Context c) {
        Intent i = new Intent(c, SecureApplicationLockService.class);
        i.setAction(ACTION_HIDE);
        c.startService(i);
    }

    public enum LeftButtonAction {
        BACK, CANCEL
    }

    public enum RightButtonAction {
        CONFIRM, CONTINUE
    }

    /**
     * These two flags switch the verbose logging of binding and view-state transitions.
     */
    private static final boolean DEBUG_BIND = true;
    private static final boolean DEBUG_VIEW = true;
    /**
     * Enforced on every digit and back press: longer input is cut to the first eight digits and
     * written back into the pad.
     */
    public static final int MAX_PASSWORD_LENGTH = 8;
    private static final int MIN_PASSWORD_LENGTH = 4;
    /**
     * onStartCommand has no branch of its own for this action, so a restart intent is stored and
     * shown like any show request, but without comparison because mAction is not ACTION_COMPARE.
     */
    public static final String ACTION_RESTART = "action_restart";
    /**
     * Restarts this service.
     */
    public static final void restart(Context c) {
        Intent i = new Intent(c,SecureApplicationLockService.class);
        i.setAction(ACTION_RESTART);
        c.startService(i);
    }
    /**
     * Set only in onServiceConnected and read only while mServiceState is BOUND.
     */
    private SecureApplicationService mSecureApplicationService;
    private String mPackageName;
    private PatternView mLockPatternView;
    private PasswordView mLockPasswordView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * nanoTime of the first touch on the pad or pattern; exitSuccessCompare subtracts it for the
     * logged interaction time.
     */
    private long mTimeFirstFingerDown;
    /**
     * Copied from mIntent in beforeInflate; listeners compare input only when it equals
     * ACTION_COMPARE.
     */
    private String mAction;
    private TextView mViewTitle;
    private TextView mViewMessage;
    private ViewGroup mLockView;
    private ImageView mViewBackground;
    private RelativeLayout mForgotPasswordLayout;
    private EditText mSecurityEmailEdit;
    private View mRootView;
    /**
     * Last show request; beforeInflate reads it again on every showView, including the rebuild
     * after a configuration change.
     */
    private Intent mIntent;
    private ViewState mViewState = ViewState.HIDDEN;
    private ServiceState mServiceState = ServiceState.NOT_BOUND;
    /**
     * Screen shown time, used to calculate how long the lock screen was shown
     * (only for statistics!)
     */
    private long mTimeViewShown;
    /**
     * Estimated travel distance of the finger over the interactionView, used to
     * calculate how long the lock screen was used for drawing fingures (i.e.
     * time and finger distance is only for statistics)
     */
    private float mFingerDistance;
    /**
     * The application icon shown on the lock screen.
     */
    private ImageView mAppIcon;
    /**
     * The options that will be used to show the lock screen.
     */
    private SecureApplicationPreferences options;
    private TextView mTextViewPassword;
    /**
     * Password and pattern listeners.
     */
    private PasswordView.OnNumberListener mPasswordListener;
    private PatternView.OnPatternListener mPatternListener;
    private ImageView mFingerprintIcon;
    public FingerPrintAuthHelper mFingerPrintAuthHelper;
    private DevicePolicyManager deviceManager;
    private ActivityManager activityManager;
    private ComponentName compName;
    private View mFingerPrintView;
    private Camera mCamera;
    private Camera.Parameters parameters;
    /**
     * Created only by loadUnlockInterstitialAd, which onStartCommand calls once the stored count
     * reaches three, so it can be null when exitSuccessCompare checks it.
     */
    InterstitialAd mUnlockInterstitialAd;
    /**
     * Obtained lazily by getHelper and released in onDestroy.
     */
    private DatabaseHelper databaseHelper = null;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName cn, IBinder binder) {
            Log.v("TAG", "onServiceConnected");
            Log.v(TAG, "Service bound (mServiceState=" + mServiceState + ")");
            // The cast requires SecureApplicationService to return its LocalBinder in the same
            // process; the instance it gives is what exitSuccessCompare unlocks through.
            SecureApplicationService.LocalBinder b = (SecureApplicationService.LocalBinder) binder;
            mSecureApplicationService = b.getInstance();
            // Until this runs the state stays BINDING, and an unlock in exitSuccessCompare only
            // logs a warning instead of unlocking the package.
            mServiceState = ServiceState.BOUND;
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            Log.v(TAG, "Unbound service (mServiceState=" + mServiceState + ")");
            mServiceState = ServiceState.NOT_BOUND;
        }
    };

    /**
     * Compares after every digit with explicit set to false, so the correct code unlocks as soon
     * as its last digit is typed, while a wrong code is cleared only when OK is pressed.
     */
    private class MyOnNumberListener implements PasswordView.OnNumberListener {

        @Override
        public void onStart() {
            mTimeFirstFingerDown = System.nanoTime();
        }

        @Override
        public void onNumberButton(String newPassword) {
            // Example: a nine-digit entry 123456789 becomes 12345678, and the pad is given the
            // shortened value so its state matches the display.
            if (newPassword.length() > MAX_PASSWORD_LENGTH) {
                newPassword = newPassword.substring(0, MAX_PASSWORD_LENGTH);
                mLockPasswordView.setPassword(newPassword);
            }
            updatePasswordTextView(newPassword);
            if (SecureApplicationLockService.ACTION_COMPARE.equals(mAction)) {
                doComparePassword(false);
            }
        }

        @Override
        public void onOkButton() {
            if (SecureApplicationLockService.ACTION_COMPARE.equals(mAction)) {
                doComparePassword(true);
            }
        }

        @Override
        public void onOkButtonLong() {
        }

        /**
         * Both back variants only re-clamp and refresh the text view from the pad's current
         * password.
         */
        @Override
        public void onBackButton() {
            updatePassword();
        }

        @Override
        public void onBackButtonLong() {
            updatePassword();
        }
    }

    /**
     * Only a completed pattern is compared; added cells and clears need no action here.
     */
    private class MyOnPatternListener implements PatternView.OnPatternListener {

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            if (SecureApplicationLockService.ACTION_COMPARE.equals(mAction)) {
                doComparePattern();
            }

        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern) {
        }

        @Override
        public void onPatternStart() {
            mTimeFirstFingerDown = System.nanoTime();
            // Cancels the timed clear that doComparePattern schedules after a wrong attempt so it
            // cannot wipe the pattern now being drawn, and drops the Wrong display mode.
            mLockPatternView.cancelClearDelay();
            mLockPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }

        @Override
        public void onPatternCleared() {
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {return null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Gets the ORMLite helper once per service instance; onDestroy pairs it with
     * OpenHelperManager.releaseHelper and resets the field.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(SecureApplicationLockService.this, DatabaseHelper.class);
        }
        return databaseHelper;
    }


    @SuppressLint("NewApi")
    public boolean canDrawOverlayViews(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            try {
                return Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError e) {
                return canDrawOverlaysUsingReflection(context);
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection for the calling uid and this
     * app's package; only MODE_ALLOWED yields true and any exception, including a reflection
     * failure, yields false.
     */
    public boolean canDrawOverlaysUsingReflection(Context context) {

        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            }
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (int) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});

            return (AppOpsManager.MODE_ALLOWED == mode);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to onViewHidden, which removes the view and stops the service.
     */
    private void hideView() {
        if (DEBUG_VIEW) Log.v(TAG, "called hideView (mViewState=" + mViewState + ")");
        onViewHidden();
    }

    /**
     * Called when the password, pattern or fingerprint was correctly verified.
     * Unlocks the application and hides the view.
     */
    public void exitSuccessCompare() {

        // Example: a view shown 2,500,000,000 ns ago gives 2500 ms; both times are only logged.
        long current = System.nanoTime();
        long total = (current - mTimeViewShown) / 1000000; //milliseconds
        long interacting = (current - mTimeFirstFingerDown) / 1000000; //milliseconds

        Log.d(TAG, "Time in screen: " + total
                + ", interacting:" + interacting);


        //adding logic to show ads on given number of app unlock
        PreferenceUtils pref = new PreferenceUtils(this);
        int unlockCount = pref.getInteger(R.string.pref_key_unlock_count, 0);

        Log.v("TAG", "Unlock count" + unlockCount);
        unlockCount++;
        pref.put(R.string.pref_key_unlock_count, unlockCount);
        pref.apply();

        // Example: a stored count of 3 becomes 4, is reset to 0 and shows the ad if it has loaded;
        // a stored count of 1 only becomes 2.
        if (unlockCount >= 4) {
            pref.put(R.string.pref_key_unlock_count, 0);
            pref.apply();
            if (mUnlockInterstitialAd != null && mUnlockInterstitialAd.isLoaded()) {
                Utility.IsOpenAd = true;
                Utility.IsOpenAdAfterCompare = true;
                mUnlockInterstitialAd.show();
            } else {
                // A lock on this app itself, or one with no package, opens MainActivity instead;
                // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to
                // start it in.
                if (mPackageName == null || mPackageName.equals(getPackageName())) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish(true);
                    return;
                }
            }
        } else {
            if (mPackageName == null || mPackageName.equals(getPackageName())) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish(true);
                return;
            }
        }


        // For another app the bound service is told to unlock the package; if binding has not
        // completed the unlock is skipped with a warning, but the overlay still closes.
        if (mServiceState == ServiceState.BOUND) {
            mSecureApplicationService.unlockApp(mPackageName);
        } else {
            Log.w(TAG, "Not bound to lockservice (mServiceState="
                    + mServiceState + ")");
        }
        mFingerPrintAuthHelper.stopAuth();
        finish(true);
    }

    /**
     * Removes the view only when not HIDDEN, so repeated hides never remove twice, but stopSelf
     * runs every time, so even a hide with nothing shown ends the service.
     */
    private void onViewHidden() {
        if (DEBUG_VIEW) Log.v(TAG, "called onViewHidden (mViewState="
                + mViewState + ")");

        if (mViewState != ViewState.HIDDEN) {
            mViewState = ViewState.HIDDEN;
            mWindowManager.removeView(mRootView);
        }
        stopSelf();
    }

    /**
     * Hides the lock screen. When not unlocked during a compare, the home
     * screen is shown instead of the locked application.
     *
     * @param unlocked true when unlocked successfully, or false when the
     *                 application stays locked
     */
    private void finish(boolean unlocked) {
        // Listening is stopped first because inflateRootView starts it on every inflate.
        mFingerPrintAuthHelper.stopAuth();

        // A failed or abandoned compare launches the home screen so that the locked app is not
        // left in front once the overlay is gone.
        if (!unlocked) {
            if (ACTION_COMPARE.equals(mAction)) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
        hideView();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish(false);
                break;
        }
        return true; // don't propagate the event
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service as the fingerprint callback; onStartCommand replaces the helper
        // again before each show.
        mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent does nothing, and START_NOT_STICKY keeps the system from restarting the
        // service with one.
        if (intent != null) {
            Log.d(TAG, "action: " + intent.getAction());
            if (ACTION_HIDE.equals(intent.getAction())) {
                finish(true);
            } else {
                if (ACTION_NOTIFY_PACKAGE_CHANGED
                        .equals(intent.getAction())) {
                    String newPackageName = intent
                            .getStringExtra(SecureApplicationLockService.EXTRA_PACKAGENAME);
                    // A null package also counts as different, since equals on this app's own
                    // package name is false for null.
                    if (newPackageName == null
                            || !getPackageName().equals(newPackageName)) {
                        finish(true);
                        return START_NOT_STICKY;
                    }
                } else {
                    // Stored for beforeInflate and reused by onConfigurationChanged.
                    mIntent = intent;
                    Log.i(TAG, "onStartCommand: showView1 ");
                    mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
                    showView();

                }

                // The stored count is reset at four, so three means the next unlock is the fourth,
                // the one that shows the ad.
                PreferenceUtils pref = new PreferenceUtils(this);
                int unlockCount = pref.getInteger(R.string.pref_key_unlock_count, 0);
                if (unlockCount >= 3) {
                    loadUnlockInterstitialAd();
                }
            }
        }


        return START_NOT_STICKY; // (if not killed) kill immediate and do not
        // restart
    }

    /**
     * Compares the pad's text exactly with options.password. Example with a stored 1234: typing 1,
     * 12 and 123 does nothing, 1234 unlocks at once; pressing OK on 123 clears the pad and
     * refreshes the text view.
     */
    private void doComparePassword(boolean explicit) {

        String currentPassword = mLockPasswordView.getPassword();

        // passwordPatternCheck runs only on a match and before exitSuccessCompare.
        if (currentPassword.equals(options.password)) {
            passwordPatternCheck();
        }

        Log.i(TAG, "doComparePassword");
        if (currentPassword.equals(options.password)) {
            mFingerDistance = mLockPasswordView.getFingerDistance();
            exitSuccessCompare();
        } else if (explicit) {
            mLockPasswordView.clearPassword();
            updatePassword();
        }
    }


    /**
     * Compares the pattern string exactly with options.pattern; a mismatch switches to the Wrong
     * display mode and schedules a clear after PATTERN_DELAY.
     */
    private void doComparePattern() {
        String currentPattern = mLockPatternView.getPatternString();

        if (currentPattern.equals(options.pattern)) {
            mFingerDistance = mLockPatternView.getFingerDistance();
            passwordPatternCheck();

        }
        if (currentPattern.equals(options.pattern)) {
            mFingerDistance = mLockPatternView.getFingerDistance();
            exitSuccessCompare();
        } else {
            mLockPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            mLockPatternView.clearPattern(PATTERN_DELAY);
        }
    }

    /**
     * Queries rows whose islocked column is true and, when at least one exists, builds AppListInfo
     * entries for Wifi and Bluetooth; any SQLException is printed and swallowed, so callers go on
     * to unlock regardless.
     */
    private void passwordPatternCheck() {


        try {
            QueryBuilder<AppListInfo, Integer> queryBuilder =
                    getHelper().getAppInfoDao().queryBuilder();
            queryBuilder.where().eq("islocked", true);
            List<AppListInfo> appInfos = queryBuilder.query();

            if (appInfos.size() > 0) {
                AppListInfo wifiInfo = new AppListInfo();
                wifiInfo.setAppName("Wifi");
                wifiInfo.setPackageName("setting.wifi");

                AppListInfo bluetoothInfo = new AppListInfo();
                bluetoothInfo.setAppName("Bluetooth");
                bluetoothInfo.setPackageName("setting.bluetooth");
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the given view (lock screen).
     */
    private void showView() {
        // Without overlay permission nothing is shown and the service keeps running; any exception
        // is printed and mViewState is left unchanged.
        try {
            if (canDrawOverlayViews(this)) {
                if (DEBUG_VIEW)
                    Log.v(TAG, "called showView (mViewState=" + mViewState + ")");
                // On a rebuild the old root is detached first, so two overlays are never stacked.
                if (mViewState != ViewState.HIDDEN) {
                    Log.w(TAG, "called showView but was not hidden");
                    mWindowManager.removeView(mRootView);
                }
                // Order matters: beforeInflate sets options and mLayoutParams, inflateRootView
                // sets mWindowManager and the child views that afterInflate fills in.
                beforeInflate();
                mRootView = inflateRootView();

                mWindowManager.addView(mRootView, mLayoutParams);
                Log.v("TAG", "afterInflate");
                afterInflate();
                loadAd(mRootView);
                mViewState = ViewState.SHOWING;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mViewState == ViewState.SHOWING || mViewState == ViewState.SHOWN) {
            Log.i(TAG, "onStartCommand: showView2 ");
            mFingerPrintAuthHelper.startAuth();
            showView();
        }
    }

    /**
     * Replaces the pad area's contents with the digit text view followed by the number pad and
     * drops the pattern view reference, so later calls must not reach mLockPatternView.
     */
    private void showPasswordView() {
        mLockView.removeAllViews();
        mLockPatternView = null;


        LayoutInflater li = LayoutInflater.from(this);

        mTextViewPassword = (TextView) li.inflate(R.layout.view_lock_number_textview, null);
        mLockView.addView(mTextViewPassword);

        mLockPasswordView = (PasswordView) li.inflate(R.layout.view_lock_number, null);
        mLockView.addView(mLockPasswordView);

        try {

            // Any failure while preparing the button backgrounds, such as the drawable not being a
            // GradientDrawable, is only printed so the pad stays usable.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.lock_password_num_norm);
            drawable.invalidateSelf();
            mLockPasswordView.setButtonBackgrounds(R.drawable.lock_password_num_button);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLockPasswordView.setListener(mPasswordListener);
        mLockPasswordView.setTactileFeedbackEnabled(options.vibration);
        mLockPasswordView.setSwitchButtons(options.passwordSwitchButtons);
        mLockPasswordView.setVisibility(View.VISIBLE);


        // options.type is changed only on this in-memory object.
        options.type = SecureApplicationPreferences.TYPE_PASSWORD;
        new PreferenceUtils(this);

    }

    private void showPatternView() {
        mLockView.removeAllViews();
        mLockPasswordView = null;

        LayoutInflater li = LayoutInflater.from(this);

        // Inflates straight into mLockView, then looks up the pattern view by id and applies size,
        // vibration and stealth options.
        li.inflate(R.layout.view_lock_pattern, mLockView, true);
        mLockPatternView = (PatternView) mLockView.findViewById(R.id.patternView);
        mLockPatternView.setOnPatternListener(mPatternListener);
        mLockPatternView.setSize(options.patternSize);
        mLockPatternView.setTactileFeedbackEnabled(options.vibration);
        mLockPatternView.setInStealthMode(options.patternStealth);
        mLockPatternView.setInErrorStealthMode(options.patternErrorStealth);
        mLockPatternView.onShow();
        mLockPatternView.setVisibility(View.VISIBLE);


        options.type = SecureApplicationPreferences.TYPE_PATTERN;
        new PreferenceUtils(this);
    }


    @Override
    public void onDestroy() {
        // Camera instance is released
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        if (DEBUG_VIEW) Log.v(TAG, "onDestroy (mServiceState="
                + mServiceState + ")");
        // Also unbinds in BINDING, since bindService was already called then.
        if (mServiceState != ServiceState.NOT_BOUND) {
            unbindService(mConnection);
            mServiceState = ServiceState.NOT_BOUND;
        }

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Returns whether the new intent is correct and correctly sets the options
     * to be used. Also binds to the service when another application is locked.
     */
    private boolean beforeInflate() {
        // Returns false when there is no intent or no action, without touching options or layout
        // params.
        if (mIntent == null) {
            return false;
        }
        mAction = mIntent.getAction();
        if (mAction == null) {
            return false;
        }
        if (mIntent.hasExtra(SecureApplicationLockService.EXTRA_PREFERENCES)) {
            // Options from the intent take priority; otherwise they are built from the stored
            // preferences.
            options = (SecureApplicationPreferences) mIntent
                    .getSerializableExtra(SecureApplicationLockService.EXTRA_PREFERENCES);
        } else {
            options = new SecureApplicationPreferences(this);
        }

        mPackageName = mIntent.getStringExtra(SecureApplicationLockService.EXTRA_PACKAGENAME);
        // Binding is requested for any target other than this app, including a null package.
        if (!getPackageName().equals(mPackageName)) {
            Intent i = new Intent(this, SecureApplicationService.class);
            if (mServiceState == ServiceState.NOT_BOUND) {
                if (DEBUG_BIND)
                    Log.v(TAG,
                            "Binding service (mServiceState="
                                    + mServiceState + ")");
                mServiceState = ServiceState.BINDING;
                // Flags of 0 omit BIND_AUTO_CREATE, so the connection arrives only when
                // SecureApplicationService is already running.
                bindService(i, mConnection, 0); // only wait for binding until
                // now, since we need it right
                // away
            } else {
                Log.v(TAG,
                        "Not binding service in afterInflate (mServiceState="
                                + mServiceState + ")");
            }
        }

        // A full-screen TYPE_PHONE window shown over the keyguard that turns the screen on;
        // FLAG_NOT_FOCUSABLE is not set, so the window takes key focus and onKey receives Back.
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        mLayoutParams.screenOrientation = getScreenOrientation();

        return true;
    }

    private int getScreenOrientation() {
        String port = getString(R.string.pref_val_orientation_portrait);
        String auto = getString(R.string.pref_val_orientation_auto_rotate);
        String land = getString(R.string.pref_val_orientation_landscape);

        // Matches the stored string against the three resource values; any other value, including
        // null, gives SCREEN_ORIENTATION_UNSPECIFIED.
        return port.equals(options.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : land.equals(options.orientation) ? getLandscapeCompat()
                : auto.equals(options.orientation) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Initializes the view after inflating.
     */
    private void afterInflate() {

        // A type other than password or pattern leaves the pad area empty.
        switch (options.type) {
            case SecureApplicationPreferences.TYPE_PASSWORD:
                showPasswordView();
                break;
            case SecureApplicationPreferences.TYPE_PATTERN:
                showPatternView();
                break;
        }
        // show the application icon and text

        if (ACTION_COMPARE.equals(mAction)) {
            mAppIcon.setVisibility(View.VISIBLE);
            // If no ApplicationInfo is found the icon is hidden and title and message keep their
            // layout values.
            ApplicationInfo ai = Utility.getInstalledApplicationInfo(mPackageName, this);
            if (ai != null) {
                String label = ai.loadLabel(getPackageManager()).toString();
                Drawable icon = ai.loadIcon(getPackageManager());
                Utility.setBackgroundDrawable(mAppIcon, icon);
                mViewTitle.setText(label);

                if (options.message == null || options.message.length() == 0) {
                    mViewMessage.setVisibility(View.GONE);
                } else {
                    mViewMessage.setVisibility(View.VISIBLE);
                    // Every %s becomes the label; for example a message of "%s is locked" for an
                    // app labelled Notes reads "Notes is locked".
                    mViewMessage.setText(options.message.replace("%s", label));
                }
            } else {
                mAppIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the main view and returns it
     */
    private View inflateRootView() {
        if (DEBUG_VIEW)
            Log.v(TAG, "called inflateRootView (mViewState=" + mViewState
                    + ")");
        // The window manager comes from the application context and is reused by later removeView
        // calls.
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

        LayoutInflater li = LayoutInflater.from(this);
        // The theme is set before inflating so the layout resolves the lock screen theme's
        // attributes.
        setTheme(R.style.LockActivityTheme);
        View root = li.inflate(R.layout.activity_lock_setup, null);

        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.lock_container);


        mViewBackground = (ImageView) root.findViewById(R.id.lock_iv_background);
        root.setOnKeyListener(this);
        // The root must be focusable for its key listener to receive Back.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        mViewTitle = (TextView) root.findViewById(R.id.lock_tv_title);
        mViewMessage = (TextView) root.findViewById(R.id.lock_tv_footer);
        mAppIcon = (ImageView) root.findViewById(R.id.lock_iv_app_icon);
        mLockView = (ViewGroup) root.findViewById(R.id.lock_lockview);

        mFingerprintIcon = (ImageView) root.findViewById(R.id.iv_fingerprint);

        new PreferenceUtils(this);
        mPasswordListener = new MyOnNumberListener();
        mPatternListener = new MyOnPatternListener();

        // Fingerprint listening starts with every inflate and is stopped whenever the lock screen
        // is hidden.
        mFingerPrintAuthHelper.startAuth();

        // A non-empty stored value is decoded as a Base64 image for the background; an empty value
        // uses the bundled background1 drawable.
        if (!Utils.getFromUserDefaults(this, "valid_background").equals("")) {

            Drawable background = new BitmapDrawable(stringToBitmap(Utils.getFromUserDefaults(getApplicationContext(), "valid_background")));
            mViewBackground.setBackground(background);
            mViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);


        } else {
            mViewBackground.setBackgroundResource(R.drawable.background1);
        }


        AdView adView = (AdView) root.findViewById(R.id.adView);
        Utility.loadAd(this, adView);

        return root;
    }

    /**
     * Decodes Base64 with default flags and then the bytes as an image; malformed Base64 throws
     * and gives null, and BitmapFactory also returns null for bytes it cannot decode.
     */
    public static Bitmap stringToBitmap(String encodedString) {
        try {
            byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Updates the given password, e.g. when it is too long or when it should
     * not get longer than MAX_PASSWORD_LENGTH
     */
    private void updatePassword() {
        String pwd = mLockPasswordView.getPassword();

        // With exactly eight digits the substring is the same text, so only longer input actually
        // changes.
        if (pwd.length() >= MAX_PASSWORD_LENGTH) {
            pwd = pwd.substring(0, MAX_PASSWORD_LENGTH);
            mLockPasswordView.setPassword(pwd);

        }
        updatePasswordTextView(mLockPasswordView.getPassword());
    }

    /**
     * Looks the name up among this app's mipmap resources; getIdentifier returns 0 when no such
     * resource exists, and 0 is also returned after an exception.
     */
    public int getMipmapResourcesId(String name) {
        int iconId = 0;
        try {
            iconId = getResources().getIdentifier(name, "mipmap",
                    getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconId;

    }

    private void updatePasswordTextView(String newText) {
        mTextViewPassword.setText(newText);
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // This and the next two callbacks hide the fingerprint icon when fingerprint unlock cannot
        // be used on this device, leaving only the pad.
        mFingerprintIcon.setVisibility(View.GONE);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        mFingerprintIcon.setVisibility(View.GONE);
    }

    @Override
    public void onBelowMarshmallow() {
        mFingerprintIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Listening is stopped before the unlock path, which hides the view and stops the service.
        if (mFingerPrintAuthHelper != null) {
            mFingerPrintAuthHelper.stopAuth();
        }

        exitSuccessCompare();
        passwordPatternCheck();
        stopSelf();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // One error code shows a fixed retry message and another shows the library's message;
        // other codes are ignored and listening is left as it is.
        switch (errorCode) {

            case 456:
                Toast.makeText(this, "Cannot recognize your finger print. Please try again.", Toast.LENGTH_SHORT).show();
                break;
            case 843:
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Requests a banner for the adView in the given root and makes it visible only once an ad has
     * loaded; any exception is only logged.
     */
    public void loadAd(View rootView) {
        try {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Utility.md5(androidId).toUpperCase();
            final AdView adView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);

                }
            });
        } catch (Exception e) {
            Log.i("TAG", "loadAd: " + e.getMessage());
        }
    }


    /**
     * Creates a new interstitial on each call with the unit id from resources and starts loading
     * it; exitSuccessCompare shows it only if it has loaded by then.
     */
    private void loadUnlockInterstitialAd() {
        try {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Utility.md5(androidId).toUpperCase();
            mUnlockInterstitialAd = new InterstitialAd(this);
            mUnlockInterstitialAd.setAdUnitId(getString(R.string.unlock_inter_ad));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mUnlockInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Clears the flags that exitSuccessCompare set before showing the ad, then
                    // opens MainActivity when the lock guarded this app itself.
                    Utility.IsOpenAd = false;
                    Utility.IsOpenAdAfterCompare = false;

                    if (mPackageName == null || mPackageName.equals(getPackageName())) {
                        Intent intent = new Intent(SecureApplicationLockService.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish(true);
                        return;
                    }

                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i(TAG, "onAdFailedToLoad: " + errorCode);
                    // retry while an ad is still due
                    if (Utility.isInternetConnected(SecureApplicationLockService.this) != 0) {

                        PreferenceUtils pref = new PreferenceUtils(SecureApplicationLockService.this);
                        int unlockCount = pref.getInteger(R.string.pref_key_unlock_count, 0);

                        if (unlockCount >= 4) {
                            loadUnlockInterstitialAd();
                        }


                    }
                }
            });

            // Start loading the ad
            mUnlockInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Log.e(TAG, "loadunLockInterstitial: " + e.getMessage());
        }

    }
}
