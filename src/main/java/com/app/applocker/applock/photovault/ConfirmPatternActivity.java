/*
 * Pattern check screen: the drawn pattern is hashed and compared with the SHA-1 string saved under
 * "is_pattern", and stealth mode is always off. On success there are two paths: when started with
 * "is_frm_login" true it opens MainActivity with request code 1 and finishes with RESULT_OK only
 * after that screen returns RESULT_OK; otherwise it returns RESULT_OK at once. The flag is read in
 * onStart, before the user can draw.
 */
package com.app.applocker.applock.photovault;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.applocker.applock.utils.Utils;
import com.app.applocker.zhanghai.patternlock.PatternUtils;
import com.app.applocker.zhanghai.patternlock.PatternView;

import java.util.List;

public class ConfirmPatternActivity extends com.app.applocker.zhanghai.patternlock.ConfirmPatternActivity {
    /**
     * Chooses the success path in onConfirmed; false unless the launching intent sets
     * "is_frm_login".
     */
    private boolean isFromLoginActivity = false;
    @Override
    protected boolean isStealthModeEnabled() {
        return false;
    }

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        // TextUtils.equals counts two nulls as equal and null against a non-null string as
        // unequal.
        return TextUtils.equals(PatternUtils.patternToSha1String(pattern), Utils.getFromUserDefaults(getApplicationContext(), "is_pattern"));
    }

    @Override
    protected void onForgotPassword() {

        super.onForgotPassword();
    }

    @Override
    protected void onConfirmed() {
        super.onConfirmed();
        if (isFromLoginActivity){
            Intent intent = new Intent(ConfirmPatternActivity.this, MainActivity.class);
            // Request code 1 is the value onActivityResult checks before passing RESULT_OK back.
            ConfirmPatternActivity.this.startActivityForResult(intent,1);
        }else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isFromLoginActivity=getIntent().getBooleanExtra("is_frm_login",false);
    }

    @Override
    protected void bannerClick() {
        super.bannerClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void rate() {
        // Builds the Play Store listing URL from this app's package name and opens it before the
        // base rate handling runs.
        String url = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        super.rate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed, so a cancelled MainActivity or another request leaves this
        // screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {

            setResult(RESULT_OK);
            finish();
        }
    }
}
