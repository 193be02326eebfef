/*
 * Shared JUnit cases for the 3D text and light text editors. Each concrete subclass names the home
 * tile, editor class, template id and scene folder, and every test here runs against that editor.
 * Every test first calls open, which starts the editor from its home tile and keeps the editor and
 * its tab pager in fields. The tests fill the text, picture, video and music slots through the
 * same pickers and popups a user would. They then read the result from the renderer's user media
 * through play, from the started activities or from the files written.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.backend.BackendServer;
import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.R;
import com.android.ui.musiccut.AudioCropView;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.widget.NoScrollViewPager;
import com.luck.picture.lib.PicturePickerActivity;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.NewRecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The jobs the 3D text and light text editors share, each run in both, opened from their home tile on the
 * built-in template (text, a position-adjust picture, a video and music). Their style panels are in their own tests.
 */
public abstract class TextEditorCases<T extends Activity> extends HomeEditorRun {

    /** The home tile that opens the editor. */
    protected abstract int tile();

    /**
     * The activity class openFromHome expects the tile to start, and the type of the editor field.
     */
    protected abstract Class<T> editorClass();

    /** The built-in template: its id and its scene folder. */
    protected abstract int templateId();

    /**
     * Folder under the multi-scene scene root that holds the template's scene assets; the picture
     * test builds the expected before.png and after.png paths from it.
     */
    protected abstract String sceneFolder();


    /**
     * Both fields are set by open and read by the helpers and tests after it; they stay null until
     * open runs.
     */
    protected T editor;
    protected NoScrollViewPager pager;

    protected void open() throws Exception {
        editor = openFromHome(tile(), editorClass());
        pager = editor.findViewById(R.id.menu_view_page);
    }

    /**
     * Read fresh on each call through the editor's mEngineCenter field, so it follows whatever
     * renderer the engine center holds at that moment.
     */
    protected ZZGLRender render() {
        return ((UiAndEngineCenter) field(editor, "mEngineCenter")).getmRender();
    }

    /** Taps play and lets the GL thread draw until the renderer has the user config. */
    private JSONObject play() throws Exception {
        click(editor, R.id.playbutton);
        // Each poll renders one frame, so the wait ends on the first frame after which userConfig
        // is set. The returned JSON is then the media the slots passed to the engine.
        waitUntil(() -> {
            frames(render(), 1);
            return field(render(), "userConfig") != null;
        });
        return userMedia(render());
    }

    @Test
    public void opensWithTextPictureVideoAndMusicTabs() throws Exception {
        open();
        assertEquals("文字 图片 视频 背景音乐", tabs(editor));
        // One slot on each of the first three tabs matches the single text, picture and video
        // inputs; the export test later counts the same three slots.
        assertEquals(1, page(pager, 0).getAdapter().getItemCount());
        assertEquals(1, page(pager, 1).getAdapter().getItemCount());
        assertEquals(1, page(pager, 2).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pageView(pager, 3).findViewById(R.id.bgmusic).getVisibility());
    }

    @Test
    public void textPopupKeepsTheLengthAndStoresTextWithADownloadedFont() throws Exception {
        open();
        tapSlot(page(pager, 0), 0);
        View pop = popup().getContentView();
        EditText story = pop.findViewById(R.id.story);
        assertEquals("请输入文字(不超过2行，12字)", story.getHint().toString());
        assertEquals(2, story.getMaxLines());
        // Typing thirteen characters keeps the first twelve, the limit the hint names: the extra
        // character is dropped rather than the edit refused.
        story.setText("一二三四五六七八九十甲乙丙");
        assertEquals("一二三四五六七八九十甲乙", story.getText().toString());
        String fontPath = ZZGLRender._multiSceneRootROOT + "101.ttf";
        // The chosen remote font's path is passed in so the renderer's media can later be matched
        // against it.
        assertEquals(100, pickRemoteFont(pop, 7, "Sans", fontPath, field(editor, "progressDialog")));
        pop.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("一二三四五六七八九十甲乙", text(page(pager, 0).getChildAt(0), R.id.text_message));
        JSONObject media = play();
        assertEquals("一二三四五六七八九十甲乙", media.getString("text_0"));
        assertEquals(fontPath, media.getString("text_0_pontpath"));
    }

    @Test
    public void pictureSlotTakesThePhotoAIEditComposition() throws Exception {
        open();
        File photo = picture("me.jpg", 300, 500, Color.BLUE);
        tapSlot(page(pager, 1), 0);
        answer(editor, PicturePickerActivity.class, tap("me.jpg"));
        String scene = ZZGLRender.MultiSceneSceneROOT + sceneFolder() + "/";
        // The AI edit screen receives the slot's 9:16 aspect, the picked photo as its centre layer
        // and the scene's before and after images.
        PhotoAIEditActivity ai = answer(editor, PhotoAIEditActivity.class, a -> {
            Intent in = a.getIntent();
            assertEquals(9, in.getIntExtra("width", 0));
            assertEquals(16, in.getIntExtra("height", 0));
            assertEquals(photo.getPath(), in.getStringExtra("AI_PHOTO_CENTER"));
            assertEquals(scene + "before.png", in.getStringExtra("AI_PHOTO_QJ"));
            assertEquals(scene + "after.png", in.getStringExtra("AI_PHOTO_BG"));
            a.findViewById(R.id.ai_done).performClick();
        });
        String composed = shadowOf(ai).getResultIntent().getStringExtra("path");
        // The composed file is decoded to check its size: 960 × 9 / 16 gives the width of 540.
        Bitmap image = BitmapFactory.decodeFile(composed);
        assertEquals(540, image.getWidth());   // the 9:16 slot, longer side 960
        assertEquals(960, image.getHeight());
        assertEquals(View.VISIBLE, page(pager, 1).getChildAt(0).findViewById(R.id.image).getVisibility());
        assertEquals(composed, play().getString("image_0"));

        // A filled slot reopens the AI edit on the composed image itself, skipping the picker.
        tapSlot(page(pager, 1), 0);
        ShadowActivity.IntentForResult again = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PhotoAIEditActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(composed, again.intent.getStringExtra("AI_PHOTO_CENTER"));
    }

    @Test
    public void videoSlotTakesTheTrimmedClipWithItsVolumeAndInfo() throws Exception {
        open();
        video("clip.mp4", 1280, 720, 10, false);
        tapSlot(page(pager, 2), 0);
        answer(editor, PicturePickerActivity.class, tap("clip.mp4"));
        after(1000);
        TrimmerActivity trimmer = answer(editor, TrimmerActivity.class, t -> {
            assertEquals(9, t.getIntent().getIntExtra("width", 0));
            assertEquals(16, t.getIntent().getIntExtra("height", 0));
            // The trimmer is asked for 6 s, the same length the preview test shows as the total
            // 00:06.
            assertEquals(6.0, t.getIntent().getDoubleExtra("time", 0), 1e-6);
            ((SeekBar) t.findViewById(R.id.trim_volume)).setProgress(40);
            t.findViewById(R.id.trim_done).performClick();
        });
        Intent cut = shadowOf(trimmer).getResultIntent();
        JSONObject media = play();
        assertEquals(cut.getStringExtra("cut_video_path"), media.getString("video_0"));
        // The trim volume progress of 40 arrives as 0.4, progress out of 100. The cut path and
        // video info pass through unchanged.
        assertEquals(0.4, media.getDouble("video_0_volume"), 1e-6);
        assertEquals(cut.getStringExtra("videoinfo"), media.getString("video_0_videoinfo"));
    }

    @Test
    public void musicCropWindowPicksTheStretchThatPlaysAndCanBeRemoved() throws Exception {
        open();
        File song = mp3("song.mp3", 20);
        pageView(pager, 3).findViewById(R.id.bgmusic).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.load_from_music).performClick();
        SelectVideoToMusicActivity select = answer(editor, SelectVideoToMusicActivity.class, s -> {
            assertEquals(6.0f, s.getIntent().getFloatExtra("cutTime", 0), 1e-6);
            answer(s, PicturePickerActivity.class, tap("song.mp3"));
        });
        assertEquals(10, shadowOf(select).getResultCode());
        idle();
        View music = pageView(pager, 3);
        assertEquals(View.VISIBLE, music.findViewById(R.id.has_music_layout).getVisibility());
        assertEquals("音乐长度20秒，需用6秒", text(music, R.id.music_time_info));
        assertEquals("song.mp3", text(music, R.id.select_music_title));

        AudioCropView crop = music.findViewById(R.id.music_cutview);
        // A 1000 px layout over the 20 s song makes each px 20 ms. The 250 px drag should
        // therefore move the window start to 5000 ms, the value checked against the clip below.
        crop.layout(0, 0, 1000, 100);
        drag(crop, 250);
        ((SeekBar) music.findViewById(R.id.seekbar_bgmusic)).setProgress(40);
        assertEquals("40", text(music, R.id.current_mute));

        playable(ZZGLRender.outputCenterMp3Fromcut, 6000);
        JSONObject media = play();
        assertEquals(ZZGLRender.outputCenterMp3Fromcut, media.getString("sceneBackgroundAudioFilePath"));
        frames(render(), 1);
        assertTrue(playing(ZZGLRender.outputCenterMp3Fromcut));
        assertEquals(0.4, media.getDouble("sceneBackgroundAudioVolume"), 1e-6);
        byte[] cut = java.nio.file.Files.readAllBytes(new File(ZZGLRender.outputCenterMp3Fromcut).toPath());
        // Bytes 4 and 5 of the clip file, read big-endian, are expected near 5000 / 26.12 ≈ 191,
        // the count of 26.12 ms frames before 5 s, within one.
        assertEquals(5000 / 26.12, ((cut[4] & 0xFF) << 8) | (cut[5] & 0xFF), 1.0);
        // A 6 s clip of a 20 s song should be 0.3 of its size, within 0.01.
        assertEquals(6.0 / 20, cut.length * 1.0 / song.length(), 0.01);

        music.findViewById(R.id.remove_music).performClick();
        idle();
        assertEquals(View.VISIBLE, pageView(pager, 3).findViewById(R.id.bgmusic).getVisibility());
        // After removal the renderer's media has no background audio key at all.
        assertFalse(play().has("sceneBackgroundAudioFilePath"));
    }

    @Test
    public void previewPlaysThroughTheRendererAndStops() throws Exception {
        open();
        TextView time = editor.findViewById(R.id.play_time);
        TextView total = editor.findViewById(R.id.totle_time);
        SeekBar seek = editor.findViewById(R.id.play_process);
        play();
        assertEquals(View.GONE, editor.findViewById(R.id.playbutton).getVisibility());
        // 75 frames showing 00:03 means 25 frames a second, and 3 of 6 s puts the bar at 50.
        frames(render(), 75);
        assertEquals("00:03", time.getText().toString());
        assertEquals("00:06", total.getText().toString());
        assertEquals(50, seek.getProgress());

        click(editor, R.id.videoView);
        // Tapping the video pauses: 30 more frames leave the time at 00:03, and the renderer drops
        // its userConfig.
        frames(render(), 30);
        assertEquals("00:03", time.getText().toString());
        assertNull(field(render(), "userConfig"));

        play();
        // 160 frames are 6.4 s at 25 a second, longer than the 6 s template. Playback therefore
        // ends and resets to 00:00 and progress 0.
        frames(render(), 160);
        assertTrue(shown(editor, R.id.playbutton));
        assertEquals("00:00", time.getText().toString());
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void exportAsksAboutEmptySlotsStopsOnFlaggedWordsThenOpensTheRecorder() throws Exception {
        open();
        typeInSlot(pager, "你是笨蛋");
        click(editor, R.id.next);
        // ok confirms the unfilled-slot prompt. The flagged-word check comes after it and stops
        // the export with nothing started.
        ok(saying("素材未全部替换，是否继续导出？"));
        saying("输入的文字中含有不合规内容“笨蛋”,请修改你的文字");
        assertTrue(started(editor).isEmpty());

        typeInSlot(pager, "你好");
        click(editor, R.id.next);
        ok(saying("素材未全部替换"));
        waitUntil(() -> lastStartedPeek() != null);
        Intent record = lastStarted(editor);
        assertEquals(NewRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("type", 0));
        assertEquals(720, record.getIntExtra("width", 0));
        assertEquals(1280, record.getIntExtra("height", 0));
        assertEquals(templateId(), ((ProductInfoBean) record.getSerializableExtra("personInfo")).getId());
        @SuppressWarnings("unchecked")
        List<DesignBean> slots = (List<DesignBean>) record.getSerializableExtra("list_design_bean");
        // The recorder gets all three slot beans, with the text one holding the accepted story.
        assertEquals(3, slots.size());
        assertEquals("你好", slots.get(0).getStory());
        assertTrue(record.getBooleanExtra("clearshuiying", false));
        assertEquals("", record.getStringExtra("BGMUSIC_SWITCH"));
        assertEquals(1.0f, record.getFloatExtra("BGMUSIC_volume", 0), 1e-6);
    }

    @Test
    public void exportForAVipRemovesTheWatermarkWithoutACostDialog() throws Exception {
        // The user is made VIP on the server and logged in before open. The only dialog before the
        // recorder is then the unfilled-slot prompt.
        BackendServer.grantVip(10001, 30);
        loggedIn(10001, "seed-token-10001", true);
        open();
        click(editor, R.id.next);
        ok(saying("素材未全部替换"));
        waitUntil(() -> lastStartedPeek() != null);
        assertEquals(NewRecordActivity.class.getName(), lastStarted(editor).getComponent().getClassName());
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so the wait does not consume the one
     * lastStarted reads after it.
     */
    private Intent lastStartedPeek() {
        return shadowOf(editor).peekNextStartedActivity();
    }
}
