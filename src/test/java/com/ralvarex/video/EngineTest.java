/*
 * Exercises the video engine without a GL context. LocalTemplateManager installs the built-in
 * templates into the SceneDao, and the tests drive UiAndEngineCenter by calling its ZZGLRender
 * callbacks directly. The preview test counts scan requests, media-player states and progress
 * callbacks across the whole frame loop. The export tests register video and AAC tracks with the
 * extractor shadow and compare the muxed output bytes. Recorder collects every engine callback in
 * atomic or volatile fields, because the end of encoding can be reported off the test thread.
 */
package com.ralvarex.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.AppTest;
import com.android.utils.LocalTemplateManager;
import com.android.utils.SceneDao;
import com.ralvarex.video.record.file.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The engine side: built-in templates, and UiAndEngineCenter driven through the renderer stand-in (issue 5). */
public class EngineTest extends AppTest {

    /**
     * The application used to install the templates and to locate output files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new DAO for each test, opened after the built-in templates have been installed.
     */
    private SceneDao dao;

    @Before
    public void install() {
        // Installing before each test means every test starts with the built-in rows and files
        // present.
        LocalTemplateManager.checkLocalTemplate(app);
        dao = new SceneDao(app);
    }

    /** The four built-in templates are installed once, the engine finds their plain scene files, and their beans carry what the editors read. */
    @Test
    public void builtInTemplatesInstallAndTheirBeansComeBack() throws Exception {
        File text3d = new File(ZZGLRender.MultiSceneSceneROOT + "3DText_900000/3DText_900000.json");
        FileUtil.writeFileSdcardFile(text3d.getPath(), "{\"edited\":true}");   // as Text3DSettingUtil saves a user's change
        // A second install must not overwrite a scene file that already exists, so the edited
        // content survives.
        LocalTemplateManager.checkLocalTemplate(app);
        assertEquals("{\"edited\":true}", new String(Files.readAllBytes(text3d.toPath()), "UTF-8"));

        UiAndEngineCenter center = new UiAndEngineCenter(dao, false);
        ProductInfoBean[] beans = {LocalTemplateManager.get3DtextPBean(), LocalTemplateManager.getLiuguangPBean(),
                LocalTemplateManager.gettextTalkPBean(), LocalTemplateManager.get3DMagicPBean()};
        int[] types = {ProductInfoBean.TemplateType.COLOR_3D_TEXT, ProductInfoBean.TemplateType.COLOR_TEXT_RUN,
                ProductInfoBean.TemplateType.TEXT_TALK, ProductInfoBean.TemplateType.VIDEO};
        for (int i = 0; i < beans.length; i++) {
            ProductInfoBean bean = beans[i];
            String id = String.valueOf(bean.getId());
            // Exactly one sign row per built-in id, even after the two installs, so repeated
            // installs do not add duplicate rows.
            assertEquals(id, 1, dao.getSignScene(id).size());
            JSONObject scan = new JSONObject(center.getScanJson(id));
            File json = new File(scan.getString("sceneJsonPath"));
            // The 3D-text file was overwritten above, so only the other templates are compared
            // byte for byte with their asset copies.
            if (!json.equals(text3d)) {
                // The asset path is rebuilt from the installed file's folder and name, so the
                // installed layout must mirror builtin/scene.
                assertArrayEquals(id, read(app.getAssets().open("builtin/scene/" + json.getParentFile().getName() + "/" + json.getName())),
                        Files.readAllBytes(json.toPath()));
            }
            assertTrue(id, new File(scan.getString("sceneResourceFolderPath")).isDirectory());
            assertTrue(id, scan.getBoolean("isZZTemplateFileEncryptionEnable"));
            assertEquals(types[i], bean.getType());
            assertTrue(bean.getFrameRate() > 0 && bean.getTotalFrames() > 0 && bean.getWidth() > 0 && bean.getHeight() > 0);
            JSONArray inputs = new JSONObject(bean.getMaterial()).getJSONArray("userInputArray");
            assertTrue(inputs.length() > 0);
            for (int k = 0; k < inputs.length(); k++) {
                assertFalse(inputs.getJSONObject(k).getString("renderMapKey").isEmpty());
            }
        }
        for (String font : new String[]{"ygytFont.ttf", "fzcyFont.ttf", "keai.ttc", "hanti1.TTF", "hanti2.TTF", "hanti3.TTF"}) {
            // The fonts must be copied out of the assets into the multi-scene root, and none may
            // be empty.
            assertTrue(font, new File(ZZGLRender._multiSceneRootROOT + font).length() > 0);
        }
        // 3001 is not a built-in id, and the check answers false for it.
        assertFalse(LocalTemplateManager.isNotNeadEncryptionEnable(3001));
    }

    /** A preview on the 3D-text template: the stand-in asks for the scene, starts the music, plays every frame, then ends the render once. */
    @Test
    public void previewOnBuiltInTemplateRunsToRenderEnd() throws Exception {
        List<String> scans = new ArrayList<>();
        // The subclass records every scan JSON the renderer asks for, so the preview can be
        // checked to load its scene only once.
        UiAndEngineCenter center = new UiAndEngineCenter(dao, true) {
            @Override
            public String getScanJson(String id) {
                String json = super.getScanJson(id);
                scans.add(json);
                return json;
            }
        };
        Recorder rec = new Recorder();
        center.setCallBack(rec);
        ProductInfoBean bean = LocalTemplateManager.get3DtextPBean();
        center.setProductInfo(bean);
        DesignBean text = new DesignBean("文字", 1, "生日快乐", "3D文字", 12, 2, "text_0");
        text.setTextFontPath(ZZGLRender._multiSceneRootROOT + "ygytFont.ttf");
        String music = ZZGLRender.outputCenterMp3Fromcut;
        // A 6000 ms media entry lets the player shadow prepare and start this path without a real
        // audio file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(6000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created from here on, so the test can count and
        // inspect them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Plays mode 0 with this music; the export tests below pass 1 and an empty music path.
        center.play(Collections.singletonList(text), 0, music, 1f);

        ZZGLRender render = center.getmRender();
        // With no GL context, the surface callbacks are called directly with null GL objects.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 720, 1280);
        render.onDrawFrame(null);
        // The first frame must start exactly one player, on the cut music path.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(music), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The 1000-frame cap makes a renderer that never ends fail the assertions instead of
        // hanging the test.
        int draws = 0;
        while (rec.renderEnd.get() == 0 && draws++ < 1000) render.onDrawFrame(null);
        assertEquals(1, scans.size());
        assertTrue(new File(new JSONObject(scans.get(0)).getString("sceneJsonPath")).isFile());
        // The last progress time equals the template length in ms, total frames × 1000 / frame
        // rate; for example, 150 frames at 25 fps gives 6000.
        assertEquals(bean.getTotalFrames() * 1000 / bean.getFrameRate(), rec.lastTime);
        assertEquals(rec.totalTime, rec.lastTime);
        assertEquals(1f, rec.progress, 0.001f);
        assertTrue(render.isEnd);
        // The player has been released by the time the render ends.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // The count is snapshotted after the end, so the extra frames below can be shown to report
        // no progress.
        int progressCalls = rec.progressCalls.get();
        for (int i = 0; i < 5; i++) render.onDrawFrame(null);   // the render was destroyed on the GL thread
        // renderEnd fires once, not once for each extra frame.
        assertEquals(1, rec.renderEnd.get());
        assertEquals(progressCalls, rec.progressCalls.get());
    }

    /** An export on the 3D-magic template: after the last frame the stand-in's AAC is muxed with the recorded video. */
    @Test
    public void exportOnBuiltInTemplateEndsWithVideoAndSound() throws Exception {
        // The engine's recorded video is read from this path through the extractor track
        // registered below.
        String video = new File(app.getFilesDir(), "record.mp4").getPath();
        String aac = ZZGLRender._multiSceneRootROOT + "mypcm.aac";
        byte[] frames = "H264-FRAMES".getBytes("UTF-8");
        byte[] sound = "AAC-FRAMES".getBytes("UTF-8");
        // With both tracks registered before the export, the muxer reads the video samples and
        // then the audio samples from the extractor shadow.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 720, 1280), frames);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(aac), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), sound);
        // Any AAC left from an earlier run is removed, so the size check later proves this export
        // wrote it.
        FileUtil.deleteFile(aac);

        UiAndEngineCenter center = new UiAndEngineCenter(dao, true);
        // encodeEnd can arrive on another thread, so the list is synchronized.
        List<byte[]> outputs = Collections.synchronizedList(new ArrayList<>());
        Recorder rec = new Recorder() {
            @Override
            public void encodeEnd() {
                super.encodeEnd();
                try {
                    // The output is read inside the callback, at the moment the engine reports
                    // that encoding has finished.
                    outputs.add(Files.readAllBytes(new File(UiAndEngineCenter.videoOutPath).toPath()));
                } catch (Exception e) {
                    // An unreadable output records an empty array, which then fails the byte
                    // comparison on the test thread.
                    outputs.add(new byte[0]);
                }
            }
        };
        center.setCallBack(rec);
        center.setProductInfo(LocalTemplateManager.get3DMagicPBean());
        center.setVideoPath(video);
        center.play(Collections.singletonList(new DesignBean("文字", 1, "", "3D秀场", 10, 1, "text_0")), 1, "", 1f);
        ZZGLRender render = center.getmRender();
        // Unlike the preview test, onSurfaceCreated is not called before drawing.
        render.onSurfaceChanged(null, 720, 1280);
        for (int draws = 0; rec.renderEnd.get() == 0 && draws < 1000; draws++) render.onDrawFrame(null);
        // Muxing follows renderEnd, so the test waits for encodeEnd separately.
        waitUntil(() -> rec.encodeEnd.get() > 0);

        assertTrue(new File(aac).length() > 0);
        // The expected output is the video samples followed by the audio samples: 11 + 10 = 21
        // bytes.
        byte[] both = new byte[frames.length + sound.length];
        System.arraycopy(frames, 0, both, 0, frames.length);
        System.arraycopy(sound, 0, both, frames.length, sound.length);
        assertArrayEquals(both, outputs.get(0));
        assertEquals(1, rec.renderEnd.get());
        assertEquals(1, rec.encodeEnd.get());
    }

    /** The engine's AAC not yet there at the first mux call: nothing is muxed, and the later call with it muxes both tracks. */
    @Test
    public void exportMuxesTheAudioThatComesAfterAMissingOne() throws Exception {
        String video = new File(app.getFilesDir(), "record.mp4").getPath(), aac = new File(app.getFilesDir(), "late.aac").getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 720, 1280), "V".getBytes("UTF-8"));
        UiAndEngineCenter center = new UiAndEngineCenter(dao, true);
        center.setProductInfo(LocalTemplateManager.get3DMagicPBean());
        center.setVideoPath(video);
        center.play(Collections.singletonList(new DesignBean("文字", 1, "", "3D秀场", 10, 1, "text_0")), 1, "", 1f);
        // No track or file exists for aac yet, so this first call has no audio to mux.
        center.renderEndVideoEncode(aac);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(aac), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), "A".getBytes("UTF-8"));
        // The second call finds both the file on disk and its registered track.
        FileUtil.writeFileSdcardFile(aac, "AAC");
        center.renderEndVideoEncode(aac);
        // "VA" means the video sample followed by the late audio sample, in a single output.
        assertEquals("VA", new String(Files.readAllBytes(new File(UiAndEngineCenter.videoOutPath).toPath()), "UTF-8"));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns 0 or -1, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static class Recorder implements UiAndEngineCenter.CenterRenderAndEncodeCallBack {
        /**
         * The counters are atomic because the engine may call back on its own threads while the
         * test thread polls them.
         */
        final AtomicInteger renderEnd = new AtomicInteger(), encodeEnd = new AtomicInteger(), progressCalls = new AtomicInteger();
        volatile float progress;
        volatile int lastTime, totalTime;

        @Override
        public void renderEnd() {
            renderEnd.incrementAndGet();
        }

        @Override
        public void encodeEnd() {
            encodeEnd.incrementAndGet();
        }

        @Override
        public void proosEncode(float n, int thisDeltime, int totalDeltime) {
            progressCalls.incrementAndGet();
            progress = n;
            lastTime = thisDeltime;
            totalTime = totalDeltime;
        }
    }
}
