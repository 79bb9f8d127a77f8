/*
 * Covers the photo vault's locking end to end under Robolectric. FirstActivity stores a PIN on
 * first run and afterwards opens one of four lock screens chosen by the login_type default (0 PIN,
 * 1 pattern, 2 password, 3 gesture). Every lock screen opens MainActivity on the right entry and
 * starts ImageCapture on a wrong one. The setup screens write the matching secret and login_type,
 * and ImageCapture stores a front-camera photo plus a Hack row that the vault home lists and
 * deletes. The helpers synthesise touches for the pattern and gesture views, read Hack rows
 * through MediaDB, and poll StandInServer's outbox for forgot-password mails.
 */
package com.app.applocker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.app.applocker.applock.fragment.HackAttemptFragment;
import com.app.applocker.applock.photovault.CheckForPasswordActivity;
import com.app.applocker.applock.photovault.ConfirmPatternActivity;
import com.app.applocker.applock.photovault.FirstActivity;
import com.app.applocker.applock.photovault.ImageCapture;
import com.app.applocker.applock.photovault.MainActivity;
import com.app.applocker.applock.photovault.NewActivity1;
import com.app.applocker.applock.photovault.PasswordLockActivity;
import com.app.applocker.applock.photovault.SetPatternActivity;
import com.app.applocker.applock.photovault.SettingTabActivity;
import com.app.applocker.applock.utils.Hack;
import com.app.applocker.applock.utils.MediaDB;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.gesture.lock.ConfirmGesturePstternLock;
import com.app.applocker.gesture.lock.GestureConstant;
import com.app.applocker.gesture.lock.GestureLockActivity;
import com.app.applocker.gesture.lock.SaveGesturePatternLock;
import com.app.applocker.zhanghai.patternlock.PatternUtils;
import com.app.applocker.zhanghai.patternlock.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vault gate, the four vault lock screens, lock-type setups, intruder photos, forgot-password mail. */
@RunWith(RobolectricTestRunner.class)
public class VaultLockTest {
    /**
     * Reassigned before each test; helpers use it for intents, defaults and storage.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ImageCapture opens the camera, so the permission is granted for every test rather than
        // only the capture one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the key click sound (raw/click) plays as media Robolectric knows
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Runs setup() and then advances the looper 3 s, so delayed posts from create and resume
        // have run before the test touches views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private Intent login(Class<?> screen) {
        // These are the extras the gate adds when it opens a lock screen, as checked in
        // gateLaterOpensTheLockScreenOfLoginType, so each lock screen starts the way the gate
        // would start it.
        return new Intent(app, screen).putExtra("is_frm_login", true).putExtra("Packagename", app.getPackageName());
    }

    private static void idle() {
        // idleFor moves the looper clock forward 3 s, so messages posted with a delay also run,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void assertStarted(Class<?> expected, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta state. The event is recycled
        // after dispatch because obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags over the cells (numbered row * 3 + column) of a laid-out pattern view. */
    private static void drawPattern(PatternView v, int... cells) {
        // Cell centres sit at (column + 0.5) and (row + 0.5) thirds of the view. For example, cell
        // 5 is row 1, column 2, so on a 300 by 300 view it is touched at (250, 150). The first
        // cell gets DOWN and the rest get MOVE, with an extra UP at the last point. An unlaid view
        // has width 0, which collapses every touch onto the origin.
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length - 1) {
                touch(v, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    /** A straight stroke (zigzag = false) or a zigzag across the overlay, point by point. */
    private static void drawGesture(GestureOverlayView v, boolean zigzag) {
        for (int i = 0; i <= 20; i++) {
            // x runs from 20 to 220 in steps of 10; the straight stroke keeps y at 100. For the
            // zigzag, the offset climbs 0..4 for i 0 to 4, falls 5..1 for i 5 to 9, and repeats,
            // times 30. For example, i = 7 gives (7 / 5) % 2 = 1, so 5 - 2 = 3 and y = 190. Point
            // 0 is DOWN and point 20 is UP.
            float x = 20 + i * 10, y = zigzag ? 100 + ((i / 5) % 2 == 0 ? i % 5 : 5 - i % 5) * 30 : 100;
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y);
        }
        idle();
    }

    private static List<PatternView.Cell> cells(int... numbers) {
        List<PatternView.Cell> list = new ArrayList<>();
        for (int n : numbers) {
            // Cell.of takes row then column, matching drawPattern's numbering; for example, 5
            // becomes row 1, column 2.
            list.add(PatternView.Cell.of(n / 3, n % 3));
        }
        return list;
    }

    private List<Hack> hacks() {
        // Opens and closes MediaDB on every call, so each check reads the table afresh.
        MediaDB db = new MediaDB(app);
        db.open();
        List<Hack> list = db.getHacks();
        db.close();
        return list;
    }

    // ---- the vault gate ----

    @Test
    public void gateFirstRunStoresPinAndEmailThenOpensVault() {
        FirstActivity gate = start(FirstActivity.class, new Intent(app, FirstActivity.class));
        type(gate, R.id.etPin, "432");
        type(gate, R.id.etEmail, "owner@mail.example");
        gate.findViewById(R.id.btnSave).performClick();
        // A three-digit PIN is rejected: nothing is stored and the gate stays open. The four-digit
        // retry on the same screen is then accepted.
        assertEquals("", Utils.getFromUserDefaults(app, "pin"));
        assertFalse(gate.isFinishing());

        type(gate, R.id.etPin, "4321");
        gate.findViewById(R.id.btnSave).performClick();

        assertEquals("4321", Utils.getFromUserDefaults(app, "pin"));
        assertEquals("owner@mail.example", Utils.getFromUserDefaults(app, "valid_email"));
        // First-run setup makes the PIN screen the lock type.
        assertEquals(0, Utils.getIntegerFromUserDefaults(app, "login_type"));
        assertStarted(MainActivity.class, shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateLaterOpensTheLockScreenOfLoginType() {
        Utils.saveToUserDefaults(app, "pin", "1234");
        // An array index equals its login_type value, matching the numbers the setup tests below
        // expect to be stored.
        Class<?>[] screens = {NewActivity1.class, ConfirmPatternActivity.class, CheckForPasswordActivity.class,
                GestureLockActivity.class};
        for (int type = 0; type < screens.length; type++) {
            Utils.saveIntegerToUserDefaults(app, "login_type", type);
            // Only create() runs, so the gate picks the lock screen and finishes during onCreate
            // without any later lifecycle step.
            FirstActivity gate = Robolectric.buildActivity(FirstActivity.class).create().get();
            Intent next = shadowOf(gate).getNextStartedActivity();
            assertStarted(screens[type], next);
            assertTrue(next.getBooleanExtra("is_frm_login", false));
            assertEquals(app.getPackageName(), next.getStringExtra("Packagename"));
            assertTrue(gate.isFinishing());
        }
    }

    // ---- the four lock screens: right entry -> vault home, wrong entry -> intruder photo ----

    @Test
    public void pinLockCapturesOnWrongPinAndOpensVaultOnRightOne() {
        Utils.saveToUserDefaults(app, "pin", "1234");
        NewActivity1 lock = start(NewActivity1.class, login(NewActivity1.class));
        // Four presses of 9 make a wrong four-digit PIN. That starts ImageCapture with this app's
        // package under the package extra; then 1, 2, 3, 4 open the vault home.
        for (int i = 0; i < 4; i++) {
            lock.findViewById(R.id.rel_num9).performClick();
        }
        Intent capture = shadowOf(lock).getNextStartedActivity();
        assertStarted(ImageCapture.class, capture);
        assertEquals(app.getPackageName(), capture.getStringExtra("package"));
        for (int id : new int[]{R.id.rel_num1, R.id.rel_num2, R.id.rel_num3, R.id.rel_num4}) {
            lock.findViewById(id).performClick();
        }
        assertStarted(MainActivity.class, shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void passwordLockOpensVaultOnRightPasswordAndCapturesOnWrong() {
        Utils.saveToUserDefaults(app, "valid_password", "secret7");
        CheckForPasswordActivity lock = start(CheckForPasswordActivity.class, login(CheckForPasswordActivity.class));
        // No button is pressed: typing the stored password alone opens the vault. A wrong entry
        // needs idle() before ImageCapture is started, so that path runs delayed.
        type(lock, R.id.enterpass, "secret7");
        assertStarted(MainActivity.class, shadowOf(lock).getNextStartedActivity());
        type(lock, R.id.enterpass, "secret8");
        idle();
        assertStarted(ImageCapture.class, shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void patternLockOpensVaultOnRightPatternAndCapturesOnWrong() {
        // The pattern is stored as its SHA-1 string under is_pattern, the same form the pattern
        // setup test expects to be written.
        Utils.saveToUserDefaults(app, "is_pattern", PatternUtils.patternToSha1String(cells(0, 1, 2, 5)));
        ConfirmPatternActivity lock = start(ConfirmPatternActivity.class, login(ConfirmPatternActivity.class));
        PatternView view = (PatternView) lock.findViewById(R.id.pl_pattern);
        drawPattern(view, 0, 1, 2, 5);
        assertStarted(MainActivity.class, shadowOf(lock).getNextStartedActivity());
        drawPattern(view, 0, 3, 6, 7);
        // The second drawing is wrong, so the message text changes and ImageCapture is started.
        assertEquals("Wrong pattern, try again", ((TextView) lock.findViewById(R.id.pl_message_text)).getText().toString());
        assertStarted(ImageCapture.class, shadowOf(lock).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gestureLockOpensVaultOnRightGestureAndCapturesOnWrong() throws Exception {
        // the stored gesture: a straight stroke, recorded through the gesture setup screen
        SaveGesturePatternLock setup = start(SaveGesturePatternLock.class, new Intent(app, SaveGesturePatternLock.class));
        GestureOverlayView drawn = (GestureOverlayView) setup.findViewById(R.id.savegestures);
        // a cancelled stroke leaves nothing to confirm
        touch(drawn, MotionEvent.ACTION_DOWN, 20, 100);
        touch(drawn, MotionEvent.ACTION_CANCEL, 20, 100);
        setup.findViewById(R.id.continues).performClick();
        // With no completed stroke, Continue saves nothing and the setup screen stays open.
        assertFalse(setup.isFinishing());
        drawGesture(drawn, false);
        setup.findViewById(R.id.continues).performClick();
        // Continue after a full stroke saves the gesture and sets the gesture lock type.
        assertEquals(3, Utils.getIntegerFromUserDefaults(app, "login_type"));
        // kept in the app's own storage, not on external storage
        assertFalse(new File(app.getExternalFilesDir(null), "gesture.txt").exists());
        GestureLibrary library = GestureLibraries.fromFile(app.getFilesDir() + "/gesture.txt");
        // The library file lives in the app's files directory; it must load and hold exactly one
        // gesture under GestureConstant.GestureName.
        assertTrue(library.load());
        assertEquals(1, library.getGestures(GestureConstant.GestureName).size());
        // the reminder picture shows the stroke in the overlay's gesture colour
        Bitmap picture = BitmapFactory.decodeStream(app.openFileInput(Utils.getFromUserDefaults(app, "file_name")));
        // Counts pixels whose summed RGB distance from the gesture colour is under 60. More than
        // 100 such pixels means the stroke was drawn into the saved picture. NATIVE graphics mode
        // on this test is what makes the drawing produce real pixels.
        int stroke = drawn.getGestureColor(), found = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int p = picture.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(stroke)) + Math.abs(Color.green(p) - Color.green(stroke))
                        + Math.abs(Color.blue(p) - Color.blue(stroke)) < 60) {
                    found++;
                }
            }
        }
        assertTrue("no stroke in the picture", found > 100);

        // the confirm screen on the same layout still recognises the drawn gesture
        ConfirmGesturePstternLock confirm = start(ConfirmGesturePstternLock.class, new Intent(app, ConfirmGesturePstternLock.class));
        drawGesture((GestureOverlayView) confirm.findViewById(R.id.savegestures), false);
        confirm.findViewById(R.id.continues).performClick();
        assertTrue(confirm.isFinishing());
        // The confirm screen reports a match by finishing with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        GestureLockActivity lock = start(GestureLockActivity.class, login(GestureLockActivity.class));
        GestureOverlayView overlay = (GestureOverlayView) lock.findViewById(R.id.gestures);
        // The straight stroke matches the stored one and opens the vault; the zigzag does not and
        // starts ImageCapture.
        drawGesture(overlay, false);
        assertStarted(MainActivity.class, shadowOf(lock).getNextStartedActivity());
        drawGesture(overlay, true);
        assertStarted(ImageCapture.class, shadowOf(lock).getNextStartedActivity());
    }

    // ---- intruder photo and list ----

    @Test
    public void imageCaptureSavesFrontPhotoAndHackRowThenListShowsAndDeletesIt() {
        // Registering a front-facing camera at index 0 gives ImageCapture a camera to open. During
        // startup it saves the photo, writes one Hack row and finishes.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ImageCapture capture = start(ImageCapture.class, new Intent(app, ImageCapture.class).putExtra("package", "com.other.app"));
        assertTrue(capture.isFinishing());
        // The row's path must equal this file's absolute path, and its app must be the package
        // extra passed in.
        File photo = new File(Environment.getExternalStorageDirectory(), ".PixnArt12/.hackImages/frontPic1.jpg");
        assertTrue(photo.exists());
        List<Hack> rows = hacks();
        assertEquals(1, rows.size());
        assertEquals(photo.getAbsolutePath(), rows.get(0).getPath());
        assertEquals("com.other.app", rows.get(0).getApp());

        // With one Hack row present, the vault home shows HackAttemptFragment with a visible
        // one-item list. delete1 removes both the file and the row, after which the empty-state
        // text appears.
        MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof HackAttemptFragment);
        ListView list = (ListView) home.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        home.findViewById(R.id.delete1).performClick();
        assertFalse(photo.exists());
        assertEquals(0, hacks().size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textview).getVisibility());
    }

    // ---- lock-type settings and setups ----

    @Test
    public void vaultHomeLockTypeOpensSettingsWhosePasswordSetupStoresIt() {
        MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        ListView categories = (ListView) home.findViewById(R.id.lvOptions);
        // Category 0 opens SettingTabActivity for a result; the home handles that result when it
        // returns.
        shadowOf(categories).performItemClick(0);
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertStarted(SettingTabActivity.class, settings.intent);

        SettingTabActivity tab = start(SettingTabActivity.class, settings.intent);
        // All four lock-type rows are offered in the settings.
        for (int row : new int[]{R.id.llPin, R.id.llPatter, R.id.llPassword, R.id.llgesturepassword}) {
            assertEquals(View.VISIBLE, tab.findViewById(row).getVisibility());
        }
        tab.findViewById(R.id.llPassword).performClick();
        ShadowActivity.IntentForResult setupIntent = shadowOf(tab).getNextStartedActivityForResult();
        assertStarted(PasswordLockActivity.class, setupIntent.intent);
        // The password row asks for request code 3. Saving stores the password, sets login_type to
        // 2 and returns RESULT_OK.
        assertEquals(3, setupIntent.requestCode);
        PasswordLockActivity setup = start(PasswordLockActivity.class, setupIntent.intent);
        type(setup, R.id.etPassword, "secret7");
        setup.findViewById(R.id.btnSave).performClick();
        assertEquals("secret7", Utils.getFromUserDefaults(app, "valid_password"));
        assertEquals(2, Utils.getIntegerFromUserDefaults(app, "login_type"));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // back from the settings, the home shows the intruder photos again
        tab.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        // Activities built separately are not linked, so the settings result is delivered to the
        // home explicitly before checking its fragment.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HackAttemptFragment);
    }

    @Test
    public void pinSetupFromSettingsStoresPinAndLoginType() {
        // login_type starts at 2 so the test can show that a PIN setup resets it to 0. The
        // isFromTab extra hides the email field and makes the screen finish with RESULT_OK.
        Utils.saveIntegerToUserDefaults(app, "login_type", 2);
        FirstActivity setup = start(FirstActivity.class, new Intent(app, FirstActivity.class).putExtra("isFromTab", true));
        assertEquals(View.GONE, setup.findViewById(R.id.etEmail).getVisibility());
        type(setup, R.id.etPin, "2468");
        setup.findViewById(R.id.btnSave).performClick();
        assertEquals("2468", Utils.getFromUserDefaults(app, "pin"));
        assertEquals(0, Utils.getIntegerFromUserDefaults(app, "login_type"));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void patternSetupNeedsTheSamePatternTwice() {
        SetPatternActivity setup = start(SetPatternActivity.class, new Intent(app, SetPatternActivity.class));
        PatternView view = (PatternView) setup.findViewById(R.id.pl_pattern);
        View next = setup.findViewById(R.id.pl_right_button);
        // The first drawing is accepted with next. A different second drawing leaves next
        // disabled, and only repeating the first lets next save it with login_type 1.
        drawPattern(view, 0, 4, 8, 5);
        next.performClick();
        drawPattern(view, 0, 4, 8, 7);
        assertFalse(next.isEnabled());
        drawPattern(view, 0, 4, 8, 5);
        next.performClick();
        assertEquals(PatternUtils.patternToSha1String(cells(0, 4, 8, 5)), Utils.getFromUserDefaults(app, "is_pattern"));
        assertEquals(1, Utils.getIntegerFromUserDefaults(app, "login_type"));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    // ---- forgot password ----

    private static Properties mail(File outbox, int n) throws Exception {
        // Each received mail is written to the outbox as message-n.properties, numbered from 1.
        // The loop polls up to 100 times at 100 ms because sending is asynchronous.
        File message = new File(outbox, "message-" + n + ".properties");
        for (int i = 0; i < 100 && !message.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue("no mail in the outbox", message.exists());
        Properties mail = new Properties();
        FileInputStream in = new FileInputStream(message);
        mail.load(in);
        in.close();
        return mail;
    }

    private static void forgotPassword(Activity lock) {
        // The popup opens from its icon, and the forgot item's click is fired through the shadow's
        // listener instead of a touch.
        lock.findViewById(R.id.ivpopup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem forgot = popup.getMenu().findItem(R.id.menu_keyword);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(forgot);
    }

    @Test
    public void forgotPasswordMailsStoredAddressAndPasswordOverHttps() throws Exception {
        File outbox = new File(app.getCacheDir(), "outbox");
        // only https answers on its standard port; start() waits while another run holds it
        StandInServer server = StandInServer.start(0, 443, outbox, new File("stubs/server/app_theme.json"));
        try {
            Utils.saveToUserDefaults(app, "valid_email", "owner@mail.example");
            Utils.saveToUserDefaults(app, "valid_password", "secret7");
            Utils.saveToUserDefaults(app, "pin", "4321");
            // The password screen mails the stored password. The host property records which mail
            // endpoint handled the message.
            forgotPassword(start(CheckForPasswordActivity.class, login(CheckForPasswordActivity.class)));
            Properties mail = mail(outbox, 1);
            assertEquals("owner@mail.example", mail.getProperty("to"));
            assertEquals("secret7", mail.getProperty("password"));
            assertEquals("mailer.example", mail.getProperty("host"));

            // The PIN screen mails the PIN instead, through a different host. Its mail is
            // therefore the second file in the outbox.
            forgotPassword(start(NewActivity1.class, login(NewActivity1.class)));
            mail = mail(outbox, 2);
            assertEquals("owner@mail.example", mail.getProperty("to"));
            assertEquals("4321", mail.getProperty("password"));
            assertEquals("mail-service.example", mail.getProperty("host"));
        } finally {
            server.stop();
        }
    }
}
