/*
 * Tests the editors' music cut on synthetic data. AudioCropView is laid out at a fixed width and
 * dragged with hand-built touch events. RingdroidEditActivity.clip runs on an MP3 built in memory
 * from frames that differ only in their last byte.
 */
package com.android.ui.musiccut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.ralvarex.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The editors' music cut: the crop window and the clip of an MP3. */
public class MusicCutTest extends AppTest {
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, stereo, no CRC: 417 bytes, 26.12 ms a frame. */
    private static final int FRAME = 417;

    /**
     * Each frame is a fixed header, zeros and a last byte holding its mark, so a clipped file's
     * frames can be told apart. 417 is 144 × 128000 / 44100 rounded down, and a frame's 1152
     * samples at 44.1 kHz last 26.12 ms.
     */
    private static byte[] frame(int mark) {
        byte[] f = new byte[FRAME];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        f[2] = (byte) 0x90;
        f[FRAME - 1] = (byte) mark;
        return f;
    }

    /** An ID3 tag, a Xing/Info frame, then 12 audio frames whose last byte is their index. */
    private static File mp3(Activity a) throws Exception {
        // The ID3 size byte of 20 matches the 20 zero bytes that follow. "Info" at offset 36 sits
        // right after the 4-byte header and 32 bytes of stereo side info, marking the first frame
        // as a tag frame. Audio frames 0 to 11 follow it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
        out.write(new byte[20]);
        byte[] info = frame(0);
        System.arraycopy("Info".getBytes(StandardCharsets.ISO_8859_1), 0, info, 36, 4);
        out.write(info);
        for (int i = 0; i < 12; i++) out.write(frame(i));
        File f = new File(a.getCacheDir(), "song.mp3");
        Files.write(f.toPath(), out.toByteArray());
        return f;
    }

    @Test
    public void cropWindowIsDraggedWithinTheMusic() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AudioCropView view = new AudioCropView(a);
        view.layout(0, 0, 500, 100);
        view.setAudioDuration(100);
        view.setAudioCropDuration(20);
        int[] got = new int[2];
        view.setOnCropAreaChangedListener((start, end) -> {
            got[0] = start;
            got[1] = end;
        });
        // With 500 px for 100 units, each unit is 5 px, so the 250 px drag moves the 20-long
        // window from 0 to 50..70. The next drag of 900 px would pass the end, so the window stops
        // at 80..100.
        drag(view, 100, 350);
        assertArrayEquals(new int[]{50, 70}, got);
        assertEquals(50, view.getStartPosition());
        drag(view, 100, 1000); // stops at the end of the music
        assertArrayEquals(new int[]{80, 100}, got);
    }

    private static void drag(AudioCropView view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void clipKeepsTheFramesOfTheStretch() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        File song = mp3(a);
        File cut = new File(a.getCacheDir(), "cut.mp3");
        // frames start at 0, 26.1, 52.2, 78.4, 104.5, 130.6, 156.7, 182.9, 209 ms
        assertTrue(RingdroidEditActivity.clip(song.getPath(), cut.getPath(), 100, 200));
        byte[] out = Files.readAllBytes(cut.toPath());
        // Between 100 and 200 ms only the frames starting at 104.5, 130.6, 156.7 and 182.9 ms fit,
        // audio frames 4 to 7. The Info frame is not among them.
        assertEquals(4 * FRAME, out.length);
        for (int i = 0; i < 4; i++) {
            assertEquals((byte) 0xFF, out[i * FRAME]);
            assertEquals(4 + i, out[i * FRAME + FRAME - 1]);
        }
    }
}
