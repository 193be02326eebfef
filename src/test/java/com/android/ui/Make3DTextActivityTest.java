/*
 * Supplies TextEditorCases with the 3D text tile, editor class, template id and scene folder, so
 * the shared cases run against this editor. It adds one test for the style panel: that test
 * changes colour, background, layout, thickness and animation, saves, and reads the saved scene
 * JSON back from storage.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.file.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The 3D text editor, opened from the home tile 3D文字 on the built-in 3D text template; shared jobs in TextEditorCases. */
public class Make3DTextActivityTest extends TextEditorCases<Make3DTextActivity> {

    @Override
    protected int tile() {
        return R.id.showCodeViewImage4;
    }

    @Override
    protected Class<Make3DTextActivity> editorClass() {
        return Make3DTextActivity.class;
    }

    @Override
    protected int templateId() {
        return ProductInfoBean.TemplateType.COLOR_3D_TEXT_TEMPLATE_ID;
    }

    @Override
    protected String sceneFolder() {
        // The style test below uses this same folder name to find the saved JSON.
        return "3DText_900000";
    }

    @Test
    public void stylePanelSavesColoursBackgroundLayoutThicknessAndAnimation() throws Exception {
        open();
        String path = ZZGLRender.MultiSceneSceneROOT + "3DText_900000/3DText_900000.json";
        click(editor, R.id.all_select_id);
        assertTrue(shown(editor, R.id.text_setting_layout));

        // color_01 opens the colour picker, which pickWhite answers.
        click(editor, R.id.color_01);
        pickWhite();
        ((RadioButton) editor.findViewById(R.id.color_05)).setChecked(true);
        ((RadioButton) editor.findViewById(R.id.text_style_s)).setChecked(true);
        ((SeekBar) editor.findViewById(R.id.seekbar_text_depath)).setProgress(30);
        // A thickness progress of 30 shows as 60.0, twice the progress, and the saved zDepth is
        // the same 60.0.
        assertEquals("60.0", text(editor, R.id.text_depath_title));
        click(editor, R.id.text_anmotion_setting_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.chuizhi_shang).performClick();
        assertEquals("垂直上翻转", text(editor, R.id.setting_wenzi_anmation_title));
        // The file is read before saving so that savedJson can wait for different contents.
        String before = FileUtil.readSDFile(path);
        click(editor, R.id.save_template);
        JSONObject root = savedJson(path, json -> !before.equals(json));
        JSONObject text = root.getJSONArray("object3D").getJSONObject(0).getJSONObject("MeshInfo")
                .getJSONObject("meshParam").getJSONObject("TextInfo");
        Color white = Color.valueOf(Color.WHITE);
        // The front colour is stored as white's red, green and blue floats joined by commas, with
        // alpha 1.0.
        assertEquals(white.red() + "," + white.green() + "," + white.blue() + ",1.0", text.getString("textFrontColor"));
        // Checking text_style_s saves textLayoutMode 1.
        assertEquals(1, text.getInt("textLayoutMode"));
        assertEquals(60.0, text.getDouble("zDepth"), 1e-6);
        // color_05 picks a background whose texture path ends in /b.jpg, stored on the second
        // object3D entry.
        assertTrue(root.getJSONArray("object3D").getJSONObject(1).getJSONObject("TextureInfo").getString("texture").endsWith("/b.jpg"));
        JSONObject anim = root.getJSONArray("object3D").getJSONObject(0).getJSONArray("TransformArray").getJSONObject(0);
        // The chosen animation writes startRotate "720,0,0" on the first transform.
        assertEquals("720,0,0", anim.getString("startRotate"));
        // Saving also hides the style panel.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.text_setting_layout).getVisibility());
    }

}
