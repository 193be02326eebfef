/*
 * Plays one audio file through its own MediaPlayer, configured from a MusicModel; play must run
 * before pause or setVolume, which use the player directly.
 */
package com.ralvarex.video.music;

import android.media.MediaPlayer;

public class MusicPlayUtil {
    MediaPlayer player;

    /**
     * Each call builds a new player and overwrites the field, so distoryMusic can reach only the
     * most recent one; prepare runs synchronously before playback starts.
     */
    public void play(MusicModel musicModel) {
        player = new MediaPlayer();
        try {
            player.setDataSource(musicModel.audioFilePath);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same volume is applied to the left and right channels.
        player.setLooping(musicModel.isLoop);
        player.setVolume(musicModel.audioVolume, musicModel.audioVolume);
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
    }
    /**
     * Releases the player and clears the field, so a second call does nothing.
     */
    public void distoryMusic() {
        if(player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void pause() {
        player.pause();
    }
    //设置音量
    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }
}
