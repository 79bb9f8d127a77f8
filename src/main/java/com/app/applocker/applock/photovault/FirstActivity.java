package com.app.applocker.applock.photovault;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.applocker.R;
import com.app.applocker.applock.utils.AlertMessages;
import com.app.applocker.applock.utils.Utils;
import com.app.applocker.gesture.lock.GestureLockActivity;

/**
 * The vault gate. The first time it sets the 4-digit PIN and the recovery e-mail (the PIN lock,
 * login_type 0) and opens the vault; later it opens the lock screen of the stored login_type.
 * With "isFromTab" (lock-type settings) it only sets a new PIN and returns RESULT_OK.
 */
public class FirstActivity extends Activity {
    EditText etPin, etEmail;
    TextView tvMessage;
    Button btnSave;
    AlertMessages message;
    boolean isFromTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromTab = getIntent().getBooleanExtra("isFromTab", false);
        if (!isFromTab && !Utils.getFromUserDefaults(this, "pin").equals("")) {
            openLockScreen();
            finish();
            return;
        }
        setContentView(R.layout.activity_first);
        message = new AlertMessages(this);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        etPin = (EditText) findViewById(R.id.etPin);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSave = (Button) findViewById(R.id.btnSave);
        if (isFromTab) {
            tvMessage.setText("Set a new 4-digit PIN");
            etEmail.setVisibility(View.GONE);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String pin = etPin.getText().toString();
        String email = etEmail.getText().toString().trim();
        if (!pin.matches("\\d{4}")) {
            message.showCustomMessage("Enter a 4-digit PIN");
        } else if (!isFromTab && email.isEmpty()) {
            message.showCustomMessage("Enter an e-mail address to get a forgotten password");
        } else {
            Utils.saveToUserDefaults(this, "pin", pin);
            Utils.saveIntegerToUserDefaults(this, "login_type", 0);
            if (isFromTab) {
                setResult(RESULT_OK);
            } else {
                Utils.saveToUserDefaults(this, "valid_email", email);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    private void openLockScreen() {
        Class<?> lockScreen;
        switch (Utils.getIntegerFromUserDefaults(this, "login_type")) {
            case 1:
                lockScreen = ConfirmPatternActivity.class;
                break;
            case 2:
                lockScreen = CheckForPasswordActivity.class;
                break;
            case 3:
                lockScreen = GestureLockActivity.class;
                break;
            default:
                lockScreen = NewActivity1.class;
                break;
        }
        Intent intent = new Intent(this, lockScreen);
        intent.putExtra("is_frm_login", true);
        intent.putExtra("Packagename", getPackageName());
        startActivity(intent);
    }
}
