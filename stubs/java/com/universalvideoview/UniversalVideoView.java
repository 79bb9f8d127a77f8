// Stand-in for com.universalvideoview.UniversalVideoView (the "UniversalVideoView" library, not
// served by any registry here). A frame usable from XML that hands playback on to a real
// android.widget.VideoView inside it, drives a UniversalMediaController and tells a
// VideoViewCallback about start, pause, buffering and full-screen changes.
package com.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Playback runs in a plain VideoView child here, while the library's UniversalVideoView is itself
 * a SurfaceView that drives its own MediaPlayer.
 */
public class UniversalVideoView extends FrameLayout {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private final VideoView mVideoView;
    private UniversalMediaController mMediaController;
    private VideoViewCallback mCallback;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer mMediaPlayer;
    private boolean mFullscreen;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                if (mMediaController != null) {
                    mMediaController.hideLoading();
                }
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (mMediaController != null) {
                        mMediaController.showLoading();
                    }
                    if (mCallback != null) {
                        mCallback.onBufferingStart(mp);
                    }
                    return true;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (mMediaController != null) {
                        mMediaController.hideLoading();
                    }
                    if (mCallback != null) {
                        mCallback.onBufferingEnd(mp);
                    }
                    return true;
                }
                return false;
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here: the controller shows its error view instead of the system dialog.
                if (mMediaController != null) {
                    mMediaController.showError();
                }
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mMediaController != null) {
                    mMediaController.updatePausePlay();
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.updatePausePlay();
            controller.setFullscreenState(mFullscreen);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /** Sets the file to play; the controller shows its loading view until it is prepared. */
    public void setVideoPath(String path) {
        mMediaPlayer = null;
        if (mMediaController != null) {
            mMediaController.showLoading();
        }
        mVideoView.setVideoPath(path);
    }

    public void start() {
        mVideoView.start();
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
        if (mCallback != null) {
            mCallback.onStart(mMediaPlayer);
        }
    }

    public void pause() {
        mVideoView.pause();
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
        if (mCallback != null) {
            mCallback.onPause(mMediaPlayer);
        }
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * Enters or leaves full screen: the activity's window drops or gets back its status bar, the
     * controller updates its toggle and the callback hears onScaleChange.
     */
    public void setFullscreen(boolean fullscreen) {
        if (mFullscreen == fullscreen) {
            return;
        }
        mFullscreen = fullscreen;
        Activity activity = findActivity(getContext());
        if (activity != null) {
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mMediaController != null) {
            mMediaController.setFullscreenState(fullscreen);
        }
        if (mCallback != null) {
            mCallback.onScaleChange(fullscreen);
        }
    }

    boolean isFullscreen() {
        return mFullscreen;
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
}
