/*
 * Runs the launcher path end to end under Robolectric. launch() starts LaunchActivity with a
 * launcher intent aimed at the CalcActivityAlias component, then builds whatever activity
 * LaunchActivity asked to start next, so each test inspects the screen a user would land on. On a
 * fresh install the test expects the set-password screen and draws its window into a PNG; when the
 * first-password flag is stored beforehand, the calculator is expected instead.
 */
package com.app.applocker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.applocker.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host the way the launcher does (through CalcActivityAlias), prints the
 * activity it lands on and writes a screenshot of it to target/start-screen.png. The README's start
 * command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    private Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "com.app.applocker.CalcActivityAlias"));
        // setup() runs create, start and resume, so LaunchActivity has already issued its
        // startActivity before the shadow is asked. If nothing was started, next is null and
        // classOf throws.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        Activity landed = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Drains posted main-looper work so the landed screen's deferred callbacks have run before
        // the caller inspects or draws it.
        shadowOf(Looper.getMainLooper()).idle();
        return landed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The class is resolved by name from the intent's component. An unknown name surfaces
            // as a test failure rather than a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstRunLandsOnSetPasswordAndShowsIt() throws Exception {
        Activity landed = launch();
        System.out.println("Landed on: " + landed.getClass().getName());
        assertEquals(SetPasswordActivity.class, landed.getClass());

        View decor = landed.getWindow().getDecorView();
        // The decor view is sized by the w360dp-h640dp-xhdpi qualifiers, so the bitmap is that
        // screen's pixel size. NATIVE graphics mode is what makes draw() produce real pixels.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File out = new File(System.getProperty("user.dir"), "target/start-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        assertTrue(out.length() > 0);
    }

    @Test
    public void storedPasswordLandsOnCalculator() {
        new PreferenceUtils(RuntimeEnvironment.getApplication())
                .put(R.string.pref_is_first_password_set, true).apply();
        assertEquals(CalcActivity.class, launch().getClass());
    }
}
