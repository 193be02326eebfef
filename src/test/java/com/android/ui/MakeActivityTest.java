package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.utils.PreferencesMgr;
import com.luck.picture.lib.config.PictureMimeType;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.GifRecordActivity;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.PicRecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** MakeActivity, the older single-list editor: nothing opens it, so it starts with a downloaded template's extras. */
public class MakeActivityTest extends EditorTest {

    private MakeActivity open(int template) throws Exception {
        return open(fromDetail(template));
    }

    private MakeActivity open(Intent extras) {
        return Robolectric.buildActivity(MakeActivity.class, extras.setClass(app, MakeActivity.class)).setup().get();
    }

    @Test
    public void opensTheTemplateSlotsInOneList() throws Exception {
        MakeActivity a = open(3003);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) t.append(((TextView) list.getChildAt(i).findViewById(R.id.type)).getText()).append(' ');
        assertEquals("文字 图片 视频/图片 ", t.toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bgmusic).getVisibility());
        assertEquals(View.GONE, open(3501).findViewById(R.id.bgmusic).getVisibility());
    }

    @Test
    public void textPopupKeepsItsLengthDownloadsAFontAndStoresBoth() throws Exception {
        MakeActivity a = open(3003);
        tapSlot(a, "data", 0);
        View pop = ReflectionHelpers.<PopupWindow>getField(a, "popupWindow").getContentView();
        EditText story = pop.findViewById(R.id.story);
        assertEquals("请输入文字(不超过12字)", story.getHint().toString());
        story.setText("我们毕业啦我们毕业啦我们毕业啦");
        pop.findViewById(R.id.fontselect_layout).performClick();
        ListView fonts = pop.findViewById(R.id.listview_font);
        waitUntil(() -> fonts.getAdapter().getCount() == 9);
        List<String> progress = progressTexts(a);
        fonts.getAdapter().getView(8, null, fonts).performClick();
        TextView font = pop.findViewById(R.id.ziti);
        waitUntil(() -> font.getTag() != null);
        String path = ZZGLRender._multiSceneRootROOT + "102.ttf";
        assertEquals(path, font.getTag());
        assertNotEquals(Typeface.DEFAULT, font.getTypeface());
        assertTrue(progress.toString(), progress.stream().anyMatch(t -> t.matches("下载中 [1-9][0-9]?%")));
        pop.findViewById(R.id.confirm).performClick();
        DesignBean text = slot(a, "data", 0);
        assertEquals("我们毕业啦我们毕业啦我们", text.getStory());
        assertEquals(path, text.getTextFontPath());
    }

    @Test
    public void pictureIsCutToTheSlotAndPositionAdjustSlotTakesPhotoAIEditsPath() throws Exception {
        Intent i = fromDetail(3004).putExtra("json", "{\"userInputArray\":["
                + "{\"userInputType\":1,\"renderMapKey\":\"image_1\",\"aspectWidth\":1280,\"aspectHeight\":720},"
                + "{\"userInputType\":1,\"renderMapKey\":\"image_2\",\"aspectWidth\":720,\"aspectHeight\":720,\"isCutout\":true,"
                + "\"isPositionAdjustment\":true,\"afterImg\":\"$(multiSceneSceneROOT)bg.png\",\"beforeImg\":\"$(multiSceneSceneROOT)fg.png\"}]}");
        MakeActivity a = open(i);
        File photo = picture("photo.jpg", 2000, 1000);
        tapSlot(a, "data", 0);
        pick(a, photo);
        waitUntil(() -> !slot(a, "data", 0).getStory().isEmpty());
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(slot(a, "data", 0).getStory(), o);
        assertEquals(960, o.outWidth);
        assertEquals(540, o.outHeight);

        tapSlot(a, "data", 1);
        pick(a, photo);
        follow(a, PhotoAIEditActivity.class, 300, (edit, in) -> {
            assertEquals(photo.getPath(), in.getStringExtra("AI_PHOTO_CENTER"));
            assertTrue(in.getStringExtra("AI_PHOTO_QJ").endsWith("/3004/fg.png"));
            edit.findViewById(R.id.ai_done).performClick();
        });
        String path = slot(a, "data", 1).getStory();
        assertTrue(path, path.contains("ai_photo_") && new File(path).exists());
    }

    @Test
    public void videoIsTrimmedAndTheSlotTakesCutPathVolumeAndInfo() throws Exception {
        MakeActivity a = open(3003);
        File clip = video("clip.mp4", 1280, 720, 8000);
        tapSlot(a, "data", 2);
        pick(a, clip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        follow(a, TrimmerActivity.class, 1, (trim, in) -> {
            assertEquals(1280, in.getIntExtra("width", 0));
            ((SeekBar) trim.findViewById(R.id.trim_volume)).setProgress(70);
            trim.findViewById(R.id.trim_done).performClick();
        });
        DesignBean v = slot(a, "data", 2);
        assertTrue(v.getStory(), v.getStory().contains("trim_") && new File(v.getStory()).exists());
        assertEquals(70, v.getAudioValue());
        assertEquals(3000, new JSONObject(v.getVideoInfo()).getInt("duration"));
    }

    @Test
    public void musicTrackPlaysAtItsVolumeAndCanBeCleared() throws Exception {
        MakeActivity a = open(3003);
        File song = mp3("song.mp3", 10);
        click(a, R.id.bgmusic);
        ShadowDialog.getLatestDialog().findViewById(R.id.zfb_pay_view).performClick();
        follow(a, SelectVideoToMusicActivity.class, 9, (select, in) -> {
            assertEquals(PictureMimeType.ofAudio(), in.getIntExtra("mimeType", -1));
            pick(select, song);
        });
        ((SeekBar) a.findViewById(R.id.seekbar_bgmusic)).setProgress(40);
        assertEquals("40", ((TextView) a.findViewById(R.id.bgmusic_volume)).getText().toString());
        click(a, R.id.playbutton);
        frames(a, 1);
        JSONObject media = rendered(a).getJSONObject("userMediaMap");
        assertEquals(song.getPath(), media.getString("sceneBackgroundAudioFilePath"));
        assertEquals(0.4, media.getDouble("sceneBackgroundAudioVolume"), 0.001);

        click(a, R.id.bgmusic);
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_bg).performClick();
        click(a, R.id.playbutton);
        frames(a, 1);
        assertFalse(rendered(a).getJSONObject("userMediaMap").has("sceneBackgroundAudioFilePath"));
    }

    @Test
    public void previewRunsThroughTheRendererUntilRenderEndAndTappingItStops() throws Exception {
        MakeActivity a = open(3003);
        TextView time = a.findViewById(R.id.play_time);
        View play = a.findViewById(R.id.playbutton);
        click(a, R.id.playbutton);
        frames(a, 60);
        assertEquals("00:05", ((TextView) a.findViewById(R.id.totle_time)).getText().toString());
        assertEquals("00:02", time.getText().toString());
        assertEquals(View.GONE, play.getVisibility());
        frames(a, 70);
        assertEquals("00:00", time.getText().toString());
        assertEquals(View.VISIBLE, play.getVisibility());
        click(a, R.id.playbutton);
        frames(a, 30);
        click(a, R.id.videoView);
        frames(a, 30);
        assertEquals("00:01", time.getText().toString());
        assertNull(rendered(a));
    }

    private static MakeActivity fill(MakeActivity a) {
        for (DesignBean b : ReflectionHelpers.<List<DesignBean>>getField(a, "data")) b.setStory(b.getType() == 1 ? "毕业快乐" : ZZGLRender.morenFilePath);
        return a;
    }

    private static MakeActivity next(MakeActivity a) throws Exception {
        click(a, R.id.next);
        frames(a, 1);
        return a;
    }

    @Test
    public void loggedOutWithWatermarkRemovalGoesToLoginAfterTheEmptySlotsQuestion() throws Exception {
        MakeActivity a = open(3001);
        click(a, R.id.shuiying_checkbox);
        assertEquals("导出时去水印需5金币,VIP免费!", alertOk());
        click(a, R.id.next);
        assertEquals("素材未全部替换，是否继续导出？", alertOk());
        assertEquals(LoginActivity.class.getName(), startedClass(a));
        assertEquals("需消耗金币，请先登陆！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLowABalanceGoesToRecharge() throws Exception {
        login(10001, false);
        exported(10001, 3006);
        MakeActivity a = next(fill(open(3006)));
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(20, pay.getIntExtra("neadGoldCount", 0));
    }

    @Test
    public void confirmShowsTheComputedCostThenTheRecordScreenGetsTheWork() throws Exception {
        login(10001, true);
        MakeActivity vip = next(fill(open(3006)));
        assertEquals("VIP用户导出只需10金币，确定导出？", alertOk());
        assertEquals(NewRecordActivity.class.getName(), startedClass(vip));
        PreferencesMgr.setInt("is_vip", 0);
        MakeActivity a = fill(open(3001));
        click(a, R.id.shuiying_checkbox);
        alertOk();
        next(a);
        assertEquals("此次导出去水印需5金币，VIP免费，确定导出？", alertOk());
        Intent rec = shadowOf(a).getNextStartedActivity();
        assertEquals(NewRecordActivity.class.getName(), rec.getComponent().getClassName());
        assertEquals(1280, rec.getIntExtra("height", 0));
        assertEquals(3, ((List<?>) rec.getSerializableExtra("list_design_bean")).size());
        assertEquals(3001, ((ProductInfoBean) rec.getSerializableExtra("personInfo")).getId());
        assertTrue(rec.getBooleanExtra("clearshuiying", false));
        assertEquals("", rec.getStringExtra("BGMUSIC_SWITCH"));
        assertEquals(1f, rec.getFloatExtra("BGMUSIC_volume", 0), 0);
    }

    @Test
    public void freeTemplatesOpenTheRecordScreenOfTheirType() throws Exception {
        assertEquals(NewRecordActivity.class.getName(), startedClass(next(fill(open(3004)))));
        assertEquals(PicRecordActivity.class.getName(), startedClass(next(fill(open(3501)))));
        assertEquals(GifRecordActivity.class.getName(), startedClass(next(fill(open(3401)))));
    }

    @Test
    public void textCheckStopsTheExportOnFlaggedWords() throws Exception {
        PreferencesMgr.setBoolean("isTextCheck", true);           // as MainActivity stores configure's isTextCheck
        MakeActivity a = fill(open(3004));
        slot(a, "data", 0).setStory("毒品美食");
        next(a);
        assertEquals("输入的文字中含有不合规内容“毒品”,请修改你的文字", alertOk());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
