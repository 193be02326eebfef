package com.ralvarex.video.record;

import static com.android.ralvarex.Exports.editorIntent;
import static com.android.ralvarex.Exports.product;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;

import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.Exports;
import com.android.ralvarex.HostMedia;
import com.android.ui.SaveAndShareActivity;
import com.android.utils.LocalTemplateManager;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.ralvarex.video.ZZGLRender;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** Each export, started with an editor's record intent, runs to SaveAndShareActivity with its file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.SurfaceCodec.class, HostMedia.WindowEgl.class, HostMedia.PresentationTime.class,
        HostMedia.ReadableMuxer.class, HostMedia.AdtsExtractor.class})
public class ExportTest extends AppTest {

    @Before
    public void setUp() {
        HostMedia.registerCodecs();
        // Every test starts logged in with 30 coins. With nothing charged, the balance stays 30
        // and the bill holds 2 entries.
        Exports.login(0);
    }

    /** Type 0 from MakeNormalActivity: rendered, encoded to the end, muxed with the engine's AAC, charged once. */
    @Test
    public void videoExportIsMuxedAndChargedOnce() throws Exception {
        ProductInfoBean bean = product(3002); // price 10
        Exports.Export e = Exports.run(editorIntent(NewRecordActivity.class, bean, false, false));

        // At least one in-between percentage (1 to 99) is required, so progress was reported
        // during the encode and not only at its ends.
        assertTrue(e.progress.toString(), e.progress.stream().anyMatch(s -> s.matches("正在导出 [1-9]\\d?%")));
        assertEquals(SaveAndShareActivity.class.getName(), e.next.getComponent().getClassName());
        String path = e.next.getStringExtra("inputTypeVideo");
        assertEquals(UiAndEngineCenter.videoOutPath, path);
        byte[][] tracks = tracks(path, "video/avc", "audio/mp4a-latm");
        // One access unit per template frame shows the encode ran to the last frame.
        assertEquals(bean.getTotalFrames(), HostMedia.accessUnits(tracks[0]));
        // The audio track must hold the engine's AAC frames unchanged, with their ADTS headers
        // stripped.
        assertArrayEquals(aacPayload(ZZGLRender._multiSceneRootROOT + "mypcm.aac"), tracks[1]);
        // The shadowed muxer writes only sample bytes, so the file size is the sum of both tracks.
        assertEquals(tracks[0].length + tracks[1].length, new File(path).length());
        assertEquals("导出成功，该模板导出花费10金币！", ShadowToast.getTextOfLatestToast());

        // A second end event must neither start another screen nor charge again.
        Thread.sleep(3000); // the engine's second end event has come by now
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(e.record).getNextStartedActivity());
        // 30 − 10 = 20.
        assertEquals(20, Exports.balance());
        JSONObject entry = Exports.bill().getJSONObject(0);
        assertEquals(-10, entry.getInt("amount"));
        assertEquals("导出《生日快乐》", entry.getString("tip"));
        // The 2 entries from login plus this one charge; a second charge would make 4.
        assertEquals(3, Exports.bill().length());
    }

    /** Types 3 and 4 from the 3D-text and light-text editors carry type=1: exported free, nothing posted. */
    @Test
    public void textEditorExportIsFree() throws Exception {
        // Both local templates run in one loop; balance and bill length are checked after both.
        for (ProductInfoBean bean : new ProductInfoBean[]{LocalTemplateManager.get3DtextPBean(), LocalTemplateManager.getLiuguangPBean()}) {
            Exports.Export e = Exports.run(editorIntent(NewRecordActivity.class, bean, true, true));
            assertEquals(SaveAndShareActivity.class.getName(), e.next.getComponent().getClassName());
            assertEquals(bean.getTotalFrames(), HostMedia.accessUnits(tracks(e.next.getStringExtra("inputTypeVideo"), "video/avc", "audio/mp4a-latm")[0]));
            assertEquals("导出成功，该次导出免费", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(30, Exports.balance());
        // Still only the 2 entries from login, so neither export posted anything.
        assertEquals(2, Exports.bill().length());
    }

    /** Type 5 from MakeTextTalkActivity: no free extra and the watermark choice dropped, so expense type 2 is posted. */
    @Test
    public void textTalkExportIsPosted() throws Exception {
        ProductInfoBean bean = LocalTemplateManager.gettextTalkPBean();
        Exports.Export e = Exports.run(editorIntent(NewRecordActivity.class, bean, true, false));
        // On failure the message is the latest toast, which carries the refusal reason.
        assertNotNull(ShadowToast.getTextOfLatestToast(), e.next);
        assertEquals(SaveAndShareActivity.class.getName(), e.next.getComponent().getClassName());
        assertEquals(bean.getTotalFrames(), HostMedia.accessUnits(tracks(e.next.getStringExtra("inputTypeVideo"), "video/avc", "audio/mp4a-latm")[0]));
        // Unchanged from the 30 that login(0) starts with.
        assertEquals(30, Exports.balance());
    }

    /** Type 1: PicRecordActivity writes the first frame as a JPG of the template's size. */
    @Test
    public void pictureExportWritesJpg() throws Exception {
        ProductInfoBean bean = product(3501);
        Exports.Export e = Exports.run(editorIntent(PicRecordActivity.class, bean, false, false));
        assertEquals(SaveAndShareActivity.class.getName(), e.next.getComponent().getClassName());
        byte[] jpg = Files.readAllBytes(new File(e.next.getStringExtra("inputTypeVideo")).toPath());
        // A JPEG file starts with the SOI marker FF D8.
        assertTrue((jpg[0] & 0xFF) == 0xFF && (jpg[1] & 0xFF) == 0xD8);
        Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // The output matches the template's 720×1280, and (360, 640) below is its centre.
        assertEquals(720, bmp.getWidth());
        assertEquals(1280, bmp.getHeight());
        assertEquals(0xFF000000, bmp.getPixel(360, 640)); // the stand-ins draw nothing: black
    }

    /** Type 2: GifRecordActivity has AnimatedGifEncoder write every frame into a looping GIF. */
    @Test
    public void gifExportWritesGif() throws Exception {
        ProductInfoBean bean = product(3401);
        Exports.Export e = Exports.run(editorIntent(GifRecordActivity.class, bean, false, false));
        assertEquals(SaveAndShareActivity.class.getName(), e.next.getComponent().getClassName());
        byte[] gif = Files.readAllBytes(new File(e.next.getStringExtra("inputTypeVideo")).toPath());
        GifHeader header = new GifHeaderParser().setData(gif).parseHeader();
        // 0 is Glide's STATUS_OK, meaning the header parsed without format errors.
        assertEquals(0, header.getStatus());
        assertEquals(400, header.getWidth());
        assertEquals(400, header.getHeight());
        // Every frame was written and none dropped.
        assertEquals(bean.getTotalFrames(), header.getNumFrames());
    }

    /** The tracks of an exported file, read back with MediaExtractor in the given order of mime types. */
    static byte[][] tracks(String path, String... mimes) throws Exception {
        MediaExtractor ex = new MediaExtractor();
        ex.setDataSource(path);
        // The file must hold exactly the asked tracks, in the asked order.
        assertEquals(mimes.length, ex.getTrackCount());
        byte[][] out = new byte[mimes.length][];
        for (int i = 0; i < mimes.length; i++) {
            assertEquals(mimes[i], ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME));
            ex.selectTrack(i);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Each read takes up to 1 MiB, so a larger sample would not fit.
            ByteBuffer buf = ByteBuffer.allocate(1 << 20);
            // readSampleData returns -1 at the end of a track; stopping on 0 as well also ends on
            // an empty sample.
            for (int n; (n = ex.readSampleData(buf, 0)) > 0; buf.clear()) {
                data.write(buf.array(), 0, n);
                if (!ex.advance()) break;
            }
            out[i] = data.toByteArray();
            // The track is unselected so the next track's reads see only its own samples.
            ex.unselectTrack(i);
        }
        ex.release();
        return out;
    }

    // The raw AAC frames of an ADTS file, joined in order; this is what the export's audio track
    // is compared with.
    static byte[] aacPayload(String adts) throws Exception {
        byte[] b = Files.readAllBytes(new File(adts).toPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int p = 0; p < b.length; ) {
            // The 13-bit frame length, header included, comes from the low 2 bits of byte 3, all
            // of byte 4 and the top 3 bits of byte 5. For example, bytes 0x01, 0x40, 0x20 give
            // 2048 + 512 + 1 = 2561.
            int len = ((b[p + 3] & 3) << 11) | ((b[p + 4] & 0xFF) << 3) | ((b[p + 5] & 0xE0) >> 5);
            // A 7-byte header is skipped, so every frame is taken to have no CRC. A truncated last
            // frame throws.
            out.write(b, p + 7, len - 7);
            p += len;
        }
        return out.toByteArray();
    }
}
