/*
 * Lets the user pick PIN or pattern and enter the new credential twice before it is stored through
 * PreferenceUtils. showType rebuilds the lock area for the chosen type and clears the first entry,
 * so switching type restarts the confirmation. PinListener and PatternListener check the length or
 * size, then both pass the entry to onEntry, which keeps the first one and calls save on a match.
 * save writes the type and the credential, then picks the next screen from the ACTION extra.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.service.SecureApplicationService;
import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.SecureApplicationPreferences;
import com.app.applocker.utils.Utility;
import com.app.applocker.widget.PasswordView;
import com.app.applocker.widget.PatternView;

import java.util.List;

/**
 * Sets or changes the app-lock credential: a PIN of 4 to 8 digits or a pattern, entered twice.
 * The "ACTION" extra tells where to go afterwards: the app list (ACTION_APP_FIRST), back to the
 * dashboard with RESULT_OK (ACTION_SCREENLOCKER) or back to the settings (ACTION_UPDATE_PASSWORD).
 */
public class SecureApplicationActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int MIN_PASSWORD_LENGTH = 4;
    private static final int MAX_PASSWORD_LENGTH = 8;
    private static final int MIN_PATTERN_CELLS = 4;
    /**
     * Delay passed to clearPattern after a rejected pattern; onPatternStart cancels it when the
     * user starts drawing again.
     */
    private static final long PATTERN_DELAY = 600L;

    private String mAction;
    /**
     * Always TYPE_PASSWORD or TYPE_PATTERN, because showType maps any other value to the PIN type.
     */
    private int mType;
    /** The first entry, while the user confirms it; null before. */
    private String mFirstEntry;
    private TextView mMessage;
    private ViewGroupHolder mHolder;

    /** The views of the current lock type. */
    private static class ViewGroupHolder {
        ViewGroup lockView;
        TextView passwordText;
        PasswordView passwordView;
        PatternView patternView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_application);
        mAction = getIntent().getStringExtra("ACTION");
        mMessage = (TextView) findViewById(R.id.tv_secure_message);
        mHolder = new ViewGroupHolder();
        mHolder.lockView = (ViewGroup) findViewById(R.id.secure_lockview);
        findViewById(R.id.btn_type_pin).setOnClickListener(this);
        findViewById(R.id.btn_type_pattern).setOnClickListener(this);
        // The screen starts on the type held by SecureApplicationPreferences; any value other than
        // the pattern type shows the PIN pad.
        showType(new SecureApplicationPreferences(this).type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_type_pin:
                showType(SecureApplicationPreferences.TYPE_PASSWORD);
                break;
            case R.id.btn_type_pattern:
                showType(SecureApplicationPreferences.TYPE_PATTERN);
                break;
        }
    }

    private void showType(int type) {
        mType = type == SecureApplicationPreferences.TYPE_PATTERN ? type : SecureApplicationPreferences.TYPE_PASSWORD;
        // Switching type drops a pending first entry, so a PIN can never be confirmed with a
        // pattern.
        mFirstEntry = null;
        // The lock area is emptied and rebuilt on every switch, and the pad or pattern field of
        // the type not shown stays null.
        mHolder.lockView.removeAllViews();
        mHolder.passwordView = null;
        mHolder.patternView = null;
        LayoutInflater li = LayoutInflater.from(this);
        if (mType == SecureApplicationPreferences.TYPE_PASSWORD) {
            // These views are inflated unattached and added by hand, so inflate returns the view
            // itself; the pattern layout below is attached on inflation, which returns the
            // container, so patternView has to be found by id.
            mHolder.passwordText = (TextView) li.inflate(R.layout.view_lock_number_textview, mHolder.lockView, false);
            mHolder.lockView.addView(mHolder.passwordText);
            mHolder.passwordView = (PasswordView) li.inflate(R.layout.view_lock_number, mHolder.lockView, false);
            mHolder.lockView.addView(mHolder.passwordView);
            mHolder.passwordView.setButtonBackgrounds(R.drawable.lock_password_num_button);
            mHolder.passwordView.setListener(new PinListener());
            mMessage.setText(R.string.locker_enter_pin);
        } else {
            li.inflate(R.layout.view_lock_pattern, mHolder.lockView, true);
            mHolder.patternView = (PatternView) mHolder.lockView.findViewById(R.id.patternView);
            mHolder.patternView.setOnPatternListener(new PatternListener());
            mMessage.setText(R.string.locker_draw_pattern);
        }
    }

    private class PinListener implements PasswordView.OnNumberListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onNumberButton(String newPassword) {
            // Digits beyond the eighth are cut off and written back with setPassword, so a ninth
            // press on 12345678 leaves 12345678.
            if (newPassword.length() > MAX_PASSWORD_LENGTH) {
                newPassword = newPassword.substring(0, MAX_PASSWORD_LENGTH);
                mHolder.passwordView.setPassword(newPassword);
            }
            mHolder.passwordText.setText(newPassword);
        }

        @Override
        public void onOkButton() {
            // The pad and its echo are cleared on every OK, so the confirming entry starts empty.
            // A too-short PIN, such as 123, shows locker_pin_length and keeps any first entry
            // already made.
            String pin = mHolder.passwordView.getPassword();
            mHolder.passwordView.clearPassword();
            mHolder.passwordText.setText("");
            if (pin.length() < MIN_PASSWORD_LENGTH) {
                mMessage.setText(R.string.locker_pin_length);
                return;
            }
            onEntry(pin);
        }

        @Override
        public void onOkButtonLong() {
        }

        @Override
        public void onBackButton() {
            // Back and long back change the pad itself, so the echo is refreshed from it.
            mHolder.passwordText.setText(mHolder.passwordView.getPassword());
        }

        @Override
        public void onBackButtonLong() {
            mHolder.passwordText.setText(mHolder.passwordView.getPassword());
        }
    }

    private class PatternListener implements PatternView.OnPatternListener {
        @Override
        public void onPatternStart() {
            // A new drawing cancels any pending delayed clear and resets the display mode after a
            // rejected attempt.
            mHolder.patternView.cancelClearDelay();
            mHolder.patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded(List<PatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<PatternView.Cell> pattern) {
            // Too few cells shows the short message, the Wrong display and a delayed clear, and
            // leaves mFirstEntry untouched.
            if (pattern.size() < MIN_PATTERN_CELLS) {
                mMessage.setText(R.string.locker_pattern_short);
                mHolder.patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                mHolder.patternView.clearPattern(PATTERN_DELAY);
                return;
            }
            // The string is read before the pattern is cleared below.
            String entry = mHolder.patternView.getPatternString();
            // A confirmation that differs is left showing as Wrong for a moment; a first entry or
            // a match is cleared at once. onEntry then decides what follows.
            if (mFirstEntry != null && !mFirstEntry.equals(entry)) {
                mHolder.patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                mHolder.patternView.clearPattern(PATTERN_DELAY);
            } else {
                mHolder.patternView.clearPattern();
            }
            onEntry(entry);
        }
    }

    /**
     * The first entry is kept and asked again; a matching second entry is saved.
     */
    private void onEntry(String entry) {
        if (mFirstEntry == null) {
            mFirstEntry = entry;
            mMessage.setText(mType == SecureApplicationPreferences.TYPE_PASSWORD
                    ? R.string.locker_confirm_pin : R.string.locker_confirm_pattern);
        } else if (mFirstEntry.equals(entry)) {
            save(entry);
        } else {
            // A mismatch drops the first entry, so the next entry starts a new pair; for example,
            // 1234 followed by 1243 asks for a new first PIN.
            mFirstEntry = null;
            mMessage.setText(R.string.locker_no_match);
        }
    }

    private void save(String entry) {
        PreferenceUtils prefs = new PreferenceUtils(this);
        // The chosen type is stored along with the credential; the key of the other type is not
        // written.
        prefs.put(R.string.pref_key_lock_type, mType);
        if (mType == SecureApplicationPreferences.TYPE_PASSWORD) {
            prefs.put(R.string.pref_key_password, entry);
        } else {
            prefs.put(R.string.pref_key_pattern, entry);
            // The grid size of the view the pattern was drawn on is stored next to the pattern
            // string.
            prefs.put(R.string.pref_key_pattern_size, mHolder.patternView.getSize());
        }
        prefs.apply();
        Toast.makeText(this, R.string.locker_saved, Toast.LENGTH_SHORT).show();

        if (Utility.ACTION_APP_FIRST.equals(mAction)) {
            // The same next step as the dashboard's app-lock tile once a password exists.
            if (prefs.getBoolean(R.string.pref_default_get_apps, false)) {
                Intent intent = new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user
                // leaving, so onUserLeaveHint is not called on this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                SecureApplicationService.restart(this);
            } else {
                Intent intent = new Intent(this, DefaultApplicationLockActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("ACTION", Utility.ACTION_APP_FIRST);
                startActivity(intent);
            }
        } else if (Utility.ACTION_SCREENLOCKER.equals(mAction)) {
            // Only the screen-locker caller gets RESULT_OK; any other ACTION finishes with the
            // default result.
            setResult(RESULT_OK);
        }
        finish();
    }
}
