package com.ralvarex.video.record;

import static com.android.ralvarex.Exports.editorIntent;
import static com.android.ralvarex.Exports.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.backend.BackendServer;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.Exports;
import com.android.ralvarex.HostMedia;
import com.android.ui.SaveAndShareActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The expense rules the record screens hold, against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.SurfaceCodec.class, HostMedia.WindowEgl.class, HostMedia.PresentationTime.class,
        HostMedia.ReadableMuxer.class, HostMedia.AdtsExtractor.class})
public class ChargeTest extends AppTest {

    @Before
    public void setUp() {
        // Registered before every test so each export can encode through the shadowed codecs.
        HostMedia.registerCodecs();
    }

    /** A priced template while logged out: the stand-in refuses, its error_msg shows, the MP4 is deleted. */
    @Test
    public void refusedVideoChargeShowsErrorAndDeletesOutput() throws Exception {
        Exports.Export e = Exports.run(editorIntent(NewRecordActivity.class, product(3002), false, false));
        // A refused charge starts no next screen, and the record screen closes itself.
        assertNull(e.next);
        assertTrue(e.record.isFinishing());
        assertEquals("需消耗金币，请先登录", ShadowToast.getTextOfLatestToast());
        // The rendered MP4 must not outlive a refused charge, or it would look like a finished
        // export.
        assertFalse(new File(UiAndEngineCenter.videoOutPath).exists());
    }

    /** Picture and GIF exports have their own expense: watermark removal logged out is refused and the file deleted. */
    @Test
    public void refusedPictureAndGifChargesDeleteTheirFiles() throws Exception {
        // One loop covers both ids; the id picks both the record screen and the expected file
        // extension.
        for (int id : new int[]{3501, 3401}) {
            Class<? extends android.app.Activity> record = id == 3501 ? PicRecordActivity.class : GifRecordActivity.class;
            Exports.Export e = Exports.run(editorIntent(record, product(id), true, false));
            assertNull(e.next);
            assertTrue(e.record.isFinishing());
            assertEquals("需消耗金币，请先登录", ShadowToast.getTextOfLatestToast());
            // The output path is a private field, so it is read by reflection. The suffix check
            // shows the same field holds the picture's JPG path.
            String out = ReflectionHelpers.getField(e.record, "gifPathOut");
            assertTrue(out, out.endsWith(id == 3501 ? ".jpg" : ".gif"));
            assertFalse(new File(out).exists());
        }
    }

    /** Removing the watermark (type 4) costs a non-VIP 5 coins; on a VIP template it is posted as type 2 and costs 20. */
    @Test
    public void watermarkRemovalIsCharged() throws Exception {
        // login(0) starts at 30 coins: 30 − 5 = 25 after the first export, then 25 − 20 = 5 after
        // the second.
        Exports.login(0);
        assertEquals(SaveAndShareActivity.class.getName(),
                Exports.run(editorIntent(NewRecordActivity.class, product(3001), true, false)).next.getComponent().getClassName());
        assertEquals("导出成功，该次去水印花费5金币！", ShadowToast.getTextOfLatestToast());
        assertEquals(25, Exports.balance());
        // Entry 0 is the newest bill entry.
        assertEquals("导出去水印《旅行日记》", Exports.bill().getJSONObject(0).getString("tip"));

        Exports.run(editorIntent(NewRecordActivity.class, product(3003), true, false));
        assertEquals("导出成功，该次去水印花费20金币！", ShadowToast.getTextOfLatestToast());
        assertEquals(5, Exports.balance());
        JSONObject entry = Exports.bill().getJSONObject(0);
        // On the VIP template the charge is posted as type 2, not type 4.
        assertEquals(2, entry.getInt("type"));
        assertEquals(-20, entry.getInt("amount"));
    }

    /** A VIP pays half the template's price, and the toast says so. */
    @Test
    public void vipPaysHalfPrice() throws Exception {
        BackendServer.grantVip(Exports.UID, 30);
        Exports.login(1);
        Exports.run(editorIntent(NewRecordActivity.class, product(3006), false, false)); // price 20
        // Half of the price of 20 is 10, leaving 30 − 10 = 20.
        assertEquals("导出成功，该模板导出花费10金币！", ShadowToast.getTextOfLatestToast());
        assertEquals(20, Exports.balance());
        assertEquals(-10, Exports.bill().getJSONObject(0).getInt("amount"));
    }

    /** A free template while logged out is reported anonymously and goes on to SaveAndShare uncharged. */
    @Test
    public void freeTemplateLoggedOutGoesOnUncharged() throws Exception {
        Exports.Export e = Exports.run(editorIntent(NewRecordActivity.class, product(3001), false, false));
        assertEquals(SaveAndShareActivity.class.getName(), e.next.getComponent().getClassName());
        assertTrue(new File(e.next.getStringExtra("inputTypeVideo")).isFile());
        // A free export shows no toast at all, not even a success one.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
