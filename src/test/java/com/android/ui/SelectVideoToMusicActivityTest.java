/*
 * Tests the music picker. On opening, it launches PicturePickerActivity for a result, and the test
 * answers with one chosen file. The file helper writes a 2048-byte file and registers its duration
 * with ShadowMediaMetadataRetriever. The pick helper opens the screen with cutTime 6.0 and a mime
 * type, then delivers the picker's answer. Picked audio goes back with its own path and length.
 * Picked video has its audio track written out as an .m4a. A video without an audio track raises a
 * toast and sends nothing back.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.android.ralvarex.AppTest;
import com.luck.picture.lib.PicturePickerActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The music picker as the editors open it (request 9), answering with code 10. */
public class SelectVideoToMusicActivityTest extends AppTest {

    /** A media file of that length, as the retriever reads it. */
    private static String file(String name, int seconds) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The bytes are only filler; the retriever shadow answers by path from the metadata
            // added below.
            o.write(new byte[2048]);
        }
        // The duration is stored in milliseconds as text, for example 95 s as "95000", and the
        // screen reports whole seconds in videoinfo.
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return f.getAbsolutePath();
    }

    /** Opens the screen with the editor's extras, then answers the gallery with the user's one file. */
    private static SelectVideoToMusicActivity pick(int mimeType, String path) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectVideoToMusicActivity.class)
                .putExtra("cutTime", 6.0f).putExtra("mimeType", mimeType);
        SelectVideoToMusicActivity screen = Robolectric.buildActivity(SelectVideoToMusicActivity.class, open).setup().get();
        // The gallery launch is the next activity started for a result once setup is done.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PicturePickerActivity.class.getName(), gallery.intent.getComponent().getClassName());
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        // The MIME string matches the requested type: video/mp4 for video, audio/mpeg for anything
        // else.
        chosen.add(new LocalMedia(path, 0, mimeType == PictureMimeType.ofVideo() ? "video/mp4" : "audio/mpeg"));
        // receiveResult hands this answer to the screen's result handling as if the picker had
        // returned OK with the one chosen file.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        return screen;
    }

    @Test
    public void pickedAudioGoesBackWithItsLength() throws Exception {
        String song = file("song.mp3", 95);
        SelectVideoToMusicActivity screen = pick(PictureMimeType.ofAudio(), song);

        assertTrue(screen.isFinishing());
        assertEquals(10, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals(song, data.getStringExtra("musicfile"));
        assertEquals(song, data.getSerializableExtra("cut_audio_path"));
        assertEquals(95, data.getIntExtra("videoinfo", 0));
        // cutTime goes back unchanged from the opening extra.
        assertEquals(6.0f, data.getFloatExtra("cutTime", 0), 0.001f);
    }

    @Test
    public void pickedVideoGivesItsAudioTrack() throws Exception {
        String clip = file("clip.mp4", 12);
        // Registers one stereo 44100 Hz AAC track of 1500 bytes; the extracted .m4a's length is
        // then compared with those 1500 bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[1500]);
        SelectVideoToMusicActivity screen = pick(PictureMimeType.ofVideo(), clip);

        assertEquals(10, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        String music = data.getStringExtra("musicfile");
        assertTrue(music.endsWith(".m4a"));
        assertEquals(1500, new File(music).length());
        assertEquals(12, data.getIntExtra("videoinfo", 0));

        // a video without sound: the user is told, and nothing goes back
        String silent = file("silent.mp4", 5);
        // This file has only a video track, so there is no audio to extract.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent), MediaFormat.createVideoFormat("video/avc", 64, 64), new byte[100]);
        SelectVideoToMusicActivity again = pick(PictureMimeType.ofVideo(), silent);
        assertEquals("该视频没有可用的音频", ShadowToast.getTextOfLatestToast());
        // RESULT_CANCELED is also what an activity returns when setResult is never called, so this
        // shows the code-10 answer was not set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
