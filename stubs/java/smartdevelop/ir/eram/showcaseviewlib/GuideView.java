// Stand-in for smartdevelop.ir.eram.showcaseviewlib.GuideView (the "GuideView" showcase library,
// not served by any registry here). show() lays a dimmed layer over the activity with the content
// text in a box next to the target view, which gets a frame; a touch outside the box (DismissType
// outside) removes it and calls the listener's onDismiss(target).
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GuideView extends FrameLayout {

    /**
     * Only outside exists here; the library's DismissType also has anywhere and targetView.
     */
    public enum DismissType {
        /** A touch anywhere outside the message box dismisses the guide. */
        outside
    }

    public interface GuideListener {
        void onDismiss(View view);
    }

    private final View mTarget;
    private final GuideListener mListener;
    private final DismissType mDismissType;
    private final TextView mMessage;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTargetRect = new Rect();
    private boolean mShown;

    private GuideView(Context context, View target, String contentText, int contentTextSize,
                      DismissType dismissType, GuideListener listener) {
        super(context);
        mTarget = target;
        mListener = listener;
        mDismissType = dismissType;
        setWillNotDraw(false);
        setBackgroundColor(0x99000000);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDismissType == DismissType.outside) {
                    dismiss();
                }
            }
        });

        mMessage = new TextView(context);
        mMessage.setText(contentText);
        mMessage.setTextColor(Color.BLACK);
        mMessage.setBackgroundColor(Color.WHITE);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        int pad = dp(12);
        mMessage.setPadding(pad, pad, pad, pad);
        // Touches on the box itself are taken here and do not dismiss the guide.
        mMessage.setClickable(true);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(dp(3));
        mFramePaint.setColor(Color.YELLOW);
    }

    /** Adds the guide on top of the activity's window content. */
    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null || mShown) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mShown = true;
    }

    /** Removes the guide and tells the listener, once. */
    private void dismiss() {
        if (!mShown) {
            return;
        }
        mShown = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mListener != null) {
            mListener.onDismiss(mTarget);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        int boxWidth = mMessage.getMeasuredWidth();
        int boxHeight = mMessage.getMeasuredHeight();
        int margin = dp(8);
        int x;
        int y;
        if (findTargetRect()) {
            // Below the target when it sits in the upper half, above it otherwise.
            x = mTargetRect.centerX() - boxWidth / 2;
            if (mTargetRect.centerY() < height / 2) {
                y = mTargetRect.bottom + margin;
            } else {
                y = mTargetRect.top - margin - boxHeight;
            }
        } else {
            x = (width - boxWidth) / 2;
            y = (height - boxHeight) / 2;
        }
        x = Math.max(0, Math.min(x, width - boxWidth));
        y = Math.max(0, Math.min(y, height - boxHeight));
        mMessage.layout(x, y, x + boxWidth, y + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (findTargetRect()) {
            // The target stays under the dimmed background with only a frame drawn on it, unlike
            // the library's GuideView, which cuts a clear hole over the target and draws an
            // indicator line to the message box.
            canvas.drawRect(mTargetRect, mFramePaint);
        }
    }

    /** The target's bounds in this view's coordinates; false when there is no laid-out target. */
    private boolean findTargetRect() {
        if (mTarget == null || mTarget.getWidth() == 0 || mTarget.getHeight() == 0) {
            return false;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        mTarget.getLocationInWindow(target);
        getLocationInWindow(self);
        int x = target[0] - self[0];
        int y = target[1] - self[1];
        mTargetRect.set(x, y, x + mTarget.getWidth(), y + mTarget.getHeight());
        return true;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {

        private final Context mContext;
        private View mTarget;
        private String mContentText;
        private int mContentTextSize = 14;
        private DismissType mDismissType = DismissType.outside;
        private GuideListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTargetView(View view) {
            mTarget = view;
            return this;
        }

        public Builder setContentText(String contentText) {
            mContentText = contentText;
            return this;
        }

        /** Size in sp of the content text. */
        public Builder setContentTextSize(int size) {
            mContentTextSize = size;
            return this;
        }

        /** Does nothing: the guides here show content text only, no title. */
        public Builder setTitleTextSize(int size) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            mDismissType = dismissType;
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            mListener = listener;
            return this;
        }

        public GuideView build() {
            return new GuideView(mContext, mTarget, mContentText, mContentTextSize, mDismissType, mListener);
        }
    }
}
