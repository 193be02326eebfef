/*
 * Drives the background menu of the 3D magic editor and passes the chosen background to
 * Make3DMagicActivity through its setBgPath. The menu entries open the template background panel,
 * pick a local image or video, pick a solid colour, or reset to the default. Colours and picked
 * images are prepared on worker threads, then setBgPath posts the result to the handler. The
 * posted runnable dismisses the progress dialog and clears the template selection for non-template
 * types. Picked videos go through TrimmerActivity first, and the host activity must forward its
 * results to onActivityResult.
 */
package com.android.ui.magic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import com.android.bean.GlideEngine;
import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ui.Make3DMagicActivity;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.ui.MakeNormalActivity;
import com.android.utils.SceneDao;
import com.android.widget.colorpicker.ColorPickerPopup;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.log.LogUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class MakeBgContext extends MakeContext {

    /**
     * 选择背景
     */
    public static final int BG_DEFAULT = 0;
    /**
     * Background kinds sent to the host with each path; the two template kinds keep the template
     * panel's selection.
     */
    public static final int BG_LOCAL_IMAG = 1;
    public static final int BG_LOCAL_VIDEO = 2;
    public static final int BG_TEMPLATE_VIDEO = 3;
    public static final int BG_TEMPLATE_IMG = 4;
    /**
     * Request codes: the first for the gallery picker, the second for the trimmer that follows a
     * video pick.
     */
    public static final int CHOOSE_BG_MEDIA = 20000;
    public static final int CHOOSE_BG_MEDIA_CUT_VIDEO = 20001;

    //背景色
    private int bgColor = 0xffffffff;
    private boolean isUserBgColor = true;
    private String bgPath = "";
    /**
     * Target size, 540x960 until updateProducinfoBean supplies the product's size. It sets the
     * crop aspect ratio and the trimmer output size.
     */
    private int width = 540;
    private int height = 960;
    private Make3DMagicActivity mContext;
    /**
     * A 2x2 bitmap reused for every colour pick; it is repainted on each pick and then saved.
     */
    private Bitmap bgColorBmp = null;

    private MakeTemplateBgContext makeTemplateBgContext;

    /**
     * dialog must be set before any pick, because setBgPath dismisses it. makeTemplateBgContext is
     * built after initView, which works because the listeners read it only at click time.
     */
    public MakeBgContext(Make3DMagicActivity context, SceneDao sceneDao, Dialog editShowTipsDialog, Dialog progressDialog) {
        this.mContext = context;
        dialog = progressDialog;
        initView();
        makeTemplateBgContext = new MakeTemplateBgContext(context, this, sceneDao, editShowTipsDialog, progressDialog);
    }

    private ProductInfoBean productInfoBean;

    /**
     * A null bean keeps the previous size, though productInfoBean itself still becomes null.
     */
    public void updateProducinfoBean(ProductInfoBean bean) {
        productInfoBean = bean;
        if (bean != null) {
            width = productInfoBean.getWidth();
            height = productInfoBean.getHeight();
        }
    }

    public void initView() {
        // Tapping the panel backdrop or the close button hides the panel without changing the
        // background.
        rootView = mContext.findViewById(R.id.magic3d_bg_view);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
        mContext.findViewById(R.id.colse_mine_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
        mContext.findViewById(R.id.magic_minubg_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeTemplateBgContext.setVisibility(View.VISIBLE);
            }
        });
        mContext.findViewById(R.id.magic_minubg_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBgMedia();
            }
        });
        mContext.findViewById(R.id.magic_minubg_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clolorSelectDialog(0, bgColor);
            }
        });
        mContext.findViewById(R.id.magic_minubg_04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeTemplateBgContext.clearSelect();
                // Reset goes straight to the host with a null path, skipping the handler and the
                // dialog.
                mContext.setBgPath(null, BG_DEFAULT);
            }
        });
    }


    /**
     * Only the final onColorPicked applies a colour; live onColor updates are only logged. Type 0
     * means background colour.
     */
    private void clolorSelectDialog(final int type, int color) {
        new ColorPickerPopup.Builder(mContext).initialColor(color).enableAlpha(false).okTitle("确定").cancelTitle("取消").showIndicator(true).showValue(false).build().show(null, new ColorPickerPopup.ColorPickerObserver() {
            @Override
            public void onColorPicked(int pickedColor) {
                LogUtil.w("color select onColorPicked " + pickedColor);
                setColorTextType(type, pickedColor);
            }

            @Override
            public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                LogUtil.w("color select  " + color);
            }
        });
    }

    /**
     * Any type other than 0 is ignored. The dialog is shown before the worker thread starts and is
     * dismissed by the runnable that setBgPath posts.
     */
    private void setColorTextType(int type, int selectColor) {
        if (type == 0) {
            isUserBgColor = true;
            bgColor = selectColor;
            dialog.show();
            new Thread() {
                @Override
                public void run() {
                    if (bgColorBmp == null) {
                        bgColorBmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bgColorBmp);
                    canvas.drawColor(bgColor);
                    // Every colour pick overwrites the same file, so the host gets the same path
                    // each time and only the file contents carry the colour.
                    String path = ZZGLRender.MultiSceneSceneROOT + "magic_900010/" + "magic_900010_bgimg.jpg";
                    MakeNormalActivity.saveBitmap(mContext.getApplicationContext(), bgColorBmp, path);
                    setBgPath(path, BG_LOCAL_IMAG);
                }
            }.start();
        }
    }

    Dialog dialog;
    private Handler mHandler = new Handler();

    /**
     * Callable from worker threads: the handler uses the looper of the thread that built this
     * object, so the dialog and host calls run there. isUserBgColor turns false for every path,
     * including a colour image.
     */
    public void setBgPath(final String p, final int type) {
        isUserBgColor = false;
        bgPath = p;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                mContext.setBgPath(bgPath, type);
                // Local picks and colours drop the template highlight, while template picks keep
                // it.
                if (type != BG_TEMPLATE_VIDEO && type != BG_TEMPLATE_IMG) {
                    makeTemplateBgContext.clearSelect();
                }
            }
        });
    }


    private void selectBgMedia() {
        // Picks a single image or video, with camera capture allowed. Images are cropped to the
        // width:height ratio, such as 540:960.
        PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .items(null)
                .hideBottomControls(true)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(true)
                .compress(false)
                .withAspectRatio(width, height)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(true)
                .cropCompressQuality(90)
                .videoMinSecond(0)
                .forResult(CHOOSE_BG_MEDIA);
    }

    List<LocalMedia> selectList;

    /**
     * Handles the picker and trimmer results; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHOOSE_BG_MEDIA) {
                selectList = PictureSelector.obtainMultipleResult(data);
                LogUtil.w("onActivityResult getPath " + selectList.get(0).getPath());
                // A null crop path marks an uncropped pick, handled as a video. After a one-second
                // delay the trimmer opens with the target size and a length of
                // totalFrames/frameRate seconds, so 150 frames at 25 fps gives 6.0 s. This needs
                // productInfoBean to be set.
                if (selectList.get(0).getCutPath() == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TrimmerActivity.go(mContext, selectList.get(0).getPath(), width, height, productInfoBean.getTotalFrames() * 1.0f / productInfoBean.getFrameRate(), CHOOSE_BG_MEDIA_CUT_VIDEO);
                        }
                    }, 1000);
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            // A rescaled copy is written next to the crop file, with .jpg appended
                            // to its name.
                            String path = selectList.get(0).getCutPath() + ".jpg";
                            Bitmap bm = BitmapFactory.decodeFile(selectList.get(0).getCutPath());
                            LogUtil.w("onActivityResult " + selectList.get(0).getCutPath());
                            // If decoding fails, no background is set.
                            if (bm != null) {
                                // Width is checked first: 1920x1080 scales by 0.5 to 960x540. Only
                                // when the width fits is the height capped, so 800x1600 scales by
                                // 0.6 to 480x960. Images within 960 keep the crop file as is.
                                if (bm.getWidth() > 960) {
                                    //缩小图片，宽度不超过 960
                                    float s = 960.0f / bm.getWidth();
                                    bm = MakeNormalActivity.scaleBitmap(bm, s);
                                    MakeNormalActivity.saveBitmap(mContext.getApplicationContext(), bm, path);
                                    bm.recycle();
                                    bgPath = path;
                                } else if (bm.getHeight() > 960) {
                                    float s = 960.0f / bm.getHeight();
                                    bm = MakeNormalActivity.scaleBitmap(bm, s);
                                    MakeNormalActivity.saveBitmap(mContext.getApplicationContext(), bm, path);
                                    bm.recycle();
                                    bgPath = path;
                                } else {
                                    bm.recycle();
                                    bgPath = selectList.get(0).getCutPath();
                                }
                                setBgPath(bgPath, BG_LOCAL_IMAG);
                            }
                        }
                    }.start();
                }

            }
        } else if (requestCode == CHOOSE_BG_MEDIA_CUT_VIDEO) {
            // The trimmer result arrives on the non-OK branch because the trimmer returns its own
            // result code.
            if (resultCode == TrimmerActivity.RESULT_CODE) {

                String result = (String) data.getSerializableExtra("cut_video_path");
                // Audio level defaults to 100 when the extra is absent.
                int audioValue = data.getIntExtra("audio", 100);

                LogUtil.w("audioValue " + audioValue + " result " + result);
                String videoInfo = "";
                // A videoinfo extra that is not a String leaves videoInfo empty.
                try {
                    videoInfo = (String) data.getSerializableExtra("videoinfo");
                    LogUtil.w("videoinfo " + videoInfo);
                } catch (Exception e) {

                }
                // The path is set first, then the audio level and video info go to the host.
                setBgPath(result, BG_LOCAL_VIDEO);
                mContext.setBgVideoaudioValueAndVideoInfo(audioValue, videoInfo);
            }
        }
    }

    @Override
    public boolean onBack() {
        if (makeTemplateBgContext.onBack()) {
            return true;
        }
        return super.onBack();
    }
}
