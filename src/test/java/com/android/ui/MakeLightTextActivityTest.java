/*
 * Drives the light-text editor through the shared editor cases, giving them its home tile,
 * activity class, template id and scene folder through four overrides. Its own two tests cover the
 * style panel. One sets white as the back colour and a streamer speed, saves, and reads both back
 * from the scene JSON on storage. The other rewrites the stored colour into three parts before
 * opening the editor and checks that the panel still closes.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.utils.LocalTemplateManager;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.file.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The light text editor, opened from the home tile 流光文字 on the built-in light text template; shared jobs in TextEditorCases. */
public class MakeLightTextActivityTest extends TextEditorCases<MakeLightTextActivity> {

    @Override
    protected int tile() {
        return R.id.showCodeViewImage5;
    }

    @Override
    protected Class<MakeLightTextActivity> editorClass() {
        return MakeLightTextActivity.class;
    }

    @Override
    protected int templateId() {
        return ProductInfoBean.TemplateType.COLOR_TEXT_RUN_TEMPLATE_ID;
    }

    @Override
    protected String sceneFolder() {
        return "liuguangText_900001";
    }

    @Test
    public void stylePanelSavesColoursAndStreamerSpeed() throws Exception {
        open();
        // The scene JSON that the save writes into, under the same folder sceneFolder() names.
        String path = ZZGLRender.MultiSceneSceneROOT + "liuguangText_900001/liuguangText_900001.json";
        click(editor, R.id.all_select_id);
        assertTrue(shown(editor, R.id.text3d_setting_view));

        click(editor, R.id.color_01);
        pickWhite();
        ((SeekBar) editor.findViewById(R.id.seekbar_text_depath)).setProgress(80);
        // A progress of 80 must read 0.16, the same value later found in the saved file as
        // streamerSpead.
        assertEquals("0.16", text(editor, R.id.text_depath_title));
        // Read before saving so the predicate below accepts only content that differs from what
        // was already on disk.
        String before = FileUtil.readSDFile(path);
        click(editor, R.id.save_template);
        JSONObject text = savedJson(path, json -> !before.equals(json)).getJSONArray("object3D").getJSONObject(0)
                .getJSONObject("MeshInfo").getJSONObject("meshParam").getJSONObject("TextInfo");
        Color white = Color.valueOf(Color.WHITE);
        // The colour is saved as the red, green and blue floats of the picked white, comma-joined,
        // followed by an alpha of 1.0.
        assertEquals(white.red() + "," + white.green() + "," + white.blue() + ",1.0", text.getString("textBackColor"));
        assertEquals(0.16, text.getDouble("streamerSpead"), 1e-4);
        // Saving also hides the style panel.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.text3d_setting_view).getVisibility());
    }

    @Test
    public void aColourOfThreePartsStillGivesAStylePanelThatCloses() throws Exception {
        String path = ZZGLRender.MultiSceneSceneROOT + "liuguangText_900001/liuguangText_900001.json";
        // Installs the built-in templates first, so the file exists to be edited before the editor
        // opens.
        LocalTemplateManager.checkLocalTemplate(RuntimeEnvironment.getApplication());
        // Only the first textBackColor is replaced, with a value of three parts and no alpha.
        FileUtil.writeFileSdcardFile(path, FileUtil.readSDFile(path).replaceFirst("\"textBackColor\":\"[^\"]*\"", "\"textBackColor\":\"0.6,0.0,0.0\""));
        open();
        // Waits until the close button has its listener, so the click below is not lost.
        waitUntil(() -> editor.findViewById(R.id.close_dialog).hasOnClickListeners());
        click(editor, R.id.all_select_id);
        click(editor, R.id.close_dialog);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.text3d_setting_view).getVisibility());
    }
}
