/*
 * Exercises the normal template editor, each time opened with the intent fromDetail builds for a
 * template id. The tests cover its slot tabs, the text popup's limits and font, picture cutting
 * and re-cropping, video trimming, background music cutting and volume, and preview playback. They
 * also cover the export gate: the empty-slots question, login, balance, cost confirmation, the
 * record screen per template type and the text check. Slots are reached by a data group name and
 * an index. Export steps chain as next(filled(open(id), ALL)), and record is given the screen
 * expected to start.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.bean.DesignBean;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.utils.PreferencesMgr;
import com.flyco.tablayout.CommonTabLayout;
import com.luck.picture.lib.config.PictureMimeType;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.GifRecordActivity;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.PicRecordActivity;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** MakeNormalActivity, opened from the template detail page after the template downloads. */
public class MakeNormalActivityTest extends EditorTest {
    /**
     * The three slot groups filled before export, so the empty-slots question is not what the
     * export stops on.
     */
    private static final String[] ALL = {"dataText", "dataImage", "dataVideo"};

    /**
     * Runs the activity through its whole setup, so its views and tabs exist when it returns.
     */
    private MakeNormalActivity open(Intent i) {
        return Robolectric.buildActivity(MakeNormalActivity.class, i).setup().get();
    }

    private MakeNormalActivity open(int template) throws Exception {
        return open(fromDetail(template));
    }

    /**
     * Joins every tab title with a space and trims the trailing one; a text-and-picture template
     * gives "文字 图片".
     */
    private static String tabs(MakeNormalActivity a) {
        CommonTabLayout tabs = a.findViewById(R.id.menu_tab);
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) t.append(tabs.getTitleView(i).getText()).append(' ');
        return t.toString().trim();
    }

    @Test
    public void opensTheTemplateSlotsInTabs() throws Exception {
        MakeNormalActivity a = open(3003);
        // Template 3003 shows four tabs and a single video slot, while 3501 shows only text and
        // picture.
        assertEquals("文字 图片 视频/图片 背景音乐", tabs(a));
        assertEquals(1, slots(a, "dataVideo").getAdapter().getItemCount());
        assertEquals("文字 图片", tabs(open(3501)));
    }

    @Test
    public void textPopupKeepsItsLimitsDownloadsAFontAndStoresBoth() throws Exception {
        MakeNormalActivity a = open(3003);
        View pop = textPopup(a, "dataText", 0);
        EditText story = pop.findViewById(R.id.story);
        assertEquals("请输入文字(不超过1行，12字)", story.getHint().toString());
        // Fifteen characters go in, but the slot keeps twelve, the limit the hint gives.
        story.setText("我们毕业啦我们毕业啦我们毕业啦");
        String font = pickRemoteFont(a, pop, 7);
        pop.findViewById(R.id.confirm).performClick();
        assertEquals("我们毕业啦我们毕业啦我们", slot(a, "dataText", 0).getStory());
        assertEquals(font, slot(a, "dataText", 0).getTextFontPath());
    }

    @Test
    public void pictureIsCutToTheSlotAspectAndReCroppedThroughOfCrop() throws Exception {
        MakeNormalActivity a = open(3003);
        // A 2:1 picture, wider than the slot's 16:9.
        File photo = picture("photo.jpg", 2000, 1000);
        tapSlot(a, "dataImage", 0);
        pick(a, photo);
        waitUntil(() -> !slot(a, "dataImage", 0).getStory().isEmpty());
        String cut = slot(a, "dataImage", 0).getStory();
        // The stored cut is 960 by 540, the slot's 16:9 aspect.
        assertEquals(960, size(cut).outWidth);
        assertEquals(540, size(cut).outHeight);
        tapSlot(a, "dataImage", 0);
        // Tapping the filled slot again leads to the crop screen; pressing 完成 once it is enabled
        // produces a new cut.
        follow(a, UCropActivity.class, 609, (crop, in) -> {
            Button done = (Button) textWith(crop.getWindow().getDecorView(), "完成");
            waitUntil(done::isEnabled);
            done.performClick();
        });
        // Waits for a path different from the first cut, and that cut also keeps a height of 540.
        waitUntil(() -> !cut.equals(slot(a, "dataImage", 0).getStory()));
        assertEquals(540, size(slot(a, "dataImage", 0).getStory()).outHeight);
    }

    @Test
    public void pickedPictureReachesThePreviewFromTheMainThread() throws Exception {
        MakeNormalActivity a = open(3501);
        DesignBean s = slot(a, "dataImage", 0);
        tapSlot(a, "dataImage", 0);
        pick(a, picture("photo.jpg", 600, 1200));
        while (s.getStory().isEmpty()) Thread.sleep(20);           // cut on its thread; the main looper not run
        // A further pause before drawing, so the first assertion fails only because the main
        // looper has not run yet.
        Thread.sleep(300);
        ZZGLRender r = renderer(a);
        // The renderer is driven directly on a 720 by 1280 surface, with no GL objects passed.
        r.onSurfaceChanged(null, 720, 1280);
        r.onDrawFrame(null);                                        // the picture not played before the main thread's turn
        assertNotEquals(s.getStory(), rendered(a).getJSONObject("userMediaMap").optString(s.getRenderMapKey()));
        // Running the main looper lets the picture through, so the next frame's userMediaMap holds
        // the cut path under the slot's render key.
        shadowOf(Looper.getMainLooper()).idle();
        r.onDrawFrame(null);
        assertEquals(s.getStory(), rendered(a).getJSONObject("userMediaMap").optString(s.getRenderMapKey()));
    }

    @Test
    public void positionAdjustSlotTakesThePathPhotoAIEditComposes() throws Exception {
        // The json extra replaces the material with one cut-out picture slot that allows position
        // adjustment, with before and after images under the scene root placeholder.
        MakeNormalActivity a = open(fromDetail(3004).putExtra("json", "{\"userInputArray\":[{\"userInputType\":1,\"renderMapKey\":\"image_1\","
                + "\"aspectWidth\":720,\"aspectHeight\":720,\"isCutout\":true,\"cutoutType\":1,\"isPositionAdjustment\":true,"
                + "\"afterImg\":\"$(multiSceneSceneROOT)bg.png\",\"beforeImg\":\"$(multiSceneSceneROOT)fg.png\"}]}"));
        // Such a slot is listed under the 抠头 tab, next to the music tab.
        assertEquals("抠头 背景音乐", tabs(a));
        // The composed picture is expected at bg.png inside the template's folder.
        composedInto(a, "dataImage", 0, picture("face.jpg", 300, 500), "/3004/bg.png");
    }

    @Test
    public void videoIsTrimmedAndTheSlotTakesCutPathVolumeAndInfo() throws Exception {
        videoTrimmedInto(open(3003), "dataVideo", 0, 60, 3000);
    }

    @Test
    public void musicTrackIsCroppedByTheWaveformWindowAndTheCutFilePlays() throws Exception {
        MakeNormalActivity a = open(3003);
        File song = mp3("song.mp3", 10);
        // Opens the music dialog and chooses to load a track from the music list.
        a.findViewById(R.id.bgmusic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.load_from_music).performClick();
        follow(a, SelectVideoToMusicActivity.class, 9, (select, in) -> {
            // The picker is asked for audio only, and told that 5 s are needed.
            assertEquals(5f, in.getFloatExtra("cutTime", 0), 0);
            assertEquals(PictureMimeType.ofAudio(), in.getIntExtra("mimeType", -1));
            pick(select, song);
        });
        waitUntil(() -> a.findViewById(R.id.has_music_layout).getVisibility() == View.VISIBLE);
        // A 10 s track against a 5 s need.
        assertEquals("音乐长度10秒，需用5秒", ((TextView) a.findViewById(R.id.music_time_info)).getText().toString());
        View crop = a.findViewById(R.id.music_cutview);
        float x = 10 + crop.getWidth() / 5f;                        // the 5 s window dragged a fifth of 10 s: 2 s .. 7 s
        long t = SystemClock.uptimeMillis();
        // Press at x 10, drag right by a fifth of the cut view's width, then release there.
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 5, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        ((SeekBar) a.findViewById(R.id.seekbar_bgmusic)).setProgress(40);
        // Progress 40 is shown as is, and is later rendered as a volume of 0.4.
        assertEquals("40", ((TextView) a.findViewById(R.id.current_mute)).getText().toString());

        click(a, R.id.playbutton);
        // Pressing play writes the cut file; bgMusicPath switching to that file shows the cut is
        // done.
        waitUntil(() -> ZZGLRender.outputCenterMp3Fromcut.equals(ReflectionHelpers.getField(a, "bgMusicPath")));
        frames(a, 1);
        JSONObject media = rendered(a).getJSONObject("userMediaMap");
        assertEquals(ZZGLRender.outputCenterMp3Fromcut, media.getString("sceneBackgroundAudioFilePath"));
        assertEquals(0.4, media.getDouble("sceneBackgroundAudioVolume"), 0.001);
        long frames = new File(ZZGLRender.outputCenterMp3Fromcut).length() / 417;
        assertTrue("frames " + frames, frames >= 190 && frames <= 193);

        // Removing the music brings back the add button and drops the audio path from the played
        // media.
        a.findViewById(R.id.remove_music).performClick();
        waitUntil(() -> a.findViewById(R.id.bgmusic).getVisibility() == View.VISIBLE);
        assertFalse(playedMedia(a).has("sceneBackgroundAudioFilePath"));
    }

    @Test
    public void previewRunsThroughTheRendererUntilRenderEndAndStopEndsIt() throws Exception {
        previewPlaysAndStops(open(3003), R.id.play_button_state, 125, "00:05");
    }

    @Test
    public void loggedOutWithAPriceGoesToLoginAfterTheEmptySlotsQuestion() throws Exception {
        // Template 3006 has a price, so with no login and empty slots the question comes first and
        // login follows.
        MakeNormalActivity a = open(3006);
        click(a, R.id.next);
        assertEquals("素材未全部替换，是否继续导出？", messageOk(a));
        record(a, LoginActivity.class);
    }

    @Test
    public void tooLowABalanceGoesToRecharge() throws Exception {
        login(10001, false);
        exported(10001, 3006);                                     // 30 - 20: 10 coins left
        // Filled and confirmed, the export asks for 20 coins against the 10 left, then opens
        // recharge with type 2.
        MakeNormalActivity a = next(filled(open(3006), ALL));
        assertEquals("导出需20金币(VIP五折),确定导出？", messageOk(a));
        assertEquals(2, record(a, WXPayEntryActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void confirmShowsTheComputedCostThenTheRecordScreenGetsTheWork() throws Exception {
        login(10002, false);
        MakeNormalActivity vipTemplate = next(filled(open(3003), ALL));
        // Template 3003 is free for VIP and costs 20 coins otherwise; this user's coins cover it.
        assertEquals("导出需20金币/每次(VIP免费),确定导出？", messageOk(vipTemplate));
        record(vipTemplate, NewRecordActivity.class);
        MakeNormalActivity a = filled(open(3001), ALL);
        // Ticking the watermark box on 3001 warns of a 5-coin charge at once, and the export
        // confirmation repeats it.
        click(a, R.id.shuiying_checkbox);
        assertEquals("导出时去水印需5金币,VIP免费!", messageOk(a));
        assertEquals("此次导出去水印需5金币/每次(VIP免费),确定导出？", messageOk(next(a)));
        assertWork(record(a, NewRecordActivity.class), 3001, 3, "", 1f);
    }

    @Test
    public void vipPaysHalfAndFreeTemplatesOpenTheRecordScreenOfTheirType() throws Exception {
        login(10001, true);
        exported(10001, 3006);
        exported(10001, 3006);                                     // 30 - 2 x 10: 10 coins left, VIP's half of 20
        MakeNormalActivity vip = next(filled(open(3006), ALL));
        assertEquals("导出需20金币(VIP五折),确定导出？", messageOk(vip));
        record(vip, NewRecordActivity.class);
        // Logged out, the templates whose exports are checked next each go straight to their own
        // record screen: 3004 to video, 3501 to picture and 3401 to GIF.
        PreferencesMgr.setBoolean("isLogin", false);
        record(next(filled(open(3004), ALL)), NewRecordActivity.class);
        record(next(filled(open(3501), ALL)), PicRecordActivity.class);
        record(next(filled(open(3401), ALL)), GifRecordActivity.class);
    }

    @Test
    public void textCheckStopsTheExportOnFlaggedWords() throws Exception {
        PreferencesMgr.setBoolean("isTextCheck", true);             // as MainActivity stores configure's isTextCheck
        MakeNormalActivity a = filled(open(3004), ALL);
        // Set after filling, so the flagged text is what the check sees.
        slot(a, "dataText", 0).setStory("笨蛋美食");
        assertEquals("输入的文字中含有不合规内容“笨蛋”,请修改你的文字", messageOk(next(a)));
        // After the warning, no screen starts.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
