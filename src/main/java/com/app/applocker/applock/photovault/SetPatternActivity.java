/*
 * Subclasses the pattern library's set-pattern screen and overrides only the hook that receives
 * the finished pattern, saving its string form and the lock kind to preferences.
 */
package com.app.applocker.applock.photovault;

import com.app.applocker.applock.utils.Utils;
import com.app.applocker.zhanghai.patternlock.PatternUtils;
import com.app.applocker.zhanghai.patternlock.PatternView;

import java.util.List;

/**
 * Sets the vault pattern (the pattern lock, login_type 1), stored as its SHA-1 string under
 * "is_pattern", which photovault.ConfirmPatternActivity compares against.
 */
public class SetPatternActivity extends com.app.applocker.zhanghai.patternlock.SetPatternActivity {

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        // Only the converted string is kept; the list of cells itself is not stored anywhere.
        Utils.saveToUserDefaults(this, "is_pattern", PatternUtils.patternToSha1String(pattern));
        Utils.saveIntegerToUserDefaults(this, "login_type", 1);
    }
}
