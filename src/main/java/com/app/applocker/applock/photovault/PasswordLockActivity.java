/*
 * On Save, reads the typed password and refuses an empty one with a dialog. Otherwise it stores
 * the password, switches the stored lock kind and closes the screen.
 */
package com.app.applocker.applock.photovault;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.applocker.R;
import com.app.applocker.applock.utils.AlertMessages;
import com.app.applocker.applock.utils.Utils;

/**
 * Sets the vault password (the password lock, login_type 2) and returns RESULT_OK.
 */
public class PasswordLockActivity extends Activity {
    EditText etPassword;
    Button btnSave;
    AlertMessages message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_lock);
        message = new AlertMessages(this);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                // Only emptiness is checked, so a single character or a run of spaces is accepted
                // as typed.
                if (password.isEmpty()) {
                    message.showCustomMessage("Enter a password");
                } else {
                    // The raw typed text is stored under "valid_password" and login_type is
                    // written after it, so anything reading type 2 finds a password already in the
                    // same preferences.
                    Utils.saveToUserDefaults(PasswordLockActivity.this, "valid_password", password);
                    Utils.saveIntegerToUserDefaults(PasswordLockActivity.this, "login_type", 2);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
