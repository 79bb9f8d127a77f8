/*
 * Builds the keypad in code as four equal rows: three rows of digits, then back, 0 and OK. Every
 * key first goes through onKey, which fires onStart for the first key of an empty entry, adds the
 * centre-to-centre distance from the previous key to a running total, and gives haptic feedback.
 * Digit keys then append their label and report the whole entry. Back removes one digit, a long
 * press on back clears the entry and its distance, and OK only notifies. setSwitchButtons reorders
 * the last row in place.
 */
package com.app.applocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A number pad (1-9, then back, 0 and OK) that collects the typed digits and reports every key
 * to an {@link OnNumberListener}.
 */
public class PasswordView extends LinearLayout {

    public interface OnNumberListener {
        /** The first key of a new entry was pressed. */
        void onStart();

        /** A digit was added; newPassword is the whole entry. */
        void onNumberButton(String newPassword);

        void onOkButton();

        void onOkButtonLong();

        /** The last digit was removed. */
        void onBackButton();

        /** The whole entry was removed. */
        void onBackButtonLong();
    }

    private static final String TEXT_BACK = "DEL";
    private static final String TEXT_OK = "OK";

    private final StringBuilder mPassword = new StringBuilder();
    /**
     * Indexed by digit value, so mDigitButtons[0] is the 0 key in the last row.
     */
    private final Button[] mDigitButtons = new Button[10];
    private Button mBackButton;
    private Button mOkButton;
    private LinearLayout mLastRow;
    private OnNumberListener mListener;
    private boolean mTactile = true;
    private boolean mSwitchButtons = false;
    /**
     * Sum of the distances between successive different keys; only clearPassword resets it.
     */
    private float mFingerDistance;
    /**
     * The previous key, used for the distance; null at the start of an entry.
     */
    private View mLastPressed;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = addRow();
            for (int column = 0; column < 3; column++) {
                // Row 0 holds 1 to 3 and row 2 holds 7 to 9, e.g. row 1, column 2 gives 6.
                int digit = row * 3 + column + 1;
                mDigitButtons[digit] = addButton(line, String.valueOf(digit));
            }
        }
        mLastRow = addRow();
        mBackButton = addButton(mLastRow, TEXT_BACK);
        mDigitButtons[0] = addButton(mLastRow, "0");
        mOkButton = addButton(mLastRow, TEXT_OK);

        // Shared by all ten digit keys; the text appended is the key's own label.
        OnClickListener digitListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onKey runs before the append so that onStart still sees an empty entry on the
                // first key.
                onKey(v);
                mPassword.append(((Button) v).getText());
                if (mListener != null) mListener.onNumberButton(mPassword.toString());
            }
        };
        for (Button b : mDigitButtons) {
            b.setOnClickListener(digitListener);
        }
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(v);
                // Back on an empty entry changes nothing but still counts as a key press and still
                // notifies the listener.
                if (mPassword.length() > 0) {
                    mPassword.deleteCharAt(mPassword.length() - 1);
                }
                if (mListener != null) mListener.onBackButton();
            }
        });
        mBackButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onKey(v);
                // Also resets the finger distance and the last key pressed.
                clearPassword();
                if (mListener != null) mListener.onBackButtonLong();
                // Returning true consumes the press, so no click follows the long click.
                return true;
            }
        });
        mOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(v);
                if (mListener != null) mListener.onOkButton();
            }
        });
        mOkButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onKey(v);
                if (mListener != null) mListener.onOkButtonLong();
                return true;
            }
        });
    }

    private LinearLayout addRow() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        // A height of 0 with weight 1 splits the view's height evenly over the four rows.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return line;
    }

    private Button addButton(LinearLayout line, String text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setAllCaps(false);
        // A width of 0 with weight 1 gives the three keys of a row equal widths.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        // A 4dp margin converted to pixels.
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        line.addView(b, lp);
        return b;
    }

    /**
     * Common work of every key: the start callback, the finger distance between the keys pressed
     * and the tactile feedback.
     */
    private void onKey(View key) {
        // Only the first key of an empty entry fires onStart, so the next key after back empties
        // the entry fires it again.
        if (mPassword.length() == 0 && mListener != null) {
            mListener.onStart();
        }
        // Pressing the same key twice adds nothing to the distance.
        if (mLastPressed != null && mLastPressed != key) {
            mFingerDistance += Math.hypot(centerX(key) - centerX(mLastPressed),
                    centerY(key) - centerY(mLastPressed));
        }
        mLastPressed = key;
        if (mTactile) {
            key.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private static float centerX(View v) {
        // Adds the row's offset, because each key's left edge is relative to its row and not to
        // this view.
        return ((View) v.getParent()).getLeft() + v.getLeft() + v.getWidth() / 2f;
    }

    private static float centerY(View v) {
        return ((View) v.getParent()).getTop() + v.getTop() + v.getHeight() / 2f;
    }

    public void setListener(OnNumberListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the entry without touching the finger distance; null gives an empty entry.
     */
    public void setPassword(String password) {
        mPassword.setLength(0);
        if (password != null) mPassword.append(password);
    }

    public String getPassword() {
        return mPassword.toString();
    }

    public void clearPassword() {
        mPassword.setLength(0);
        mFingerDistance = 0;
        mLastPressed = null;
    }

    /**
     * The distance the finger travelled between the keys of this entry, in pixels.
     */
    public float getFingerDistance() {
        return mFingerDistance;
    }

    /**
     * Sets the background drawable of every key.
     */
    public void setButtonBackgrounds(int resId) {
        // Covers the ten digit keys; the two command keys below are not in the array.
        for (Button b : mDigitButtons) {
            b.setBackgroundResource(resId);
        }
        mBackButton.setBackgroundResource(resId);
        mOkButton.setBackgroundResource(resId);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactile = enabled;
    }

    /**
     * When true, back and OK swap places (OK on the left).
     */
    public void setSwitchButtons(boolean switchButtons) {
        // Returns early when nothing changes, because every call that goes on swaps the outer keys
        // once more.
        if (switchButtons == mSwitchButtons) return;
        mSwitchButtons = switchButtons;
        View left = mLastRow.getChildAt(0);
        View right = mLastRow.getChildAt(2);
        LayoutParams lpLeft = (LayoutParams) left.getLayoutParams();
        LayoutParams lpRight = (LayoutParams) right.getLayoutParams();
        // Removing both outer keys and re-adding right at index 0 and left at the end turns DEL,
        // 0, OK into OK, 0, DEL; the saved layout params keep their weights and margins.
        mLastRow.removeView(left);
        mLastRow.removeView(right);
        mLastRow.addView(right, 0, lpRight);
        mLastRow.addView(left, lpLeft);
    }
}
