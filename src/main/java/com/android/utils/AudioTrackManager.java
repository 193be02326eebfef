/*
 * Plays preview sound on a background thread that keeps pulling 16-bit stereo PCM at 44.1 kHz from
 * the native engine and writing it to a streaming AudioTrack. startAudio calls stopAudio first, so
 * each start replaces the previous loop. stopAudio clears the flag and interrupts the thread,
 * which then stops and releases its own track in the finally block.
 */
package com.android.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ralvarex.video.nativejni.VideoNative;

/**
 * 预览时的声音：循环从引擎 VideoNative.pullPcmData 取 PCM（44.1kHz 双声道 16 位）写进 AudioTrack
 */
public class AudioTrackManager {
    private static final int SAMPLE_RATE = 44100;
    /**
     * volatile so the loop thread sees the change from stopAudio without locking.
     */
    private static volatile boolean playing;
    private static Thread playThread;

    public static synchronized void startAudio() {
        stopAudio();
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns a negative error code when the format is not supported;
                // 4096 bytes is used then.
                if (bufferSize <= 0) {
                    bufferSize = 4096;
                }
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                try {
                    track.play();
                    while (playing && !Thread.currentThread().isInterrupted()) {
                        // Requests as many bytes as the track buffer holds; an empty or null pull
                        // sleeps 10 ms rather than spinning.
                        byte[] pcm = VideoNative.pullPcmData(bufferSize);
                        if (pcm != null && pcm.length > 0) {
                            track.write(pcm, 0, pcm.length);
                        } else {
                            Thread.sleep(10);
                        }
                    }
                } catch (InterruptedException ignored) {
                } finally {
                    track.stop();
                    track.release();
                }
            }
        }, "AudioTrackManager");
        playThread.start();
    }

    public static synchronized void stopAudio() {
        playing = false;
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }
}
