/*
 * Runs the text-talk editor, which starts on the built-in text-talk template; each test may
 * override the template's price, VIP flag or material JSON in open. Besides the shared slot,
 * video, music and preview checks, it saves the style panel into the template's own JSON and
 * confirms that the 3D text template file stays byte-for-byte the same. It also opens the editor
 * over a half-written template file, and walks the export gate: login, recharge, the VIP price,
 * the watermark charge and the text check.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.utils.LocalTemplateManager;
import com.android.utils.PreferencesMgr;
import com.flyco.tablayout.CommonTabLayout;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.file.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * MakeTextTalkActivity: nothing opens it, so it starts as MainActivity.gotoTextMakeActivity(5) would, on the built-in
 * text-talk template (with a price, VIP flag or extra slot where a job needs one).
 */
public class MakeTextTalkActivityTest extends EditorTest {

    private MakeTextTalkActivity open(int price, int vip, String json) {
        // Storage is granted before the built-in templates are installed, since they are written
        // under the scene root.
        grantStorage();
        LocalTemplateManager.checkLocalTemplate(app);               // the built-in templates MainActivity installs
        // The installed bean is altered in place and passed as personInfo, along with its
        // material, width and height.
        ProductInfoBean bean = LocalTemplateManager.gettextTalkPBean();
        bean.setPrice(price);
        bean.setVip(vip);
        // A null json keeps the template's own material.
        Intent i = new Intent(app, MakeTextTalkActivity.class).putExtra("json", json == null ? bean.getMaterial() : json)
                .putExtra("width", bean.getWidth()).putExtra("height", bean.getHeight()).putExtra("personInfo", bean);
        return Robolectric.buildActivity(MakeTextTalkActivity.class, i).setup().get();
    }

    private MakeTextTalkActivity open() {
        return open(0, 0, null);
    }

    @Test
    public void opensTheTemplateSlotsInItsListAndTabs() throws Exception {
        MakeTextTalkActivity a = open();
        CommonTabLayout tabs = a.findViewById(R.id.menu_tab);
        // Three tabs, the second for video or picture; the single data group lists three slots.
        assertEquals(3, tabs.getTabCount());
        assertEquals("视频/图片", tabs.getTitleView(1).getText().toString());
        assertEquals(3, slots(a, "data").getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bgmusic).getVisibility());
    }

    @Test
    public void textPopupKeepsItsLimitsDownloadsAFontAndStoresBoth() throws Exception {
        MakeTextTalkActivity a = open();
        View pop = textPopup(a, "data", 1);
        EditText story = pop.findViewById(R.id.story);
        assertEquals("请输入文字(不超过3行，30字)", story.getHint().toString());
        // Thirty-two characters go in, but the slot keeps thirty.
        story.setText("好久不见好久不见好久不见好久不见好久不见好久不见好久不见好久不见");
        String font = pickRemoteFont(a, pop, 7);
        pop.findViewById(R.id.confirm).performClick();
        assertEquals(30, slot(a, "data", 1).getStory().length());
        assertEquals(font, slot(a, "data", 1).getTextFontPath());
    }

    @Test
    public void pictureIsCutToTheSlotAndPositionAdjustSlotTakesPhotoAIEditsPath() throws Exception {
        // Adds a picture slot to the material, inserted before the closing "]}": a 9:16 slot that
        // allows position adjustment, with before and after images.
        MakeTextTalkActivity a = open(0, 0, LocalTemplateManager.gettextTalkPBean().getMaterial().replace("]}",
                ",{\"userInputType\":1,\"renderMapKey\":\"image_0\",\"aspectWidth\":9,\"aspectHeight\":16,\"isPositionAdjustment\":true,"
                        + "\"afterImg\":\"$(multiSceneSceneROOT)after.png\",\"beforeImg\":\"$(multiSceneSceneROOT)before.png\"}]}"));
        File photo = picture("photo.jpg", 2000, 1000);
        tapSlot(a, "data", 3);                                      // the picture-or-video slot, given a picture
        pick(a, photo);
        waitUntil(() -> !slot(a, "data", 3).getStory().isEmpty());
        // The 2000 by 1000 picture is cut to 540 by 960, the 9:16 aspect of this slot.
        assertEquals(540, size(slot(a, "data", 3).getStory()).outWidth);
        assertEquals(960, size(slot(a, "data", 3).getStory()).outHeight);
        // The composed picture lands at after.png inside the text-talk folder.
        composedInto(a, "data", 2, photo, "textTalk_900002/after.png");
    }

    @Test
    public void videoIsTrimmedAndTheSlotTakesCutPathVolumeAndInfo() throws Exception {
        videoTrimmedInto(open(), "data", 2, 30, 6000);
    }

    @Test
    public void musicTrackPlaysAtItsVolumeAndCanBeCleared() throws Exception {
        musicPlaysAndClears(open(), 25);
    }

    @Test
    public void stylePanelIsSavedIntoTheTextTalkTemplate() throws Exception {
        String talk = ZZGLRender.MultiSceneSceneROOT + "textTalk_900002/textTalk_900002.json";
        new File(talk).delete();                                    // installed afresh, not as an earlier test saved it
        MakeTextTalkActivity a = open();
        // Kept so the last assertion can prove the save changed only the text-talk file.
        String text3d = FileUtil.readSDFile(ZZGLRender.MultiSceneSceneROOT + "3DText_900000/3DText_900000.json");
        TextView layout = a.findViewById(R.id.text_piban_title);
        // Waits for the layout title to be filled before using the panel.
        waitUntil(() -> layout.length() > 0);
        click(a, R.id.all_select_id);
        assertEquals(View.VISIBLE, a.findViewById(R.id.text3d_setting_view).getVisibility());
        // One tap switches to vertical text, saved as textLayoutMode 1.
        click(a, R.id.seeting_text_paiban);
        assertEquals("竖排文字", layout.getText().toString());
        click(a, R.id.layout_color_01);
        // In the colour popup, a slider at 50 gives a front colour that starts with 0.50.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        find(picker, SeekBar.class).setProgress(50);
        textWith(picker, "确定").performClick();
        click(a, R.id.layout_color_05);
        // The shuipingyou choice in the animation dialog is saved as animtype 2 on the first
        // transform.
        click(a, R.id.setting_wenzi_anmation);
        ShadowDialog.getLatestDialog().findViewById(R.id.shuipingyou).performClick();
        ((SeekBar) a.findViewById(R.id.seekbar_text_depath)).setProgress(20);
        // The depth slider at 20 is saved as a zDepth of 40, and saving hides the panel.
        click(a, R.id.save_template);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.text3d_setting_view).getVisibility());
        // The save is recognised when b.jpg appears in the file.
        JSONObject root = savedJson(talk, json -> json.contains("b.jpg")).getJSONArray("object3D").getJSONObject(0);
        JSONObject text = root.getJSONObject("MeshInfo").getJSONObject("meshParam").getJSONObject("TextInfo");
        assertEquals(1, text.getInt("textLayoutMode"));
        assertTrue(text.getString("textFrontColor"), text.getString("textFrontColor").startsWith("0.50"));
        assertEquals(40, text.getDouble("zDepth"), 0);
        assertEquals(2, root.getJSONArray("TransformArray").getJSONObject(0).getInt("animtype"));
        assertEquals(text3d, FileUtil.readSDFile(ZZGLRender.MultiSceneSceneROOT + "3DText_900000/3DText_900000.json"));
    }

    @Test
    public void aHalfSavedTemplateFileStillOpensTheStylePanel() throws Exception {
        String talk = ZZGLRender.MultiSceneSceneROOT + "textTalk_900002/textTalk_900002.json";
        LocalTemplateManager.checkLocalTemplate(app);
        String whole = FileUtil.readSDFile(talk);
        // Keeps only the first half of the JSON, which leaves it unparseable.
        FileUtil.writeFileSdcardFile(talk, whole.substring(0, whole.length() / 2));
        MakeTextTalkActivity a = open();
        waitUntil(() -> !new File(talk).exists());                  // not read: dropped, to be installed afresh
        click(a, R.id.all_select_id);
        // The panel still opens.
        assertEquals(View.VISIBLE, a.findViewById(R.id.text3d_setting_view).getVisibility());
    }

    @Test
    public void previewRunsThroughTheRendererUntilRenderEndAndTappingItStops() throws Exception {
        previewPlaysAndStops(open(), R.id.videoView, 150, "00:06");
    }

    @Test
    public void loggedOutWithAPriceGoesToLoginAfterTheEmptySlotsQuestion() throws Exception {
        // Price 20 while logged out.
        MakeTextTalkActivity a = open(20, 0, null);
        click(a, R.id.next);
        assertEquals("素材未全部替换，是否继续导出？", alertOk());
        record(a, LoginActivity.class);
    }

    @Test
    public void tooLowABalanceGoesToRecharge() throws Exception {
        login(10001, false);                                        // 30 coins
        MakeTextTalkActivity a = next(filled(open(40, 0, null), "data"));
        // Forty coins are needed against thirty, and recharge is told 40.
        assertEquals(40, record(a, WXPayEntryActivity.class).getIntExtra("neadGoldCount", 0));
    }

    @Test
    public void confirmShowsTheComputedCostThenTheRecordScreenGetsTheWork() throws Exception {
        login(10001, true);
        MakeTextTalkActivity vip = next(filled(open(40, 0, null), "data"));
        // A VIP pays half of the 40-coin price.
        assertEquals("VIP用户导出只需20金币，确定导出？", alertOk());
        record(vip, NewRecordActivity.class);
        // With VIP dropped, a free template with the VIP flag asks only the 5-coin watermark
        // charge.
        PreferencesMgr.setInt("is_vip", 0);
        MakeTextTalkActivity a = next(filled(open(0, 1, null), "data"));
        assertEquals("此次导出去水印需5金币，VIP免费，确定导出？", alertOk());
        Intent rec = record(a, NewRecordActivity.class);
        // The record intent carries no type extra here.
        assertFalse(rec.hasExtra("type"));
        assertWork(rec, 900002, 3, "", 1f);
    }

    @Test
    public void textCheckStopsTheExportOnFlaggedWords() throws Exception {
        PreferencesMgr.setBoolean("isTextCheck", true);             // as MainActivity stores configure's isTextCheck
        MakeTextTalkActivity a = filled(open(), "data");
        // Set after filling, so the flagged word is what the check sees.
        slot(a, "data", 0).setStory("色情");
        next(a);
        assertEquals("输入的文字中含有不合规内容“色情”,请修改你的文字", alertOk());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
