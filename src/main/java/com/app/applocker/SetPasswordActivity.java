/*
 * Reads the ACTION extra once into isUpdate and isFirstRun, shows the matching title and the
 * old-password field, and on save checks the form before storing pref_calc_password and setting
 * pref_is_first_password_set. The checks run in order (old password, in update mode only;
 * non-empty; confirmation match), and the first one that fails marks its field and stops the save.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;

/**
 * Sets the calculator password. Three modes, told apart by the "ACTION" extra:
 * none (first run: then the security question and the calculator follow),
 * Boolean true (reset after the security answer: no old password asked),
 * "ACT_UPDATE_PASSWORD" (change from Settings: the old password is asked, then back to Settings).
 */
public class SetPasswordActivity extends AppCompatActivity {

    private EditText etOldPassword;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private PreferenceUtils preferenceUtils;
    private boolean isFirstRun;
    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        preferenceUtils = new PreferenceUtils(this);

        // "ACTION" is a Boolean from RecoverPasswordActivity and a String from Settings.
        Object action = getIntent().getExtras() == null ? null : getIntent().getExtras().get("ACTION");
        // equals against the String constant is false for the Boolean, so reset mode is any value
        // that is neither null nor that string; for example, Boolean.TRUE gives isUpdate false and
        // isFirstRun false.
        isUpdate = Utility.ACTION_UPDATE_PASSWORD.equals(action);
        isFirstRun = action == null;

        TextView tvTitle = (TextView) findViewById(R.id.tv_set_password_title);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        Button btnSave = (Button) findViewById(R.id.btn_save_password);

        if (isUpdate) {
            tvTitle.setText(R.string.set_password_change);
            etOldPassword.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(isFirstRun ? R.string.set_password_first : R.string.set_password_reset);
            etOldPassword.setVisibility(View.GONE);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    private void savePassword() {
        // Both fields are trimmed, so leading and trailing spaces never end up in the stored
        // password.
        String password = etPassword.getText().toString().trim();
        String confirm = etConfirmPassword.getText().toString().trim();
        // The trimmed old password must equal the stored one; with nothing stored, equals(null) is
        // false and every old password is refused.
        if (isUpdate && !etOldPassword.getText().toString().trim()
                .equals(preferenceUtils.getString(R.string.pref_calc_password))) {
            etOldPassword.setError("Old password is wrong");
            return;
        }
        if (password.length() == 0) {
            etPassword.setError("Enter a password");
            return;
        }
        if (!password.equals(confirm)) {
            etConfirmPassword.setError("Passwords don't match");
            return;
        }

        preferenceUtils.put(R.string.pref_calc_password, password);
        // This flag is set on every save, not only the first one.
        preferenceUtils.put(R.string.pref_is_first_password_set, true);
        preferenceUtils.apply();
        Toast.makeText(this, "Password saved. Type it and press = to open the vault.", Toast.LENGTH_LONG).show();

        // Only the first run goes on to the security question; reset and update just finish and
        // return to the screen below.
        if (isFirstRun) {
            Intent intent = new Intent(this, SecurityQuestionActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
