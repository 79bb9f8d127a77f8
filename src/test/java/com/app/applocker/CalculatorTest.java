/*
 * Drives the calculator-disguised locker through Robolectric, starting real activities and
 * checking both the preferences they write and the next activity each one launches. Small helpers
 * click by id and drain the main looper after every click, type into fields, build a fully set-up
 * activity from an Intent, and pop the next started Intent while asserting its target class. A
 * screen reached from another is built from the Intent the previous one emitted, so extras travel
 * hop by hop as on a device. A fresh PreferenceUtils over the test application is made before each
 * test to seed or read values.
 */
package com.app.applocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.app.applocker.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launcher first run, calculator, calculator password, security question, recovery. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Reads and writes the same preferences the activities use, so a value put here before start()
     * is what the screen sees.
     */
    private PreferenceUtils prefs;

    @Before
    public void setUp() {
        prefs = new PreferenceUtils(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks the ids in the given order; each id must exist on the current layout, or findViewById
     * returns null and the click throws.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // ButterKnife's debouncing listener accepts the next click only after its post ran.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Replaces the field's whole text without key events; passing "" empties it, which the
     * empty-entry checks rely on.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * setup() runs create, start, resume and visible, so the returned activity is ready for clicks
     * and has read its Intent extras.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Consumes the oldest started Intent from the shadow's queue, so two calls expect two
     * launches; none, or a different target class, fails the test.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Compares the shown text, so results read as formatted strings such as "31" rather than
     * numbers.
     */
    private static String result(CalcActivity calc) {
        return ((TextView) calc.findViewById(R.id.result)).getText().toString();
    }

    /**
     * With nothing stored, the launcher sends the user to SetPasswordActivity; a matching pair
     * stores the password and the first-set flag, then the question screen stores the answer,
     * opens the calculator and finishes itself.
     */
    @Test
    public void firstRunSetsPasswordThenSecurityQuestionThenCalculator() {
        LaunchActivity launch = start(LaunchActivity.class, new Intent());
        SetPasswordActivity set = start(SetPasswordActivity.class, next(launch, SetPasswordActivity.class));

        type(set, R.id.et_password, "2580");
        type(set, R.id.et_confirm_password, "2580");
        click(set, R.id.btn_save_password);
        assertEquals("2580", prefs.getString(R.string.pref_calc_password));
        assertTrue(prefs.getBoolean(R.string.pref_is_first_password_set, false));

        SecurityQuestionActivity question = start(SecurityQuestionActivity.class, next(set, SecurityQuestionActivity.class));
        type(question, R.id.et_security_answer, "Rex");
        click(question, R.id.btn_save_question);
        assertEquals("Rex", prefs.getString(R.string.pref_security_answer));
        // The test picks no question, so only that one was stored is checked.
        assertNotNull(prefs.getString(R.string.pref_security_question));
        next(question, CalcActivity.class);
        assertTrue(question.isFinishing());
    }

    @Test
    public void calculatorComputesAndRefusesWhatHasNoValue() {
        CalcActivity calc = start(CalcActivity.class, new Intent());
        click(calc, R.id.btn_1, R.id.btn_2, R.id.btn_decimal, R.id.btn_5, R.id.btn_plus, R.id.btn_3, R.id.btn_equals);
        // 12.5 + 3 = 15.5.
        assertEquals("15.5", result(calc));
        // the result carries on into the next operation
        click(calc, R.id.btn_multiply, R.id.btn_2, R.id.btn_equals);
        assertEquals("31", result(calc));
        // 31 − 40 = −9, continuing from the previous result.
        click(calc, R.id.btn_minus, R.id.btn_4, R.id.btn_0, R.id.btn_equals);
        assertEquals("-9", result(calc));
        // A digit typed after "=" starts a fresh expression instead of appending to the result: 7
        // % 3 = 1.
        click(calc, R.id.btn_7, R.id.btn_modulo, R.id.btn_3, R.id.btn_equals);
        assertEquals("1", result(calc));
        // 2 ^ 10 = 1024.
        click(calc, R.id.btn_2, R.id.btn_power, R.id.btn_1, R.id.btn_0, R.id.btn_equals);
        assertEquals("1024", result(calc));
        // The root key acts on the typed number at once, with no "=": √81 = 9.
        click(calc, R.id.btn_8, R.id.btn_1, R.id.btn_root);
        assertEquals("9", result(calc));

        click(calc, R.id.btn_9, R.id.btn_divide, R.id.btn_0, R.id.btn_equals);
        // Dividing by zero shows the text "Error", not an infinity.
        assertEquals("Error", result(calc));

        // clear removes the last digit, a long press clears everything; "=" with nothing typed does nothing
        click(calc, R.id.btn_4, R.id.btn_5, R.id.btn_clear);
        // Typing 4, 5 then one clear leaves 4.
        assertEquals("4", result(calc));
        click(calc, R.id.btn_plus);
        // performLongClick returns true only when a long-click listener handled it, so this also
        // proves one is set.
        assertTrue(calc.findViewById(R.id.btn_clear).performLongClick());
        assertEquals("", ((TextView) calc.findViewById(R.id.formula)).getText().toString());
        click(calc, R.id.btn_equals);
        // After a full clear, "=" shows 0 and launches nothing.
        assertEquals("0", result(calc));
        assertNull(shadowOf(calc).getNextStartedActivity());
    }

    @Test
    public void storedPasswordThenEqualsOpensDashboardWhileOtherNumbersOnlyCompute() {
        // Seeded before the calculator is built so it compares against 1234.
        prefs.put(R.string.pref_calc_password, "1234").apply();
        CalcActivity calc = start(CalcActivity.class, new Intent());

        // 1235 is not the password, so "=" only computes; the next expression gives 12 + 34 = 46
        // and still opens nothing.
        click(calc, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_5, R.id.btn_equals);
        click(calc, R.id.btn_1, R.id.btn_2, R.id.btn_plus, R.id.btn_3, R.id.btn_4, R.id.btn_equals);
        assertEquals("46", result(calc));
        assertNull(shadowOf(calc).getNextStartedActivity());

        // Exactly the stored digits followed by "=" open the dashboard and reset the display to 0.
        click(calc, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_equals);
        next(calc, DashBoardActivity.class);
        assertEquals("0", result(calc));

        click(calc, R.id.img_forgot_password);
        next(calc, RecoverPasswordActivity.class);
    }

    @Test
    public void securityAnswerResetsForgottenPassword() {
        prefs.put(R.string.pref_calc_password, "1111")
                .put(R.string.pref_security_question, "In which city were you born?")
                .put(R.string.pref_security_answer, "Oslo").apply();
        RecoverPasswordActivity recover = start(RecoverPasswordActivity.class, new Intent());
        assertEquals("In which city were you born?",
                ((TextView) recover.findViewById(R.id.reset_textView_question)).getText().toString());

        // A blank answer and a wrong one are both refused: nothing starts and the screen stays
        // open.
        type(recover, R.id.reset_editText_answer, "  ");
        click(recover, R.id.reset_button);
        type(recover, R.id.reset_editText_answer, "Bergen");
        click(recover, R.id.reset_button);
        assertNull(shadowOf(recover).getNextStartedActivity());
        assertFalse(recover.isFinishing());

        // "oslo" is accepted against the stored "Oslo", so the answer check ignores case.
        type(recover, R.id.reset_editText_answer, "oslo");
        click(recover, R.id.reset_button);
        SetPasswordActivity set = start(SetPasswordActivity.class, next(recover, SetPasswordActivity.class));

        // no old password is asked; a mismatched or empty entry is refused
        type(set, R.id.et_password, "9999");
        type(set, R.id.et_confirm_password, "9998");
        click(set, R.id.btn_save_password);
        type(set, R.id.et_password, "");
        type(set, R.id.et_confirm_password, "");
        click(set, R.id.btn_save_password);
        // Neither refused save changed the stored password.
        assertEquals("1111", prefs.getString(R.string.pref_calc_password));

        type(set, R.id.et_password, "9999");
        type(set, R.id.et_confirm_password, "9999");
        click(set, R.id.btn_save_password);
        assertEquals("9999", prefs.getString(R.string.pref_calc_password));
        // Reached from recovery, a good save finishes the screen without starting anything
        // further.
        assertTrue(set.isFinishing());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void changeFromSettingsNeedsTheOldPassword() {
        prefs.put(R.string.pref_calc_password, "1111").apply();
        // These extras open the screen in its change-from-settings mode, which shows and checks
        // the old-password field.
        Intent intent = new Intent().putExtra("from", true)
                .putExtra("ACTION", "ACT_UPDATE_PASSWORD").putExtra("IS_SET_PASSWROD", true);
        SetPasswordActivity set = start(SetPasswordActivity.class, intent);
        type(set, R.id.et_old_password, "2222");
        type(set, R.id.et_password, "3333");
        type(set, R.id.et_confirm_password, "3333");
        click(set, R.id.btn_save_password);
        assertEquals("1111", prefs.getString(R.string.pref_calc_password));

        // Only the old password is retyped; the new and confirm fields still hold 3333 from the
        // refused attempt.
        type(set, R.id.et_old_password, "1111");
        click(set, R.id.btn_save_password);
        assertEquals("3333", prefs.getString(R.string.pref_calc_password));
        assertTrue(set.isFinishing());
        assertNull(shadowOf(set).getNextStartedActivity());
    }
}
