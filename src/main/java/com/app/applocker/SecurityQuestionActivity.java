/*
 * Fills a spinner from the security_questions array, preselects the stored question, and on save
 * stores the selected question and the trimmed answer through PreferenceUtils. The FROM_SETTINGS
 * extra only decides whether CalcActivity is started before this screen finishes.
 */
package com.app.applocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.applocker.utils.PreferenceUtils;

/**
 * Stores the security question and its answer, which RecoverPasswordActivity asks before the
 * calculator password may be reset. On the first run the calculator follows; from Settings
 * ("from_settings") it returns there.
 */
public class SecurityQuestionActivity extends AppCompatActivity {

    private Spinner spQuestion;
    private EditText etAnswer;
    private PreferenceUtils preferenceUtils;
    private boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        preferenceUtils = new PreferenceUtils(this);
        fromSettings = getIntent().getBooleanExtra(ApplockSettingsActivity.FROM_SETTINGS, false);

        spQuestion = (Spinner) findViewById(R.id.sp_security_question);
        etAnswer = (EditText) findViewById(R.id.et_security_answer);
        Button btnSave = (Button) findViewById(R.id.btn_save_question);

        String[] questions = getResources().getStringArray(R.array.security_questions);
        spQuestion.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, questions));
        String stored = preferenceUtils.getString(R.string.pref_security_question);
        // The stored question is matched by its exact text; when nothing is stored or the text is
        // no longer in the array, the spinner stays on the first entry.
        for (int i = 0; i < questions.length; i++) {
            if (questions[i].equals(stored)) {
                spQuestion.setSelection(i);
            }
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answer = etAnswer.getText().toString().trim();
                // An answer made only of spaces is rejected, because it trims to empty.
                if (answer.length() == 0) {
                    etAnswer.setError("Enter valid Answer.");
                    return;
                }
                // The question is saved as its text rather than its position, since that text is
                // what the preselection loop compares against.
                preferenceUtils.put(R.string.pref_security_question, spQuestion.getSelectedItem().toString());
                preferenceUtils.put(R.string.pref_security_answer, answer);
                preferenceUtils.apply();
                Toast.makeText(SecurityQuestionActivity.this, "Security question saved", Toast.LENGTH_SHORT).show();
                // On the first run the calculator is started before finishing, so the user lands
                // on it; when opened from Settings the screen just closes.
                if (!fromSettings) {
                    Intent intent = new Intent(SecurityQuestionActivity.this, CalcActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }
}
