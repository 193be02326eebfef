package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.utils.PreferencesMgr;
import com.flyco.tablayout.CommonTabLayout;
import com.kongzue.dialogx.dialogs.MessageDialog;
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
import java.time.Duration;
import java.util.List;

public class MakeNormalActivityTest extends EditorTest {

    private MakeNormalActivity open(Intent i) {
        return Robolectric.buildActivity(MakeNormalActivity.class, i).setup().get();
    }

    private static String tabs(MakeNormalActivity a) {
        CommonTabLayout tabs = a.findViewById(R.id.menu_tab);
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) t.append(tabs.getTitleView(i).getText()).append(' ');
        return t.toString().trim();
    }

    @Test
    public void opensTheTemplateSlotsInTabs() throws Exception {
        MakeNormalActivity a = open(fromDetail(3003));
        assertEquals("文字 图片 视频/图片 背景音乐", tabs(a));
        assertEquals(1, slots(a, "dataImage").getAdapter().getItemCount());
        assertEquals("文字 图片", tabs(open(fromDetail(3501))));
    }

    @Test
    public void textPopupKeepsItsLimitsDownloadsAFontAndStoresBoth() throws Exception {
        MakeNormalActivity a = open(fromDetail(3003));
        tapSlot(a, "dataText", 0);
        View pop = ReflectionHelpers.<PopupWindow>getField(a, "popupWindow").getContentView();
        EditText story = pop.findViewById(R.id.story);
        assertEquals("请输入文字(不超过1行，12字)", story.getHint().toString());
        story.setText("我们毕业啦我们毕业啦我们毕业啦");
        assertEquals("我们毕业啦我们毕业啦我们", story.getText().toString());

        pop.findViewById(R.id.fontselect_layout).performClick();
        ListView fonts = pop.findViewById(R.id.listview_font);
        waitUntil(() -> fonts.getAdapter().getCount() == 9);
        View sans = fonts.getAdapter().getView(7, null, fonts);
        assertEquals("Sans", ((TextView) sans.findViewById(R.id.name_textView)).getText().toString());
        List<String> progress = progressTexts(a);
        sans.performClick();
        TextView font = pop.findViewById(R.id.ziti);
        waitUntil(() -> font.getTag() != null);
        String path = ZZGLRender._multiSceneRootROOT + "101.ttf";
        assertEquals(path, font.getTag());
        assertTrue(new File(path).length() > 0);
        assertNotEquals(Typeface.DEFAULT, font.getTypeface());
        assertTrue(progress.toString(), progress.stream().anyMatch(t -> t.matches("下载中 [1-9][0-9]?%")));

        pop.findViewById(R.id.confirm).performClick();
        assertEquals("我们毕业啦我们毕业啦我们", slot(a, "dataText", 0).getStory());
        assertEquals(path, slot(a, "dataText", 0).getTextFontPath());
    }

    @Test
    public void pictureIsCutToTheSlotAspectAndReCroppedThroughOfCrop() throws Exception {
        MakeNormalActivity a = open(fromDetail(3003));
        File photo = picture("photo.png", 2000, 1000);
        tapSlot(a, "dataImage", 0);
        pick(a, photo);
        waitUntil(() -> !slot(a, "dataImage", 0).getStory().isEmpty());
        String cut = slot(a, "dataImage", 0).getStory();
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(cut, o);
        assertEquals(960, o.outWidth);
        assertEquals(540, o.outHeight);

        tapSlot(a, "dataImage", 0);
        follow(a, UCropActivity.class, 609, (crop, in) -> {
            Button done = all(crop.getWindow().getDecorView(), Button.class).get(1);
            waitUntil(done::isEnabled);
            done.performClick();
        });
        waitUntil(() -> !cut.equals(slot(a, "dataImage", 0).getStory()));
        BitmapFactory.decodeFile(slot(a, "dataImage", 0).getStory(), o);
        assertEquals(960, o.outWidth);
        assertEquals(540, o.outHeight);
    }

    @Test
    public void positionAdjustSlotTakesThePathPhotoAIEditComposes() throws Exception {
        Intent i = fromDetail(3004);
        i.putExtra("json", "{\"userInputArray\":[{\"userInputType\":1,\"renderMapKey\":\"image_1\",\"aspectWidth\":720,"
                + "\"aspectHeight\":720,\"isCutout\":true,\"cutoutType\":1,\"isPositionAdjustment\":true,"
                + "\"afterImg\":\"$(multiSceneSceneROOT)bg.png\",\"beforeImg\":\"$(multiSceneSceneROOT)fg.png\"}]}");
        MakeNormalActivity a = open(i);
        assertEquals("抠头 背景音乐", tabs(a));
        File photo = picture("face.png", 300, 500);
        tapSlot(a, "dataImage", 0);
        pick(a, photo);
        follow(a, PhotoAIEditActivity.class, 300, (edit, in) -> {
            assertEquals(photo.getPath(), in.getStringExtra("AI_PHOTO_CENTER"));
            assertTrue(in.getStringExtra("AI_PHOTO_BG").endsWith("/3004/bg.png"));
            assertEquals(1, in.getIntExtra("KEY_CUT_OUT_TYPE", 0));
            edit.findViewById(R.id.ai_done).performClick();
        });
        String path = slot(a, "dataImage", 0).getStory();
        assertTrue(path, path.contains("ai_photo_") && new File(path).exists());
    }

    @Test
    public void videoIsTrimmedAndTheSlotTakesCutPathVolumeAndInfo() throws Exception {
        MakeNormalActivity a = open(fromDetail(3003));
        File clip = video("clip.mp4", 1280, 720, 8000);
        tapSlot(a, "dataVideo", 0);
        pick(a, clip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        follow(a, TrimmerActivity.class, 1, (trim, in) -> {
            assertEquals(clip.getPath(), in.getStringExtra("path"));
            assertEquals(3.0, in.getDoubleExtra("time", 0), 0);
            ((SeekBar) trim.findViewById(R.id.trim_volume)).setProgress(60);
            trim.findViewById(R.id.trim_done).performClick();
        });
        DesignBean v = slot(a, "dataVideo", 0);
        assertTrue(v.getStory(), v.getStory().contains("trim_") && new File(v.getStory()).exists());
        assertEquals(60, v.getAudioValue());
        assertEquals(3000, new JSONObject(v.getVideoInfo()).getInt("duration"));
    }

    @Test
    public void musicTrackIsCroppedByTheWaveformWindowAndTheCutFilePlays() throws Exception {
        MakeNormalActivity a = open(fromDetail(3003));
        File song = mp3("song.mp3", 10);
        click(a, R.id.bgmusic);
        ShadowDialog.getLatestDialog().findViewById(R.id.load_from_music).performClick();
        follow(a, SelectVideoToMusicActivity.class, 9, (select, in) -> {
            assertEquals(5f, in.getFloatExtra("cutTime", 0), 0);
            assertEquals(PictureMimeType.ofAudio(), in.getIntExtra("mimeType", -1));
            pick(select, song);
        });
        waitUntil(() -> a.findViewById(R.id.has_music_layout).getVisibility() == View.VISIBLE);
        assertEquals("音乐长度10秒，需用5秒", ((TextView) a.findViewById(R.id.music_time_info)).getText().toString());
        View crop = a.findViewById(R.id.music_cutview);
        int w = crop.getWidth();
        assertTrue(w > 0);
        long t = SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + w / 5f, 5, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + w / 5f, 5, 0));
        ((SeekBar) a.findViewById(R.id.seekbar_bgmusic)).setProgress(40);
        assertEquals("40", ((TextView) a.findViewById(R.id.current_mute)).getText().toString());

        click(a, R.id.playbutton);
        waitUntil(() -> ZZGLRender.outputCenterMp3Fromcut.equals(ReflectionHelpers.getField(a, "bgMusicPath")));
        frames(a, 1);
        JSONObject media = rendered(a).getJSONObject("userMediaMap");
        assertEquals(ZZGLRender.outputCenterMp3Fromcut, media.getString("sceneBackgroundAudioFilePath"));
        assertEquals(0.4, media.getDouble("sceneBackgroundAudioVolume"), 0.001);
        long frames = new File(ZZGLRender.outputCenterMp3Fromcut).length() / 417;
        assertTrue("frames " + frames, frames >= 190 && frames <= 193);  // 2 s .. 7 s of 26.1 ms frames

        a.findViewById(R.id.remove_music).performClick();
        waitUntil(() -> a.findViewById(R.id.bgmusic).getVisibility() == View.VISIBLE);
        click(a, R.id.playbutton);
        frames(a, 1);
        assertFalse(rendered(a).getJSONObject("userMediaMap").has("sceneBackgroundAudioFilePath"));
    }

    @Test
    public void previewRunsThroughTheRendererUntilRenderEndAndStopEndsIt() throws Exception {
        MakeNormalActivity a = open(fromDetail(3003));
        TextView time = a.findViewById(R.id.play_time), total = a.findViewById(R.id.totle_time);
        SeekBar bar = a.findViewById(R.id.play_process);
        View play = a.findViewById(R.id.playbutton);
        click(a, R.id.playbutton);
        frames(a, 60);
        assertEquals("00:05", total.getText().toString());
        assertEquals("00:02", time.getText().toString());
        assertEquals(48, bar.getProgress());
        assertEquals(View.GONE, play.getVisibility());
        frames(a, 70);
        assertEquals("00:00", time.getText().toString());
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());

        click(a, R.id.playbutton);
        frames(a, 30);
        click(a, R.id.play_button_state);
        frames(a, 30);
        assertEquals("00:01", time.getText().toString());
        assertNull(rendered(a));
    }

    private MakeNormalActivity filled(int template) throws Exception {
        MakeNormalActivity a = open(fromDetail(template));
        for (String f : new String[]{"dataText", "dataImage", "dataVideo"}) {
            for (DesignBean b : ReflectionHelpers.<List<DesignBean>>getField(a, f)) b.setStory(b.getType() == 1 ? "毕业快乐" : ZZGLRender.morenFilePath);
        }
        return a;
    }

    private static MakeNormalActivity next(MakeNormalActivity a) throws Exception {
        click(a, R.id.next);
        frames(a, 1);
        return a;
    }

    private MakeNormalActivity export(int template) throws Exception {
        return next(filled(template));
    }

    private static String confirmAndOk(MakeNormalActivity a) throws Exception {
        waitUntil(() -> messageDialog(a) != null);
        MessageDialog d = messageDialog(a);
        String m = d.getMessage().toString();
        clickOk(d);
        return m;
    }

    @Test
    public void loggedOutWithAPriceGoesToLoginAfterTheEmptySlotsQuestion() throws Exception {
        MakeNormalActivity a = open(fromDetail(3006));
        click(a, R.id.next);
        assertEquals("素材未全部替换，是否继续导出？", confirmAndOk(a));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooLowABalanceGoesToRecharge() throws Exception {
        login(10001, false);
        exported(10001, 3006);                                   // 30 - 20 coins left 10
        MakeNormalActivity a = export(3006);
        assertEquals("导出需20金币(VIP五折),确定导出？", confirmAndOk(a));
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("type", 0));
    }

    @Test
    public void confirmShowsTheComputedCostThenTheRecordScreenGetsTheWork() throws Exception {
        login(10002, false);
        MakeNormalActivity vipTemplate = export(3003);
        assertEquals("导出需20金币/每次(VIP免费),确定导出？", confirmAndOk(vipTemplate));
        assertEquals(NewRecordActivity.class.getName(), shadowOf(vipTemplate).getNextStartedActivity().getComponent().getClassName());
        MakeNormalActivity a = filled(3001);
        click(a, R.id.shuiying_checkbox);
        assertEquals("导出时去水印需5金币,VIP免费!", confirmAndOk(a));
        assertEquals("此次导出去水印需5金币/每次(VIP免费),确定导出？", confirmAndOk(next(a)));
        Intent rec = shadowOf(a).getNextStartedActivity();
        assertEquals(NewRecordActivity.class.getName(), rec.getComponent().getClassName());
        assertEquals(720, rec.getIntExtra("width", 0));
        assertEquals(1280, rec.getIntExtra("height", 0));
        assertEquals(3, ((List<?>) rec.getSerializableExtra("list_design_bean")).size());
        assertEquals(3001, ((ProductInfoBean) rec.getSerializableExtra("personInfo")).getId());
        assertTrue(rec.getBooleanExtra("clearshuiying", false));
        assertEquals("", rec.getStringExtra("BGMUSIC_SWITCH"));
        assertEquals(1f, rec.getFloatExtra("BGMUSIC_volume", 0), 0);
    }

    @Test
    public void vipPaysHalfAndFreeTemplatesOpenTheRecordScreenOfTheirType() throws Exception {
        login(10001, true);
        exported(10001, 3006);                                   // 30 - 10 (VIP half of 20) coins left 20
        exported(10001, 3006);                                   // 10 left: enough for VIP's half of 3006's 20
        MakeNormalActivity vip = export(3006);
        assertEquals("导出需20金币(VIP五折),确定导出？", confirmAndOk(vip));
        assertEquals(NewRecordActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        PreferencesMgr.setBoolean("isLogin", false);
        assertEquals(NewRecordActivity.class.getName(), shadowOf(export(3004)).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PicRecordActivity.class.getName(), shadowOf(export(3501)).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GifRecordActivity.class.getName(), shadowOf(export(3401)).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textCheckStopsTheExportOnFlaggedWords() throws Exception {
        PreferencesMgr.setBoolean("isTextCheck", true);           // as MainActivity stores configure's isTextCheck
        MakeNormalActivity a = open(fromDetail(3004));
        slot(a, "dataText", 0).setStory("笨蛋美食");
        slot(a, "dataImage", 0).setStory(ZZGLRender.morenFilePath);
        click(a, R.id.next);
        frames(a, 1);
        waitUntil(() -> messageDialog(a) != null);
        assertEquals("输入的文字中含有不合规内容“笨蛋”,请修改你的文字", messageDialog(a).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
