/*
 * Loads a 3D text scene description from a JSON file on a worker thread and keeps references to
 * three nested objects inside it: text settings, background texture and the first transform. UI
 * code then reads and edits text colors, extrusion depth, background, layout mode and a rotation
 * animation, and each setter writes straight into that same tree. The constructor starts the load,
 * and InitCallBack reports whether it succeeded. initViewValue and the setters depend on a
 * successful load having filled those references. saveJsonToObject serializes the whole tree back
 * to the file it came from.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Text3DSettingUtil {

    /**
     * Cached copy of textLayoutMode, kept in step with textMesh by loadJson and setTextLayoutMode.
     */
    private int textPaiPanfangshi = 0;

    /**
     * ARGB colors for the front (1), back (2) and side (3) faces. They stay red until loadJson
     * parses the file's values.
     */
    private  int color1 = Color.RED;
    private  int color2 = Color.RED;
    private  int color3 = Color.RED;

    /**
     * rootJson owns the tree, and bgPath, textMesh and anim point into it, so a put on any of them
     * changes what saveJsonToObject writes.
     */
    private JSONObject rootJson;
    private JSONObject bgPath;
    private JSONObject textMesh;
    private JSONObject anim;

    private float zDepth;
    private String animationState = "未设置动画";
    private Activity mContext;
    private final InitCallBack initCallBack;
    private AnimationChangeListener animationChangeListener;

    private TextColorChangedListener textColorChangedListener;

    private Handler mHandler;

    /**
     * The load runs off the calling thread, so initCallBack.initState is invoked on that worker
     * thread, not the thread that built this object.
     */
    public Text3DSettingUtil(Activity mContext, InitCallBack initCallBack) {
        this.mContext = mContext;
        this.initCallBack = initCallBack;
        mHandler = new Handler();
        new Thread(){
            @Override
            public void run() {
                loadJson(ZZGLRender.MultiSceneSceneROOT+"3DText_900000/3DText_900000.json");
            }
        }.start();

    }

    /**
     * Text settings come from object3D[0].MeshInfo.meshParam.TextInfo, the background from
     * object3D[1].TextureInfo, and the animation from object3D[0].TransformArray[0]. Any
     * exception, such as a missing key giving a null, a short color string or an unparsable float,
     * lands in the catch.
     */
    public void loadJson(String path){
        String json = FileUtil.readSDFile(path);
        try {
            rootJson = new JSONObject(json);

            bgPath = rootJson.optJSONArray("object3D").optJSONObject(1).optJSONObject("TextureInfo");

            textMesh = rootJson.optJSONArray("object3D").optJSONObject(0).optJSONObject("MeshInfo").optJSONObject("meshParam").optJSONObject("TextInfo");

            textPaiPanfangshi = textMesh.optInt("textLayoutMode");

            String backColor = textMesh.optString("textBackColor");
            String frontColor = textMesh.optString("textFrontColor");
            String sideColor = textMesh.optString("textSidColor");
            //给文字赋色

            String[] frontParts = frontColor.split(",");
            // Colors are stored as "r,g,b,a" floats from 0 to 1. For example "1.0,0.0,0.0,1.0"
            // becomes Color.valueOf(1,0,0,1).toArgb(), which is 0xFFFF0000 (-65536). Fewer than
            // four parts throws here.
            color1 = Color.valueOf(Float.parseFloat(frontParts[0]),Float.parseFloat(frontParts[1]),Float.parseFloat(frontParts[2]),Float.parseFloat(frontParts[3])).toArgb();

            String[] backParts = backColor.split(",");
            color2 = Color.valueOf(Float.parseFloat(backParts[0]),Float.parseFloat(backParts[1]),Float.parseFloat(backParts[2]),Float.parseFloat(backParts[3])).toArgb();

            String[] sideParts = sideColor.split(",");
            color3 = Color.valueOf(Float.parseFloat(sideParts[0]),Float.parseFloat(sideParts[1]),Float.parseFloat(sideParts[2]),Float.parseFloat(sideParts[3])).toArgb();

            // optDouble returns NaN when zDepth is absent.
            zDepth = (float)textMesh.optDouble("zDepth");

            JSONArray transformArray = rootJson.optJSONArray("object3D").optJSONObject(0).optJSONArray("TransformArray");
             anim = transformArray.optJSONObject(0);
            String start = anim.optString("startRotate");
            String end = anim.optString("endRotate");

            LogUtil.w( backColor + "   " + frontColor +"   "+sideColor +   "   " + zDepth + " startRotate  " + start+"   "+end+"      "+color1+"  "+color2+"  "+color3);

            if (initCallBack != null) {
                initCallBack.initState(true);
            }
        }catch (Exception e){
            // Any failed parse deletes the file before reporting false.
            FileUtil.deleteFile(path);
            if (initCallBack != null) {
                initCallBack.initState(false);
            }
            e.printStackTrace();
        }

    }

    /**
     * Each color goes back through setColorTextType, which notifies textColorChangedListener if
     * one is set and rewrites the stored strings with alpha forced to 1.0. If animtype is missing,
     * -1 is passed on, so setTextAnim takes its fallback branch and stores -1.
     */
    public void initViewValue(){

        setColorTextType(1,color1);
        setColorTextType(2,color2);
        setColorTextType(3,color3);

        int animType = anim.optInt("animtype",-1);
        setTextAnim(animType);

    }


    // 进度与 zDepth 之间的倍数
    private static final float zDepthAdjust = 2.f;
    /**
     * Slider value is zDepth divided by 2, truncated. A depth of 7.0 gives 3, and setProgress(3)
     * then stores 6.0, so a round trip can drop up to just under 2.
     */
    public int getTextFontProgress(){
        return (int)(zDepth / zDepthAdjust);
    }

    /**
     * Maps the texture file name to a choice of 1, 2 or 3, defaulting to 1. The checks use
     * contains and run in order, so a name like "bg.jpg" matches "g.jpg" first and returns 1.
     */
    public int getSelectBg(){
        if (bgPath == null) {
            return 1;
        }
        String bgUrl = bgPath.optString("texture");
        if (bgUrl.contains("g.jpg")) {
            return 1;
        }else if (bgUrl.contains("b.jpg")) {
            return 2;
        } else if (bgUrl.contains("h.jpg")) {
            return 3;
        }
        return 1;
    }

    /**
     * Updates both the cached depth and the JSON value, with progress scaled by 2.
     */
    public void setProgress(int progress) {
        this.zDepth = progress * zDepthAdjust;
        try {
            textMesh.put("zDepth",zDepth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public float getZDepth() {
        return zDepth;
    }

    /**
     * Counterpart of getSelectBg. Values other than 1 to 3 leave the texture unchanged. The
     * "$(mainBundleResourcePathROOT)" prefix is written literally.
     */
    public void setBGStyle(int i) {
        try {
            if (i == 1) {
                bgPath.put("texture","$(mainBundleResourcePathROOT)/g.jpg");
            }
            else if (i == 2) {
                bgPath.put("texture","$(mainBundleResourcePathROOT)/b.jpg");
            } else if (i == 3) {
                bgPath.put("texture","$(mainBundleResourcePathROOT)/h.jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextLayoutMode(int pos) {
        try {
            textPaiPanfangshi = pos;
            textMesh.put("textLayoutMode",pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTextLayoutMode() {
        return textPaiPanfangshi;
    }

    /**
     * The listener is replaced even when type is not 1, 2 or 3, in which case no picker opens.
     */
    public void showTextColorDialog(int type,TextColorChangedListener listener) {
        this.textColorChangedListener = listener;
        //1.正面颜色   2.背面颜色  3.侧面颜色
        if (type == 1) {
            clolorSelectDialog(1,color1);
        } else if (type == 2) {
            clolorSelectDialog(2,color2);
        }else if (type == 3) {
            clolorSelectDialog(3,color3);
        }
    }

    /**
     * Any type other than 1 or 2 returns the side color.
     */
    public int getTextColor(int type) {
        if (type == 1) {
            return color1;
        }else if (type == 2) {
            return color2;
        } else  {
            return  color3;
        }
    }

    /**
     * Both observer callbacks apply the color, so intermediate colors reported while the user
     * drags are written to the JSON and reported to the listener, not only the confirmed one.
     */
    private void clolorSelectDialog(final int type,int  initialValue) {

        new ColorPickerPopup.Builder(mContext)
                .initialColor(initialValue) // 设置初始颜色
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
                        setColorTextType(type,color); // 颜色选中时调用
                    }

                    @Override
                    public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                        LogUtil.w("color select  " + color);
                        setColorTextType(type,color); // 颜色选中时调用
                    }
                });
    }

    /**
     * Converts ARGB to the file's "r,g,b,a" float form with alpha fixed at 1.0. For example
     * 0xFF00FF00 becomes "0.0,1.0,0.0,1.0". The listener is notified before the JSON put, and an
     * unknown type changes nothing.
     */
    private void setColorTextType(int type,int color) {
        Color colors = Color.valueOf(color);
        float red = colors.red();
        float green = colors.green();
        float blue = colors.blue();
        String str = red + "," + green +"," + blue+","+1.0;
        if (type == 1) {
            color1 = color;
            if (textColorChangedListener != null) {
                textColorChangedListener.changed(type,color);
            }
            try {
                textMesh.put("textFrontColor", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 2) {
            color2 = color;
            if (textColorChangedListener != null) {
                textColorChangedListener.changed(type,color);
            }
            try {
                textMesh.put("textBackColor", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (type == 3) {
            color3 = color;
            if (textColorChangedListener != null) {
                textColorChangedListener.changed(type,color);
            }
            try {
                textMesh.put("textSidColor", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  else {
            return;
        }

    }

    /**
     * Shows a full-screen dialog. The four direction buttons map to animation types 1 to 4 and
     * "remove" maps to 0; cancel and a tap on the root view only close it.
     */
    public void showTextAnimationDialog(AnimationChangeListener listener) {
        this.animationChangeListener = listener;

        //1.水平左翻转   2.水平右翻转   3.垂直上翻转 4.垂直下翻转
        Dialog dialog = new Dialog(mContext, R.style.Lam_Dialog_FullScreen);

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
                } else  if (v.getId() == R.id.remove_animation) {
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
     * Rotations are "x,y,z" strings. Horizontal flips spin 720 about y and vertical flips spin 720
     * about x, and the direction comes from which of start or end holds the 720. Unknown types
     * fall back to the horizontal-left settings.
     */
    private void setTextAnim(int type) {
        //1.水平左翻转   2.水平右翻转   3.垂直上翻转 4.垂直下翻转
        try {
            if (type == 1) {
                animationState = "水平左翻转";
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            } else if (type == 2) {
                animationState = "水平右翻转";
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,720,0");
            } else if (type == 3) {
                animationState = "垂直上翻转";
                anim.put("startRotate", "720,0,0");
                anim.put("endRotate", "0,0,0");
            } else if (type == 4) {
                animationState = "垂直下翻转";
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "720,0,0");
            } else if (type == 0) {
                animationState = "未设置动画";
                anim.put("startRotate", "0,0,0");
                anim.put("endRotate", "0,0,0");
            } else {
                animationState = "水平左翻转";
                anim.put("startRotate", "0,720,0");
                anim.put("endRotate", "0,0,0");
            }

            // The raw type is saved, even an unknown one, so initViewValue can restore the same
            // branch later.
            anim.put("animtype",type);


            // Fires only after the JSON puts succeed; a JSON exception skips the notification.
            if (animationChangeListener!= null) {
                animationChangeListener.AnimationChanged(animationState);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The tree is turned into a string on the worker thread, and the result overwrites the same
     * file the constructor loaded.
     */
    public void saveJsonToObject() {
        new Thread(){
            @Override
            public void run() {
                try {
                    String json = rootJson.toString();
                    FileUtil.writeFileSdcardFile(ZZGLRender.MultiSceneSceneROOT+"3DText_900000/3DText_900000.json",json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    /**
     * Receives the face type (1 front, 2 back, 3 side) and the new ARGB color.
     */
    public static interface TextColorChangedListener{
        void changed(int type,int newColor);
    }

    /**
     * Receives the display label stored in animationState.
     */
    public static interface AnimationChangeListener{
        void AnimationChanged(String newAnimation);
    }


    /**
     * true after a complete parse, false after a failure that also deleted the file.
     */
    public static interface InitCallBack{
        void initState(boolean initSuccess);
    }

}
