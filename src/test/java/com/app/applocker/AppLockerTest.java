/*
 * Robolectric tests that drive the real activities and services end to end. Each test gets a fresh
 * application with LOCKED installed, overlays allowed and its own ORMLite DatabaseHelper. Helpers
 * seed the app table, write credentials through PreferenceUtils, press keys found by their text
 * and draw patterns with synthetic touches on a 300 px grid. The watcher service is started and
 * bound, usage events decide which app is in front, and the main looper is idled or advanced so
 * posted work and timers run. Lock overlays are read back from the shadow WindowManager.
 */
package com.app.applocker;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.applocker.data.DatabaseHelper;
import com.app.applocker.model.AppListInfo;
import com.app.applocker.service.SecureApplicationLockService;
import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.app.applocker.widget.PatternView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App locker: the app-lock credential, the app list, the watcher service and the lock
 * overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {

    /**
     * Installed in every setUp and used as the app that the lock tests protect.
     */
    private static final String LOCKED = "com.whatsapp";
    private Application app;
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granting the overlay permission lets the lock service add its window, which overlays()
        // then finds.
        ShadowSettings.setCanDrawOverlays(true);
        install(LOCKED, "WhatsApp");
        // Dropping any helper left over before getHelper gives this test a helper bound to its own
        // application; tearDown releases it and drops it again.
        OpenHelperManager.setHelper(null);
        helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
        OpenHelperManager.setHelper(null);
    }

    private void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeApp(String pkg, boolean locked) throws Exception {
        // Stores pkg as both the package and the label with the given lock flag; the other
        // constructor arguments are the same for every row.
        helper.getAppInfoDao().create(new AppListInfo(pkg, pkg, locked, "1", "1", 1));
    }

    private boolean isLockedInDb(String pkg) throws Exception {
        // Reads the first row whose package_name column equals pkg; get(0) throws if no row was
        // stored.
        return helper.getAppInfoDao().queryForEq("package_name", pkg).get(0).isLocked;
    }

    /**
     * In these tests type 1 goes with a PIN and type 2 with a pattern; a null argument leaves that
     * key unwritten.
     */
    private void setCredential(int type, String password, String pattern) {
        PreferenceUtils p = new PreferenceUtils(app);
        p.put(R.string.pref_key_lock_type, type);
        if (password != null) p.put(R.string.pref_key_password, password);
        if (pattern != null) p.put(R.string.pref_key_pattern, pattern);
        p.apply();
    }

    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every view added through the WindowManager counts, so a hidden overlay is one that was
        // removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Requiring exactly one match makes a press fail loudly rather than click the wrong key,
        // for example when a digit also appears in the typed text.
        assertEquals("key " + text, 1, found.size());
        found.get(0).performClick();
    }

    private static void typePin(View root, String pin) {
        for (char c : pin.toCharArray()) press(root, String.valueOf(c));
    }

    /** The running watcher service, bound the way the lock service binds to it. */
    private SecureApplicationService startWatcher() {
        SecureApplicationService svc = Robolectric.buildService(SecureApplicationService.class).create()
                .startCommand(0, 1).get();
        // Registers the binder from svc.onBind as what bindService delivers for the watcher's
        // component, so the lock service reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SecureApplicationService.class), svc.onBind(null));
        return svc;
    }

    private SecureApplicationLockService showLock(String pkg) {
        ServiceController<SecureApplicationLockService> c = Robolectric.buildService(
                SecureApplicationLockService.class, SecureApplicationLockService.getLockIntent(app, pkg));
        c.create().startCommand(0, 1);
        // Idling runs what the lock service posted, so its overlay is in place when this returns.
        idle();
        return c.get();
    }

    private void front(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped 1 ms in the past so it falls inside a query ending now. The clock
        // then moves 1 s so that any check the watcher has scheduled within that second runs.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    // Job: set the app-lock PIN (entered twice) from the dashboard's first use.
    @Test
    public void settingPinStoresCredentialAndContinuesToDefaultList() {
        assertTrue(new PreferenceUtils(app).isCurrentPasswordEmpty());
        Intent i = new Intent(app, SecureApplicationActivity.class).putExtra("ACTION", Utility.ACTION_APP_FIRST);
        SecureApplicationActivity a = Robolectric.buildActivity(SecureApplicationActivity.class, i).setup().get();
        View root = a.findViewById(R.id.secure_lockview);
        // A three-digit PIN is refused with the locker_pin_length message and nothing is stored.
        typePin(root, "123");
        press(root, "OK");
        assertEquals(a.getString(R.string.locker_pin_length),
                ((TextView) a.findViewById(R.id.tv_secure_message)).getText().toString());
        // The first four-digit entry is only remembered; the credential is written when the same
        // PIN is typed again.
        typePin(root, "1234");
        press(root, "OK");
        assertTrue(new PreferenceUtils(app).isCurrentPasswordEmpty());
        typePin(root, "1234");
        press(root, "OK");
        assertFalse(new PreferenceUtils(app).isCurrentPasswordEmpty());
        assertTrue(a.isFinishing());
        assertEquals(DefaultApplicationLockActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Job: a pattern entered twice differently is not stored; the screen-locker flow returns OK.
    @Test
    public void patternMustMatchTwiceAndScreenLockerGetsResultOk() {
        Intent i = new Intent(app, SecureApplicationActivity.class).putExtra("ACTION", Utility.ACTION_SCREENLOCKER);
        SecureApplicationActivity a = Robolectric.buildActivity(SecureApplicationActivity.class, i).setup().get();
        a.findViewById(R.id.btn_type_pattern).performClick();
        PatternView pv = (PatternView) a.findViewById(R.id.patternView);
        // Laying out at 300 px makes each cell 100 px, which is what draw's coordinates assume.
        layout(pv);
        draw(pv, 0, 0, 0, 1, 0, 2, 1, 2);
        // The second drawing ends at (2,2) instead of (1,2), so the two do not match and nothing
        // is stored.
        draw(pv, 0, 0, 0, 1, 0, 2, 2, 2);
        assertTrue(new PreferenceUtils(app).isCurrentPasswordEmpty());
        // After the mismatch, a new pattern drawn the same way twice is stored.
        draw(pv, 0, 0, 1, 1, 2, 2, 2, 1);
        draw(pv, 0, 0, 1, 1, 2, 2, 2, 1);
        assertFalse(new PreferenceUtils(app).isCurrentPasswordEmpty());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // Job: first use stores the installed apps with their default locks; the list toggles them.
    @Test
    public void defaultListIsStoredAndToggleInListPersists() throws Exception {
        PausedExecutorService executor = new PausedExecutorService();
        // AsyncTask background work waits in this executor until runAll, so the test decides when
        // the app list is built.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        DefaultApplicationLockActivity d = Robolectric.buildActivity(DefaultApplicationLockActivity.class).setup().get();
        executor.runAll();
        // runAll does the background half; idling the main looper delivers its result to the
        // activity.
        idle();
        assertTrue(isLockedInDb(LOCKED));
        assertTrue(d.isFinishing());
        assertTrue(new PreferenceUtils(app).getBoolean(R.string.pref_default_get_apps, false));
        assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        ArrayList<View> rows = new ArrayList<>();
        // The row's CheckBox carries the app label as its text, so finding the label finds the
        // box.
        m.frameLayout.findViewsWithText(rows, "WhatsApp", View.FIND_VIEWS_WITH_TEXT);
        CheckBox box = (CheckBox) rows.get(0);
        assertTrue(box.isChecked());
        // Unchecking the box writes the unlocked state straight to the database.
        box.performClick();
        assertFalse(isLockedInDb(LOCKED));
    }

    // Job: loading the list again keeps the stored locks and shows them; rows appear once loaded.
    @Test
    public void reloadedDefaultListKeepsStoredLocksAndShowsRowsAfterLoad() throws Exception {
        install("com.android.chrome", "Chrome");
        helper.getAppInfoDao().create(new AppListInfo(LOCKED, "WhatsApp", true, "1", "1", 1));
        helper.getAppInfoDao().create(new AppListInfo("com.android.chrome", "Chrome", false, "1", "1", 1));
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        DefaultApplicationLockActivity d = Robolectric.buildActivity(DefaultApplicationLockActivity.class).setup().get();
        RecyclerView rv = d.defaultApplistRecyclerView;
        RecyclerView.Adapter a = rv.getAdapter();
        executor.runAll();
        // With the background work done but the main looper not idled, the adapter is still empty,
        // so rows only appear once the result is delivered.
        assertEquals(0, a.getItemCount());
        idle();
        // Loading again kept the stored locked flag instead of resetting it.
        assertTrue(isLockedInDb(LOCKED));
        assertEquals(2, a.getItemCount());
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
            a.bindViewHolder(h, i);
            CheckBox box = (CheckBox) h.itemView.findViewById(R.id.lockAppCheckbox);
            // Each position is bound into a fresh holder; only the row labelled with LOCKED's
            // installed label may be checked.
            assertEquals(box.getText().toString(), "WhatsApp".equals(box.getText().toString()), box.isChecked());
        }
    }

    // Job: a locked app in front gets the lock overlay; an app not locked does not.
    @Test
    public void lockedAppInFrontShowsOverlayAndOtherAppDoesNot() throws Exception {
        storeApp(LOCKED, true);
        storeApp("com.example.free", false);
        startWatcher();
        front("com.example.free");
        // An app that is not locked coming to the front starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        front(LOCKED);
        Intent lock = shadowOf(app).getNextStartedService();
        assertNotNull(lock);
        assertEquals(SecureApplicationLockService.ACTION_COMPARE, lock.getAction());
        assertEquals(LOCKED, lock.getStringExtra(SecureApplicationLockService.EXTRA_PACKAGENAME));

        Robolectric.buildService(SecureApplicationLockService.class, lock).create().startCommand(0, 1);
        idle();
        assertEquals(1, overlays().size());
        View root = overlays().get(0);
        assertEquals("WhatsApp", ((TextView) root.findViewById(R.id.lock_tv_title)).getText().toString());
        // Leaving the app tells the overlay the front changed.
        shadowOf(app).clearStartedServices();
        // Started services are cleared first, so the next one is the intent caused by leaving.
        front("com.example.free");
        Intent changed = shadowOf(app).getNextStartedService();
        assertEquals(SecureApplicationLockService.ACTION_NOTIFY_PACKAGE_CHANGED, changed.getAction());
    }

    // Job: the right PIN unlocks once and hides the overlay; a wrong one is cleared on OK.
    @Test
    public void rightPinUnlocksOnceWrongPinIsCleared() {
        setCredential(1, "1234", null);
        startWatcher();
        showLock(LOCKED);
        View root = overlays().get(0);
        // The first child of lock_lockview shows the digits typed so far.
        TextView shown = (TextView) ((ViewGroup) root.findViewById(R.id.lock_lockview)).getChildAt(0);
        typePin(root, "1235");
        assertEquals("1235", shown.getText().toString());
        press(root, "OK");
        // OK with a wrong PIN empties the field and the overlay stays.
        assertEquals("", shown.getText().toString());
        assertEquals(1, overlays().size());
        // The right PIN unlocks on its fourth digit without OK, removes the overlay and raises the
        // unlock count from 0 to 1.
        typePin(root, "1234");
        assertTrue(overlays().isEmpty());
        assertEquals(1, new PreferenceUtils(app).getInteger(R.string.pref_key_unlock_count, 0));
    }

    // Job: a wrong pattern stays shown with the overlay and clears after 600 ms; the right one unlocks.
    @Test
    public void wrongPatternShowsWrongThenRightPatternUnlocks() {
        // Cells are numbered 1 to 9 row by row, so "1-2-3-6" is (0,0), (0,1), (0,2), (1,2).
        setCredential(2, null, "1-2-3-6");
        startWatcher();
        showLock(LOCKED);
        PatternView pv = (PatternView) overlays().get(0).findViewById(R.id.patternView);
        layout(pv);
        // Cells 1, 2, 3 then (2,2); the move from 3 to 9 crosses 6, which the view adds, giving
        // 1-2-3-6-9.
        draw(pv, 0, 0, 0, 1, 0, 2, 2, 2);
        assertEquals(1, overlays().size());
        // At 599 ms the wrong pattern is still drawn, and one more millisecond clears it, so the
        // delay is exactly 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(599, TimeUnit.MILLISECONDS);
        assertEquals("1-2-3-6-9", pv.getPatternString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals("", pv.getPatternString());
        // The jump from (0,0) to (0,2) crosses (0,1), so this draws 1-2-3-6 and matches.
        draw(pv, 0, 0, 0, 2, 1, 2);
        assertTrue(overlays().isEmpty());
    }

    // Job: Back on the overlay goes to the home screen and hides it.
    @Test
    public void backGoesHome() {
        setCredential(1, "1234", null);
        startWatcher();
        showLock(LOCKED);
        View root = overlays().get(0);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(overlays().isEmpty());
    }

    // Job: fingerprint unlocks with an enrolled finger; without hardware the icon is hidden.
    @Test
    public void fingerprintUnlocksOrIsHiddenWithoutHardware() {
        setCredential(1, "1234", null);
        FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        fp(fm).setIsHardwareDetected(false);
        startWatcher();
        showLock(LOCKED);
        assertEquals(View.GONE, overlays().get(0).findViewById(R.id.iv_fingerprint).getVisibility());
        // Back hides this overlay before the second showLock.
        overlays().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        fp(fm).setIsHardwareDetected(true);
        fp(fm).setDefaultFingerprints(1);
        showLock(LOCKED);
        assertEquals(View.VISIBLE, overlays().get(0).findViewById(R.id.iv_fingerprint).getVisibility());
        fp(fm).authenticationSucceeds();
        idle();
        assertTrue(overlays().isEmpty());
    }

    // Job: Back, or unlocking this app's own lock, stops listening for a finger.
    @Test
    public void leavingTheOverlayStopsFingerprint() {
        setCredential(1, "1234", null);
        final FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        fp(fm).setIsHardwareDetected(true);
        fp(fm).setDefaultFingerprints(1);
        startWatcher();
        showLock(LOCKED);
        overlays().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Here an IllegalStateException from authenticationSucceeds is taken to mean that no
        // authentication was still listening.
        assertThrows(IllegalStateException.class, () -> fp(fm).authenticationSucceeds());
        // The lock for this app's own package, unlocked with the PIN instead of a finger.
        showLock(app.getPackageName());
        typePin(overlays().get(0), "1234");
        assertThrows(IllegalStateException.class, () -> fp(fm).authenticationSucceeds());
    }

    // Job: with three unlocks counted, the lock screen loads the interstitial due on the fourth.
    @Test
    public void lockScreenBeforeFourthUnlockLoadsInterstitial() {
        new PreferenceUtils(app).put(R.string.pref_key_unlock_count, 3).apply();
        startWatcher();
        SecureApplicationLockService s = showLock(LOCKED);
        // Reads the private field by reflection; a value there means the interstitial was created
        // when the screen was shown.
        assertNotNull(ReflectionHelpers.getField(s, "mUnlockInterstitialAd"));
    }

    // Rule: an unlock lasts until the app is left; coming back locks it again.
    @Test
    public void unlockEndsWhenAppIsLeft() throws Exception {
        storeApp(LOCKED, true);
        SecureApplicationService svc = startWatcher();
        front(LOCKED);
        assertNotNull(shadowOf(app).getNextStartedService());
        // After unlockApp the app stays open only until another app comes to the front.
        svc.unlockApp(LOCKED);
        front("com.example.launcher");
        // Throws away the intent sent on leaving, so the next one comes from returning.
        shadowOf(app).getNextStartedService();
        front(LOCKED);
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(SecureApplicationLockService.ACTION_COMPARE, again.getAction());
    }

    private static ShadowFingerprintManager fp(FingerprintManager fm) {
        return Shadow.extract(fm);
    }

    private static void layout(View v) {
        // Exact 300 by 300 specs fix the size whatever the view would ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 300, 300);
    }

    /** Drags over the given (row, column) cells of a 300 px 3x3 pattern view. */
    private static void draw(PatternView v, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i += 2) {
            // Cell centres: for example (1,2) gives x = 250 and y = 150.
            float x = cells[i + 1] * 100 + 50;
            float y = cells[i] * 100 + 50;
            // The first point goes down and the rest move; event times rise by the index so the
            // moves stay in order.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
        // The last pair is (row, column), so the column is at length - 1 and the row at length -
        // 2.
        float x = cells[cells.length - 1] * 100 + 50;
        float y = cells[cells.length - 2] * 100 + 50;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, x, y, 0));
    }
}
