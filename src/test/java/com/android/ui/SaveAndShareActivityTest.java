/*
 * Covers the screen that follows an export for three kinds of work: a video, a picture and a GIF.
 * Each test runs a real export through Exports.run with an editor intent and product id. It takes
 * the file path from the next intent's inputTypeVideo extra and opens SaveAndShareActivity on that
 * intent. The HostMedia shadows in the config, together with registerCodecs, let the export's
 * media pipeline run on the host. Saving is checked through the shadow content resolver: the
 * inserted row's MIME type, and the bytes written to a registered output stream, must match the
 * exported file.
 */
package com.android.ui;

import static com.android.ralvarex.Exports.editorIntent;
import static com.android.ralvarex.Exports.product;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.Exports;
import com.android.ralvarex.HostMedia;
import com.android.ralvarex.R;
import com.android.widget.NormalVideoPlayer;
import com.ralvarex.video.record.GifRecordActivity;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.PicRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import pl.droidsonroids.gif.GifDrawable;

/** The screen an export ends in: it shows the work, saves it to the album and shares it, on the exported file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.SurfaceCodec.class, HostMedia.WindowEgl.class, HostMedia.PresentationTime.class,
        HostMedia.ReadableMuxer.class, HostMedia.AdtsExtractor.class})
public class SaveAndShareActivityTest extends AppTest {

    @Before
    public void setUp() {
        // Codecs are registered and a login made before each test, because every test starts by
        // running an export.
        HostMedia.registerCodecs();
        Exports.login(0);
    }

    /** A video plays in NormalVideoPlayer with pause, seek and time; save puts it in the album; share and leaving act on it. */
    @Test
    public void videoPlaysSavesSharesAndIsDeletedOnLeaving() throws Exception {
        Intent shown = Exports.run(editorIntent(NewRecordActivity.class, product(3001), false, false)).next;
        String path = shown.getStringExtra("inputTypeVideo");
        // Tells the shadow player that this path lasts 5000 ms with no preparation delay, which is
        // where the 00:05 total-time label comes from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0)); // 125 frames at 25 fps
        ActivityController<SaveAndShareActivity> c = Robolectric.buildActivity(SaveAndShareActivity.class, shown).setup();
        SaveAndShareActivity a = c.get();
        NormalVideoPlayer player = a.findViewById(R.id.or_video);
        ImageView button = a.findViewById(R.id.play_button_state);
        TextView time = a.findViewById(R.id.play_time);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.img_pic).getVisibility());

        // 1300 ms in, playback has started and the position label shows whole seconds, so 00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(2, player.getCurrentState()); // playing
        assertEquals("00:01", time.getText().toString());
        assertEquals("00:05", ((TextView) a.findViewById(R.id.totle_time)).getText().toString());
        assertSameImage(a.getDrawable(R.mipmap.pause_white_icon), button.getDrawable());

        SeekBar seek = a.findViewById(R.id.play_process);
        // 00:04 is 80 percent of the 5000 ms file, matching progress 80 on a bar running to 100.
        seek.setProgress(80);
        // setProgress from code does not call onStopTrackingTouch, so the listener is invoked
        // directly to act as a finger lifting off and seek the player.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("00:04", time.getText().toString());

        button.performClick();
        assertEquals(5, player.getCurrentState()); // paused
        assertSameImage(a.getDrawable(R.mipmap.play_white_icon), button.getDrawable());

        ByteArrayOutputStream album = new ByteArrayOutputStream();
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The shadow resolver answers the first insert with the table URI plus id 1. Registering a
        // stream there captures what the save writes, so it can be compared with the file.
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.withAppendedPath(videos, "1"), album);
        a.findViewById(R.id.save).performClick();
        // Idling runs the save work posted to the main looper, including its toast.
        shadowOf(Looper.getMainLooper()).idle();
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), album.toByteArray());
        assertEquals("成功保存到相册文件夹", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Share opens a chooser wrapping ACTION_SEND, whose stream is a file URI of the exported
        // path.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        // Driving the lifecycle to destroy after back; the exported file is then removed,
        // asynchronously, hence the wait.
        c.pause().stop().destroy();
        waitUntil(() -> !new File(path).exists());
    }

    /** A picture shows in img_pic and is saved to the image album. */
    @Test
    public void pictureShowsAndSavesToAlbum() throws Exception {
        Intent shown = Exports.run(editorIntent(PicRecordActivity.class, product(3501), false, false)).next;
        String path = shown.getStringExtra("inputTypeVideo");
        SaveAndShareActivity a = Robolectric.buildActivity(SaveAndShareActivity.class, shown).setup().get();
        ImageView pic = a.findViewById(R.id.img_pic);
        assertEquals(View.VISIBLE, pic.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.or_video).getVisibility());
        // Glide decodes the JPG to the view's size: 400dp high, 720:1280 wide
        waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable);
        // The image is decoded at the view's own size. 400 dp is 400 px at the test's default
        // density of 1, and 400 × 720 / 1280 = 225 for the width.
        assertEquals(pic.getLayoutParams().width, pic.getDrawable().getIntrinsicWidth());
        assertEquals(pic.getLayoutParams().height, pic.getDrawable().getIntrinsicHeight());
        assertEquals(225, pic.getLayoutParams().width);

        ByteArrayOutputStream album = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);
        a.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The insert goes into the images table, not the videos one the video test used.
        ShadowContentResolver.InsertStatement insert = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), album.toByteArray());
    }

    /** A GIF shows in gifImageView and is copied into DCIM; a copy that fails is not told as saved. */
    @Test
    public void gifShowsAndIsCopiedToDcim() throws Exception {
        Intent shown = Exports.run(editorIntent(GifRecordActivity.class, product(3401), false, false)).next;
        String path = shown.getStringExtra("inputTypeVideo");
        SaveAndShareActivity a = Robolectric.buildActivity(SaveAndShareActivity.class, shown).setup().get();
        ImageView gif = a.findViewById(R.id.gifImageView);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.or_video).getVisibility());
        // The GIF view holds a GifDrawable; its 400-px width comes from the exported GIF.
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        assertEquals(400, gif.getDrawable().getIntrinsicWidth());

        a.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A GIF is saved by copying it into public DCIM. Exactly one file there shows the copy is
        // the only file this save wrote into that directory.
        File[] dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, dcim.length);
        assertTrue(dcim[0].getName().endsWith(".gif"));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(dcim[0].toPath()));
        ContentValues row = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/gif", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The media row's DATA column points at the copy in DCIM, not at the cached export.
        assertEquals(dcim[0].getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));

        assertTrue(new File(path).delete());                        // the work gone from the cache: the copy fails
        a.findViewById(R.id.save).performClick();
        // The failure toast is checked without idling the looper, so it is shown during the click
        // itself.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    // Drawables loaded from the same resource share a ConstantState, so this tells two separate
    // Drawable objects apart only by the resource they came from.
    private static void assertSameImage(Drawable expected, Drawable actual) {
        assertEquals(expected.getConstantState(), actual.getConstantState());
    }
}
