/*
 * Runs the choice of a new pattern as a small state machine held in mStage. The first detected
 * drawing is copied into mPattern. A second drawing must equal it before the right button is
 * enabled. The two buttons change meaning with the stage: Cancel or Redraw on the left, Continue
 * or Confirm on the right. setStage relabels them and disables the right one, so each stage needs
 * its own detected drawing before moving on.
 */
package com.app.applocker.zhanghai.patternlock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.applocker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a new pattern in two steps: draw it and Continue, then draw it again and Confirm.
 * Subclasses store it in onSetPattern; the screen then returns RESULT_OK.
 */
public class SetPatternActivity extends Activity implements PatternView.OnPatternListener {

    private static final int STAGE_DRAW = 0;
    private static final int STAGE_CONFIRM = 1;
    private static final long CLEAR_PATTERN_DELAY_MILLI = 2000;

    private TextView mMessageText;
    private PatternView mPatternView;
    private Button mLeftButton, mRightButton;
    /**
     * Every screen starts at the draw stage; onCreate also calls setStage so the labels match.
     */
    private int mStage = STAGE_DRAW;
    /**
     * Null until the first drawing is detected, and again after Redraw. It is a copy made in
     * onPatternDetected, so it does not share the list the view passed in.
     */
    private List<PatternView.Cell> mPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);
        mMessageText = (TextView) findViewById(R.id.pl_message_text);
        mPatternView = (PatternView) findViewById(R.id.pl_pattern);
        mLeftButton = (Button) findViewById(R.id.pl_left_button);
        mRightButton = (Button) findViewById(R.id.pl_right_button);
        mPatternView.setOnPatternListener(this);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStage == STAGE_DRAW) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Redraw: back to the first step
                    mPattern = null;
                    mPatternView.clearPattern();
                    setStage(STAGE_DRAW);
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStage == STAGE_DRAW) {
                    // Continue only clears the grid. mPattern keeps the first drawing so the
                    // confirm stage can compare against it.
                    mPatternView.clearPattern();
                    setStage(STAGE_CONFIRM);
                } else {
                    // Confirm is only enabled after a matching second drawing, so mPattern here is
                    // the pattern that was drawn twice.
                    onSetPattern(mPattern);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        setStage(STAGE_DRAW);
    }

    private void setStage(int stage) {
        mStage = stage;
        if (stage == STAGE_DRAW) {
            mMessageText.setText("Draw an unlock pattern");
            mLeftButton.setText("Cancel");
            mRightButton.setText("Continue");
        } else {
            mMessageText.setText("Draw pattern again to confirm");
            mLeftButton.setText("Redraw");
            mRightButton.setText("Confirm");
        }
        // Disabling the right button on every stage change means Continue needs a newly detected
        // drawing and Confirm needs a matching one.
        mRightButton.setEnabled(false);
    }

    @Override
    public void onPatternStart() {
        mPatternView.cancelClearDelay();
        mPatternView.setDisplayMode(PatternView.DisplayMode.Correct);
        // Starting another drawing disables the right button again, so a pattern detected earlier
        // cannot be confirmed while a different one is under the finger.
        mRightButton.setEnabled(false);
    }

    @Override
    public void onPatternCleared() {
        mPatternView.cancelClearDelay();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        if (mStage == STAGE_DRAW) {
            mPattern = new ArrayList<PatternView.Cell>(pattern);
            mMessageText.setText("Pattern recorded");
            mRightButton.setEnabled(true);
        } else {
            // List.equals needs the same size and equal cells in the same order. For example,
            // (0,0),(0,1) does not match (0,1),(0,0).
            if (pattern.equals(mPattern)) {
                mMessageText.setText("Your new unlock pattern");
                mRightButton.setEnabled(true);
            } else {
                mMessageText.setText("Patterns do not match, try again");
                mPatternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                // On a mismatch the right button stays disabled and mPattern keeps the first
                // drawing, so the user can try the second drawing again or press Redraw.
                mPatternView.clearPattern(CLEAR_PATTERN_DELAY_MILLI);
            }
        }
    }

    /**
     * An empty hook; subclasses store the confirmed pattern here before the screen finishes with
     * RESULT_OK.
     */
    protected void onSetPattern(List<PatternView.Cell> pattern) {
    }
}
