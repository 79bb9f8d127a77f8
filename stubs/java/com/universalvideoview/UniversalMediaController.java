// Stand-in for com.universalvideoview.UniversalMediaController (the "UniversalVideoView" library,
// not served by any registry here). A small control bar usable from XML: the video's title, a
// play/pause button, a full-screen toggle, and the loading and error views the caller hands in.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UniversalMediaController extends LinearLayout {

    private final TextView mTitle;
    private final Button mPlayPause;
    private final Button mFullscreen;
    private View mLoadingView;
    private View mErrorView;
    private UniversalVideoView mPlayer;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    /**
     * Built in code with only a title, play/pause and full-screen, and never hides itself, unlike
     * the library's controller, which has a seek bar with elapsed and total time and hides after a
     * timeout.
     */
    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mPlayPause = new Button(context);
        mPlayPause.setText("Play");
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        addView(mPlayPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFullscreen = new Button(context);
        mFullscreen.setText("Full screen");
        mFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.setFullscreen(!mPlayer.isFullscreen());
                }
            }
        });
        addView(mFullscreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** The view shown while the video is loading or buffering. */
    public void setOnLoadingView(View view) {
        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
        mLoadingView = view;
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The view shown when the video cannot be played. */
    public void setOnErrorView(View view) {
        if (mErrorView != null) {
            removeView(mErrorView);
        }
        mErrorView = view;
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
    }

    void updatePausePlay() {
        mPlayPause.setText(mPlayer != null && mPlayer.isPlaying() ? "Pause" : "Play");
    }

    void setFullscreenState(boolean fullscreen) {
        mFullscreen.setText(fullscreen ? "Exit full screen" : "Full screen");
    }

    void showLoading() {
        if (mErrorView != null) {
            mErrorView.setVisibility(GONE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(VISIBLE);
        }
    }

    void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(GONE);
        }
    }

    void showError() {
        hideLoading();
        if (mErrorView != null) {
            mErrorView.setVisibility(VISIBLE);
        }
    }
}
