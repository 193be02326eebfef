/*
 * Connects a text-scene settings panel in an Activity to one JSON scene file. The constructor
 * reads and parses the file on a background thread, then posts back to the Handler's thread so
 * initViewValue can fill the views. The seek bar, onClick ids, the color picker and the animation
 * dialog write their changes into the nested objects textMesh, anim and bgPath. These objects are
 * held by reference inside rootJson, so every edit lands in the one tree. saveJsonToObject then
 * serializes that tree and writes it back to the same path on another thread.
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

public class TextTalkSettingView {
    private Handler mHandler;
    private Activity mContext;
    /**
     * Scale between seek bar progress and depth. Progress 5 gives a depth of 10.0, and
     * initViewValue divides back, so a loaded depth of 7.0 becomes progress 3.
     */
    private static final float zDepthAdjust = 2.0F;
    /**
     * Whole parsed file. anim, textMesh and bgPath are sub-objects reached from it, so a put on
     * any of them changes what saveJsonToObject writes.
     */
    private JSONObject rootJson;
    private JSONObject anim;
    private JSONObject textMesh;
    private JSONObject bgPath;
    private float zDepth;
    /**
     * Layout mode, kept at 0 or 1 by the toggle in onClick. 0 shows the horizontal-text label, and
     * any other value shows the vertical-text label.
     */
    private int textPaiPanfangshi = 0;
    private TextView text_depath_title, text_piban_title, setting_wenzi_anmation_title, text_color_title;

    /**
     * Front, back and side text colors as ARGB ints. They stay opaque red if parsing fails before
     * they are assigned.
     */
    private int color1 = 0xFFFF0000, color2 = 0xFFFF0000, color3 = 0xFFFF0000;

    private SeekBar seekbar_text_depath;

    public TextTalkSettingView(Activity context) {
        mContext = context;

        // A no-argument Handler binds to the looper of the constructing thread, so the constructor
        // must run on a thread with a Looper, normally the main thread. The posted initViewValue
        // runs only after the constructor returns, so the view fields below are set by then.
        mHandler = new Handler();
        new Thread() {
            public void run() {
                loadJson(ZZGLRender.MultiSceneSceneROOT + "textTalk_900002/textTalk_900002.json");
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
                // Also fires when initViewValue calls setProgress with a different progress. A
                // loaded depth of 7.0 becomes progress 3, and this line then writes 6.0 back into
                // textMesh.
                zDepth = progress * zDepthAdjust;
                text_depath_title.setText("" + zDepth);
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
     * Expects object3D[0] to hold MeshInfo.meshParam.TextInfo and a TransformArray, and
     * object3D[1] to hold TextureInfo. Each missing level yields null from opt and then a
     * NullPointerException, which the catch handles.
     */
    public void loadJson(String jsonPath) {
        String jsonstr = FileUtil.readSDFile(jsonPath);
        LogUtil.w("jsonstr :  " + jsonstr);
        try {
            rootJson = new JSONObject(jsonstr);
            // bgPath is assigned before textMesh and anim, so a failure further down can leave
            // bgPath set but anim null. initViewValue checks both for that reason.
            bgPath = rootJson.optJSONArray("object3D")
                    .optJSONObject(1)
                    .optJSONObject("TextureInfo");
            textMesh = rootJson.optJSONArray("object3D")
                    .optJSONObject(0)
                    .optJSONObject("MeshInfo")
                    .optJSONObject("meshParam")
                    .optJSONObject("TextInfo");

            textPaiPanfangshi = textMesh.optInt("textLayoutMode");
            String textBackColor = textMesh.optString("textBackColor");
            String textFrontColor = textMesh.optString("textFrontColor");
            String textSidColor = textMesh.optString("textSidColor");

            // Each color is stored as four comma-separated floats. For example, "1.0,0.0,0.0,1.0"
            // passes through Color.valueOf and toArgb to 0xFFFF0000. Fewer than four parts throw
            // and end the load.
            String[] frontParts = textFrontColor.split(",");
            color1 = Color.valueOf(Float.valueOf(frontParts[0]), Float.valueOf(frontParts[1]), Float.valueOf(frontParts[2]), Float.valueOf(frontParts[3])).toArgb();

            String[] backParts = textBackColor.split(",");
            color2 = Color.valueOf(Float.valueOf(backParts[0]), Float.valueOf(backParts[1]), Float.valueOf(backParts[2]), Float.valueOf(backParts[3])).toArgb();

            String[] sideParts = textSidColor.split(",");
            color3 = Color.valueOf(Float.valueOf(sideParts[0]), Float.valueOf(sideParts[1]), Float.valueOf(sideParts[2]), Float.valueOf(sideParts[3])).toArgb();

            // optDouble gives NaN when zDepth is absent, and the cast keeps NaN.
            zDepth = (float) textMesh.optDouble("zDepth");
            anim = rootJson.optJSONArray("object3D")
                    .optJSONObject(0)
                    .optJSONArray("TransformArray")
                    .optJSONObject(0);
            String startRotate = anim.optString("startRotate");
            String endRotate = anim.optString("endRotate");
            LogUtil.w(textBackColor + "   " + textFrontColor + "   " + textSidColor + "   " + zDepth + " startRotate  "
                    + startRotate + "   " + endRotate + "      " + color1 + "  " + color2 + "  " + color3);
        } catch (Exception e) {
            // Any parse or shape failure removes the file at jsonPath. Fields assigned before the
            // failure keep their new values.
            FileUtil.deleteFile(jsonPath);
            e.printStackTrace();
        }
    }

    public void initViewValue() {
        if (bgPath == null || anim == null) {//json 没读出来，保留界面默认值
            return;
        }
        // Integer truncation drops any remainder of the division, as with 7.0 to progress 3.
        seekbar_text_depath.setProgress((int) (zDepth / zDepthAdjust));
        setColorTextType(1, color1);
        setColorTextType(2, color2);
        setColorTextType(3, color3);
        // 0 shows the horizontal-text label; any other value shows the vertical-text label.
        text_piban_title.setText(textPaiPanfangshi == 0 ? "横排文字" : "竖排文字");

        String texture = bgPath.optString("texture");
        // The label is picked from the texture file name, and the first match wins. A texture
        // matching none of the three leaves the label unchanged. The three names are the ones
        // onClick writes for layout_color_04 to layout_color_06.
        if (texture.indexOf("g.jpg") > -1) {
            text_color_title.setText("当前绿色");
        } else if (texture.indexOf("b.jpg") > -1) {
            text_color_title.setText("当前蓝色");
        } else if (texture.indexOf("h.jpg") > -1) {
            text_color_title.setText("当前黑色");
        }

        // A missing animtype gives -1, which setTextAnim handles like the horizontal left flip and
        // stores as -1.
        int animtype = anim.optInt("animtype", -1);
        setTextAnim(animtype);
    }

    /**
     * Receives a view id from the caller and applies the matching edit. Unknown ids do nothing.
     */
    public void onClick(int id) {
        switch (id) {
            case R.id.seeting_text_paiban:
                textPaiPanfangshi++;
                // The increment and modulo toggle the mode 0 to 1 and 1 to 0. A loaded value of 2
                // would become 3 and then 1.
                textPaiPanfangshi = textPaiPanfangshi % 2;
                text_piban_title.setText(textPaiPanfangshi == 0 ? "横排文字" : "竖排文字");
                try {
                    textMesh.put("textLayoutMode", textPaiPanfangshi);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.setting_wenzi_anmation:
                showTextAnimationDialog();
                break;
            case R.id.setting_wenzi_anmation_clear:
                setTextAnim(0);
                break;

            case R.id.layout_color_01:
                clolorSelectDialog(1, color1);
                break;
            case R.id.layout_color_02:
                clolorSelectDialog(2, color2);
                break;
            case R.id.layout_color_03:
                clolorSelectDialog(3, color3);
                break;
            // The background choices change only the texture path string in bgPath and the label,
            // keeping both in step with the check in initViewValue.
            case R.id.layout_color_04:
                text_color_title.setText("当前绿色");
                try {
                    bgPath.put("texture", "$(mainBundleResourcePathROOT)/g.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_color_05:
                text_color_title.setText("当前蓝色");
                try {
                    bgPath.put("texture", "$(mainBundleResourcePathROOT)/b.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_color_06:
                text_color_title.setText("当前黑色");
                try {
                    bgPath.put("texture", "$(mainBundleResourcePathROOT)/h.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Both observer callbacks write through setColorTextType. A color reported by onColor already
     * updates the swatch and textMesh before onColorPicked.
     */
    private void clolorSelectDialog(final int type, int color) {
        new ColorPickerPopup.Builder(mContext)
                .initialColor(color)
                .enableAlpha(false) // 关闭透明度通道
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
     * type selects the target: 1 is the front color, 2 the back color and 3 the side color. Any
     * other value returns before anything changes. The swatch and the color field update first,
     * then the JSON string.
     */
    private void setColorTextType(int type, int color) {
        String pname = null;

        Color c = Color.valueOf(color);
        float red = c.red(), green = c.green(), blue = c.blue();
        if (type == 1) {
            pname = "textFrontColor";
            color1 = color;
            mContext.findViewById(R.id.color_01).setBackgroundColor(color1);
        } else if (type == 2) {
            pname = "textBackColor";
            color2 = color;
            mContext.findViewById(R.id.color_02).setBackgroundColor(color2);
        } else if (type == 3) {
            pname = "textSidColor";
            color3 = color;
            mContext.findViewById(R.id.color_03).setBackgroundColor(color3);
        } else {
            return;
        }

        try {
            // The alpha is always written as 1.0, whatever the input alpha. For example,
            // 0xFF00FF00 is stored as "0.0,1.0,0.0,1.0".
            textMesh.put(pname, red + "," + green + "," + blue + "," + 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-screen dialog on each call. The four direction buttons map to animation
     * types 1 to 4 and close the dialog. Cancel and the root view only close it.
     */
    private void showTextAnimationDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_text_anim_layout);

        View.OnClickListener listener = new View.OnClickListener() {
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

        dialog.getWindow().findViewById(R.id.shuipingzuo).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.shuipingyou).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.chuizhi_shang).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.chuizhi_xia).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.cancel_anim).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Writes paired start and end rotation strings into anim. The horizontal flips change the
     * second component, and the vertical flips change the first. Types 1 and 3 run from 720 to 0,
     * and types 2 and 4 run from 0 to 720. If anim is null, the label still changes before the put
     * throws into the catch.
     */
    private void setTextAnim(int type) {
        try {
            if (type == 1) {
                //文字左翻转
                setting_wenzi_anmation_title.setText("水平左翻转");
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            } else if (type == 2) {
                //文字右翻转
                setting_wenzi_anmation_title.setText("水平右翻转");
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,720,0");

            } else if (type == 3) {
                //文字上翻转
                setting_wenzi_anmation_title.setText("垂直上翻转");
                anim.put("startRotate", "720,0,0");
                anim.put("endRotate", "0,0,0");
            } else if (type == 4) {
                //文字下翻转
                setting_wenzi_anmation_title.setText("垂直下翻转");
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "720,0,0");
            } else if (type == 0) {
                //无文字动画
                setting_wenzi_anmation_title.setText("未设置动画");
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,0,0");
            } else {
                setting_wenzi_anmation_title.setText("水平左翻转");
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            }
            // Stored so that initViewValue can restore the matching label on the next load.
            anim.put("animtype", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Serializes rootJson on a background thread and overwrites the file the constructor read. If
     * loading never produced rootJson, toString throws inside the try and nothing is written.
     * Edits made after this call starts may or may not be in the saved text.
     */
    public void saveJsonToObject() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String jsonstr = rootJson.toString();
                    FileUtil.writeFileSdcardFile(ZZGLRender.MultiSceneSceneROOT + "textTalk_900002/textTalk_900002.json", jsonstr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
