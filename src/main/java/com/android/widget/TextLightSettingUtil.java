/*
 * Loads a text-effect scene from a JSON file on a background thread and keeps three live
 * sub-objects of the parsed tree: the background texture info, the text info and the first
 * transform. UI code reads and edits text colors, layout mode, streamer speed, background and flip
 * animation by writing straight into those sub-objects, so every edit changes the in-memory tree.
 * saveJsonToObject later writes that tree back to the same file. The sub-object fields stay null
 * until loadJson parses them, so initViewValue and the setters need an initState(true) callback
 * first.
 */
package com.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.android.ralvarex.R;
import com.android.widget.colorpicker.ColorPickerPopup;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.record.file.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字流光
 */
public class TextLightSettingUtil {

    /**
     * Activity used to build the color picker popup and the animation dialog.
     */
    private Activity mContext;

    private Handler mHandler;
    /**
     * bgPath, textMesh and anim point into this tree rather than holding copies, so put() on them
     * changes what saveJsonToObject serializes.
     */
    private JSONObject rootJson = null;
    private JSONObject bgPath;
    private JSONObject textMesh;
    private JSONObject anim;
    private int textPaiPanfangshi = 0;
    /**
     * Opaque red is kept as the default for any color that loadJson does not reach.
     */
    private int color1 = 0xffff0000;
    private int color2 = 0xffff0000;
    private int color3 = 0xffff0000;
    private float streamerSpeed;
    /**
     * Converts between slider progress and streamerSpeed: progress 250 gives speed 0.5, and speed
     * 0.5 gives progress 250.
     */
    private final static float streamerSpeadAdjust = 500;
    private final InitCallBack initCallBack;
    /**
     * Label for the current animation, reported to the animation listener; it starts as the
     * no-animation label.
     */
    private String animationState = "未设置动画";

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
     * The load starts at once, and initCallBack is invoked on the loading thread, not on the
     * caller's thread.
     */
    public TextLightSettingUtil(Activity context, InitCallBack initCallBack) {
        this.mContext = context;
        this.initCallBack = initCallBack;
        mHandler = new Handler();
        new Thread() {
            @Override
            public void run() {
                String jsonPath = ZZGLRender.MultiSceneSceneROOT + "liuguangText_900001/liuguangText_900001.json";
                loadJson(jsonPath);
            }
        }.start();
    }

    /**
     * Reads object3D[1].TextureInfo, object3D[0].MeshInfo.meshParam.TextInfo and
     * object3D[0].TransformArray[0]. An opt* call returns null for a missing key, and the next
     * call then throws a NullPointerException, which the RuntimeException catch handles. Fields
     * assigned before a failure keep their new values.
     */
    public void loadJson(String jsonPath) {
        String json = FileUtil.readSDFile(jsonPath);
        try {
            //解析模型的json
            rootJson = new JSONObject(json);
            bgPath = rootJson.optJSONArray("object3D").optJSONObject(1).optJSONObject("TextureInfo");
            textMesh = rootJson.optJSONArray("object3D").
                    optJSONObject(0).optJSONObject("MeshInfo").optJSONObject("meshParam").optJSONObject("TextInfo");
            //排版方式
            textPaiPanfangshi = textMesh.optInt("textLayoutMode");
            String bColor = textMesh.optString("textBackColor");
            String fColor = textMesh.optString("textFrontColor");
            String sColor = textMesh.optString("textSidColor");
            // Each color string must hold at least four comma-separated floats in r,g,b,a order;
            // fewer parts throw ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException, both caught below.
            String[] s1 = bColor.split(",");
            color1 = Color.valueOf(Float.parseFloat(s1[0]), Float.parseFloat(s1[1]), Float.parseFloat(s1[2]), Float.parseFloat(s1[3])).toArgb();
            String[] s2 = fColor.split(",");
            color2 = Color.valueOf(Float.parseFloat(s2[0]), Float.parseFloat(s2[1]), Float.parseFloat(s2[2]), Float.parseFloat(s2[3])).toArgb();
            String[] s3 = sColor.split(",");
            color3 = Color.valueOf(Float.parseFloat(s3[0]), Float.parseFloat(s3[1]), Float.parseFloat(s3[2]), Float.parseFloat(s3[3])).toArgb();
            // optDouble yields NaN when the key is missing, and getTextFontProgress then turns NaN
            // into progress 0.
            streamerSpeed = (float) textMesh.optDouble("streamerSpead");
            anim = rootJson.optJSONArray("object3D").optJSONObject(0).optJSONArray("TransformArray").optJSONObject(0);
            String start = anim.optString("startRotate");
            String end = anim.optString("endRotate");
            LogUtil.w(bColor + "   " + fColor + "   " + sColor + "   " + streamerSpeed + " startRotate  " + start + "   " + end + "      " + color1 + "  " + color2 + "  " + color3);
            if (null != initCallBack) {
                initCallBack.initState(true);
            }
        } catch (JSONException | RuntimeException e) {
            // On any parse or structure failure the file at jsonPath is deleted and the callback
            // receives false.
            FileUtil.deleteFile(jsonPath);
            if (null != initCallBack) {
                initCallBack.initState(false);
            }
            e.printStackTrace();
        }
    }

    /**
     * Rewrites each loaded color through setColorTextType, which stores it back with alpha forced
     * to 1.0 and notifies a color listener if one is set. It then reapplies the stored animtype; a
     * missing key gives -1, which setTextAnim treats as a horizontal left flip.
     */
    public void initViewValue() {
        setColorTextType(1, color1);
        setColorTextType(2, color2);
        setColorTextType(3, color3);
        setTextAnim(anim.optInt("animtype", -1));
    }

    public int getTextFontProgress() {
        // Example: speed 0.5 × 500 = 250; the cast truncates toward zero.
        return (int) (streamerSpeed * streamerSpeadAdjust);
    }

    /**
     * Inverse of setBGStyle. A texture containing g.jpg maps to 1, b.jpg to 2 and h.jpg to 3; any
     * other texture, or a missing bgPath, maps to 1.
     */
    public int getSelectBg() {
        if (bgPath == null) return 1;
        int bg = 1;
        String texture = bgPath.optString("texture");
        if (!texture.contains("g.jpg")) {
            if (texture.contains("b.jpg")) {
                bg = 2;
            } else if (texture.contains("h.jpg")) {
                bg = 3;
            }
        }
        return bg;
    }


    /**
     * 设置流光字体大小
     */
    public void setProgress(int progress) {
        // Example: progress 100 gives 100 / 500 = 0.2. The field changes even if the put below
        // fails.
        streamerSpeed = progress * 1.0f / streamerSpeadAdjust;
        try {
            textMesh.put("streamerSpead", streamerSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置字体排版方式
     */
    public void setTextLayoutMode(int layoutMode) {
        try {
            // The field is set before the put, so getTextLayoutMode reflects the new value even
            // when textMesh is null and the put throws.
            textPaiPanfangshi = layoutMode;
            textMesh.put("textLayoutMode", layoutMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTextLayoutMode() {
        return textPaiPanfangshi;
    }


    /**
     * Only styles 1 to 3 change the texture; any other value leaves it unchanged. The path prefix
     * is written as the literal text shown.
     */
    public void setBGStyle(int bGStyle) {
        try {
            if (bGStyle == 1) {
                bgPath.put("texture", "$(mainBundleResourcePathROOT)/g.jpg");
            } else if (bGStyle == 2) {
                bgPath.put("texture", "$(mainBundleResourcePathROOT)/b.jpg");
            } else if (bGStyle == 3) {
                bgPath.put("texture", "$(mainBundleResourcePathROOT)/h.jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public float getStreamerSpeed() {
        return streamerSpeed;
    }

    private TextColorChangedListener textColorChangedListener;

    /**
     * An index outside 1 to 3 opens no picker, but the listener is still replaced.
     */
    public void showTextColorDialog(int index, TextColorChangedListener listener) {
        this.textColorChangedListener = listener;
        if (index == 1) {
            clolorSelectDialog(index, color1);
        } else if (index == 2) {
            clolorSelectDialog(index, color2);
        } else if (index == 3) {
            clolorSelectDialog(index, color3);
        }
    }

    /**
     * Any index other than 1 or 2 returns color3.
     */
    public int getTextColor(int index) {
        if (index == 1) {
            return color1;
        } else if (index == 2) {
            return color2;
        } else {
            return color3;
        }
    }

    /**
     * Alpha editing is disabled in the picker. Every color reported by either observer method is
     * applied the same way, updating the mesh and notifying the listener.
     */
    private void clolorSelectDialog(int index, int defaultColor) {
        new ColorPickerPopup.Builder(mContext)
                .initialColor(defaultColor) // default color
                .enableAlpha(false)
                .okTitle("确定")
                .cancelTitle("取消")
                .showIndicator(true)
                .showValue(false)
                .build()
                .show(null, new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        LogUtil.w("color select  " + color);
                        setColorTextType(index, color);
                    }

                    @Override
                    public void onColor(int color, boolean fromUser, boolean shouldPropa) {
                        LogUtil.w("color select  " + color);
                        setColorTextType(index, color);
                    }

                });
    }


    /**
     * The RGB components come back from Color as floats in 0 to 1, and alpha is always written as
     * 1.0. For example, 0xffff0000 is stored as "1.0,0.0,0.0,1.0". The listener is notified before
     * the JSON write, and an index outside 1 to 3 returns without changing anything.
     */
    private void setColorTextType(int index, int color) {
        String key = null;
        Color c = Color.valueOf(color);
        float r = c.red();
        float g = c.green();
        float b = c.blue();
        if (index == 1) {
            key = "textBackColor";
            this.color1 = color;
            if (null != textColorChangedListener) {
                textColorChangedListener.changed(index, color);
            }
        } else if (index == 2) {
            key = "textFrontColor";
            this.color2 = color;
            if (null != textColorChangedListener) {
                textColorChangedListener.changed(index, color);
            }
        } else if (index == 3) {
            key = "textSidColor";
            this.color3 = color;
            if (null != textColorChangedListener) {
                textColorChangedListener.changed(index, color);
            }
        } else {
            return;
        }
        try {
            textMesh.put(key, r + "," + g + "," + b + "," + 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TextLightSettingUtil.AnimationChangeListener animationChangeListener;

    /**
     * The four direction buttons map to directions 1 to 4 and the remove button maps to 0. The
     * cancel button and taps on the root view only dismiss the dialog and leave the animation
     * unchanged.
     */
    public void showTextAnimationDialog(TextLightSettingUtil.AnimationChangeListener listener) {
        this.animationChangeListener = listener;
        final Dialog dialog = new Dialog(mContext, R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_text_anim_layout);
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
                } else if (v.getId() == R.id.remove_animation) {
                    setTextAnim(0);
                    dialog.dismiss();
                }
            }
        };
        dialog.getWindow().findViewById(R.id.shuipingzuo).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.shuipingyou).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.chuizhi_shang).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.chuizhi_xia).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.cancel_anim).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(clickListener);
        dialog.getWindow().findViewById(R.id.remove_animation).setOnClickListener(clickListener);
        dialog.show();
    }

    public String getTextAnimation() {
        return animationState;
    }

    /**
     * 0 无动画
     * 设置文字动画
     */
    private void setTextAnim(int direction) {
        try {
            if (direction == 1) {
                animationState = "水平左翻转";
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            } else if (direction == 2) {
                animationState = "水平右翻转";
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,720,0");
            } else if (direction == 3) {
                animationState = "垂直上翻转";
                anim.put("startRotate", "720,0,0");
                anim.put("endRotate", "0,0,0");
            } else if (direction == 4) {
                animationState = "垂直下翻转";
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "720,0,0");
            } else if (direction == 0) {
                animationState = "未设置动画";
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,0,0");
            } else {
                animationState = "水平左翻转";
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            }
            anim.put("animtype", direction);
            if (null != this.animationChangeListener) {
                this.animationChangeListener.AnimationChanged(animationState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole tree, including every setter's edits, to the same path that loadJson
     * reads. If rootJson was never parsed, the resulting NullPointerException is only printed.
     */
    public void saveJsonToObject() {
        new Thread() {
            public void run() {
                try {
                    String json = rootJson.toString();
                    FileUtil.writeFileSdcardFile(ZZGLRender.MultiSceneSceneROOT
                            + "liuguangText_900001/liuguangText_900001.json", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Receives true after a complete load or false after a failure; it is called on the loading
     * thread.
     */
    public interface InitCallBack {
        public void initState(boolean state);
    }

    /**
     * The index is 1, 2 or 3, matching the keys textBackColor, textFrontColor and textSidColor.
     */
    public interface TextColorChangedListener {
        public void changed(int index, int color);
    }

    /**
     * Receives the label chosen by setTextAnim after the rotations are written.
     */
    public interface AnimationChangeListener {
        public void AnimationChanged(String animationState);
    }
}
