/*
 * Maps touches to a square grid of cells, where each cell's hit area is the central 70% of its
 * square. Cells are stored once each in mPattern, with mDrawn marking them, and onDraw renders the
 * path and dots from that state. A press starts a fresh pattern; moves add cells, including any
 * skipped cell lying exactly on the line from the last one, and add to the finger distance; a lift
 * reports the finished pattern; a cancel discards it. The listener always receives copies of the
 * list. Display mode, stealth and error stealth only change how the state is drawn, never which
 * cells are stored.
 */
package com.app.applocker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of size x size dots. The user draws a pattern by dragging the finger over the
 * dots; the cells passed are reported to an {@link OnPatternListener}.
 */
public class PatternView extends View {

    /**
     * One dot of the grid.
     */
    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Makes a new instance on every call; because equals and hashCode compare row and column,
         * cells from different calls still match.
         */
        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell)) return false;
            Cell c = (Cell) o;
            return c.row == row && c.column == column;
        }

        @Override
        public int hashCode() {
            // Distinct for columns below 31, e.g. (1,0) gives 31 and (0,30) gives 30.
            return row * 31 + column;
        }
    }

    /**
     * How the current pattern is drawn.
     */
    public enum DisplayMode {
        /** The pattern drawn is correct (or still being drawn). */
        Correct,
        /** The pattern drawn is wrong. */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_DOT = Color.WHITE;
    private static final int COLOR_CORRECT = Color.rgb(0x33, 0xb5, 0xe5);
    private static final int COLOR_WRONG = Color.rgb(0xe5, 0x39, 0x35);

    /**
     * mDrawn must always be mSize by mSize; setSize and clearPattern rebuild it to keep that true.
     */
    private int mSize = 3;
    private final ArrayList<Cell> mPattern = new ArrayList<>();
    private boolean[][] mDrawn = new boolean[mSize][mSize];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mListener;
    /**
     * True between a press and its lift or cancel; while it is true, onDraw extends the path to
     * the finger.
     */
    private boolean mInProgress = false;
    private boolean mStealth = false;
    private boolean mErrorStealth = false;
    private boolean mTactile = true;
    /**
     * Finger position for the trailing line segment, updated on every touch sample.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    /**
     * The previous finger point, used for the distance sum.
     */
    private float mLastX;
    private float mLastY;
    private float mFingerDistance;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /**
     * Kept in a field so the same instance can be posted and later removed with removeCallbacks.
     */
    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mDotPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /**
     * Sets the number of rows and columns (at least 2) and clears the pattern.
     */
    public void setSize(int size) {
        // Sizes below 2 fall back to 3, so setSize(1) gives a 3 by 3 grid.
        if (size < 2) size = 3;
        mSize = size;
        mDrawn = new boolean[size][size];
        clearPattern();
        // Cell sizes are derived from the view size at draw time, so the new grid needs a fresh
        // layout pass and redraw; the measured size itself does not depend on mSize.
        requestLayout();
    }

    public int getSize() {
        return mSize;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactile = enabled;
    }

    /**
     * In stealth mode the drawn path is not shown.
     */
    public void setInStealthMode(boolean stealth) {
        mStealth = stealth;
        invalidate();
    }

    /**
     * In error stealth mode a wrong pattern is not shown in the error colour.
     */
    public void setInErrorStealthMode(boolean stealth) {
        mErrorStealth = stealth;
        invalidate();
    }

    /**
     * Called when the view is shown again: starts with an empty pattern.
     */
    public void onShow() {
        cancelClearDelay();
        clearPattern();
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    /**
     * The pattern as text: the cell numbers (row * size + column + 1) joined by "-".
     */
    public String getPatternString() {
        StringBuilder sb = new StringBuilder();
        for (Cell c : mPattern) {
            if (sb.length() > 0) sb.append('-');
            // E.g. in a 3 by 3 grid the cells (0,0), (1,1), (2,2) give 1-5-9; in a 4 by 4 grid the
            // same cells give 1-6-11.
            sb.append(c.getRow() * mSize + c.getColumn() + 1);
        }
        return sb.toString();
    }

    /**
     * The distance the finger travelled while drawing, in pixels.
     */
    public float getFingerDistance() {
        return mFingerDistance;
    }

    public void clearPattern() {
        mPattern.clear();
        // A new array, sized from the current mSize, rather than clearing the old one in place.
        mDrawn = new boolean[mSize][mSize];
        // Resetting the mode makes the next pattern draw in the correct colour again.
        mDisplayMode = DisplayMode.Correct;
        mInProgress = false;
        invalidate();
    }

    /**
     * Clears the pattern after the given delay in milliseconds.
     */
    public void clearPattern(long delay) {
        // Cancels any earlier pending clear, so only the latest delay counts.
        cancelClearDelay();
        postDelayed(mClearRunnable, delay);
    }

    public void cancelClearDelay() {
        removeCallbacks(mClearRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240dp each way, then keeps the smaller resolved side so the view is always
        // square.
        int min = (int) (240 * getResources().getDisplayMetrics().density);
        int w = resolveSize(min, widthMeasureSpec);
        int h = resolveSize(min, heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // Width of one column inside the padding; the grid fills the padded area.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mSize;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mSize;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The cell whose hit area (70% of the cell) holds the point, or null.
     */
    private Cell hitCell(float x, float y) {
        float cw = cellWidth();
        float ch = cellHeight();
        // Before layout the sizes are 0, so nothing can be hit.
        if (cw <= 0 || ch <= 0) return null;
        // The cast truncates toward zero, so a point just left of the padding would still give
        // column 0; the check below rejects such points.
        int column = (int) ((x - getPaddingLeft()) / cw);
        int row = (int) ((y - getPaddingTop()) / ch);
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= mSize || row >= mSize) {
            return null;
        }
        // The point must lie within 0.35 of a cell's size from its centre on both axes; e.g. with
        // 100px cells, a point 36px right of a centre hits nothing, so diagonal moves can pass
        // between dots.
        if (Math.abs(x - centerX(column)) > cw * 0.35f || Math.abs(y - centerY(row)) > ch * 0.35f) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        mDrawn[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mTactile) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (mListener != null) {
            // A copy, so the listener never sees later additions.
            mListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    /**
     * Adds the cell at the point, and a not yet drawn cell lying exactly between it and the last
     * one (as in 0,0 -> 0,2 passing 0,1).
     */
    private void detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        // A cell already in the pattern is never added twice, and a repeat of the last cell stops
        // here.
        if (cell == null || mDrawn[cell.getRow()][cell.getColumn()]) return;
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // The gcd of the offsets counts the grid steps along the straight line; e.g. 0,0 to
            // 2,2 gives 2 steps and adds 1,1 first, while 0,0 to 1,2 gives 1 step and adds nothing
            // between.
            int steps = gcd(Math.abs(dRow), Math.abs(dColumn));
            for (int i = 1; i < steps; i++) {
                // dRow / steps is exact because steps divides dRow; cells in between that are
                // already drawn are skipped.
                int r = last.getRow() + dRow / steps * i;
                int c = last.getColumn() + dColumn / steps * i;
                if (!mDrawn[r][c]) addCell(Cell.of(r, c));
            }
        }
        addCell(cell);
    }

    private static int gcd(int a, int b) {
        // Never gets two zeros here, because the same cell as the last one was already rejected as
        // drawn, so steps is at least 1.
        return b == 0 ? a : gcd(b, a % b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled view pass its events on unconsumed.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press cancels a pending delayed clear and starts over, dropping any
                // pattern still on screen.
                cancelClearDelay();
                clearPattern();
                mFingerDistance = 0;
                mLastX = x;
                mLastY = y;
                mInProgress = true;
                if (mListener != null) mListener.onPatternStart();
                detectAndAddHit(x, y);
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mInProgress) return true;
                // The batched samples between events are walked in order, so fast swipes do not
                // skip cells.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    trackMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                trackMove(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mInProgress) return true;
                // The lift point itself can still add a cell.
                trackMove(x, y);
                mInProgress = false;
                invalidate();
                // A lift that passed no cell reports nothing.
                if (!mPattern.isEmpty() && mListener != null) {
                    mListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel drops the pattern without reporting it as detected.
                if (mInProgress) {
                    mInProgress = false;
                    clearPattern();
                    if (mListener != null) mListener.onPatternCleared();
                }
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private void trackMove(float x, float y) {
        // Straight-line distance between consecutive touch samples, summed over the gesture.
        mFingerDistance += Math.hypot(x - mLastX, y - mLastY);
        mLastX = x;
        mLastY = y;
        detectAndAddHit(x, y);
        mInProgressX = x;
        mInProgressY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth();
        float ch = cellHeight();
        // The dot radius is a tenth of the smaller cell side, and the path stroke uses the same
        // value as its width.
        float radius = Math.min(cw, ch) / 10f;
        // With error stealth off, a wrong pattern shows in the error colour even in stealth mode,
        // because showPath is then true.
        boolean wrong = mDisplayMode == DisplayMode.Wrong && !mErrorStealth;
        boolean showPath = !mStealth || wrong;
        int pathColor = wrong ? COLOR_WRONG : COLOR_CORRECT;

        if (showPath && !mPattern.isEmpty()) {
            mPathPaint.setColor(pathColor);
            mPathPaint.setStrokeWidth(radius);
            // rewind keeps the path's storage for reuse on the next frame.
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell c = mPattern.get(i);
                if (i == 0) {
                    mPath.moveTo(centerX(c.getColumn()), centerY(c.getRow()));
                } else {
                    mPath.lineTo(centerX(c.getColumn()), centerY(c.getRow()));
                }
            }
            // While the finger is down, one more segment runs from the last cell to the finger.
            if (mInProgress) {
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int row = 0; row < mSize; row++) {
            for (int column = 0; column < mSize; column++) {
                // When the path is hidden, drawn dots are also shown plain and at normal size, so
                // nothing on screen gives the pattern away.
                boolean drawn = showPath && mDrawn[row][column];
                mDotPaint.setColor(drawn ? pathColor : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), drawn ? radius * 1.5f : radius,
                        mDotPaint);
            }
        }
    }
}
