/*
 * Edits a 3D text scene description that is stored as JSON. A background thread loads the JSON,
 * and the form is then filled in on the thread that built this object. Each control edits nested
 * JSON objects in place: textMesh for layout, colors and depth, bgPath for the background texture,
 * and anim for the rotation. Because those objects sit inside rootJson's tree, saveJsonToObject
 * only has to serialize rootJson and write it back to the same path.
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

import org.json.JSONObject;

public class Text3DSettingView {
    private Activity mContext;
    private TextView text_depath_title,text_piban_title,setting_wenzi_anmation_title,text_color_title;
    private SeekBar seekbar_text_depath;
    private JSONObject rootJson;
    private JSONObject bgPath;//背景图片配置
    private int textPaiPanfangshi = 0;//0是横向，1是竖向
    /**
     * Each color is held as an ARGB int for the UI and converted back to an "r,g,b,a" float string
     * when written to textMesh.
     */
    private int color1 = Color.RED,color2 = Color.RED,color3 = Color.RED;//标题文字到颜色值
    private float zDepth;//字体厚度
    private JSONObject textMesh;

    /**
     * Scale between seek bar steps and depth units: progress 5 gives a zDepth of 10.0.
     */
    private static final float zDepthAdjust = 2.0f;

    /**
     * Created on the constructing thread, so runnables posted to it run on that thread's looper.
     */
    private Handler mHandler;

    private JSONObject anim;

    public Text3DSettingView(Activity context) {
        this.mContext = context;
        mHandler = new Handler();
        new Thread(){
            @Override
            public void run() {
                // The read and parse run off the calling thread, so large files do not block it.
                loadJson(ZZGLRender.MultiSceneSceneROOT+"3DText_900000/3DText_900000.json");
                // The posted runnable cannot run until the current looper message, including the
                // rest of this constructor, has finished. So the view lookups below are always
                // done before initViewValue touches them.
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
                // For example, progress 5 gives 10.0, which is shown in the title and written as
                // zDepth.
                zDepth = progress*zDepthAdjust;
                text_depath_title.setText(""+zDepth);
                // If the JSON never loaded, textMesh is null, and the resulting exception is
                // caught here, so only the label changes.
                try {
                    textMesh.put("zDepth", zDepth);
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
     * Parses the scene and keeps references to the nested objects this form edits. Fields are
     * assigned in order, so a failure partway leaves the earlier ones set and the later ones at
     * their previous values.
     */
    public void loadJson(String path) {
        String jsonString = FileUtil.readSDFile(path);
        try {
            rootJson = new JSONObject(jsonString);
            // The second object3D entry supplies the background texture, and the first entry
            // supplies the text mesh parameters.
            bgPath = rootJson.optJSONArray("object3D").optJSONObject(1).optJSONObject("TextureInfo");
            textMesh = rootJson.optJSONArray("object3D").optJSONObject(0).optJSONObject("MeshInfo").optJSONObject("meshParam").optJSONObject("TextInfo");
            textPaiPanfangshi = textMesh.optInt("textLayoutMode");

            String textBackColorS = textMesh.optString("textBackColor");
            String textFrontColorS = textMesh.optString("textFrontColor");
            String textSidColorS = textMesh.optString("textSidColor");

            // Colors are stored as four comma-separated floats. For example, "1,0,0,1" becomes
            // opaque red, 0xFFFF0000. Fewer than four parts or a non-number throws and lands in
            // the catch.
            String[] colorStrArray = textFrontColorS.split(",");
            color1 = Color.valueOf(Float.valueOf(colorStrArray[0]), Float.valueOf(colorStrArray[1]), Float.valueOf(colorStrArray[2]), Float.valueOf(colorStrArray[3])).toArgb();

            colorStrArray = textBackColorS.split(",");
            color2 = Color.valueOf(Float.valueOf(colorStrArray[0]), Float.valueOf(colorStrArray[1]),  Float.valueOf(colorStrArray[2]),  Float.valueOf(colorStrArray[3])).toArgb();

            colorStrArray  = textSidColorS.split(",");
            color3 = Color.valueOf(Float.valueOf(colorStrArray[0]), Float.valueOf(colorStrArray[1]),  Float.valueOf(colorStrArray[2]),  Float.valueOf(colorStrArray[3])).toArgb();

            zDepth = (float)textMesh.optDouble("zDepth");

            // Assigned near the end, so a non-null anim means the color and depth parsing above
            // succeeded.
            anim = rootJson.optJSONArray("object3D").optJSONObject(0).optJSONArray("TransformArray").optJSONObject(0);

            // Read only for the log line below, not kept.
            String startRotate = anim.optString("startRotate");
            String endRotate = anim.optString("endRotate");


            LogUtil.w(textBackColorS+"   "+textFrontColorS+"   "+textSidColorS+"   "+zDepth+" startRotate  "+startRotate+"   "+endRotate+"      "+color1+"  "+color2+"  "+color3);
        }catch (Exception e) {
            // Any parse or lookup failure removes the file at path, so the next load finds nothing
            // there.
            FileUtil.deleteFile(path);
            e.printStackTrace();
        }
    }

    /**
     * 设置值到界面
     */
    public void initViewValue() {
        // anim is set late in loadJson, and bgPath early, so checking both skips the fill-in
        // whenever parsing stopped before the animation entry.
        if (bgPath == null || anim == null) {//json 没读出来，保留界面默认值
            return;
        }
        float progress = zDepth/zDepthAdjust;
        // The cast truncates. setProgress fires the seek bar listener when the value changes, and
        // that listener rewrites zDepth as progress times 2. A stored 7.0 becomes progress 3 and
        // then zDepth 6.0.
        seekbar_text_depath.setProgress((int)progress);

        // Goes through setColorTextType, so swatches are painted and the same values are written
        // back into textMesh.
        setColorTextType(1,color1);
        setColorTextType(2,color2);
        setColorTextType(3,color3);

        text_piban_title.setText(textPaiPanfangshi == 0 ?"横排文字":"竖排文字");

        String path = bgPath.optString("texture");
        // Matched by substring in this order. A path that contains none of the three names leaves
        // the label at its layout default.
        if(path.indexOf("g.jpg") > -1) {
            text_color_title.setText("当前绿色");
        }else if(path.indexOf("b.jpg") > -1){
            text_color_title.setText("当前蓝色");
        }else if(path.indexOf("h.jpg") > -1){
            text_color_title.setText("当前黑色");
        }

        // A missing animtype gives -1, which setTextAnim treats as horizontal-left and then stores
        // as -1.
        int animtype = anim.optInt("animtype",-1);

        setTextAnim(animtype);
    }

    public void onClick(int id) {
        switch (id) {
            case R.id.layout_color_01:
                clolorSelectDialog(1,color1);
                break;
            case R.id.layout_color_02:
                clolorSelectDialog(2,color2);
                break;
            case R.id.layout_color_03:
                clolorSelectDialog(3,color3);
                break;
            case R.id.layout_color_04://当前绿色
                text_color_title.setText("当前绿色");
                try {
                    // The path keeps the literal $(mainBundleResourcePathROOT) prefix in the same
                    // form as the texture value that is read back in initViewValue.
                    bgPath.put("texture","$(mainBundleResourcePathROOT)/g.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_color_05://当前蓝色
                text_color_title.setText("当前蓝色");
                try {
                    bgPath.put("texture","$(mainBundleResourcePathROOT)/b.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_color_06://当前黑色
                text_color_title.setText("当前黑色");
                try {
                    bgPath.put("texture","$(mainBundleResourcePathROOT)/h.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seeting_text_paiban:
                // Toggles between 0 and 1: 1 becomes 2, then 2 % 2 gives 0. Any other loaded value
                // is also folded into 0 or 1.
                textPaiPanfangshi++;
                textPaiPanfangshi = textPaiPanfangshi%2;
                text_piban_title.setText(textPaiPanfangshi == 0 ?"横排文字":"竖排文字");
                try {
                    textMesh.put("textLayoutMode",textPaiPanfangshi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.setting_wenzi_anmation:
                showTextAnimationDialog();
                break;
            case R.id.setting_wenzi_anmation_clear:
                // Resets both rotations to zero and stores animtype 0.
                setTextAnim(0);
                break;
        }
    }

    /**
     * 选择颜色
     */
    private void clolorSelectDialog(int type,int color) {
        ColorPickerPopup.Builder builder = new ColorPickerPopup.Builder(mContext);
        ColorPickerPopup pop = builder.initialColor(color)
                .enableAlpha(false)
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(false)
                .build();
        // Both callbacks apply the color, so the swatch and JSON are updated by each onColor call
        // as well as by the final pick.
        pop.show(null, new ColorPickerPopup.ColorPickerObserver() {
            @Override
            public void onColorPicked(int color) {
                LogUtil.w("color select  "+color);
                setColorTextType(type,color);
            }

            @Override
            public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                LogUtil.w("color select  "+color);
                setColorTextType(type,color);
            }
        });
    }

    /**
     * Updates the cached int, paints the matching swatch and writes the color into textMesh.
     * Unknown types return before anything changes.
     */
    private void setColorTextType(int type,int color) {
        Color c1 = Color.valueOf(color);
        float r = c1.red();
        float g = c1.green();
        float b = c1.blue();
        // Alpha is always written as 1.0, matching the picker's disabled alpha. For example,
        // Color.RED is stored as "1.0,0.0,0.0,1.0".
        float a = 1.0f;
        String colorString = "";
        if(type == 1) {
            color1 = color;
            mContext.findViewById(R.id.color_01).setBackgroundColor(color);
            colorString = "textFrontColor";
        }else if(type == 2) {
            color2 = color;
            mContext.findViewById(R.id.color_02).setBackgroundColor(color);
            colorString = "textBackColor";
        }else if(type == 3) {
            color3 = color;
            mContext.findViewById(R.id.color_03).setBackgroundColor(color);
            colorString = "textSidColor";
        }else{
            return;
        }
        try {
            // The key chosen above decides which face color the string is written to: front, back
            // or side.
            textMesh.put(colorString, ""+r+","+g+","+b+","+a);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择文字动画
     */
    private void showTextAnimationDialog() {
        //创建一个Dialog
        Dialog dialog = new Dialog(mContext, R.style.Lam_Dialog_FullScreen);
        //指定布局
        dialog.setContentView(R.layout.dailog_text_anim_layout);

        // The four direction buttons map to animation types 1 to 4. Cancel and the root view only
        // dismiss the dialog, leaving anim unchanged.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.shuipingzuo) {
                    setTextAnim(1);
                    dialog.dismiss();
                } else if (v.getId() == R.id.shuipingyou) {
                    setTextAnim(2);
                    dialog.dismiss();
                } else if (v.getId() == R.id.chuizhi_shang) {
                    setTextAnim(3);
                    dialog.dismiss();
                } else if (v.getId() == R.id.chuizhi_xia) {
                    setTextAnim(4);
                    dialog.dismiss();
                } else if (v.getId() == R.id.cancel_anim) {
                    dialog.dismiss();
                } else if (v.getId() == R.id.dailog_root_view) {
                    dialog.dismiss();
                }
            }
        };
        // Lookups go through the dialog's window because the buttons live in the dialog layout set
        // above, not in the activity.
        dialog.getWindow().findViewById(R.id.shuipingzuo).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.shuipingyou).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.chuizhi_shang).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.chuizhi_xia).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.cancel_anim).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Writes a start and an end rotation as "x,y,z" strings into anim and labels the choice. Types
     * 1 and 2 move the second component between 720 and 0 in opposite directions, and types 3 and
     * 4 do the same with the first component.
     */
    private void setTextAnim(int type) {
        try {
            if(type == 1) {
                setting_wenzi_anmation_title.setText("水平左翻转");
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            } else if(type == 2) {
                setting_wenzi_anmation_title.setText("水平右翻转");
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,720,0");
            } else if(type == 3) {
                setting_wenzi_anmation_title.setText("垂直上翻转");
                anim.put("startRotate", "720,0,0");
                anim.put("endRotate", "0,0,0");
            } else if(type == 4) {
                setting_wenzi_anmation_title.setText("垂直下翻转");
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "720,0,0");
            } else if(type == 0) {
                setting_wenzi_anmation_title.setText("未设置动画");
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,0,0");
            } else {
                setting_wenzi_anmation_title.setText("水平左翻转");
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            }
            // Stored so that initViewValue can restore the same label on the next load.
            anim.put("animtype",type);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存当前的值到json文件
     */
    public void saveJsonToObject() {
        // Writes on a background thread. A null rootJson or a write failure is caught and only
        // printed, so no error reaches the caller.
        new Thread(){
            @Override
            public void run() {
                try {
                    // Serializes the whole tree, including every in-place edit made through
                    // textMesh, bgPath and anim.
                    String json = rootJson.toString();
                    FileUtil.writeFileSdcardFile(ZZGLRender.MultiSceneSceneROOT+"3DText_900000/3DText_900000.json",json);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
