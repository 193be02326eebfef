/*
 * Ties a settings panel in the given Activity to a scene JSON file for a text object and its
 * background. The file is read on a worker thread, which pulls out the layout mode, three colors,
 * streamer speed, background texture and first transform, then posts back so the views show those
 * values. Seek bar, onClick, color picker and animation dialog edits are written straight into
 * nested JSONObjects that still belong to rootJson, so one tree holds every change.
 * saveJsonToObject writes that tree back to the same path. Edits reach the JSON only after
 * loadJson has set textMesh, bgPath and anim.
 */
package com.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ralvarex.R;
import com.android.widget.colorpicker.ColorPickerPopup;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.record.file.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextLightSettingView {
    private TextView text_depath_title;//streamerSpead 数值显示
    private TextView text_piban_title;//文本排版title
    private TextView text_color_title;//文本底色title
    private TextView setting_wenzi_anmation_title;//当前文字动画的title
    private SeekBar seekbar_text_depath;//streamerSpead 调整

    private JSONObject rootJson;

    private JSONObject textMesh;
    private Handler mHandler;
    private Activity mContext;


    /**
     * Toggled in onClick as (value + 1) % 2, so 0 becomes 1 and 1 becomes 0; a loaded value
     * outside 0..1 is kept until the first toggle.
     */
    private int textPaiPanfangshi = 0;//0.横向排列、1.纵向排列
    /**
     * Held as ARGB ints and red until loadJson parses the file; each one is the starting color
     * handed to the picker for its slot.
     */
    private int color1 = Color.RED;
    private int color2 = Color.RED;
    private int color3 = Color.RED;
    /**
     * Kept as seek bar progress divided by streamerSpeadAdjust, e.g. progress 250 gives 0.5.
     */
    private float streamerSpeed;

    private JSONObject bgPath;
    private JSONObject anim;
    private JSONObject colorBg;

    public TextLightSettingView(Activity context) {
        this.mContext = context;
        mHandler = new Handler();
        // The Handler is bound to the looper of the constructing thread. If that is the main
        // thread, the posted initViewValue cannot run until this constructor returns, so the
        // findViewById assignments below are done before it reads the views.
        new Thread() {
            @Override
            public void run() {
                String resourcePath = ZZGLRender.MultiSceneSceneROOT;
                String path = resourcePath + "liuguangText_900001/liuguangText_900001.json";
                loadJson(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initViewValue();
                    }
                });

            }
        }.start();
        text_depath_title = context.findViewById(R.id.text_depath_title);
        text_piban_title = context.findViewById(R.id.text_piban_title);
        setting_wenzi_anmation_title = context.findViewById(R.id.setting_wenzi_anmation_title);
        text_color_title = context.findViewById(R.id.text_color_title);
        seekbar_text_depath = context.findViewById(R.id.seekbar_text_depath);

        seekbar_text_depath.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change is written into the TextInfo object at once, so saving
                // picks it up without a separate apply step.
                streamerSpeed =  progress * 1.0f / streamerSpeadAdjust;
                text_depath_title.setText("" + streamerSpeed);
                try {
                    textMesh.put("streamerSpead",streamerSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Scales between speed and seek bar progress: initViewValue multiplies and the listener
     * divides, so 0.3 becomes progress 150 and back to 0.3; the int cast truncates any finer
     * fraction.
     */
    private static final float streamerSpeadAdjust = 500.0f;


    /**
     * Expects object3D to hold the text object at index 0 and the background at index 1. The text
     * settings are read from MeshInfo.meshParam.TextInfo and the background from TextureInfo.
     * Fields are set in order, so a failure partway leaves the earlier ones set and the later ones
     * at their previous values.
     */
    public void loadJson(String path) {


        String json = FileUtil.readSDFile(path);
        try {
            rootJson = new JSONObject(json);
            JSONArray jsonArray = rootJson.optJSONArray("object3D");
            // optJSONArray and optJSONObject return null for missing keys, so a missing level ends
            // in a NullPointerException caught below as a RuntimeException.
            JSONObject bgObject = jsonArray.optJSONObject(1);
            bgPath = bgObject.optJSONObject("TextureInfo");


            JSONObject textAll = jsonArray.optJSONObject(0).optJSONObject("MeshInfo");
            textMesh = textAll.optJSONObject("meshParam").optJSONObject("TextInfo");

            textPaiPanfangshi = textMesh.optInt("textLayoutMode");//0.横向排列、1.纵向排列
            String colo1 = textMesh.optString("textBackColor");
            String colo2 = textMesh.optString("textFrontColor");//前面颜色
            String colo3 = textMesh.optString("textSidColor");
            // Each color is four comma-separated floats read as red, green, blue and alpha, e.g.
            // "1,0,0,1" gives opaque red 0xFFFF0000; fewer than four parts or a non-number throws
            // and is caught below.
            String[] c1 = colo1.split(",");
            color1 = Color.valueOf(Float.valueOf(c1[0]), Float.valueOf(c1[1]), Float.valueOf(c1[2]), Float.valueOf(c1[3])).toArgb();
            String[] c2 = colo2.split(",");
            color2 = Color.valueOf(Float.valueOf(c2[0]),Float.valueOf(c2[1]),Float.valueOf(c2[2]),Float.valueOf(c2[3])).toArgb();
            String[] c3 = colo3.split(",");
            color3 = Color.valueOf(Float.valueOf(c3[0]),Float.valueOf(c3[1]),Float.valueOf(c3[2]),Float.valueOf(c3[3])).toArgb();

            // A missing key gives NaN, which the cast in initViewValue turns into progress 0.
            streamerSpeed = (float) textMesh.optDouble("streamerSpead");

            JSONObject textObject = rootJson.optJSONArray("object3D").optJSONObject(0);
            JSONArray transFormArray = textObject.optJSONArray("TransformArray");
             // anim is the first entry of the text object's TransformArray; setTextAnim rewrites
             // its rotate strings in place.
             anim = transFormArray.optJSONObject(0);
            String startRotate = anim.optString("startRotate");
            String endRotate = anim.optString("endRotate");

            LogUtil.w("" + colo1 + "   " + colo2 + "   " + colo3 + "   "
                    + streamerSpeed + " startRotate  " + startRotate + "   " + endRotate + "      " + color1 + "  " + color2 + "  " + color3);

        } catch (JSONException | RuntimeException e) {
            // Any parse or structure failure deletes the file at this path before logging.
            FileUtil.deleteFile(path);
            e.printStackTrace();
        }

    }

    public void initViewValue() {
        // anim is assigned after textMesh, the colors and the speed, so a non-null anim means all
        // of those steps finished.
        if (bgPath == null || anim == null) {//json 没读出来，保留界面默认值
            return;
        }
        seekbar_text_depath.setProgress((int) (streamerSpeed * streamerSpeadAdjust));
        setColorTextType(1, color1);
        setColorTextType(2, color2);
        setColorTextType(3, color3);

        //文本排版title

        text_piban_title.setText(textPaiPanfangshi == 0 ? "横排文字" : "竖排文字");
        //文本底色title
        String colorPath = bgPath.optString("texture");
        // The title is chosen by the file name inside the texture path, matching the names onClick
        // writes; a path with none of them leaves the title unchanged.
        if (colorPath.indexOf("g.jpg") > -1) {
            text_color_title.setText("当前绿色");
        } else if (colorPath.indexOf("b.jpg") > -1) {
            text_color_title.setText("当前蓝色");
        } else if (colorPath.indexOf("h.jpg") > -1) {
            text_color_title.setText("当前黑色");
        }
        //动画状态
        int animType = this.anim.optInt("animtype", -1);
        setTextAnim(animType);

    }


    /**
     * Called by the host with a clicked view's ID; IDs not listed are ignored.
     */
    public void onClick(int viewID) {
        switch (viewID) {
            case R.id.layout_color_01:
                clolorSelectDialog(1, color1);
                break;
            case R.id.layout_color_02:
                clolorSelectDialog(2, color2);
                break;
            case R.id.layout_color_03:
                clolorSelectDialog(3, color3);
                break;
            case R.id.layout_color_04:
                text_color_title.setText("当前绿色");
                try {
                    // The path is stored with its placeholder prefix as a literal string; only the
                    // file name is checked when the file is loaded again.
                    bgPath.put("texture","$(mainBundleResourcePathROOT)/g.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_color_05:
                text_color_title.setText("当前蓝色");
                try {
                    bgPath.put("texture","$(mainBundleResourcePathROOT)/b.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_color_06:
                text_color_title.setText("当前黑色");
                try {
                    bgPath.put("texture","$(mainBundleResourcePathROOT)/h.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seeting_text_paiban://文字排版   textMesh 里
                // Shows the new mode in the title and saves it under textLayoutMode, the key
                // loadJson reads.
                textPaiPanfangshi = ((++textPaiPanfangshi) % 2 );
                text_piban_title.setText(textPaiPanfangshi == 0 ? "横排文字" : "竖排文字");
                try {
                    textMesh.put("textLayoutMode",textPaiPanfangshi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.setting_wenzi_anmation_clear:
                // Type 0 sets both rotate strings to "0,0,0" and stores animtype 0.
                setTextAnim(0);
                break;
            case R.id.setting_wenzi_anmation:
                showTextAnimationDialog();
                break;
            default:
                break;
        }

    }

    /**
     * @param type / 选择的颜色类型
     * @param color /初始颜色
     */
    private void clolorSelectDialog(final int type, int color) {
        // Both callbacks write the color, so the slot swatch and the JSON follow each reported
        // color, not only the one confirmed with the OK button.
        ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(mContext);
        builder.initialColor(color)  // Set initial color
                .enableAlpha(false)  // Disable default AlphaSlideBar
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(false)
                .build()
                .show(null, new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        LogUtil.w("color select  " + color);
                        setColorTextType(type, color);

                    }

                    @Override
                    public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                        LogUtil.w("color select  " + color);
                        setColorTextType(type, color);

                    }
                });
    }

    /**
     * 设置文字颜色类型
     *
     * @param type /1:背面   2：正面   3:侧面
     * @param color /颜色
     */
    private void setColorTextType(int type, int color) {
        // The int color is split into float channels from 0 to 1. The alpha channel is not used:
        // the string always ends in 1.0, e.g. 0xFF00FF00 is written as "0.0,1.0,0.0,1.0". This is
        // the same four-part format loadJson parses.
        Color c = Color.valueOf(color);
        float red = c.red();
        float green = c.green();
        float blue = c.blue();
        String key = "";
        switch (type) {
            case 1:
                this.color1 = color;
                mContext.findViewById(R.id.color_01).setBackgroundColor(color);
                key = "textBackColor";
                break;
            case 2:
                this.color2 = color;
                mContext.findViewById(R.id.color_02).setBackgroundColor(color);
                key = "textFrontColor";
                break;
            case 3:
                this.color3 = color;
                mContext.findViewById(R.id.color_03).setBackgroundColor(color);
                key = "textSidColor";
                break;
            default:
                // An unknown type returns here, so no field, swatch or JSON key changes.
                return;
        }

        try {
            textMesh.put( key,red + "," + green + "," + blue + "," + 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showTextAnimationDialog() {
        // Buttons map to animation types 1 to 4 and then close the dialog; the cancel button and a
        // tap on the root view only close it.
        final Dialog dialog = new Dialog(mContext, R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_text_anim_layout);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.shuipingzuo) {
                    setTextAnim(1);
                    dialog.dismiss();
                } else if (view.getId() == R.id.shuipingyou) {
                    setTextAnim(2);
                    dialog.dismiss();
                } else if (view.getId() == R.id.chuizhi_shang) {
                    setTextAnim(3);
                    dialog.dismiss();
                } else if (view.getId() == R.id.chuizhi_xia) {
                    setTextAnim(4);
                    dialog.dismiss();
                } else if (view.getId() == R.id.cancel_anim) {
                    dialog.dismiss();
                } else if (view.getId() == R.id.dailog_root_view) {
                    dialog.dismiss();
                }

            }
        };
        dialog.getWindow().findViewById(R.id.shuipingzuo).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.shuipingyou).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.chuizhi_shang).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.chuizhi_xia).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.cancel_anim).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(listener);

        dialog.show();

    }

    /**
     * 0：未设置动画
     * 1:水平左翻转
     * 2：水平右翻转
     * 3：垂直上翻转
     * 4：垂直下翻转
     * */
    private void setTextAnim(int type) {
        // Each type sets the title and a start and end string of three numbers, where one value of
        // 720 moves between start and end. Any type outside 0..4 gets the same values as type 1,
        // but animtype still stores the raw value, such as -1.
        try {

            if (type == 1) {
                setting_wenzi_anmation_title.setText("水平左翻转");
                anim.put("startRotate","0,720,0");
                anim.put("endRotate","0,0,0");
            } else if (type == 2) {//水平右翻转
                setting_wenzi_anmation_title.setText("水平右翻转");
                anim.put("startRotate","0,0,0");
                anim.put("endRotate","0,720,0");
            } else if (type == 3) {//垂直上翻转
                setting_wenzi_anmation_title.setText("垂直上翻转");
                anim.put("startRotate","720,0,0");
                anim.put("endRotate","0,0,0");
            } else if (type == 4) {
                setting_wenzi_anmation_title.setText("垂直下翻转");
                anim.put("startRotate","0,0,0");
                anim.put("endRotate","720,0,0");
            }else if(type == 0){
                setting_wenzi_anmation_title.setText("未设置动画");
                anim.put("startRotate","0,0,0");
                anim.put("endRotate","0,0,0");
            }else{
                setting_wenzi_anmation_title.setText("水平左翻转");
                anim.put("startRotate","0,720,0");
                anim.put("endRotate","0,0,0");
            }

            // Stored so initViewValue can choose the same case when the file is loaded again.
            anim.put("animtype",type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the whole rootJson, with every edit made through the nested objects, back to the path
     * loadJson read, on a new thread so the caller is not blocked by file I/O.
     */
    public void saveJsonToObject() {
        new Thread(){
            @Override
            public void run() {
                try {
                    String json = rootJson.toString();
                    String resourcePath = ZZGLRender.MultiSceneSceneROOT;
                    String path = resourcePath + "liuguangText_900001/liuguangText_900001.json";

                    FileUtil.writeFileSdcardFile(path, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();



    }
}
