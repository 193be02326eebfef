/*
 * Starts MakeActivity with the extras that fromDetail builds for a template and tests its single
 * slot list under the data key: text, picture, video and music slots, preview, and export. Export
 * runs through the watermark, empty-slot and cost dialogs in turn, then starts login, pay, or the
 * record screen for the template's type.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.utils.PreferencesMgr;
import com.ralvarex.video.record.GifRecordActivity;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.PicRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** MakeActivity, the older single-list editor: nothing opens it, so it starts with a downloaded template's extras. */
public class MakeActivityTest extends EditorTest {

    private MakeActivity open(Intent extras) {
        // setClass keeps the given extras and points the intent at MakeActivity.
        return Robolectric.buildActivity(MakeActivity.class, extras.setClass(app, MakeActivity.class)).setup().get();
    }

    private MakeActivity open(int template) throws Exception {
        return open(fromDetail(template));
    }

    @Test
    public void opensTheTemplateSlotsInOneList() throws Exception {
        MakeActivity a = open(3003);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) t.append(((TextView) list.getChildAt(i).findViewById(R.id.type)).getText()).append(' ');
        // Template 3003 has text, picture and video-or-picture slots and shows the music button;
        // 3501 hides it.
        assertEquals("文字 图片 视频/图片 ", t.toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bgmusic).getVisibility());
        assertEquals(View.GONE, open(3501).findViewById(R.id.bgmusic).getVisibility());
    }

    @Test
    public void textPopupKeepsItsLengthDownloadsAFontAndStoresBoth() throws Exception {
        MakeActivity a = open(3003);
        View pop = textPopup(a, "data", 0);
        EditText story = pop.findViewById(R.id.story);
        assertEquals("请输入文字(不超过12字)", story.getHint().toString());
        story.setText("我们毕业啦我们毕业啦我们毕业啦");
        String font = pickRemoteFont(a, pop, 8);
        pop.findViewById(R.id.confirm).performClick();
        // The 15 typed characters are cut to the 12 that the hint allows.
        assertEquals("我们毕业啦我们毕业啦我们", slot(a, "data", 0).getStory());
        assertEquals(font, slot(a, "data", 0).getTextFontPath());
    }

    @Test
    public void pictureIsCutToTheSlotAndPositionAdjustSlotTakesPhotoAIEditsPath() throws Exception {
        // The json extra replaces the template's inputs with a 1280x720 picture slot and a square
        // cutout slot with position adjustment, whose after and before images use the scene-root
        // placeholder.
        MakeActivity a = open(fromDetail(3004).putExtra("json", "{\"userInputArray\":["
                + "{\"userInputType\":1,\"renderMapKey\":\"image_1\",\"aspectWidth\":1280,\"aspectHeight\":720},"
                + "{\"userInputType\":1,\"renderMapKey\":\"image_2\",\"aspectWidth\":720,\"aspectHeight\":720,\"isCutout\":true,"
                + "\"isPositionAdjustment\":true,\"afterImg\":\"$(multiSceneSceneROOT)bg.png\",\"beforeImg\":\"$(multiSceneSceneROOT)fg.png\"}]}"));
        File photo = picture("photo.jpg", 2000, 1000);
        tapSlot(a, "data", 0);
        pick(a, photo);
        waitUntil(() -> !slot(a, "data", 0).getStory().isEmpty());
        // The stored picture is 960x540, the slot's 1280:720 shape at a smaller size than the
        // 2000x1000 source.
        assertEquals(960, size(slot(a, "data", 0).getStory()).outWidth);
        assertEquals(540, size(slot(a, "data", 0).getStory()).outHeight);
        composedInto(a, "data", 1, photo, "/3004/fg.png");
    }

    @Test
    public void videoIsTrimmedAndTheSlotTakesCutPathVolumeAndInfo() throws Exception {
        videoTrimmedInto(open(3003), "data", 2, 70, 3000);
    }

    @Test
    public void musicTrackPlaysAtItsVolumeAndCanBeCleared() throws Exception {
        musicPlaysAndClears(open(3003), 40);
    }

    @Test
    public void previewRunsThroughTheRendererUntilRenderEndAndTappingItStops() throws Exception {
        previewPlaysAndStops(open(3003), R.id.videoView, 125, "00:05");
    }

    @Test
    public void loggedOutWithWatermarkRemovalGoesToLoginAfterTheEmptySlotsQuestion() throws Exception {
        MakeActivity a = open(3001);
        click(a, R.id.shuiying_checkbox);
        assertEquals("导出时去水印需5金币,VIP免费!", alertOk());
        click(a, R.id.next);
        assertEquals("素材未全部替换，是否继续导出？", alertOk());
        record(a, LoginActivity.class);
        assertEquals("需消耗金币，请先登陆！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLowABalanceGoesToRecharge() throws Exception {
        login(10001, false);
        exported(10001, 3006);                                     // 30 - 20: 10 coins left
        MakeActivity a = next(filled(open(3006), "data"));
        // The pay screen receives neadGoldCount 20 for this export.
        assertEquals(20, record(a, WXPayEntryActivity.class).getIntExtra("neadGoldCount", 0));
    }

    @Test
    public void confirmShowsTheComputedCostThenTheRecordScreenGetsTheWork() throws Exception {
        login(10001, true);
        MakeActivity vip = next(filled(open(3006), "data"));
        // For a VIP user, 3006 costs 10 coins.
        assertEquals("VIP用户导出只需10金币，确定导出？", alertOk());
        record(vip, NewRecordActivity.class);
        // Clearing is_vip in preferences makes the same user non-VIP for the second export.
        PreferencesMgr.setInt("is_vip", 0);
        MakeActivity a = filled(open(3001), "data");
        click(a, R.id.shuiying_checkbox);
        alertOk();
        next(a);
        // For a non-VIP user, 3001 with watermark removal costs 5 coins; assertWork then checks
        // the work handed to NewRecordActivity.
        assertEquals("此次导出去水印需5金币，VIP免费，确定导出？", alertOk());
        assertWork(record(a, NewRecordActivity.class), 3001, 3, "", 1f);
    }

    @Test
    public void freeTemplatesOpenTheRecordScreenOfTheirType() throws Exception {
        // Free templates skip the cost dialog, and the record screen follows the template: video
        // for 3004, picture for 3501, GIF for 3401.
        record(next(filled(open(3004), "data")), NewRecordActivity.class);
        record(next(filled(open(3501), "data")), PicRecordActivity.class);
        record(next(filled(open(3401), "data")), GifRecordActivity.class);
    }

    @Test
    public void textCheckStopsTheExportOnFlaggedWords() throws Exception {
        PreferencesMgr.setBoolean("isTextCheck", true);             // as MainActivity stores configure's isTextCheck
        MakeActivity a = filled(open(3004), "data");
        // The story is set directly on the slot bean after filling, so the check reads the bean's
        // text; the export then stops and nothing is started.
        slot(a, "data", 0).setStory("毒品美食");
        next(a);
        assertEquals("输入的文字中含有不合规内容“毒品”,请修改你的文字", alertOk());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
