/*
 * Gives the vault's pattern layouts a class in this package that behaves exactly like the widget
 * PatternView. It adds only the two constructors: one for code, and one with an AttributeSet for
 * layout inflation.
 */
package com.app.applocker.zhanghai.patternlock;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern grid of the vault's pattern screens. It is the lock service's pattern view, so Cell,
 * DisplayMode and OnPatternListener are that view's.
 */
public class PatternView extends com.app.applocker.widget.PatternView {

    public PatternView(Context context) {
        super(context);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
