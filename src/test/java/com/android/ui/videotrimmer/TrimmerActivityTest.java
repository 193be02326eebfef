/*
 * Drives the trimmer end to end under Robolectric. A host activity writes a placeholder file and
 * registers its duration, size and one video track with the media shadows. It then launches the
 * trimmer through the static go entry and rebuilds the trimmer from the captured intent. The test
 * moves the start, crop and volume bars, clicks done, and reads the result intent back, checking
 * the cut file, the volume and the JSON duration and crop values.
 */
package com.android.ui.videotrimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** The trimmer as an editor opens it: a 16:9, 10 s video cut to a 9:16, 6 s slot. */
public class TrimmerActivityTest extends AppTest {

    @Test
    public void trimsToTheSlotAndAnswersItsCaller() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(editor.getCacheDir(), "picked.mp4");
        try (FileOutputStream o = new FileOutputStream(video)) {
            // The file only has to exist with some bytes; the shadow entries below are keyed by
            // this same absolute path, so the strings must match exactly.
            o.write(new byte[4096]);
        }
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 1280, 720), new byte[4096]);

        // 720x1280 is the portrait 9:16 target and 6.0 is the slot length in seconds; go starts
        // the trimmer for a result, so the test takes the pending intent from the editor's shadow.
        TrimmerActivity.go(editor, path, 720, 1280, 6.0);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(TrimmerActivity.REQUEST_CODE, started.requestCode);
        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, started.intent).setup().get();

        // the start bar moves the 6 s window inside the 10 s video, in 0.1 s steps
        SeekBar start = trimmer.findViewById(R.id.trim_start);
        // (10 s − 6 s) / 0.1 s gives 40 positions for the window start.
        assertEquals(40, start.getMax());
        // Progress 20 is 20 × 0.1 s = 2 s, so the window covers 2 s to 8 s of the 10 s clip, as
        // the label shows.
        start.setProgress(20);
        assertEquals("00:02 - 00:08 / 00:10", ((TextView) trimmer.findViewById(R.id.trim_range)).getText().toString());
        ((SeekBar) trimmer.findViewById(R.id.trim_crop)).setProgress(0);
        ((SeekBar) trimmer.findViewById(R.id.trim_volume)).setProgress(40);
        trimmer.findViewById(R.id.trim_done).performClick();

        assertTrue(trimmer.isFinishing());
        // The trimmer answers with result code 2, not RESULT_OK.
        assertEquals(2, shadowOf(trimmer).getResultCode());
        Intent data = shadowOf(trimmer).getResultIntent(); // read as the editors read it
        String cut = (String) data.getSerializableExtra("cut_video_path");
        assertTrue(new File(cut).length() > 0);
        // 100 is only the fallback for a missing extra, so a 40 here proves the volume bar's value
        // was passed on.
        assertEquals(40, data.getIntExtra("audio", 100));
        JSONObject info = new JSONObject((String) data.getSerializableExtra("videoinfo"));
        // The slot length in milliseconds, whatever the window's start position.
        assertEquals(6000, info.getInt("duration"));
        assertEquals(0, info.getInt("cropX"));
        assertEquals(405, info.getInt("cropWidth"));   // 720 * 9 / 16
        assertEquals(720, info.getInt("cropHeight"));
    }
}
