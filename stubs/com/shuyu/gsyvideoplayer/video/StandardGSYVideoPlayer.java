// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer: a video view over the
// shared android.media.MediaPlayer of GSYVideoManager, with a cover (thumb) view and a centre play/pause button,
// that reports its state to a GSYStateUiListener and its progress to a GSYVideoProgressListener.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    /**
     * The library also has a buffering state (3) between preparing and playing; this stub never
     * enters it, so listeners only see the states declared here.
     */
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final long PROGRESS_INTERVAL_MS = 300;

    protected final TextureView mTextureView;
    protected final RelativeLayout mThumbImageViewLayout;
    protected final ImageView mStartButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Surface surface;
    private String url;
    private boolean looping;
    /** Kept for the caller; this stand-in has no full-screen mode, so nothing rotates. */
    private boolean rotateViewAuto;
    private int currentState = CURRENT_STATE_NORMAL;
    private long pausedPosition;
    private boolean pauseWhenPrepared;
    private GSYVideoProgressListener progressListener;
    private GSYStateUiListener stateUiListener;
    private VideoAllCallBack videoAllCallBack;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (currentState != CURRENT_STATE_PLAYING || !isCurrentPlayer()) return;
            GSYVideoManager manager = GSYVideoManager.instance();
            long position = manager.getCurrentPosition();
            long duration = manager.getDuration();
            if (progressListener != null) {
                long percent = duration > 0 ? position * 100 / duration : 0;
                progressListener.onProgress(percent, manager.getBufferedPercentage(), position, duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stub builds only the video surface, cover and centre button; the library's player
        // adds a title bar, bottom seek bar, time labels and a loading view that this stub lacks.
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    onVideoResume(false);
                } else {
                    startPlayLogic();
                }
            }
        });
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Sets the video (a URL or a file path); cacheWithPlay and title are not used by this stand-in. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (isCurrentPlayer()) GSYVideoManager.instance().releaseMediaPlayer();
        this.url = url;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        if (url == null) return;
        pauseWhenPrepared = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        GSYVideoManager.instance().prepare(this, url, looping, surface);
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PREPAREING) pauseWhenPrepared = true;
        if (currentState != CURRENT_STATE_PLAYING || !isCurrentPlayer()) return;
        GSYVideoManager.instance().getMediaPlayer().pause();
        pausedPosition = GSYVideoManager.instance().getCurrentPosition();
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    /** Continues a paused video, first seeking back to where it paused when seek is true. */
    public void onVideoResume(boolean seek) {
        if (currentState != CURRENT_STATE_PAUSE || !isCurrentPlayer()) return;
        if (seek && pausedPosition > 0) GSYVideoManager.instance().getMediaPlayer().seekTo((int) pausedPosition);
        GSYVideoManager.instance().getMediaPlayer().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void seekTo(long position) {
        if (isCurrentPlayer() && GSYVideoManager.instance().isPrepared()) {
            GSYVideoManager.instance().getMediaPlayer().seekTo((int) position);
        }
    }

    /** Back to the normal (not started) state; the next startPlayLogic prepares the video anew. */
    public void onVideoReset() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        if (isCurrentPlayer()) GSYVideoManager.instance().releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public int getCurrentState() {
        return currentState;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (isCurrentPlayer()) GSYVideoManager.instance().getMediaPlayer().setLooping(looping);
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        progressListener = listener;
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        stateUiListener = listener;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        // The callback is only stored here; the library calls methods such as onPrepared and
        // onAutoComplete on it, but this stub never does.
        videoAllCallBack = callBack;
    }

    /** The cover shown until the video plays; RelativeLayout.LayoutParams rules on it are honoured. */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mThumbImageViewLayout.addView(view);
    }

    /** Shows or hides the play/pause button. */
    protected void onClickUiToggle(MotionEvent e) {
        // The library toggles its whole top and bottom control bars on a tap; this stub has only
        // the play/pause button to show or hide.
        mStartButton.setVisibility(mStartButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    // Called by GSYVideoManager.

    public void onPrepared() {
        if (pauseWhenPrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            return;
        }
        GSYVideoManager.instance().getMediaPlayer().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    /** The shared player was taken by another view or released. */
    public void onVideoReleased() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    protected void setStateAndUi(int state) {
        currentState = state;
        boolean playing = state == CURRENT_STATE_PLAYING;
        mThumbImageViewLayout.setVisibility(playing || state == CURRENT_STATE_PAUSE ? GONE : VISIBLE);
        mStartButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mStartButton.setVisibility(playing ? GONE : VISIBLE);
        handler.removeCallbacks(progressTick);
        if (playing) handler.post(progressTick);
        if (stateUiListener != null) stateUiListener.onStateChanged(state);
    }

    private boolean isCurrentPlayer() {
        return GSYVideoManager.instance().isOwner(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (isCurrentPlayer()) GSYVideoManager.instance().setDisplay(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (isCurrentPlayer()) GSYVideoManager.instance().setDisplay(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
