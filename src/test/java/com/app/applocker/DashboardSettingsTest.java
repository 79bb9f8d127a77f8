/*
 * Robolectric tests of the dashboard, its drawer, the settings screen, backup and restore, and the
 * dial-to-launch broadcast, asserting on stored preferences, files on the emulated storage, shown
 * dialogs and toasts, and started Intents. setUp grants external-storage write permission and
 * swaps the AsyncTask executor for one that runs work inline, so a single idle() after a click
 * both runs a task and delivers its result. click only performs the click and idles, while tap
 * also holds the view pressed, which the settings switches need: a programmatic setChecked alone
 * is not stored. next pops the next started Intent and checks its target. Tests set the shared
 * static values Constant.BackupPath and Utility.ISFROMAPP themselves before relying on them.
 */
package com.app.applocker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.app.applocker.applock.utils.Constant;
import com.app.applocker.screenlocker.ScreenLockerFragment;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dashboard, drawer menu, settings, backup and restore, dial launch. */
@RunWith(RobolectricTestRunner.class)
public class DashboardSettingsTest {

    /**
     * Used as the Context for preferences, files, the package manager and the dial broadcasts.
     */
    private Application app;
    private PreferenceUtils prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceUtils(app);
        // Granted before any activity is built, so storage-writing flows find the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run on the calling thread; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // Runs on the caller's thread, so doInBackground finishes inside the click and
                // only the posted result waits for idle().
                command.run();
            }
        });
    }

    /**
     * Runs only tasks already due on the main looper; work delayed into the future needs idleFor,
     * as in the back-press test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view is not pressed here, which is enough for plain buttons and list rows.
     */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** A tap as the user makes it: the view is pressed while it is clicked. */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void dashboardCreatesVaultFoldersAndScreenLockerTileOpensItsFragment() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Setting up the dashboard stores this default vault path and creates the Images/hidden
        // and Videos/hidden folders under it.
        String vault = Environment.getExternalStorageDirectory() + "/.CalcVault_Hidden";
        assertEquals(vault, prefs.getString(R.string.pref_def_storage_path));
        assertTrue(new File(vault, "Images/hidden").isDirectory());
        assertTrue(new File(vault, "Videos/hidden").isDirectory());

        // no app-lock password yet: each locker tile asks for one first
        click(dash.findViewById(R.id.tv_app_locker));
        assertEquals(Utility.ACTION_APP_FIRST, next(dash, SecureApplicationActivity.class).getStringExtra("ACTION"));
        click(dash.findViewById(R.id.tv_screen_locker));
        Intent request = next(dash, SecureApplicationActivity.class);
        assertEquals(Utility.ACTION_SCREENLOCKER, request.getStringExtra("ACTION"));
        // Returns RESULT_OK for that exact request, as the password screen would; the dashboard
        // then shows ScreenLockerFragment in container and hides frameLayout.
        shadowOf(dash).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        Fragment shown = dash.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ScreenLockerFragment);
        assertEquals(View.GONE, dash.findViewById(R.id.frameLayout).getVisibility());
    }

    @Test
    public void drawerItemsOpenSettingsShareAndRate() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView menu = dash.findViewById(R.id.rv_menu);
        // Idled first so any posted adapter work is applied before the count is read.
        idle();
        assertEquals(9, menu.getAdapter().getItemCount());
        // item 7 is Settings
        click(menu.findViewHolderForAdapterPosition(6).itemView);
        next(dash, ApplockSettingsActivity.class);
        // item 8 shares the app, item 9 asks for a rating (laid out tall enough to hold all rows)
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 4000);
        click(menu.findViewHolderForAdapterPosition(7).itemView);
        // Share goes through a chooser that wraps an ACTION_SEND Intent, read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(menu.findViewHolderForAdapterPosition(8).itemView);
        // The rating row opens a dialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsSwitchesStoreOnlyUserTapsAndDialLaunchTogglesTheAlias() {
        ApplockSettingsActivity settings = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();
        SwitchCompat vibration = settings.findViewById(R.id.vibrationSwitch);
        // Checked without a press, so nothing is stored and the vibrate preference stays false.
        vibration.setChecked(true);
        assertFalse(prefs.getBoolean(R.string.pref_key_vibrate, false));
        // The first tap turns the switch off (true → false); the second turns it on and stores
        // true.
        tap(vibration);
        assertFalse(vibration.isChecked());
        tap(vibration);
        assertTrue(prefs.getBoolean(R.string.pref_key_vibrate, false));

        SwitchCompat fingerLock = settings.findViewById(R.id.fingerlock);
        // Nothing is seeded for finger lock, yet it starts checked, and one tap stores false.
        assertTrue(fingerLock.isChecked());
        tap(fingerLock);
        assertFalse(prefs.getBoolean(R.string.pref_finger_lock, true));

        PackageManager pm = app.getPackageManager();
        ComponentName alias = new ComponentName(app, "com.app.applocker.CalcActivityAlias");
        SwitchCompat dialLaunch = settings.findViewById(R.id.customCallSwitch);
        // Turning dial launch on stores true and disables the CalcActivityAlias component; turning
        // it off stores false and enables it again.
        tap(dialLaunch);
        assertTrue(prefs.getBoolean(R.string.pref_key_dial_launch, false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        tap(dialLaunch);
        assertFalse(prefs.getBoolean(R.string.pref_key_dial_launch, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));

        // Stored as true before the storage dialog opens; choosing its first row then writes both
        // the storage name and the vault path.
        prefs.put(R.string.pref_key_guide_default_storage, true).apply();
        click(settings.findViewById(R.id.txt_storage));
        RecyclerView storage = ShadowDialog.getLatestDialog().findViewById(R.id.rv_storage);
        idle();
        click(storage.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Internal Storage [Phone]", prefs.getString(R.string.pref_def_storage));
        assertEquals(Environment.getExternalStorageDirectory() + "/.CalcVault_Hidden",
                prefs.getString(R.string.pref_def_storage_path));

        click(settings.findViewById(R.id.tv_aboutus));
        Intent about = next(settings, com.app.applocker.applock.photovault.AboutusActivity.class);
        // The about-us Intent is replayed into a built activity so its version text can be read.
        Activity shown = Robolectric.buildActivity(com.app.applocker.applock.photovault.AboutusActivity.class, about).setup().get();
        assertEquals("Version 1.0", ((android.widget.TextView) shown.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void backupThenRestoreRoundTripsAVaultFile() throws Exception {
        // Vault and backup both live under the cache directory, pointed to through the preference
        // and the static Constant.BackupPath, both set before the settings screen is built.
        File vault = new File(app.getCacheDir(), "vault");
        File photo = new File(vault, "Images/hidden/a.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("photo bytes".getBytes(StandardCharsets.UTF_8));
        }
        prefs.put(R.string.pref_def_storage_path, vault.getPath()).apply();
        Constant.BackupPath = new File(app.getCacheDir(), "backup").getPath();
        ApplockSettingsActivity settings = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();

        click(settings.findViewById(R.id.txt_backup_restore));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK in the backup-and-restore dialog runs the backup, which copies files keeping their
        // path relative to the vault, here Images/hidden/a.jpg.
        click(dialog.findViewById(R.id.alert_btn_ok));
        File copy = new File(Constant.BackupPath, "Images/hidden/a.jpg");
        assertEquals("photo bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // With the original deleted, Cancel in the same dialog runs the restore, which must bring
        // the bytes back from the backup copy.
        assertTrue(photo.delete());
        click(settings.findViewById(R.id.txt_backup_restore));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_cancel));
        assertEquals("photo bytes", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void backupAndRestoreReportAFailedCopy() throws Exception {
        // a plain file where the vault folder should be: nothing can be copied into or out of it
        File vault = new File(app.getCacheDir(), "vault");
        // The vault path names a 1-byte file, so the backup has no folder to read from.
        Files.write(vault.toPath(), new byte[1]);
        prefs.put(R.string.pref_def_storage_path, vault.getPath()).apply();
        File backup = new File(app.getCacheDir(), "backup");
        backup.mkdirs();
        // The backup holds one file so the restore has something to try to copy back.
        Files.write(new File(backup, "a.jpg").toPath(), new byte[1]);
        Constant.BackupPath = backup.getPath();
        ApplockSettingsActivity settings = Robolectric.buildActivity(ApplockSettingsActivity.class).setup().get();
        click(settings.findViewById(R.id.txt_backup_restore));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_ok));
        assertEquals("Backup Failed", ShadowToast.getTextOfLatestToast());
        click(settings.findViewById(R.id.txt_backup_restore));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_cancel));
        assertEquals("Restore Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesAnOpenFragmentThenExitsOnASecondPressWhileTheHintShows() {
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        click(dash.findViewById(R.id.tv_screen_locker));
        shadowOf(dash).receiveResult(next(dash, SecureApplicationActivity.class), Activity.RESULT_OK, null);
        idle();
        // The first back press closes the open fragment and shows frameLayout again instead of
        // leaving.
        dash.onBackPressed();
        idle();
        assertNull(dash.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals(View.VISIBLE, dash.findViewById(R.id.frameLayout).getVisibility());
        // The second press only shows the exit hint; after 3 s of looper time the third press
        // starts a new hint window, and the fourth, inside it, finishes the activity.
        dash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dash.onBackPressed();
        assertFalse(dash.isFinishing());
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    /**
     * Sends an ordered NEW_OUTGOING_CALL broadcast with the number also as initial result data,
     * then returns the activity the receiver started, or null.
     */
    private Intent dial(String number) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        app.sendOrderedBroadcast(call, null, null, null, Activity.RESULT_OK, number, null);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dialingLaunchCodeOpensTheAppWhenDialLaunchIsOnOrDialledFromTheApp() {
        // With the static flag false and dial launch off, dialling the code starts nothing.
        Utility.ISFROMAPP = false;
        assertNull(dial("#0123"));

        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class).setup().get();
        // The try-it button dials the code with '#' percent-encoded in the tel: URI, and the
        // scheme-specific part decodes back to "#0123"; the next broadcast of the code then opens
        // LaunchActivity.
        click(magic.findViewById(R.id.tryItBtn));
        Intent dialer = shadowOf(magic).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:" + Uri.encode("#0123"), dialer.getDataString());
        assertEquals("#0123", dialer.getData().getSchemeSpecificPart());
        Intent launched = dial("#0123");
        assertEquals(LaunchActivity.class.getName(), launched.getComponent().getClassName());

        // The flag is reset, so only the dial-launch preference can open the app now.
        Utility.ISFROMAPP = false;
        prefs.put(R.string.pref_key_dial_launch, true).apply();
        assertNull(dial("5551234"));
        launched = dial("#0123");
        assertEquals(LaunchActivity.class.getName(), launched.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the receiver's
        // non-activity context.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
