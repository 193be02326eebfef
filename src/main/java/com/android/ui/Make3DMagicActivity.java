/*
 * Runs the editing screen for a template-based 3D show project: a GL preview plus helper contexts
 * for text and media input, template, background, music and pricing, all built in onCreate and
 * kept in step through updateProducinfoBean. The current ProductInfoBean is shared state that
 * drives the layout, the VIP and watermark UI, the play controls and which record screen is
 * opened. Exporting runs from the next button through a permission check, a check that every
 * material was replaced, render teardown on the render thread, login, VIP and coin checks
 * (gotoRecodAdjust), an optional text check, and finally gotoRecordActivityTrue. The preview is
 * torn down on pause and its controls reset on resume.
 */
package com.android.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.bean.ProductListBean;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.ui.magic.MakeBgContext;
import com.android.ui.magic.MakeCutPriceContext;
import com.android.ui.magic.MakeInputContext;
import com.android.ui.magic.MakeMusicContext;
import com.android.ui.magic.MakeMusicMinuContext;
import com.android.ui.magic.MakeRenderContext;
import com.android.ui.magic.MakeSettingView;
import com.android.ui.magic.MakeTemplateContext;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.android.utils.StateBarUtil;
import com.android.utils.SystemUtil;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.android.utils.Utils;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.decode.MediaCodecDecode;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.music.MusicUtil;
import com.ralvarex.video.nativejni.VideoNative;
import com.ralvarex.video.record.GifRecordActivity;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.PicRecordActivity;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Host activity; the view fields below are bound by ButterKnife in onCreate, so they are null
 * before ButterKnife.bind runs.
 */
public class Make3DMagicActivity extends AppCompatActivity {


    SceneDao sceneDao;
    RelativeLayout back, videoView;
    TextView next;


    /**
     * Media size read from the launching intent; it sizes the preview and is passed on to the
     * record activity.
     */
    private int width, height;

    /**
     * Hardware decoding toggle; checked means MediaCodec decoding is on, which is stored inverted
     * in the "isOpenCodecMedia" preference.
     */
    CheckBox yingjie_checkbox;

    private ProductInfoBean productInfoBean;
    private Dialog progressDialog, progressDialog2;


    AppCompatSeekBar seekBar;
    TextView shuiyingTextView, totleTimeView;

    View playButtonView;
    LinearLayout vipTile;
    CheckBox shuiyingCheckbox;
    TextView playTimeView, vip_tile_message;

    ImageView play_button_state;

    /**
     * Background music volume used both for preview playback and as the export volume; nothing in
     * this class changes it from 1.
     */
    private float audioValue = 1f;
    /**
     * Shared popup given to the input context; it is dismissed in onPause and onDestroy so it does
     * not outlive the window.
     */
    private PopupWindow popupWindow;

    /**
     * Helper contexts that split the screen's work; the render context owns the GL renderer that
     * every play and teardown call goes through.
     */
    private MakeRenderContext makeRenderContext;
    private MakeTemplateContext makeTemplateContext;
    private MakeSettingView makeSettingView;
    private MakeBgContext makeBgContext;
    private MakeMusicContext makeMusicContext;
    private MakeInputContext makeInputContext;
    private MakeCutPriceContext makeCutPriceContext;
    private MakeMusicMinuContext makeMusicMinuContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateBarUtil.hideSystemStatusBar(Make3DMagicActivity.this);
        setContentView(R.layout.activity_make_3dmagic);
        ButterKnife.bind(this);
        // Package check done before any native video work on this screen.
        VideoNative.checkPakege(getApplicationContext());
        try {
            String SystemModel = SystemUtil.getSystemModel();
            String SystemVersion = SystemUtil.getSystemVersion();
            String DeviceBrand = SystemUtil.getDeviceBrand();
            LogUtil.w(" getSystemModel " + SystemModel + " getSystemVersion " + SystemVersion + " getDeviceBrand " + DeviceBrand);
            //部分vivo机型关闭硬解
            if (("vivo".equals(DeviceBrand) && "10".equals(SystemVersion)) || "V2001A".equals(SystemModel)) {
                MediaCodecDecode.isSettingOpenMediaCodec = false;
                PreferencesMgr.setBoolean("isOpenCodecMedia", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Seeking is disabled; the bar only shows progress.
        seekBar.setEnabled(false);
        sceneDao = new SceneDao(this);
        // Makes sure the scene table has data before any context that takes sceneDao reads it.
        if (!sceneDao.isDataExist()) {
            sceneDao.initTable();
        }
        initView();
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background drawable is set so the popup can be dismissed by touching outside
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        progressDialog = UIUtils.initProgrssDialog(Make3DMagicActivity.this);
        progressDialog2 = UIUtils.initDialog(Make3DMagicActivity.this);

        // The input context is created and its view set up first, because updateProducinfoBean
        // below calls initInputData on it.
        makeInputContext = new MakeInputContext(this, sceneDao, popupWindow, progressDialog);
        makeInputContext.initView();

        // mHandler is already set here because field initializers run when the activity is
        // constructed, before onCreate.
        makeCutPriceContext = new MakeCutPriceContext(this, mHandler, progressDialog2);
        makeRenderContext = new MakeRenderContext(this, sceneDao);
        makeMusicContext = new MakeMusicContext(this, makeRenderContext);
        makeTemplateContext = new MakeTemplateContext(this, makeRenderContext, sceneDao, progressDialog, progressDialog2);
        makeBgContext = new MakeBgContext(this, sceneDao, progressDialog, progressDialog2);

        makeMusicMinuContext = new MakeMusicMinuContext(this, makeMusicContext);

        // The setting view is built last, since it takes the input, music, template, background
        // and music-menu contexts it switches between.
        makeSettingView = new MakeSettingView(this, makeInputContext, makeMusicContext, makeTemplateContext, makeBgContext, makeMusicMinuContext);
        // Pushes the launching bean into every context; it must run after all contexts exist and
        // before initOutherView, which reads productInfoBean.
        updateProducinfoBean((ProductInfoBean) getIntent().getSerializableExtra("personInfo"));
        initOutherView();
        // Loads the default template once the rest of the screen is set up.
        gotoSelectOneTemplate();


    }

    /**
     * Wires the VIP banner: not logged in opens login; a VIP template opens the payment screen
     * with type 1 only for non-VIP users; a priced template opens it with type 2 plus the coin
     * price.
     */
    private void initView() {
        vipTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferencesMgr.getBoolean("isLogin", false)) {
                    if (productInfoBean.getVip() == 1) {
                        if (PreferencesMgr.getInt("is_vip", 0) != 1) {
                            Intent intent = new Intent();
                            intent.setClass(Make3DMagicActivity.this, WXPayEntryActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("result", true);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(Make3DMagicActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("isVipModel", productInfoBean.getVip() == 1 ? true : false);
                        intent.putExtra("neadGoldCount", productInfoBean.getPrice());
                        intent.putExtra("result", true);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(Make3DMagicActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载默认模板
     */
    public void gotoSelectOneTemplate() {
        ProductListBean.ListBean templageitem = new ProductListBean.ListBean();
        templageitem.setId(PreferencesMgr.getInt("xiuchangid", 3235));
        makeTemplateContext.getTemplageInfo(null, 0, templageitem);
    }

    /**
     * Sets the first watermark state and the hardware decoding toggle, then starts playback at
     * once for picture templates. Watermark removal is preselected for logged-in VIP users, priced
     * templates or VIP templates; a permanent removal flag also hides the checkbox.
     */
    public void initOutherView() {

        if (PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1) {
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        } else if (productInfoBean.getPrice() > 0) {
            //当前模板消耗金币 执行去掉水印
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        } else if (productInfoBean.getVip() == 1) {
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        }


        if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
            shuiyingCheckbox.setVisibility(View.GONE);
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("3D秀场");
        }


        // The preference stores "decoding off", so it is negated here; with the device tweak in
        // onCreate stored as true, this yields false and the toggle shows unchecked.
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
        yingjie_checkbox.setChecked(MediaCodecDecode.isSettingOpenMediaCodec);
        yingjie_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ToastUtils.showToast(Make3DMagicActivity.this, "你已开启硬解！");
                } else {
                    ToastUtils.showToast(Make3DMagicActivity.this, "你已关闭硬解！");
                }
                //true表示开启硬解，false表示关闭硬解
                MediaCodecDecode.isSettingOpenMediaCodec = isChecked;
                // Saved inverted: checking the box stores false, which the next read turns back
                // into true.
                PreferencesMgr.setBoolean("isOpenCodecMedia", !isChecked);
            }
        });


        checkIsNeadPlayGL();
    }

    /**
     * Forwards background choices to the template context, which owns the template being built.
     */
    public void setBgPath(final String bgPath, final int type) {
        makeTemplateContext.setBgPath(bgPath, type);
    }


    public void setBgVideoaudioValueAndVideoInfo(int newMinuValue, String effectTemplateBgVideoInfoPath) {
        makeTemplateContext.setBgVideoaudioValueAndVideoInfo(newMinuValue, effectTemplateBgVideoInfoPath);
    }

    /**
     * Replaces the current product and resets the screen for it. The new bean's own id is saved as
     * its user template id, then, if a bean was already loaded, its id is swapped for the old one
     * so the loaded template id survives; on the first call the id stays unchanged. After the VIP
     * banner is updated, the old render is torn down on the render thread and the play controls
     * are reset, the preview is sized and every context gets the new bean.
     */
    public void updateProducinfoBean(ProductInfoBean newProductInfoBean) {
        newProductInfoBean.setUserTemplateId(newProductInfoBean.getId());
        //保留当前模板id
        if (productInfoBean != null) {
            newProductInfoBean.setId(productInfoBean.getId());
        }
        productInfoBean = newProductInfoBean;

        updateVIPInfo();
        distoryEngine();
        reInitOnResume();

        // Size always comes from the launching intent, not from the new bean, so switching
        // templates keeps the same preview shape.
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        // A height of 0 gives an infinite ratio, treated as landscape; 0/0 gives NaN, which fails
        // every comparison and falls to the portrait branch.
        float imageRatio = (float) width / (float) height;
        // Landscape media gets a full-width preview of a fixed 220dp height; square media gets a
        // square preview as tall as the screen is wide.
        if (imageRatio > 1) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dipToPx(Make3DMagicActivity.this, 220F)));
        } else if (imageRatio == 1.0f) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWindow().getWindowManager().getDefaultDisplay().getWidth()));
        } else {
            int playerHeight = UIUtils.dipToPx(Make3DMagicActivity.this, 230F);
            WindowManager windowManager = getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            LogUtil.d("Method2", screenWidth + " , " + screenHeight);
            // Portrait fit: the preview height is what is left after a 230dp control area. At
            // 1080x2340 pixels and density 3 (690px), a 720x1280 clip (ratio 0.5625) gives width
            // 928 and height 1650; at ratio 0.9 the width would be 1485, so it is capped at 1080
            // and the height becomes 1200.
            int widthResult = (int) (imageRatio * (screenHeight - playerHeight));
            int heightResult;
            if (widthResult > screenWidth) {
                widthResult = screenWidth;
                heightResult = (int) (screenWidth / imageRatio);
            } else {
                heightResult = screenHeight - playerHeight;
            }
            videoView.setLayoutParams(new LinearLayout.LayoutParams(widthResult, heightResult));
        }

        // Each context keeps its own reference to the bean, so every one must be updated whenever
        // it changes.
        makeInputContext.initInputData(productInfoBean);
        makeCutPriceContext.setProductInfoBean(productInfoBean);
        makeRenderContext.updateProducinfoBean(productInfoBean);
        makeMusicContext.updateProducinfoBean(productInfoBean);
        makeSettingView.updateProducinfoBean(productInfoBean);
        makeTemplateContext.updateProducinfoBean(productInfoBean);
        makeBgContext.updateProducinfoBean(productInfoBean);
        makeMusicMinuContext.updateProducinfoBean(productInfoBean);
    }

    /**
     * Shows the banner for VIP templates only to users who are not logged-in VIPs. Non-VIP
     * templates show it only when they cost coins, with the price in the message; free non-VIP
     * templates hide it.
     */
    private void updateVIPInfo() {
        if (productInfoBean == null) {
            return;
        }
        int flag1 = 0;
        int flag2 = 0;

        if (productInfoBean.getVip() == 1) {
            flag1 = 1;
        }

        if (PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1) {
            flag2 = 1;
        }

        if (flag1 != 0) {
            if (flag2 == 0) {
                vipTile.setVisibility(View.VISIBLE);
                vip_tile_message.setText("您正在使用VIP功能或素材，点击查看");
            } else {
                vipTile.setVisibility(View.GONE);
            }
        } else {
            if (productInfoBean.getPrice() > 0) {
                vip_tile_message.setText("此功能或模板需要" + productInfoBean.getPrice() + "金币/每次(VIP五折)");
                vipTile.setVisibility(View.VISIBLE);
            } else {
                vipTile.setVisibility(View.GONE);
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Background picks with or without cutting go to the background context; music results
        // (request code 9) only when data is present, and everything else, including a cancelled
        // code 9, goes to the input context.
        if (requestCode == MakeBgContext.CHOOSE_BG_MEDIA_CUT_VIDEO) {

            makeBgContext.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == MakeBgContext.CHOOSE_BG_MEDIA) {

            makeBgContext.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == 9 && data != null) {

            makeMusicContext.onActivityResult(requestCode, resultCode, data);

        } else {
            makeInputContext.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the text check preference is on, the stories of all text items (type 1) are joined,
     * each ended with a full stop, and sent for checking with the progress dialog shown. In that
     * case this method does not open the record screen itself; without text or without the check
     * it goes straight on.
     */
    public void gotoRecordActivity() {
        if (PreferencesMgr.getBoolean("isTextCheck", false)) {
            //检查文本
            String words = "";
            List<DesignBean> designBeanList = makeInputContext.getData();
            for (int i = 0; i < designBeanList.size(); i++) {
                if (designBeanList.get(i).getType() == 1) {
                    words = words + designBeanList.get(i).getStory() + "。";
                }
            }
            if (!TextUtils.isEmpty(words)) {
                progressDialog2.show();
                makeCutPriceContext.getTextIsOk(words);
            } else {
                gotoRecordActivityTrue();
            }
        } else {
            gotoRecordActivityTrue();
        }
    }


    /**
     * Picks the record screen by template type: 0 opens the video recorder, 1 the picture
     * recorder, 2 the GIF recorder, and 3 and 4 the video recorder with type 1.
     */
    public void gotoRecordActivityTrue() {
        Intent intent = new Intent();
        if (productInfoBean.getType() == 0) {
            intent.setClass(Make3DMagicActivity.this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 1) {
            intent.setClass(Make3DMagicActivity.this, PicRecordActivity.class);
        } else if (productInfoBean.getType() == 2) {
            intent.setClass(Make3DMagicActivity.this, GifRecordActivity.class);
        } else if (productInfoBean.getType() == 3) {
            intent.putExtra("type", 1);
            intent.setClass(Make3DMagicActivity.this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 4) {
            intent.putExtra("type", 1);
            intent.setClass(Make3DMagicActivity.this, NewRecordActivity.class);
        }
        // Hardware decoding is switched off while leaving for recording; onResume reads it back
        // from preferences.
        MediaCodecDecode.isSettingOpenMediaCodec = false;
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        // The design list is the input items plus the template's design bean, cast to Serializable
        // to fit in the intent.
        intent.putExtra("list_design_bean", (Serializable) getResultDesignBean());
        intent.putExtra("personInfo", productInfoBean);
        intent.putExtra("clearshuiying", isSelectClearShuiying);
        intent.putExtra("BGMUSIC_SWITCH", makeMusicContext.getBgMusicPath());
        intent.putExtra("BGMUSIC_volume", audioValue);

        // If the preview was never played, the render view is hidden before leaving;
        // reInitOnResume shows it again on return.
        if (isPlay != true) {
            makeRenderContext.setVisibility(View.INVISIBLE);
        }

        startActivity(intent);
    }


    /**
     * Whether the export should remove the watermark; it is passed to the record screen and makes
     * gotoRecodAdjust ask for payment or login.
     */
    boolean isSelectClearShuiying = false;

    //去水印 条件 1 当前模板消耗金币  2  VIP免费执行VIP功能 3 VIP限定模板
    private void showClearShuiyingDelog(boolean mubanNeadPrice) {
        String message = "";
        if (mubanNeadPrice) {
            message = "该模板去水印不消耗金币！";
        } else {
            message = "导出时去水印需5金币,VIP免费!";
        }
        MessageDialog.show("提示", message, "确定", "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                shuiyingCheckbox.setSelected(true);
                shuiyingCheckbox.setChecked(true);
                shuiyingTextView.setText("已选去水印");
                isSelectClearShuiying = true;
                baseDialog.dismiss();
                return false;
            }
        }).setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                shuiyingCheckbox.setSelected(false);
                shuiyingTextView.setText("点我去水印");
                shuiyingCheckbox.setChecked(false);
                isSelectClearShuiying = false;
                baseDialog.dismiss();
                return false;
            }
        });
    }


    /**
     * 图文类型使用的 渲染Render 每次需要请求渲染
     */
    public void requestRenderGL() {
        if (productInfoBean.getType() == 1) {
            makeRenderContext.requestRender();
        }
    }

    /**
     * 底部点击事件
     */

    public void onClick(View view) {
        // Main click router for the bottom bar, the preview, the watermark toggle and the four
        // setting menu buttons.
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.playbutton:
                playeGL();
                break;
            case R.id.next:

                // Without storage permission, a dialog explains why and OK asks for write and read
                // storage with request code 1000; export does not go on from here.
                if (!Utils.checkStoragePermissions(Make3DMagicActivity.this)) {
                    MessageDialog.show("提示", "1.导出视频,需要授权读写内存卡权限，用于将生成的视频写入存储卡\n2.导出视频,需授权访问媒体权限,用于视频保存至相册", "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal))).setOkButtonClickListener((dialog, v) -> {
                        dialog.dismiss();
                        // 申请存储读写权限
                        ActivityCompat.requestPermissions(Make3DMagicActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
                        return false;
                    }).setCancelButtonClickListener((dialog, v) -> {
                        dialog.dismiss();
                        return false;
                    }).show();
                } else {
                    // Any input item with a null or empty story means not all materials were
                    // replaced, so the user is asked whether to go on.
                    for (int i = 0; i < makeInputContext.getData().size(); i++) {
                        if ((makeInputContext.getData().get(i).getStory() == null || makeInputContext.getData().get(i).getStory().length() == 0)) {
                            showGotoRecordDiolog();
                            return;
                        }
                    }
                    // The render is destroyed on the render thread first, then gotoRecodAdjust is
                    // posted to the main thread, since it starts activities and shows dialogs.
                    makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            LogUtil.i("onPause distory start");
                            makeRenderContext.distoryRender();
                            LogUtil.i("onPause distory end");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    gotoRecodAdjust();
                                }
                            });

                        }
                    });
                    requestRenderGL();
                }
                break;

            case R.id.shuiying_checkbox:
            case R.id.shuiying_layout:
                // With permanent watermark removal set, clicks on the toggle do nothing.
                if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
                    //永久
                } else {
                    if (shuiyingCheckbox.isSelected()) {
                        shuiyingTextView.setText("点我去水印");
                        shuiyingCheckbox.setSelected(false);
                        shuiyingCheckbox.setChecked(false);
                        isSelectClearShuiying = false;
                    } else {
                        // Logged-in users who are VIP, or who use a VIP or priced template, select
                        // removal at once; everyone else sees the dialog, told it is free when the
                        // template has a price.
                        if (PreferencesMgr.getBoolean("isLogin", false) && (PreferencesMgr.getInt("is_vip", 0) == 1
                                || productInfoBean.getVip() == 1 || productInfoBean.getPrice() > 0)) {
                            shuiyingCheckbox.setSelected(true);
                            shuiyingCheckbox.setChecked(true);
                            shuiyingTextView.setText("已选去水印");
                            isSelectClearShuiying = true;
                        } else {
                            showClearShuiyingDelog(productInfoBean.getPrice() == 0 ? false : true);
                        }
                    }
                }
                break;
            case R.id.play_button_state:
                // When the play overlay is showing this starts playback; otherwise it acts as
                // pause by destroying the render, which picture templates skip.
                if (playButtonView.getVisibility() == View.VISIBLE) {
                    playeGL();
                } else {
                    if (isPicTemplate()) {
                        return;
                    }
                    makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            LogUtil.i("onPause distory start");
                            makeRenderContext.distoryRender();
                            LogUtil.i("onPause distory end");
                        }
                    });
                    requestRenderGL();
                }
                break;
            // Tapping the preview stops playback the same way, except for picture templates.
            case R.id.videoView:
                if (isPicTemplate()) {
                    return;
                }
                makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                    @Override
                    public void run() {
                        LogUtil.i("onPause distory start");
                        makeRenderContext.distoryRender();
                        LogUtil.i("onPause distory end");
                    }
                });
                requestRenderGL();
                break;
            case R.id.magic_minu_01:
            case R.id.magic_minu_02:
            case R.id.magic_minu_03:
            case R.id.magic_minu_04:
                makeSettingView.onClick(view.getId());
                break;
        }
    }

    /**
     * Set once playback has started; it is never reset in this class.
     */
    boolean isPlay = false;

    /**
     * Main-thread handler, used to get back from the render thread and to delay UI resets until
     * after the current message.
     */
    Handler mHandler = new Handler();

    /**
     * Picture templates have no play control, so they are drawn as soon as the screen is set up.
     */
    public void checkIsNeadPlayGL() {
        if (isPicTemplate()) {
            playeGL();
        }
    }


    /**
     * 录制前信息
     */
    private void gotoRecodAdjust() {
        if (!PreferencesMgr.getBoolean("isLogin", false)) {
            if (productInfoBean != null) {
                if (productInfoBean.getPrice() > 0 || isSelectClearShuiying == true) {
                    Intent intent = new Intent();
                    intent.setClass(Make3DMagicActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.showToast(Make3DMagicActivity.this, "需消耗金币，请先登陆！");
                    return;
                }
                if (productInfoBean.getVip() == 1) {
                    Intent intent = new Intent();
                    intent.setClass(Make3DMagicActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.showToast(Make3DMagicActivity.this, "此模板为VIP模板，请先登陆！");
                    return;
                }
            }
        }

        if (productInfoBean != null) {
            if (productInfoBean.getVip() == 1 && PreferencesMgr.getInt("is_vip", 0) != 1) {
                int mprice = 20;
                if (productInfoBean.getPrice() > 0) {
                    mprice += productInfoBean.getPrice();//去水印一口价
                }
                makeCutPriceContext.checkPrice(mprice);
                return;
            }
            if ((productInfoBean.getPrice() > 0 || isSelectClearShuiying == true)
                    && (PreferencesMgr.getInt("is_vip", 0) != 1 || productInfoBean.getPrice() > 0)) {

                makeCutPriceContext.checkPrice(productInfoBean.getPrice());
                return;
            }
        }
        gotoRecordActivity();
    }

    /**
     * 素材未全部替换时 提示是否继续导出
     */
    private void showGotoRecordDiolog() {
        MessageDialog.show(
                "提示",
                "素材未全部替换，是否继续导出？",
                "继续", "取消")
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        gotoRecodAdjust();
                        baseDialog.dismiss();
                        return false;
                    }
                }).setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                baseDialog.dismiss();
                return false;
            }
        });
    }


    /**
     * Puts the controls into the playing state: time reset to zero, overlay hidden, pause icon
     * shown; picture templates hide all playback controls.
     */
    private void setInitPlayStart() {
        makeRenderContext.clearoldPlayTime();
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.GONE);
        play_button_state.setImageResource(R.mipmap.pause_white_icon);
        if (isPicTemplate()) {
            seekBar.setVisibility(View.GONE);
            playTimeView.setVisibility(View.GONE);
            playButtonView.setVisibility(View.GONE);
            play_button_state.setImageResource(R.mipmap.pause_white_icon);
            play_button_state.setVisibility(View.GONE);
            totleTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * 在渲染线程释放渲染资源
     */
    public void distoryEngine() {
        makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                makeRenderContext.distoryRender();
            }
        });
    }


    /**
     * Puts the controls into the idle state: time at zero, play overlay shown and the render view
     * made visible if export hid it.
     */
    public void reInitOnResume() {
        makeRenderContext.clearoldPlayTime();
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.VISIBLE);
        play_button_state.setImageResource(R.mipmap.play_white_icon);
        if (makeRenderContext.getVisibility() == View.INVISIBLE) {
            makeRenderContext.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onDestroy() {
        LogUtil.i("onDestroy");
        super.onDestroy();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        LogUtil.i("onDestroy distory start");
        // Here the render is destroyed directly on the main thread rather than queued as a render
        // event.
        makeRenderContext.distoryRender();
        LogUtil.i("onDestroy distory end");
        LogUtil.i("onDestroy  end");

    }


    /**
     * 转递图文信息
     */

    public List<DesignBean> getResultDesignBean() {
        List<DesignBean> dataDesignBean = new ArrayList<>(makeInputContext.getData());
        dataDesignBean.add(makeTemplateContext.getDesignBean());
        return dataDesignBean;
    }


    //图文引擎 播放
    public void playeGL() {
        isPlay = true;
        MusicUtil.setVolume(audioValue);
        makeRenderContext.play(getResultDesignBean(), 0, makeMusicContext.getBgMusicPath(), audioValue);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setInitPlayStart();
                if (isPicTemplate()) {
                    if (makeRenderContext.getVisibility() == View.INVISIBLE) {
                        makeRenderContext.setVisibility(View.VISIBLE);
                    }
                    requestRenderGL();
                }
            }
        });

    }

    /**
     * Type 1 marks picture templates; callers read productInfoBean without a null check, so it
     * must already be set.
     */
    private boolean isPicTemplate() {
        return productInfoBean.getType() == 1;
    }


    @Override
    protected void onResume() {
        super.onResume();
        reInitOnResume();
        MobclickAgent.onResume(getApplicationContext());
        // Re-reads the inverted hardware decoding preference, undoing the override set before
        // opening the record screen.
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        LogUtil.i("onPause");
        // Playback is stopped when leaving the screen by destroying the render on its thread;
        // requestRenderGL makes a picture template's render thread run the event.
        makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                LogUtil.i(" onPause()  distory start");
                makeRenderContext.distoryRender();
                LogUtil.i(" onPause()  distory end");
            }
        });
        requestRenderGL();
        MobclickAgent.onPause(getApplicationContext());
        LogUtil.i("onPause onPause end");
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered to each context in turn, input, template, background and music menu; the
        // first one that returns true consumes it, and only if none does is the activity closed.
        if (makeInputContext.onBack()) {
            return;
        }

        if (makeTemplateContext.onBack()) {
            return;
        }


        if (makeBgContext.onBack()) {
            return;
        }

        if (makeMusicMinuContext.onBack()) {
            return;

        }

        super.onBackPressed();

    }


}
