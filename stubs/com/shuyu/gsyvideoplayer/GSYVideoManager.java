// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager: the one android.media.MediaPlayer that
// all player views share. Preparing a video for one view releases the video another view was playing.
package com.shuyu.gsyvideoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private static GSYVideoManager sInstance;

    private MediaPlayer mediaPlayer;
    private StandardGSYVideoPlayer owner;
    private boolean prepared;
    private int bufferedPercent;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** Stops every video and puts its view back to its normal state. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        StandardGSYVideoPlayer old = manager.owner;
        manager.releaseMediaPlayer();
        if (old != null) old.onVideoReleased();
    }

    /** Starts preparing url for player; the player hears back through onPrepared / onAutoCompletion / onError. */
    public void prepare(StandardGSYVideoPlayer player, String url, boolean looping, Surface surface) {
        StandardGSYVideoPlayer old = owner;
        releaseMediaPlayer();
        if (old != null && old != player) old.onVideoReleased();
        owner = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setLooping(looping);
        if (surface != null) mediaPlayer.setSurface(surface);
        try {
            // The stub plays on the platform MediaPlayer directly, whereas the library by default
            // drives IjkPlayer through its player manager, so codec support and error codes can
            // differ.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public boolean isOwner(StandardGSYVideoPlayer player) {
        return mediaPlayer != null && owner == player;
    }

    /** The shared player, or null; its calls are only valid once prepared. */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setDisplay(Surface surface) {
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        owner = null;
        prepared = false;
        bufferedPercent = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        prepared = true;
        if (owner != null) owner.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && owner != null) owner.onAutoCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) return true;
        StandardGSYVideoPlayer old = owner;
        releaseMediaPlayer();
        if (old != null) old.onError(what, extra);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mediaPlayer) bufferedPercent = percent;
    }
}
