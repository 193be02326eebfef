/*
 * Tests the 3D show editor opened from the home tile. open waits until the scene file on storage
 * names template 3235, the tab strip has titles and the progress dialog is hidden. Tests read two
 * sources: the magic_900010 scene JSON through magic and background, and the renderer's user
 * config through field and userMedia after frames lets the GL thread draw. Panels are driven by
 * menu clicks and by answering the picker, trimmer, cropper and music chooser. The export tests
 * follow the dialog chain to the login, pay or record screen.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.backend.BackendServer;
import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.ui.magic.MakeRenderContext;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.luck.picture.lib.PicturePickerActivity;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.file.FileUtil;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The 3D show editor, opened from the home tile 3D场景 on the built-in 3D magic template: it loads the show
 * template the configure names (3235, category 30) into magic_900010 and plays it; its panels edit it.
 */
public class Make3DMagicActivityTest extends HomeEditorRun {

    /**
     * Set by open, which every test calls first, so the helpers below can use these fields.
     */
    private Make3DMagicActivity editor;
    private ViewPager pager;

    private void open() throws Exception {
        editor = openFromHome(R.id.showCodeViewImage1, Make3DMagicActivity.class);
        // Page 0 of this pager holds the text slots and page 1 holds the picture or video slots.
        pager = editor.findViewById(R.id.menu_view_page);
        // All three conditions must hold. sceneOfMagic returns an empty string while the file
        // can't be parsed, so a half-written file keeps the wait going instead of failing.
        waitUntil(() -> sceneOfMagic().equals("3235") && tabs(editor).length() > 0 && !dialogShowing());
    }

    /** magic_900010.json, the show scene the editor plays (empty while it is being rewritten). */
    private static JSONObject magic() {
        // Any read or parse failure gives an empty object, so sceneOfMagic and background see
        // absent keys instead of an exception.
        try {
            return new JSONObject(FileUtil.readSDFile(ZZGLRender.MultiSceneSceneROOT + "magic_900010/magic_900010.json"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String sceneOfMagic() {
        return magic().optString("sceneId");
    }

    private boolean dialogShowing() {
        // Reads the editor's private progressDialog2 through field, because the test has no other
        // handle on it.
        return ((android.app.Dialog) field(editor, "progressDialog2")).isShowing();
    }

    private ZZGLRender render() {
        // The renderer is fetched through makeRenderContext on each call, so it reflects the
        // context the editor holds now.
        return ((MakeRenderContext) field(editor, "makeRenderContext")).getmRender();
    }

    private JSONObject play() throws Exception {
        // Play is pressed before rendered, so the returned config is the one that this press
        // produced.
        click(editor, R.id.playbutton);
        return rendered();
    }

    /** Lets the GL thread draw until the renderer has a user config; what it was handed. */
    private JSONObject rendered() throws Exception {
        // Each pass draws one frame and then requires both a user config and a hidden progress
        // dialog.
        waitUntil(() -> {
            frames(render(), 1);
            return field(render(), "userConfig") != null && !dialogShowing();
        });
        return userMedia(render());
    }

    /** The changeable (background) texture of the show scene. */
    private static JSONObject background() {
        // Returns the TextureInfo of the first object3D entry that has isChange true. With no such
        // entry, or no array, the empty object makes later optString calls return empty strings.
        org.json.JSONArray objects = magic().optJSONArray("object3D");
        for (int i = 0; objects != null && i < objects.length(); i++) {
            if (objects.optJSONObject(i).optBoolean("isChange")) return objects.optJSONObject(i).optJSONObject("TextureInfo");
        }
        return new JSONObject();
    }

    /** The template list panel (category 30: 3235 and 3236): a tap on 霓虹舞台 (3236). */
    private void switchToNeon() throws Exception {
        // magic_minu_02 opens the template list panel.
        click(editor, R.id.magic_minu_02);
        assertTrue(shown(editor, R.id.magic3d_template_view));
        RecyclerView list = find(editor.findViewById(R.id.fragment_container_horizontal), RecyclerView.class);
        // The panel's list fills after the click, so the test waits for both items before tapping
        // position 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        tapSlot(list, 1);
        // Checking the title at position 1 after the tap confirms the neon template was the one
        // chosen.
        assertEquals("霓虹舞台", text(list.getChildAt(1), R.id.title));
        // The switch counts as done once the scene file names 3236 and the dialog is gone; a frame
        // is drawn on each pass meanwhile.
        waitUntil(() -> {
            frames(render(), 1);
            return sceneOfMagic().equals("3236") && !dialogShowing();
        });
    }

    @Test
    public void opensOnTheShowTemplateWithItsSlotsAndPlaysIt() throws Exception {
        open();
        // tabs joins the tab titles with spaces. The show template has one text page and one
        // picture page, with one slot each.
        assertEquals("文字 图片", tabs(editor));
        assertEquals(1, page(pager, 0).getAdapter().getItemCount());
        assertEquals(1, page(pager, 1).getAdapter().getItemCount());
        // The input panel stays hidden until magic_minu_01 is clicked.
        assertFalse(shown(editor, R.id.magic3d_input_view));
        JSONObject media = rendered();
        // The template's own text arrives under text_1, and no text_0 key is present.
        assertEquals("简影", media.getString("text_1"));
        assertFalse(media.has("text_0"));
        // No VIP tile is shown for 3235, while 3236 shows one in
        // templateListSwitchesToAnotherShowTemplate.
        assertEquals(View.GONE, editor.findViewById(R.id.vip_tile).getVisibility());
    }

    @Test
    public void inputTextTakesTheTextAndADownloadedFont() throws Exception {
        open();
        click(editor, R.id.magic_minu_01);
        assertTrue(shown(editor, R.id.magic3d_input_view));
        // Tapping the first text slot opens a popup window whose content view holds the story
        // field.
        tapSlot(page(pager, 0), 0);
        View pop = popup().getContentView();
        EditText story = pop.findViewById(R.id.story);
        assertEquals("请输入文字(不超过1行，12字)", story.getHint().toString());
        assertEquals(1, story.getMaxLines());
        story.setText("欢迎来到三维秀场的舞台中央");
        // The 13 typed characters are cut to the 12 that the hint states, which drops the last
        // one.
        assertEquals("欢迎来到三维秀场的舞台中", story.getText().toString());
        String fontPath = ZZGLRender._multiSceneRootROOT + "102.ttf";
        // The font is expected to be saved at fontPath under the multi-scene root, and play later
        // finds the same path under text_1_pontpath.
        assertEquals(100, pickRemoteFont(pop, 8, "Serif Bold", fontPath, field(editor, "progressDialog")));
        pop.findViewById(R.id.confirm).performClick();
        // Idling after confirm lets the slot view show the new text before it is read.
        idle();
        assertEquals("欢迎来到三维秀场的舞台中", text(page(pager, 0).getChildAt(0), R.id.text_message));
        JSONObject media = play();
        assertEquals("欢迎来到三维秀场的舞台中", media.getString("text_1"));
        assertEquals(fontPath, media.getString("text_1_pontpath"));
    }

    @Test
    public void clearingTheTextStopsTheSceneThatShowsIt() throws Exception {
        open();
        click(editor, R.id.magic_minu_01);
        typeInSlot(pager, "你好");
        assertEquals("你好", play().getString("text_1"));
        // Clearing the text stops playback: one more frame leaves userConfig null and brings back
        // the play button.
        typeInSlot(pager, "");
        frames(render(), 1);
        assertNull(field(render(), "userConfig"));
        assertTrue(shown(editor, R.id.playbutton));
    }

    @Test
    public void inputPictureIsCutToTheSlotAspectAndRecroppedThroughOfCrop() throws Exception {
        open();
        // An 800 by 400 picture, twice as wide as it is high.
        picture("wide.jpg", 800, 400, Color.RED);
        click(editor, R.id.magic_minu_01);
        tapSlot(page(pager, 1), 0);
        answer(editor, PicturePickerActivity.class, tap("wide.jpg"));
        waitUntil(() -> page(pager, 1).getChildAt(0).findViewById(R.id.image).getVisibility() == View.VISIBLE);
        // The picture slot is square, so the 800x400 picture comes back as 400x400, keeping the
        // full height and trimming the width to match.
        String cut = play().getString("image_1");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the image size is decoded, not the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cut, size);
        assertEquals(400, size.outWidth);
        assertEquals(400, size.outHeight);

        // A second tap on the filled slot opens UCrop rather than the picker, with 720 and 720 as
        // the slot's aspect extras.
        tapSlot(page(pager, 1), 0);
        answer(editor, UCropActivity.class, crop -> {
            assertEquals(720, crop.getIntent().getIntExtra("com.yalantis.ucrop.AspectRatioX", 0));
            assertEquals(720, crop.getIntent().getIntExtra("com.yalantis.ucrop.AspectRatioY", 0));
            press(crop.getWindow().getDecorView(), "完成");
        });
        // play runs on each pass so the new crop gets rendered; the wait ends when the path
        // differs from the first cut.
        waitUntil(() -> !cut.equals(play().getString("image_1")));
        BitmapFactory.decodeFile(play().getString("image_1"), size);
        // The same bounds-only options are reused, and the recrop must still be square.
        assertEquals(size.outWidth, size.outHeight);
    }

    @Test
    public void templateListSwitchesToAnotherShowTemplate() throws Exception {
        open();
        switchToNeon();
        // After the switch, 3236's own scene JSON exists under the scene root, and magic_900010
        // carries 3236's background colour.
        assertTrue(new File(ZZGLRender.MultiSceneSceneROOT + "3236/3236.json").exists());
        assertEquals("#0D47A1", magic().getString("background"));
        // The neon template has a text page and a video-or-picture page, and it costs coins, so
        // the VIP tile message is shown.
        assertEquals("文字 视频/图片", tabs(editor));
        assertEquals(1, page(pager, 0).getAdapter().getItemCount());
        assertEquals("此功能或模板需要50金币/每次(VIP五折)", text(editor, R.id.vip_tile_message));
        JSONObject media = rendered();
        assertEquals("简影", media.getString("text_1"));
        // video_1_volume is present before any video is chosen.
        assertTrue(media.has("video_1_volume"));
        // Two more frames let the total-time label show four seconds.
        frames(render(), 2);
        assertEquals("00:04", text(editor, R.id.totle_time));
    }

    @Test
    public void inputVideoTakesTheTrimmedClipWithItsVolumeAndInfo() throws Exception {
        open();
        switchToNeon();
        // The clip is 8 seconds long, twice the 4-second slot length that the trimmer is given
        // below.
        video("dance.mp4", 720, 1280, 8, false);
        click(editor, R.id.magic_minu_01);
        tapSlot(page(pager, 1), 0);
        answer(editor, PicturePickerActivity.class, tap("dance.mp4"));
        after(1000);
        TrimmerActivity trimmer = answer(editor, TrimmerActivity.class, t -> {
            assertEquals(720, t.getIntent().getIntExtra("width", 0));
            assertEquals(1280, t.getIntent().getIntExtra("height", 0));
            assertEquals(4.0, t.getIntent().getDoubleExtra("time", 0), 1e-6);
            ((SeekBar) t.findViewById(R.id.trim_volume)).setProgress(70);
            t.findViewById(R.id.trim_done).performClick();
        });
        // The trimmer's result intent is read so its cut path and video info can be compared with
        // what the renderer received.
        Intent cut = shadowOf(trimmer).getResultIntent();
        JSONObject media = play();
        assertEquals(cut.getStringExtra("cut_video_path"), media.getString("video_1"));
        assertEquals(0.7, media.getDouble("video_1_volume"), 1e-6);
        assertEquals(cut.getStringExtra("videoinfo"), media.getString("video_1_videoinfo"));
    }

    @Test
    public void previewPlaysThroughTheRendererAndStops() throws Exception {
        open();
        rendered();
        TextView time = editor.findViewById(R.id.play_time);
        SeekBar seek = editor.findViewById(R.id.play_process);
        // After 62 frames the clock reads 00:02 of a 00:05 show, and the seek bar sits strictly
        // between 40 and 60.
        frames(render(), 62);
        assertEquals("00:02", time.getText().toString());
        assertEquals("00:05", text(editor, R.id.totle_time));
        assertTrue(seek.getProgress() > 40 && seek.getProgress() < 60);
        // The play button is gone while playback runs.
        assertEquals(View.GONE, editor.findViewById(R.id.playbutton).getVisibility());

        // Tapping the video view stops playback: 30 more frames leave the clock at 00:02 and
        // userConfig null.
        click(editor, R.id.videoView);
        frames(render(), 30);
        assertEquals("00:02", time.getText().toString());
        assertNull(field(render(), "userConfig"));

        play();
        // 130 frames run past the end of the show, after which the play button returns and the
        // clock and seek bar are back at zero.
        frames(render(), 130);
        assertTrue(shown(editor, R.id.playbutton));
        assertEquals("00:00", time.getText().toString());
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void backgroundFromTemplateColourAndReset() throws Exception {
        open();
        // Background template 3601 brings its own bg.mp4 under the scene root.
        String bg = ZZGLRender.MultiSceneSceneROOT + "3601/bg.mp4";
        click(editor, R.id.magic_minu_03);
        assertTrue(shown(editor, R.id.magic3d_bg_view));
        // Inside the background panel, magic_minubg_01 opens the template list, _03 the colour
        // picker, _04 the reset and _02 the local file picker.
        click(editor, R.id.magic_minubg_01);
        RecyclerView list = find(editor.findViewById(R.id.fragment_container_horizontal_bg), RecyclerView.class);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        tapSlot(list, 0);
        waitUntil(() -> {
            frames(render(), 1);
            return bg.equals(background().optString("texture"));
        });
        assertTrue(new File(bg).exists());
        assertEquals("mp4Video", background().getString("textureType"));

        click(editor, R.id.magic_minubg_03);
        // A picked colour is written to an image file inside magic_900010, and that file's first
        // pixel equals the white that was picked.
        pickWhite();
        String colour = ZZGLRender.MultiSceneSceneROOT + "magic_900010/magic_900010_bgimg.jpg";
        waitUntil(() -> colour.equals(background().optString("texture")));
        assertEquals("image", background().getString("textureType"));
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(colour).getPixel(0, 0));

        // The reset puts back the relative bg.png texture as an image.
        click(editor, R.id.magic_minubg_04);
        waitUntil(() -> "bg.png".equals(background().optString("texture")));
        assertEquals("image", background().getString("textureType"));
        // rendered checks that the renderer still gets a config after the reset.
        rendered();
    }

    @Test
    public void backgroundFromALocalPictureOrVideo() throws Exception {
        open();
        // The picture is square at 600x600, while the video is 720x1280.
        picture("sky.jpg", 600, 600, Color.CYAN);
        video("waves.mp4", 720, 1280, 10, false);
        click(editor, R.id.magic_minu_03);
        click(editor, R.id.magic_minubg_02);
        answer(editor, PicturePickerActivity.class, tap("sky.jpg"));
        waitUntil(() -> "image".equals(background().optString("textureType")) && background().optString("texture").startsWith("/"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(background().getString("texture"), size);
        // The square picture comes back in a 720:1280 shape, about 0.5625 width to height; the
        // 0.01 tolerance allows for rounding.
        assertEquals(720.0 / 1280, size.outWidth * 1.0 / size.outHeight, 0.01);

        click(editor, R.id.magic_minubg_02);
        answer(editor, PicturePickerActivity.class, tap("waves.mp4"));
        after(1000);
        TrimmerActivity trimmer = answer(editor, TrimmerActivity.class, t -> {
            // The trimmer is asked for 5 seconds of the 10-second clip, the show length that the
            // preview test reads as 00:05.
            assertEquals(5.0, t.getIntent().getDoubleExtra("time", 0), 1e-6);
            t.findViewById(R.id.trim_done).performClick();
        });
        waitUntil(() -> "userMp4Video".equals(background().optString("textureType")));
        // A user video background is stored under the fixed key local_bg_video_Key_android, and
        // the renderer's config maps that key to the trimmed clip's path.
        assertEquals("local_bg_video_Key_android", background().getString("texture"));
        JSONObject media = rendered();
        assertEquals(shadowOf(trimmer).getResultIntent().getStringExtra("cut_video_path"), media.getString("local_bg_video_Key_android"));
    }

    @Test
    public void musicFromMusicOrFromAVideoAndCleared() throws Exception {
        open();
        File song = mp3("tune.mp3", 12);
        playable(song.getPath(), 12000);
        video("party.mp4", 720, 1280, 9, true);
        click(editor, R.id.magic_minu_04);
        assertTrue(shown(editor, R.id.magic3d_music_view));
        click(editor, R.id.magic_minumusic_02);
        // The music choice goes through SelectVideoToMusicActivity, started with isMagic true,
        // which then starts the picker.
        answer(editor, SelectVideoToMusicActivity.class, s -> {
            assertTrue(s.getIntent().getBooleanExtra("isMagic", false));
            answer(s, PicturePickerActivity.class, tap("tune.mp3"));
        });
        // The chosen mp3 becomes sceneBackgroundAudioFilePath and, after one frame, is playing.
        assertEquals(song.getPath(), rendered().getString("sceneBackgroundAudioFilePath"));
        frames(render(), 1);
        assertTrue(playing(song.getPath()));

        click(editor, R.id.magic_minu_04);
        click(editor, R.id.magic_minumusic_01);
        SelectVideoToMusicActivity fromVideo = answer(editor, SelectVideoToMusicActivity.class,
                s -> answer(s, PicturePickerActivity.class, tap("party.mp4")));
        // For a video source, the chooser returns a non-empty musicfile, which the renderer takes
        // in place of the mp3.
        String track = shadowOf(fromVideo).getResultIntent().getStringExtra("musicfile");
        assertTrue(new File(track).length() > 0);
        assertEquals(track, rendered().getString("sceneBackgroundAudioFilePath"));

        click(editor, R.id.magic_minu_04);
        // magic_minumusic_03 clears the music; the wait ends once a config exists without the
        // audio key.
        click(editor, R.id.magic_minumusic_03);
        waitUntil(() -> {
            frames(render(), 1);
            return field(render(), "userConfig") != null && !userMedia(render()).has("sceneBackgroundAudioFilePath");
        });
    }

    @Test
    public void backClosesTheOpenPanelFirst() throws Exception {
        open();
        click(editor, R.id.magic_minu_03);
        click(editor, R.id.magic_minubg_01);
        // Back closes the innermost panel first: the background template list, then the background
        // panel, then the input panel. The activity finishes only when no panel is open.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.magic3d_templatebg_view).getVisibility());
        assertTrue(shown(editor, R.id.magic3d_bg_view));
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.magic3d_bg_view).getVisibility());
        click(editor, R.id.magic_minu_01);
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.magic3d_input_view).getVisibility());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void exportLoggedOutWithWatermarkRemovalGoesToLogin() throws Exception {
        open();
        // Turning on watermark removal asks for a confirmation. Export then asks about unreplaced
        // material, and with no login it starts LoginActivity and shows a toast.
        click(editor, R.id.shuiying_layout);
        ok(saying("导出时去水印需5金币,VIP免费!"));
        click(editor, R.id.next);
        ok(saying("素材未全部替换，是否继续导出？"));
        assertEquals(LoginActivity.class.getName(), lastStarted(editor).getComponent().getClassName());
        assertEquals("需消耗金币，请先登陆！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportChargesTheBalanceStopsOnFlaggedWordsThenOpensTheRecorder() throws Exception {
        // Logged in as 10001 without VIP, on the 3236 template, which costs 50 coins.
        loggedIn(10001, "seed-token-10001", false);
        open();
        switchToNeon();
        click(editor, R.id.magic_minu_01);
        // The typed text contains a flagged word; back closes the input panel before next is
        // clicked.
        typeInSlot(pager, "买毒品");
        editor.onBackPressed();
        click(editor, R.id.next);
        ok(saying("素材未全部替换"));
        MessageDialog cost = saying("导出需50");
        assertEquals("导出需50金币(VIP五折),确定导出？", cost.getMessage().toString());
        ok(cost);
        // The balance at this point is below the 50-coin cost, so confirming starts the pay
        // screen.
        Intent pay = lastStarted(editor);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("result", false));

        // With 100 more coins the second attempt passes the cost step and reaches the text check,
        // which opens a dialog naming the flagged word and starts nothing.
        BackendServer.grantCoins(10001, 100);
        click(editor, R.id.next);
        ok(saying("素材未全部替换"));
        ok(saying("导出需50"));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog flagged = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("输入的文字中含有不合规内容“毒品”,请修改你的文字", shadowOf(flagged).getMessage().toString());
        assertTrue(started(editor).isEmpty());

        flagged.dismiss();
        click(editor, R.id.magic_minu_01);
        typeInSlot(pager, "霓虹之夜");
        editor.onBackPressed();
        click(editor, R.id.next);
        ok(saying("素材未全部替换"));
        ok(saying("导出需50"));
        // After the text is replaced, the third attempt starts the recorder.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent record = lastStarted(editor);
        assertEquals(NewRecordActivity.class.getName(), record.getComponent().getClassName());
        assertFalse(record.hasExtra("type"));
        // The recorder gets a 720x1280 frame, the 3D magic template id with user template 3236,
        // and three slots, with the text first and the background video key last.
        assertEquals(720, record.getIntExtra("width", 0));
        assertEquals(1280, record.getIntExtra("height", 0));
        ProductInfoBean info = (ProductInfoBean) record.getSerializableExtra("personInfo");
        assertEquals(ProductInfoBean.TemplateType.MAGIC_3D_TEMPLATE_ID, info.getId());
        assertEquals(3236, info.getUserTemplateId());
        @SuppressWarnings("unchecked")
        List<DesignBean> slots = (List<DesignBean>) record.getSerializableExtra("list_design_bean");
        assertEquals(3, slots.size());
        assertEquals("霓虹之夜", slots.get(0).getStory());
        assertEquals("local_bg_video_Key_android", slots.get(2).getRenderMapKey());
        // The music switch is empty, the volume is 1.0, and the watermark flag is present.
        assertEquals("", record.getStringExtra("BGMUSIC_SWITCH"));
        assertEquals(1.0f, record.getFloatExtra("BGMUSIC_volume", 0), 1e-6);
        assertTrue(record.hasExtra("clearshuiying"));
    }
}
