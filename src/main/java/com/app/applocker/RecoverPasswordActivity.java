/*
 * Lets the user regain access by answering the stored security question: a matching answer opens
 * SetPasswordActivity with reset extras and closes this screen. Blank answers get a field error
 * and wrong ones a toast. Up navigation goes through onBackPressed, and leaving the app or the
 * screen turning off closes the task affinity.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.applocker.utils.PreferenceUtils;
import com.app.applocker.utils.Utility;
import com.google.android.gms.ads.AdView;

public class RecoverPasswordActivity extends BaseActivity {
    /**
     * Sent as the ACTION extra, so SetPasswordActivity receives true on this path.
     */
    public static final boolean ACTION_RESET_PASSWORD=true;
    Button resetBtn;
    TextView resetQuestion;
    EditText resetAnswer;
    PreferenceUtils preferenceUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resetBtn = (Button) findViewById(R.id.reset_button);
        resetQuestion = (TextView) findViewById(R.id.reset_textView_question);
        resetAnswer = (EditText) findViewById(R.id.reset_editText_answer);

        preferenceUtils = new PreferenceUtils(this);

        // With no saved question the label keeps the text from the layout.
        if(preferenceUtils.getString(R.string.pref_security_question) != null)
        {
            resetQuestion.setText(preferenceUtils.getString(R.string.pref_security_question));
        }
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The blank check trims, but the comparison below uses the raw text, so "Blue "
                // does not match a stored "blue".
                if (resetAnswer.getText().toString().trim().length() > 0)

                {

                    // Case is ignored, so "PARIS" matches a stored "paris"; if the stored answer
                    // is null, equalsIgnoreCase returns false and the toast is shown.
                    if (resetAnswer.getText().toString().equalsIgnoreCase(preferenceUtils.getString(R.string.pref_security_answer))) {

                        Intent i = new Intent(RecoverPasswordActivity.this, SetPasswordActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("ACTION", ACTION_RESET_PASSWORD);
                        i.putExtra("IS_SET_PASSWROD", true);
                        startActivity(i);


                        // Finishing removes the recovery screen, so going back from password setup
                        // does not return here.
                        finish();
                    } else {
                        Toast.makeText(RecoverPasswordActivity.this, "Answer don't match", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    resetAnswer.setError("Enter valid Answer.");
                }

            }
        });
        AdView adView = (AdView) findViewById(R.id.adView);
        Utility.loadAd(this,adView);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home case reports the item as handled; other items take the
        // superclass result.
        boolean result = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishAffinity();
    }


    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        // screen status
        if (Utility.isScreenOff(this)) {
            finishAffinity();
        }
        super.onPause();
    }
}
