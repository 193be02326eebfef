/*
 * Lets the user fill a template's text, picture, video and background-music slots, preview the
 * result on a GL surface and then start an export. onCreate runs initData, which turns the
 * intent's "userInputArray" JSON into DesignBean slots grouped by kind and builds one tab per
 * non-empty kind. Tapping a slot records `index`, `currentType` and the tapped `adapter`; pickers,
 * popups and onActivityResult then write a file path or text into that slot's story and refresh
 * the list. playeGL clips any chosen music on a worker thread, then play rebuilds `data` and hands
 * it to the engine. Export runs from the next button through permission, missing-material, login,
 * price and optional text checks, and ends in gotoRecordActivityTrue; worker threads and engine
 * callbacks reach the UI only through mHandler.
 */
package com.android.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.bean.DesignBean;
import com.android.bean.GlideEngine;
import com.android.bean.InputTypePhotoBean;
import com.android.bean.InputTypeTextBean;
import com.android.bean.InputTypeVideoBean;
import com.android.bean.ProductInfoBean;
import com.android.bean.TabEntity;
import com.android.bean.TextFontBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.R;
import com.android.ralvarex.wxapi.WXPayEntryActivity;
import com.android.ui.musiccut.AudioCropView;
import com.android.ui.musiccut.RingdroidEditActivity;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.utils.HintUtils;
import com.android.utils.NetWorkTextAdjust;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.android.utils.SignScene;
import com.android.utils.StateBarUtil;
import com.android.utils.SystemUtil;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.android.utils.Utils;
import com.android.widget.NoScrollViewPager;
import com.android.widget.TextLightSettingUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.decode.MediaCodecDecode;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.music.MusicUtil;
import com.ralvarex.video.nativejni.VideoNative;
import com.ralvarex.video.record.GifRecordActivity;
import com.ralvarex.video.record.NewRecordActivity;
import com.ralvarex.video.record.PicRecordActivity;
import com.ralvarex.video.record.file.FileUtil;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.PicDesign;
import com.luck.picture.lib.manager.UCropManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeLightTextActivity extends AppCompatActivity {
    public static final int toastTime = 5000;//吐司展示时间

    /**
     * Request code for the multi-image picker opened by openPhotoSelectNum; onActivityResult sends
     * its result to cutImage, which maps the pictures onto the slots in dataSelect.
     */
    public static final int selectMoreImageResult = 189;//选择多张图片
    /**
     * Request code for the single-image picker opened by openPhotoSelectNumOne; its result is
     * forwarded to PhotoAIEditActivity under request code 300.
     */
    public static final int selectAIPHOTO = 199;


    @BindView(R.id.shuiying_checkbox_select)
    CheckBox shuiyingCheckbox;
    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    TextView playTimeView;
    TextView totleTimeView;
    SceneDao sceneDao;
    AppCompatSeekBar seekBar;
    View playButtonView;
    ImageView play_button_state;
    /**
     * Read from the "width" and "height" intent extras; they set the preview box shape, the crop
     * aspect in openPhotoSelectNum and the size extras sent to the record activity.
     */
    private int width;//视频宽度
    private int height;//视频高度
    /**
     * Background music volume from 0 to 1, set by the music page seek bar and passed to MusicUtil,
     * to the engine in play and to the record activity.
     */
    private float audioValue = 1f;
    /**
     * Combined slot list in text, picture, video order. It holds the same DesignBean instances as
     * the per-kind lists below, so an edit made through dataImage or dataVideo is also seen here.
     * play clears and refills it before each preview.
     */
    private List<DesignBean> data = new ArrayList<>();
    /**
     * Position of the last tapped item inside the tapped tab's own list, not inside `data`; every
     * result handler uses it to pick which bean to update.
     */
    private int index;
    private ProductInfoBean productInfoBean;//产品基础信息
    /**
     * progressDialog covers font downloads and the AI photo picker; progressDialog2 covers the
     * server text check started by gotoRecordActivity.
     */
    private Dialog progressDialog;
    private Dialog progressDialog2;
    /**
     * Slots split by kind. Each list keeps its own 0-based positions, which is what `index` refers
     * to. dataMusic holds at most one entry, added only for templates whose type is not 1.
     */
    private List<DesignBean> dataText = new ArrayList<>();
    private List<DesignBean> dataImage = new ArrayList<>();
    private List<DesignBean> dataVideo = new ArrayList<>();
    private List<DesignBean> dataMusic = new ArrayList<>();

    /**
     * Preview surface; its renderer comes from mEngineCenter in onCreate.
     */
    GLSurfaceView glview;//画布
    /**
     * Holds the text style settings shown by initAllSettingDialog and saved by its save button.
     */
    private TextLightSettingUtil textLightSettingUtil;

    /**
     * Becomes true the first time play runs; gotoRecordActivityTrue hides the surface only while
     * it is still false.
     */
    boolean isPlay = false;
    @BindView(R.id.shuiying_textview)
    TextView shuiyingTextView;
    private int inputTypeVideo = 0;

    /**
     * Parsed userInputArray entries by kind, filled in initData and then turned into DesignBean
     * slots.
     */
    private List<InputTypeTextBean> inputTypeTextBean = new ArrayList<>();//文字
    private List<InputTypePhotoBean> inputTypePhotoBean = new ArrayList<>();
    private List<InputTypeVideoBean> inputTypeVideoBean = new ArrayList<>();
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.videoView)
    RelativeLayout videoView;

    @BindView(R.id.menu_view_page)
    NoScrollViewPager menu_view_page;
    @BindView(R.id.menu_tab)
    CommonTabLayout menu_tab;
    /**
     * RecyclerView adapter most recently built by MenuPagerAdapter or tapped by the user. The item
     * click handler reassigns it to the tapped page's adapter, so result handlers notify the list
     * that started the pick.
     */
    private MaterialsAdapter adapter;
    RelativeLayout back;

    private MenuPagerAdapter menuPagerAdapter;

    /**
     * One TabEntity per page. Its id (TEXT_TYPE, IMAGE_TYPE, VIDEO_TYPE or MUSIC_TYPE) decides
     * what instantiateItem builds, and its size is the pager's page count.
     */
    private ArrayList<CustomTabEntity> menus = new ArrayList<>();
    /**
     * Path of the clipped music file written by playeGL. It starts empty, becomes null when music
     * is removed, and is sent to the engine and the record activity.
     */
    private String bgMusicPath = "";
    private UiAndEngineCenter mEngineCenter;
    /**
     * Order matters here: initData must run after initView, because it notifies menuPagerAdapter,
     * and before the sizing code, which reads productInfoBean.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Resetting both trackers to -1 means the first progress callback always writes the total
        // time label.
        oldPlayTime = -1;
        oldZtime = -1;
        super.onCreate(savedInstanceState);
        StateBarUtil.transparencyBar(this);//透明化状态栏
        setContentView(R.layout.activity_lighttext_make);
        ButterKnife.bind(this);
        // The init callback may arrive off the main thread, so its result is handed to the UI
        // thread.
        textLightSettingUtil = new TextLightSettingUtil(this, new TextLightSettingUtil.InitCallBack() {
            @Override
            public void initState(boolean state) {
                runOnUiThread(new MakeLightTextActivityClosure(MakeLightTextActivity.this, state));
            }
        });
        // The scene table is created when missing, before initData calls
        // getsceneResourceFolderPath, which queries it.
        sceneDao = new SceneDao(this);
        if (!sceneDao.isDataExist()) {
            sceneDao.initTable();
        }
        seekBar.setEnabled(false);
        initView();//初始化View
        initData();//初始化数据
        // Example: 1920x1080 gives ratio 1.78, so the preview box gets a fixed 220 dp height;
        // 1080x1080 gives ratio 1 and a square sized to the screen width; 1080x1920 falls to the
        // portrait branch. A zero height makes the float division give Infinity (landscape) or NaN
        // (portrait branch).
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);

        float ratio = (float) width / height;
        if (ratio > 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UIUtils.dipToPx(this, 220f));
            videoView.setLayoutParams(layoutParams);
        } else if (ratio == 1) {
            //根据屏幕宽度适配视频宽高
            WindowManager wm = this.getWindow().getWindowManager();
            // In the square case the box height equals the screen width in pixels, so the preview
            // stays 1:1 at full width.
            int screenWidth = wm.getDefaultDisplay().getWidth();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    screenWidth);
            videoView.setLayoutParams(layoutParams);
        } else {
            //根据屏幕高度适配视频宽高
            int videoHeight = UIUtils.dipToPx(this, 400f);
            // Portrait width comes from the product's own size, not the intent extras. For
            // example, a 400 dp height of 1200 px with a 720x1280 product gives 1200*720/1280 =
            // 675 px.
            int videoWidth = videoHeight * productInfoBean.getWidth() / productInfoBean.getHeight();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    videoWidth,
                    videoHeight);
            videoView.setLayoutParams(layoutParams);
        }
        // A single PopupWindow is reused by showPop and showMakePop; each call replaces its
        // content view. The resize soft-input mode keeps the text field above the keyboard.
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background, which PopupWindow needs in order to close on an outside
        // touch.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        glview = findViewById(R.id.glview);
        ((TextView) findViewById(R.id.shuiying_textview)).setText("流光文字素材制作");

        shuiyingCheckbox.setVisibility(View.GONE);

        /**
         * 初始化渲染
         */
        mEngineCenter = new UiAndEngineCenter(sceneDao,true);
        // The engine reports progress and the end of rendering from outside the UI thread, so each
        // view update is posted through mHandler.
        mEngineCenter.setCallBack(new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            // Times are in milliseconds and `proces` is a 0-to-1 fraction. The total label changes
            // only when the total changes. The play label and seek bar change only when playteTime
            // enters a new 10 ms bucket: with oldPlayTime -1, -1/10 is 0 in Java, so 0 to 9 ms do
            // nothing and 10 ms triggers the first update.
            @Override
            public void proosEncode(final float proces, int playteTime, int totleTime) {
                if (oldZtime != totleTime) {
                    final String zTime = getTimeStr(totleTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            totleTimeView.setText(zTime);
                        }
                    });
                }
                oldZtime = totleTime;
                // Example: old 1234 and new 1239 both give 123, so nothing changes; new 1240 gives
                // 124 and the label and bar update.
                if (oldPlayTime / 10 < playteTime / 10) {
                    final String playTimeStr = getTimeStr(playteTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(playTimeStr);
                            seekBar.setProgress((int) (proces * 100));
                        }
                    });
                    oldPlayTime = playteTime;
                }
            }

            @Override
            public void renderEnd() {
                if (!isPicTemplate()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reInitOnResume();
                        }
                    });
                }

            }

            @Override
            public void encodeEnd() {

            }
        });
        // The product must be set before play is called, because it carries the template's frame
        // data.
        mEngineCenter.setProductInfo(productInfoBean);

        // The GLES 2 context version must be chosen before setRenderer, as GLSurfaceView requires.
        glview.setEGLContextClientVersion(2);
        glview.setRenderer(mEngineCenter.getmRender());
        /**
         * 设置渲染模式为按需渲染
         */
        if (productInfoBean.getType() == 1) {
            // Picture templates (type 1) draw only on request, so each engine event for them is
            // followed by requestRenderGL. Other types keep the default continuous mode.
            glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        /**
         * 检验包名
         */
        VideoNative.checkPakege(getApplicationContext());

        // progressDialog shows download progress; progressDialog2 is the plain wait dialog used
        // during the text check.
        progressDialog = UIUtils.initProgrssDialog(this);
        progressDialog2 = UIUtils.initDialog(this);
        // Watermark removal is preselected for a logged-in VIP user, a paid template or a VIP
        // template. isSelectClearShuiying then sends gotoRecodAdjust through the price checks.
        boolean isVipUser = false;
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                isVipUser = true;
            }
        }
        if (isVipUser || productInfoBean.getPrice() > 0 || productInfoBean.getVip() == 1) {
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        }

        // The decoder flag is the inverse of the "isOpenCodecMedia" preference, so it is true by
        // default. gotoRecordActivityTrue clears it and onResume sets it again.
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
        // Picture templates start their preview at once; video templates wait for the play button.
        checkIsNeadPlayGL();
    }

    /**
     * Connects the tab strip to the page pager. Pages are added later by initData through menus
     * and notifyDataSetChanged.
     */
    private void initView() {
        menuPagerAdapter = new MenuPagerAdapter(this);
        menu_view_page.setAdapter(menuPagerAdapter);
        // The limit of 8 exceeds the four possible tabs, so every page is built and kept alive.
        menu_view_page.setOffscreenPageLimit(8);
        // Tab clicks switch pages without animation; a reselect does nothing.
        menu_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                menu_view_page.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


        menu_view_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Asks for a new layout pass when the page changes, so the pager can fit the new
                // page's content.
                menu_view_page.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Opens a single-item gallery of pictures and videos with cropping off. A picked video comes
     * back with no cut path and goes to the trimmer; a picked picture takes the resize path in
     * onActivityResult. The result arrives under PictureConfig.CHOOSE_REQUEST.
     */
    private void openPhotoAndVideo(int widthVideo, int heightVideo) {
        // The slot's aspect is mapped onto the smaller screen side. For example, a 9x16 slot on a
        // 1080x2340 screen gives ratio 0.5625, height 1080 and width 607. Zero sizes are passed
        // through unchanged.
        if (widthVideo > 0 && heightVideo > 0) {
            float ratio = (float) widthVideo / (float) heightVideo;
            heightVideo = Math.min(SystemUtil.getScreenWidth(this), SystemUtil.getScreenHeight(this));
            widthVideo = (int) (heightVideo * ratio);
        }
        // recordVideoSecond reads the time of data's first entry, so `data` must not be empty when
        // this runs.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .items(null)
                .hideBottomControls(true)
                .hideBottomControls(true)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isPreviewVideo(false)
                .isEnablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .setOutputCameraPath("/CustomPath")
                .isEnableCrop(false)
                .isCompress(false)
                .withAspectRatio(widthVideo, heightVideo)
                .recordVideoSecond((int) (data.get(0).getTime()))
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropMode(0)
                .isDragFrame(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .rotateEnabled(false)
                .isOpenClickSound(false)
                .isPreviewEggs(false)
                .cutOutQuality(90)
                .videoMinSecond(0)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Turns milliseconds into "mm:ss". Partial seconds are dropped and minutes are not wrapped at
     * 60.
     */
    public String getTimeStr(int milis) {
        milis = milis / 1000;

        int second = milis % 60;

        int minute = milis / 60;

        // Example: 125400 ms gives 125 s, which is 2 min 5 s, so "02:05"; 3725000 ms gives
        // "62:05".
        return (minute < 10 ? ("0" + minute) : minute) + ":" + (second < 10 ? ("0" + second) : second);
    }

    /**
     * Finds the first scene row for the table id and turns its resource folder into a real path by
     * replacing the placeholder prefix, together with its trailing slash, with the matching
     * ZZGLRender root. Returns "" when no row exists.
     */
    public String getsceneResourceFolderPath(SceneDao sceneDao, int tableId) {
        List<SignScene> sList = sceneDao.getSignScene(String.valueOf(tableId));
        if (sList == null || sList.size() == 0) {
            return "";
        }
        String path = "";
        // Which root is used depends on the placeholder found in scenePlistPath, not in the folder
        // path itself.
        if (sList.get(0).scenePlistPath.indexOf("$(MultiSceneTemplateROOT)") > -1) {
            path = sList.get(0).sceneResourceFolderPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneTemplateROOT);
        } else {
            path = sList.get(0).sceneResourceFolderPath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT);
        }
        return path;
    }

    /**
     * Raw template description from the "json" extra, parsed once in initData.
     */
    private String json;

    /**
     * Last font chosen in the font list, set by the TextFontAdapter click handler.
     */
    TextFontBean.ListBean bean;

    /**
     * Builds all slots and tabs from the intent. Any exception inside the try block is printed and
     * ends parsing at that point, so later entries, slot lists and tabs set after it may stay
     * empty.
     */
    private void initData() {
        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");
        json = getIntent().getStringExtra("json");
        // The scene folder is worked out once and used to fill in the "$(multiSceneSceneROOT)"
        // placeholder in overlay image paths.
        String sceneFolder = getsceneResourceFolderPath(sceneDao, productInfoBean.getId());

        /**
         * 数据格式
         */
        try {
            // With no JSON, or no userInputArray, there are no slots or tabs and the pager stays
            // empty.
            if (json != null && !json.equals("")) {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray arr = jsonObject.optJSONArray("userInputArray");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.optJSONObject(i);
                        // Entry types: 0 is text, 1 is picture, 2 and 100 are video-like inputs
                        // that keep their type number. Any other type is skipped.
                        int type = item.optInt("userInputType");
                        String renderMapKey = item.optString("renderMapKey");
                        boolean isCutout = item.optBoolean("isCutout");
                        boolean isPositionAdjustment = item.optBoolean("isPositionAdjustment");
                        if (type == 0) {
                            // maxLine and maxLenght are read as strings and parsed. A missing key
                            // yields "", which makes Integer.valueOf throw and ends parsing
                            // through the outer catch.
                            InputTypeTextBean inputTypeTextBean1 = new InputTypeTextBean(Integer.valueOf(item.optString("maxLine")),
                                    Integer.valueOf(item.optString("maxLenght")),
                                    item.optString("chinesePlaceholder"), renderMapKey);
                            inputTypeTextBean.add(inputTypeTextBean1);
                        } else if (type == 1) {
                            // Size comes from aspectWidth and aspectHeight, defaulting to 0 when
                            // absent.
                            InputTypePhotoBean bean = new InputTypePhotoBean(item.optInt("aspectWidth"), item.optInt("aspectHeight"), renderMapKey);
                            inputTypePhotoBean.add(bean);
                            // Only position-adjustment pictures get the cutout flag and the before
                            // and after overlay paths. Those paths are later sent to
                            // PhotoAIEditActivity.
                            if (isPositionAdjustment) {
                                bean.setCutout(isCutout);
                                bean.setPositionAdjustment(isPositionAdjustment);


                                try {
                                    // A failure while building either overlay path is caught here
                                    // and leaves both paths unset without stopping the parse.
                                    String bgImagePath = item.optString("afterImg").replace("$(multiSceneSceneROOT)", sceneFolder);
                                    String qjImagePath = item.optString("beforeImg").replace("$(multiSceneSceneROOT)", sceneFolder);
                                    bean.setBgPath(bgImagePath);
                                    bean.setQjPath(qjImagePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (type == 2) {
                            // getString, unlike the opt getters, throws when volumeMapKey is
                            // missing, so a video entry without it stops the parse.
                            String volumeMapKey = item.getString("volumeMapKey");
                            InputTypeVideoBean inputTypeVideoBean1 = new InputTypeVideoBean(item.optInt("aspectWidth"),
                                    item.optInt("aspectHeight"),
                                    renderMapKey, volumeMapKey, item.optDouble("duration", 0), 2);
                            inputTypeVideoBean.add(inputTypeVideoBean1);
                        } else if (type == 100) {
                            // Same as type 2 except for the stored input type 100, which
                            // MaterialsAdapter shows through its picture branch.
                            String volumeMapKey = item.getString("volumeMapKey");
                            InputTypeVideoBean inputTypeVideoBean1 = new InputTypeVideoBean(item.optInt("aspectWidth"),
                                    item.optInt("aspectHeight"),
                                    renderMapKey, volumeMapKey, item.optDouble("duration", 0), 100);
                            inputTypeVideoBean.add(inputTypeVideoBean1);
                        }

                    }

                    // Text slots get bean type 1, an empty story, the placeholder and the length
                    // and line limits. The same instance goes into both `data` and dataText.
                    for (int i = 0; i < inputTypeTextBean.size(); i++) {
                        DesignBean designBean = new DesignBean("文字", 1, "", inputTypeTextBean.get(i).getChinesePlaceholder(), inputTypeTextBean.get(i).getMaxLenght(),
                                inputTypeTextBean.get(i).getMaxLine(), inputTypeTextBean.get(i).getRenderMapKey());
                        data.add(designBean);
                        dataText.add(designBean);
                    }

                    // Picture slots get bean type 3 with the target size; position-adjustment data
                    // is copied across only when set.
                    for (int i = 0; i < inputTypePhotoBean.size(); i++) {
                        DesignBean designBean = new DesignBean("图片", 3, "", inputTypePhotoBean.get(i).getWidth(), inputTypePhotoBean.get(i).getHeight(),
                                inputTypePhotoBean.get(i).getRenderMapKey());
                        if (inputTypePhotoBean.get(i).isPositionAdjustment()) {
                            designBean.setPositionAdjustment(inputTypePhotoBean.get(i).isPositionAdjustment());
                            designBean.setCutout(inputTypePhotoBean.get(i).isCutout());
                            designBean.setBgPath(inputTypePhotoBean.get(i).getBgPath());
                            designBean.setQjPath(inputTypePhotoBean.get(i).getQjPath());
                        }
                        data.add(designBean);
                        dataImage.add(designBean);
                    }
                    // Video slots keep their input type (2 or 100) plus the volume key and
                    // duration used by the trimmer.
                    for (int i = 0; i < inputTypeVideoBean.size(); i++) {
                        DesignBean designBean = new DesignBean("视频/图片", inputTypeVideoBean.get(i).getInputType(), "", inputTypeVideoBean.get(i).getWidth(), inputTypeVideoBean.get(i).getHeight(),
                                inputTypeVideoBean.get(i).getRenderMapKey(), inputTypeVideoBean.get(i).getVolumeMapKey(), inputTypeVideoBean.get(i).getTime());
                        data.add(designBean);
                        dataVideo.add(designBean);
                    }
                    // A tab is added only for a kind that has at least one slot, in text, picture,
                    // video, music order. This order is the page order.
                    menus.clear();
                    if (inputTypeTextBean.size() > 0) {
                        menus.add(new TabEntity(TEXT_TYPE, "文字", R.mipmap.btn_text, R.mipmap.btn_text_press));
                    }
                    if (inputTypePhotoBean.size() > 0) {
                        menus.add(new TabEntity(IMAGE_TYPE, "图片", R.mipmap.btn_image, R.mipmap.btn_image_press));
                    }
                    if (inputTypeVideoBean.size() > 0) {
                        menus.add(new TabEntity(VIDEO_TYPE, "视频", R.mipmap.btn_video, R.mipmap.btn_video_press));
                    }
                    // Non-picture templates also get a single music slot and a music tab, added
                    // together, so the music page can always read dataMusic.get(0).
                    if (productInfoBean.getType() != 1) {
                        dataMusic.add(new DesignBean("背景音乐", -1, null));
                        menus.add(new TabEntity(MUSIC_TYPE, "背景音乐", R.mipmap.btn_music, R.mipmap.btn_music_press));
                    }
                    menu_tab.setTabData(menus);
                    menuPagerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Scales uniformly by ratio; for example, 1920x1080 at 0.5 becomes 960x540. Returns null for a
     * null input.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the same object when no scaling is needed; in that case the
        // source must not be recycled.
        if (newBM.equals(origin)) {
            return newBM;
        }
        // Otherwise the source is recycled, so callers must use only the returned bitmap
        // afterwards.
        origin.recycle();
        return newBM;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the given file path. Errors are printed and
     * not reported to the caller.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap, String name_bm) {

        try {
            FileOutputStream out = new FileOutputStream(name_bm);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last picker result. It is kept in a field because the delayed runnable and the worker thread
     * below read it after onActivityResult returns.
     */
    private List<LocalMedia> selectList;

    /**
     * Every branch writes into the slot at `index` in the list chosen by currentType or by the
     * request. That is why the item click handler sets both before starting any picker.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results go through this switch. Trimmer, music and AI-edit results use
        // their own codes and are handled in the branches further down.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // The picker is in single mode, so only the first item is used.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia localMedia1 = selectList.get(0);
                    // No cut path means a video or an uncropped pick. After a 1 s delay it opens
                    // TrimmerActivity with the video slot's target size and duration; the trimmed
                    // file comes back under TrimmerActivity.RESULT_CODE.
                    if (localMedia1.getCutPath() == null) {
                        //无裁剪路径时进入视频剪辑
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String videopPath = selectList.get(0).getPath();
                                TrimmerActivity.go(MakeLightTextActivity.this, videopPath,
                                        dataVideo.get(index).getWidth(),
                                        dataVideo.get(index).getHeight(),
                                        dataVideo.get(index).getTime());
                            }
                        }, 1000);
                        return;
                    }

                    // Decoding and scaling run on a worker thread; the slot update is then posted
                    // to the main thread to refresh the row and replay picture templates.
                    new Thread() {
                        @Override
                        public void run() {
                            // The resized copy is saved next to the cut file with ".jpg" appended.
                            final String savePath = selectList.get(0).getCutPath() + ".jpg";
                            Bitmap srcBitmap = BitmapFactory.decodeFile(selectList.get(0).getCutPath());
                            if (srcBitmap != null) {
                                // The long side is capped at 960, with width checked first. For
                                // example, 1920x1080 scales by 0.5 to 960x540.
                                if (srcBitmap.getWidth() > 960) {
                                    float sx = (float) 960 / (float) srcBitmap.getWidth();
                                    srcBitmap = scaleBitmap(srcBitmap, sx);
                                    saveBitmap(MakeLightTextActivity.this.getApplicationContext(), srcBitmap, savePath);
                                    // Video slots drop any stored LocalMedia. Picture slots keep
                                    // it so a later tap can re-crop the same source.
                                    if (currentType == VIDEO_TYPE) {
                                        dataVideo.get(index).setStory(savePath);
                                        dataVideo.get(index).setVideoInfo(null);
                                        dataVideo.get(index).setLocalMedia(null);
                                    } else {
                                        dataImage.get(index).setStory(savePath);
                                        dataImage.get(index).setVideoInfo(null);
                                        dataImage.get(index).setLocalMedia(selectList.get(0));
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
                                            checkIsNeadPlayGL();
                                        }
                                    });
                                } else if (srcBitmap.getHeight() > 960) {
                                    // Reached only when the width is 960 or less. For example,
                                    // 800x1200 scales by 0.8 to 640x960.
                                    float sx = (float) 960 / (float) srcBitmap.getHeight();
                                    srcBitmap = scaleBitmap(srcBitmap, sx);
                                    saveBitmap(MakeLightTextActivity.this.getApplicationContext(), srcBitmap, savePath);
                                    srcBitmap.recycle();
                                    if (currentType == VIDEO_TYPE) {
                                        dataVideo.get(index).setStory(savePath);
                                        dataVideo.get(index).setVideoInfo(null);
                                        dataVideo.get(index).setLocalMedia(null);
                                    } else {
                                        dataImage.get(index).setStory(savePath);
                                        dataImage.get(index).setVideoInfo(null);
                                        dataImage.get(index).setLocalMedia(selectList.get(0));
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
                                            checkIsNeadPlayGL();
                                        }
                                    });
                                } else {
                                    // Images within 960x960 are not copied; the slot uses the cut
                                    // path directly.
                                    srcBitmap.recycle();
                                    if (currentType == VIDEO_TYPE) {
                                        dataVideo.get(index).setStory(selectList.get(0).getCutPath());
                                        dataVideo.get(index).setVideoInfo(null);
                                        dataVideo.get(index).setLocalMedia(null);
                                    } else {
                                        dataImage.get(index).setStory(selectList.get(0).getCutPath());
                                        dataImage.get(index).setVideoInfo(null);
                                        dataImage.get(index).setLocalMedia(selectList.get(0));
                                    }
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
                                            checkIsNeadPlayGL();
                                        }
                                    });
                                }
                            }

                        }
                    }.start();

                    break;
                // Multi-image result: the pictures are matched by position to the slots gathered
                // in dataSelect by selectMoreImage.
                case selectMoreImageResult://多张

                    selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0) {
                        cutImage(selectList);
                    }

                    break;
                // Single picture for a position-adjustment slot. It is sent to PhotoAIEditActivity
                // together with the slot's size, overlays and cutout flag; the result returns
                // under code 300.
                case selectAIPHOTO:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        progressDialog.dismiss();
                        // An empty or missing path ends handling without opening the editor.
                        if (selectList.get(0).getPath() == null || selectList.get(0).getPath().length() <= 0) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(MakeLightTextActivity.this, PhotoAIEditActivity.class);
                        intent.putExtra("width", dataImage.get(index).getWidth());
                        intent.putExtra("height", dataImage.get(index).getHeight());
                        intent.putExtra("AI_PHOTO_CENTER", selectList.get(0).getPath());
                        intent.putExtra("AI_PHOTO_QJ", dataImage.get(index).getQjPath());
                        intent.putExtra("AI_PHOTO_BG", dataImage.get(index).getBgPath());
                        intent.putExtra("isClearColor", dataImage.get(index).isCutout());
                        startActivityForResult(intent, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // 609 is the request code given to UCropManager.ofCrop when a filled picture slot
                // is tapped. The PictureSelector result is preferred, with UCrop's multiple output
                // as a fallback.
                case 609:
                    if (data == null) {
                        return;
                    }
                    List<LocalMedia> resultMedias = PictureSelector.obtainMultipleResult(data);
                    ArrayList<LocalMedia> uCropMutilmedias = UCrop.getMultipleOutput(data);
                    if (resultMedias.size() > 0) {
                        cutSimpleImage(resultMedias.get(0));
                    } else if (uCropMutilmedias != null && uCropMutilmedias.size() > 0) {
                        cutSimpleImage(uCropMutilmedias.get(0));
                    }
                    break;
            }
        } else if ((requestCode == TrimmerActivity.REQUEST_CODE || requestCode == PictureConfig.CHOOSE_REQUEST) && resultCode == TrimmerActivity.RESULT_CODE) {
            // The trimmer returns its own result code instead of RESULT_OK. The check also accepts
            // CHOOSE_REQUEST as the request code. The volume extra is on a 0 to 100 scale,
            // defaulting to 100.
            String cutFilePath = (String) data.getSerializableExtra("cut_video_path");
            int audioValue = data.getIntExtra("audio", 100);
            try {
                // Video info is optional; a missing or wrongly typed extra is ignored and the slot
                // is still updated.
                String videfoInfo = (String) data.getSerializableExtra("videoinfo");

                dataVideo.get(index).setVideoInfo(videfoInfo);
            } catch (Exception e) {

            }
            dataVideo.get(index).setStory(cutFilePath);
            dataVideo.get(index).setAudioValue(audioValue);
            dataVideo.get(index).setLocalMedia(null);
            // `index` is copied so the posted refresh uses the slot that was updated here.
            int finalIndDex = index;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyItemChanged(finalIndDex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (resultCode == SelectVideoToMusicActivity.RESULT_CODE && requestCode == 9) {
            // Result of SelectVideoToMusicActivity, started under code 9 by showBgMusicSwitch. The
            // full and cut durations drive the crop view on the music page, and the stored path is
            // the unclipped source that playeGL clips later.
            if (data != null) {
                String cutFilePath = data.getStringExtra("musicfile");
                int videoinfo = data.getIntExtra("videoinfo", 0);
                int cutTime = (int) data.getFloatExtra("cutTime", 0);
                LogUtil.w(MakeNormalActivity.class.getName(), "musicfile " + cutFilePath);
                bgMusicDuration = videoinfo;
                bgCutMusicDuration = cutTime;
                dataMusic.get(0).setStory(cutFilePath);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        menuPagerAdapter.notifyDataSetChanged();
                    }
                });
            }

        } else if (requestCode == 300) {
            // Result of PhotoAIEditActivity (code 300), accepted whatever the result code. Casting
            // and unboxing "isClearColorHave" requires that extra to be present.
            if (data == null) {
                return;
            }
            String path = (String) data.getSerializableExtra("path");
            boolean isClearColorHave = (Boolean) data.getSerializableExtra("isClearColorHave");
            dataImage.get(index).setStory(path);
            dataImage.get(index).setClearColorHave(isClearColorHave);
            dataImage.get(index).setVideoInfo(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    menuPagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Resizes a cropped or re-picked picture on a worker thread, saves it to a new cache file and
     * stores that path in the tapped slot.
     */
    private void cutSimpleImage(final LocalMedia localMedia) {
        new Thread() {
            @Override
            public void run() {
                // Each save gets a new cache file named from the current time in milliseconds.
                final String savePath = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                // Prefers the cropped file and falls back to the original path when there is no
                // cut path.
                Bitmap srcBitmap = BitmapFactory.decodeFile(localMedia.getCutPath() == null ? localMedia.getPath() : localMedia.getCutPath());
                if (srcBitmap != null) {
                    // The same 960 cap as in onActivityResult: the width is checked first, then
                    // the height.
                    if (srcBitmap.getWidth() > 960) {
                        float sx = (float) 960 / (float) srcBitmap.getWidth();
                        srcBitmap = scaleBitmap(srcBitmap, sx);
                    } else if (srcBitmap.getHeight() > 960) {
                        float sx = (float) 960 / (float) srcBitmap.getHeight();
                        srcBitmap = scaleBitmap(srcBitmap, sx);
                    }
                    saveBitmap(MakeLightTextActivity.this.getApplicationContext(), srcBitmap, savePath);
                    srcBitmap.recycle();

                    // dataSelect must already hold an entry at `index`, as filled by
                    // selectMoreImage, because the same position is written here as well.
                    dataSelect.get(index).setStory(savePath);
                    dataSelect.get(index).setVideoInfo(null);

                    // The target list follows currentType, which the item click handler set before
                    // the crop started.
                    if (currentType == VIDEO_TYPE) {
                        dataVideo.get(index).setStory(savePath);
                        dataVideo.get(index).setVideoInfo(null);
                        dataVideo.get(index).setLocalMedia(null);
                    } else {
                        dataImage.get(index).setStory(savePath);
                        dataImage.get(index).setVideoInfo(null);
                        dataImage.get(index).setLocalMedia(localMedia);
                    }
                    mHandler.post(() -> {
                        try {
                            // The row position is found through dataImage.indexOf, so the refresh
                            // hits the right row even though dataSelect holds only a subset of
                            // slots.
                            adapter.notifyItemChanged(dataImage.indexOf(dataSelect.get(index)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkIsNeadPlayGL();
                    });
                }
            }
        }.start();
    }

    /**
     * Shared by showPop and showMakePop. onPause and onDestroy dismiss it.
     */
    private PopupWindow popupWindow;


    /**
     * Works out the coin cost of an export. A price of 0 or less means only watermark removal is
     * being paid for.
     */
    private void checkPrice(int mubanNeadPrice) {
        boolean isSelectClearShuiyingonly = false;
        // VIP users pay nothing for watermark removal and go straight to confirmation. Everyone
        // else is charged 5 coins for it.
        if (mubanNeadPrice <= 0) {
            isSelectClearShuiyingonly = true;
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                showDialogNext(0);
                return;
            }
            mubanNeadPrice = 5;
        }

        // Logged-in users have their balance checked on the server; others get a prompt that opens
        // LoginActivity.
        if (PreferencesMgr.getBoolean("isLogin", false)) {

            initGold(mubanNeadPrice, isSelectClearShuiyingonly);

        } else {
            MessageDialog.show("提示", "此次导出需要" + mubanNeadPrice + "金币，请先登录！", "确定", "取消")
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            Intent intent = new Intent();
                            intent.setClass(MakeLightTextActivity.this, LoginActivity.class);
                            startActivity(intent);
                            baseDialog.dismiss();
                            return false;
                        }
                    })
                    .setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            return false;
                        }
                    });
        }
    }

    /**
     * Final confirmation before the export. Confirming calls gotoRecordActivity; cancelling only
     * closes the dialog.
     */
    private void showDialogNext(int mubanNeadPrice) {
        // For a paid price, the prompt for VIP templates shows a fixed 20-coin wording instead of
        // the template price.
        if (mubanNeadPrice > 0) {
            String desc;
            if (productInfoBean != null && productInfoBean.getVip() == 1) {
                //vip
                desc = "导出需20金币/每次(VIP免费),确定导出？";
            } else {
                desc = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
            }
            MessageDialog.show("提示", desc, "确定", "取消")
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            gotoRecordActivity();
                            baseDialog.dismiss();
                            return false;
                        }
                    })
                    .setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            return false;
                        }
                    });
        } else {
            // For the watermark-only case (0), VIP users skip the dialog and continue directly.
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                gotoRecordActivity();
            } else {

                MessageDialog.show("提示", "此次导出去水印需5金币，VIP免费，确定导出？", "确定", "取消")
                        .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                gotoRecordActivity();
                                baseDialog.dismiss();
                                return false;
                            }
                        })
                        .setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                baseDialog.dismiss();
                                return false;
                            }
                        });
            }
        }
    }


    /**
     * Posts the stored token and uid to the balance service and chooses between the recharge flow
     * and the export confirmation. Parse errors are printed, and a failed request does nothing
     * beyond the library's default handling.
     */
    private void initGold(final int mubanNeadPrice, final boolean isSelectClearShuiyingonly) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.clear();
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));

        // The body is the JSON built by NetworkOper.buildQueryParam from the token and uid map.
        PostRequest post = (PostRequest) OkGo.post("https://api.videomaker.example/balance").upJson(NetworkOper.buildQueryParam(this, map));
        post.execute(new StringCallback() {


            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.optInt("code");
                    int success = jsonObject.optInt("success");
                    boolean isSelectClearShuiyingonlyFin = isSelectClearShuiyingonly;
                    // Balance is read only when success is 1; any other response falls through to
                    // the -1997 check below.
                    if (success == 1) {
                        int balance = jsonObject.optInt("balance");
                        if (PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1) {
                            // VIP users are compared against half the price with integer division;
                            // for example, a price of 15 needs a balance of at least 7.
                            if (balance < ((mubanNeadPrice / 2))) {
                                String desc;
                                if (productInfoBean != null && productInfoBean.getVip() == 1) {
                                    //vip
                                    desc = "导出需20金币/每次(VIP免费),确定导出？";
                                } else {
                                    desc = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
                                }
                                MessageDialog.show("提示", desc, "确定", "取消")
                                        .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog baseDialog, View v) {
                                                // Recharge is opened with half the price and
                                                // recharge type 2.
                                                showRechargePop(mubanNeadPrice / 2, balance, isSelectClearShuiyingonlyFin, 2);
                                                baseDialog.dismiss();
                                                return false;
                                            }
                                        })
                                        .setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog baseDialog, View v) {
                                                baseDialog.dismiss();
                                                return false;
                                            }
                                        });

                            } else {
                                // With enough coins, the watermark-only case confirms with 0, so
                                // VIP and free handling in showDialogNext applies.
                                showDialogNext(isSelectClearShuiyingonlyFin ? 0 : mubanNeadPrice);
                            }
                        } else if (balance < mubanNeadPrice) {
                            // Non-VIP users need the full price. The fixed 5-coin wording appears
                            // only when the cost came from the watermark-only default in
                            // checkPrice.
                            String desc;
                            if (isSelectClearShuiyingonlyFin && mubanNeadPrice == 5) {
                                desc = "此次导出去水印需5金币/每次(VIP免费),确定导出？";
                            } else {
                                if (productInfoBean != null && productInfoBean.getVip() == 1) {
                                    //vip
                                    desc = "导出需20金币/每次(VIP免费),确定导出？";
                                } else {
                                    desc = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
                                }
                            }
                            MessageDialog.show("提示", desc, "确定", "取消")
                                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                        @Override
                                        public boolean onClick(MessageDialog baseDialog, View v) {
                                            // This path also passes half the price, but with
                                            // recharge type 1.
                                            showRechargePop(mubanNeadPrice / 2, balance, isSelectClearShuiyingonlyFin, 1);
                                            baseDialog.dismiss();
                                            return false;
                                        }
                                    })
                                    .setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                        @Override
                                        public boolean onClick(MessageDialog baseDialog, View v) {
                                            baseDialog.dismiss();
                                            return false;
                                        }
                                    });
                        } else {
                            showDialogNext(isSelectClearShuiyingonlyFin ? 0 : mubanNeadPrice);
                        }
                    } else if (code == -1997) {
                        // A -1997 response clears the stored login flag, so the next export
                        // attempt asks for login again.
                        ToastUtils.showToast(MakeLightTextActivity.this, "请重新登陆");
                        PreferencesMgr.setBoolean("isLogin", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }


    /**
     * Shows the comma-separated flagged words returned by the text check and keeps the user on
     * this screen.
     */
    public void showDialogTextNeadAdjust(String des) {
        MessageDialog.show("提示", "输入的文字中含有不合规内容" + "“" + des + "”" + ",请修改你的文字", "确定")
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        baseDialog.dismiss();
                        return false;
                    }
                });
    }


    /**
     * 获取文本是否合规
     */
    private void getTextIsOk(String text) {
        // Sends the joined slot text to the moderation service. Words found in the four category
        // arrays of data.out[0] are collected once each; any hit shows the adjust dialog,
        // otherwise the export continues.
        NetWorkTextAdjust.isOkResult(text, new NetWorkTextAdjust.INetWorkCallback() {
            @Override
            public void onSuccess(final String s) {
                String ids = "";
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    Map<String, String> map = new HashMap<String, String>();
                    // A null "data", or an empty "out" array, leaves ids empty, which counts as
                    // passing.
                    if (!jsonObject.isNull("data")) {
                        // getJSONArray throws when a category key is missing; the catch below then
                        // keeps only the words gathered so far.
                        if ((jsonObject.getJSONObject("data").getJSONArray("out").length()) > 0) {
                            JSONObject o1 = jsonObject.getJSONObject("data").getJSONArray("out").getJSONObject(0);
                            JSONArray jsonObject1 = o1.getJSONArray("政治敏感监测");
                            JSONArray jsonObject2 = o1.getJSONArray("违禁品监测");
                            JSONArray jsonObject3 = o1.getJSONArray("色情监测");
                            JSONArray jsonObject4 = o1.getJSONArray("辱骂监测");

                            for (int i = 0; i < jsonObject1.length(); i++) {
                                String s1 = jsonObject1.getString(i);
                                // The map drops repeats across all categories. For example,
                                // ["a","b"] and then ["a"] give "a,b,".
                                if (map.get(s1) == null) {
                                    ids = ids + s1 + ",";
                                    map.put(s1, s1);
                                }
                            }

                            for (int i = 0; i < jsonObject2.length(); i++) {
                                String s1 = jsonObject2.getString(i);
                                if (map.get(s1) == null) {
                                    ids = ids + s1 + ",";
                                    map.put(s1, s1);
                                }
                            }
                            for (int i = 0; i < jsonObject3.length(); i++) {
                                String s1 = jsonObject3.getString(i);
                                if (map.get(s1) == null) {
                                    ids = ids + s1 + ",";
                                    map.put(s1, s1);
                                }
                            }

                            for (int i = 0; i < jsonObject4.length(); i++) {
                                String s1 = jsonObject4.getString(i);
                                if (map.get(s1) == null) {
                                    ids = ids + s1 + ",";
                                    map.put(s1, s1);
                                }
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(ids)) {
                    // The trailing comma is removed, so "a,b," becomes "a,b".
                    final String errorid = ids.substring(0, ids.length() - 1);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            showDialogTextNeadAdjust(errorid);
                        }
                    });
                } else {
                    // With no flagged words, the wait dialog closes and the record activity
                    // starts.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            gotoRecordActivityTrue();
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // On a network failure the export stops with a toast; the user must press next
                // again.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog2.dismiss();
                        Toast.makeText(getApplicationContext(), "网路好像出问题了！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


    }


    /**
     * Opens the recharge screen with the needed coins, the recharge type, the VIP-template flag
     * and the watermark-only flag. Users who are not logged in are sent to LoginActivity instead.
     */
    private void showRechargePop(int needMoney, int MyGold, boolean isSelectClearShuiyingonly, int type) {

        if (PreferencesMgr.getBoolean("isLogin", false)) {
            Intent intent = new Intent();
            intent.setClass(this, WXPayEntryActivity.class);
            intent.putExtra("type", type);
            // The VIP-template flag comes from productInfoBean, which must be set.
            intent.putExtra("isVipModel", productInfoBean.getVip() == 1 ? true : false);
            intent.putExtra("neadGoldCount", needMoney);
            intent.putExtra("result", true);
            intent.putExtra("isSelectClearShuiyingonly", isSelectClearShuiyingonly);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Builds a price summary with a recharge button inside the shared popup, showing the needed
     * coins and the user's balance.
     */
    private void showMakePop(int needMoney, int MyGold) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.price_resume_pop, null);
        ImageView id_makeupview_top = contentView.findViewById(R.id.close);
        TextView priceResume = contentView.findViewById(R.id.priceResume);
        TextView userMoney = contentView.findViewById(R.id.userMoney);
        Button make = contentView.findViewById(R.id.make);
        // The button text is replaced in code, and the button opens the recharge screen with
        // "result" set to true.
        make.setText("去充值");
        priceResume.setText("此次导出需" + needMoney + "金币");
        userMoney.setText(String.valueOf(MyGold));

        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MakeLightTextActivity.this, WXPayEntryActivity.class);
                intent.putExtra("result", true);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        id_makeupview_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Focusable so the popup takes touch and key input while shown.
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        // A freshly inflated layout root serves as the anchor for the centered popup.
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_make, null);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs the optional text check before exporting, when the "isTextCheck" preference is on.
     */
    private void gotoRecordActivity() {

        if (PreferencesMgr.getBoolean("isTextCheck", false)) {
            String des = "";
            // Only text slots (type 1) are collected, each followed by "。", so all texts are
            // checked in one request.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getType() == 1) {
                    des = des + data.get(i).getStory() + "。";
                }
            }
            // With no text slots, the check is skipped.
            if (TextUtils.isEmpty(des)) {
                gotoRecordActivityTrue();
            } else {
                progressDialog2.show();
                getTextIsOk(des);
            }
        } else {
            gotoRecordActivityTrue();
        }


    }

    /**
     * Starts the record activity for the template type with the full slot list and the preview
     * settings.
     */
    private void gotoRecordActivityTrue() {
        Intent intent = new Intent();
        // Types 0, 3 and 4 use NewRecordActivity, with types 3 and 4 adding type 1; type 1 uses
        // PicRecordActivity and type 2 uses GifRecordActivity.
        if (productInfoBean.getType() == 0) {
            intent.setClass(this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 1) {
            intent.setClass(this, PicRecordActivity.class);
        } else if (productInfoBean.getType() == 2) {
            intent.setClass(this, GifRecordActivity.class);
        } else if (productInfoBean.getType() == 3) {
            intent.putExtra("type", 1);
            intent.setClass(this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 4) {
            intent.putExtra("type", 1);
            intent.setClass(this, NewRecordActivity.class);
        }
        // Clears the decoder flag before leaving; onResume sets it again from the preference.
        MediaCodecDecode.isSettingOpenMediaCodec = false;
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        // `data` is an ArrayList, which is what makes the Serializable cast work. Its order is
        // whatever play or initData last built.
        intent.putExtra("list_design_bean", (Serializable) data);
        intent.putExtra("personInfo", productInfoBean);
        // Watermark removal is always requested here; payment was settled by the earlier checks.
        intent.putExtra("clearshuiying", true);
        intent.putExtra("BGMUSIC_SWITCH", bgMusicPath);
        intent.putExtra("BGMUSIC_volume", audioValue);


        // The surface is hidden only if no preview was ever started; reInitOnResume shows it
        // again.
        if (!isPlay) {
            glview.setVisibility(View.INVISIBLE);
        }

        startActivity(intent);

    }

    /**
     * 重新渲染图片
     */
    public void requestRenderGL() {
        // Video templates render continuously, so only picture templates need an explicit redraw
        // to run queued render events.
        if (productInfoBean.getType() == 1) {
            glview.requestRender();
        }
    }

    /**
     * Handles the screen's buttons. Engine teardown is queued with addRenderEvent so
     * mEngineCenter.distory runs inside the renderer, and the export continues on the main thread
     * afterwards.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            // Opens the text style panel prepared by initAllSettingDialog.
            case R.id.all_select_id:
                if (text3d_setting_view.getVisibility() != View.VISIBLE) {
                    text3d_setting_view.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.back://返回
                this.onBackPressed();
                break;
            case R.id.next://下一步

                // Without storage permission, the user is asked to grant it and the export stops;
                // the user must press next again afterwards.
                if (!Utils.checkStoragePermissions(this)) {
                    MessageDialog.show("提示", "1.导出视频,需要授权读写内存卡权限，用于将生成的视频写入存储卡\n" +
                            "2.导出视频,需授权访问媒体权限,用于视频保存至相册", "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal))).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            ActivityCompat.requestPermissions(MakeLightTextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                            return false;
                        }
                    }).setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            return false;
                        }
                    });
                    return;
                }


                // A slot whose story is null or empty means some material is still the template
                // default, so the user is asked whether to continue.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getStory() == null || data.get(i).getStory().length() == 0) {
                        showGotoRecordDiolog();
                        return;
                    }
                }

                // The engine is torn down on the render thread first. Only then is the login and
                // price flow posted back to the main thread.
                mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                    @Override
                    public void run() {
                        LogUtil.i("onPause" + " distory start");
                        mEngineCenter.distory();
                        LogUtil.i("onPause" + " distory end");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gotoRecodAdjust();
                            }
                        });

                    }
                });
                requestRenderGL();
                break;
            case R.id.play_button_state:

                // With the play overlay visible the preview is stopped, so the button starts it.
                // Otherwise, for video templates only, it stops the preview.
                if (playButtonView.getVisibility() == View.VISIBLE) {
                    playeGL();
                } else {
                    // Picture templates have no running playback to stop.
                    if (isPicTemplate()) {
                        return;
                    }
                    mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            LogUtil.i("onPause" + " distory start");
                            mEngineCenter.distory();
                            LogUtil.i("onPause" + " distory end");
                        }
                    });
                    requestRenderGL();
                }
                break;
            // Tapping the preview box stops video playback in the same way as the pause button.
            case R.id.videoView:
                if (isPicTemplate()) {
                    return;
                }
                mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                    @Override
                    public void run() {
                        LogUtil.i("onPause" + " distory start");
                        mEngineCenter.distory();
                        LogUtil.i("onPause" + " distory end");
                    }
                });
                requestRenderGL();
                break;
            case R.id.playbutton:
                playeGL();
                break;
            // This layout only shows a hint and opens no editor.
            case R.id.scinput_layout:
                ToastUtils.showToast(getApplicationContext(), "往上滑动屏幕输入素材！");
                break;


        }
    }

    /**
     * Text style panel whose visibility is toggled by onClick, the close button and the save
     * button.
     */
    View text3d_setting_view;

    /**
     * Binds the text style panel to textLightSettingUtil. It first shows the stored colors, layout
     * mode, animation name, speed and background, then attaches listeners that write each change
     * back.
     */
    final void initAllSettingDialog(boolean isShowBg) {
        findViewById(R.id.close_dialog).setOnClickListener(view -> text3d_setting_view.setVisibility(View.INVISIBLE));
        final RoundedImageView color_01 = findViewById(R.id.color_01);
        final RoundedImageView color_02 = findViewById(R.id.color_02);
        final RoundedImageView color_03 = findViewById(R.id.color_03);
        RadioGroup bg_main_radio = findViewById(R.id.bg_selector_layout);
        RadioGroup txt_main_radio = findViewById(R.id.txt_style_layout);
        RadioButton mTxtStyle_h = findViewById(R.id.text_style_h);
        RadioButton mTxtStyle_s = findViewById(R.id.text_style_s);
        RadioButton color_04 = findViewById(R.id.color_04);
        RadioButton color_05 = findViewById(R.id.color_05);
        RadioButton color_06 = findViewById(R.id.color_06);
        LinearLayout text_anmotion_setting_layout = findViewById(R.id.text_anmotion_setting_layout);
        TextView setting_wenzi_anmation_title = findViewById(R.id.setting_wenzi_anmation_title);
        final TextView text_depath_title = findViewById(R.id.text_depath_title);
        SeekBar seekbar_text_depath = findViewById(R.id.seekbar_text_depath);
        TextView save = findViewById(R.id.save_template);
        //初始化数据
        text_depath_title.setText(String.valueOf(textLightSettingUtil.getStreamerSpeed()));
        // Swatches 1 to 3 show the three stored text colors; a tap opens the color dialog for that
        // slot.
        color_01.setBackgroundColor(textLightSettingUtil.getTextColor(1));
        color_02.setBackgroundColor(textLightSettingUtil.getTextColor(2));
        color_03.setBackgroundColor(textLightSettingUtil.getTextColor(3));
        // Layout mode 0 checks text_style_h; any other value checks text_style_s.
        mTxtStyle_h.setChecked(textLightSettingUtil.getTextLayoutMode() == 0);
        mTxtStyle_s.setChecked(textLightSettingUtil.getTextLayoutMode() != 0);
        setting_wenzi_anmation_title.setText(textLightSettingUtil.getTextAnimation());

        // The background radios show the stored choice only when isShowBg is true, but their
        // listener is attached in either case.
        if (isShowBg) {
            color_04.setChecked(textLightSettingUtil.getSelectBg() == 1);
            color_05.setChecked(textLightSettingUtil.getSelectBg() == 2);
            color_06.setChecked(textLightSettingUtil.getSelectBg() == 3);
        }
        seekbar_text_depath.setProgress(textLightSettingUtil.getTextFontProgress());
        // Color position 1 or 2 updates its own swatch; any other position updates the third.
        TextLightSettingUtil.TextColorChangedListener l = (colorPos, colorValue) -> {
            if (colorPos == 1) {
                color_01.setBackgroundColor(colorValue);
            } else if (colorPos == 2) {
                color_02.setBackgroundColor(colorValue);
            } else {
                color_03.setBackgroundColor(colorValue);
            }
        };
        color_01.setOnClickListener(view -> textLightSettingUtil.showTextColorDialog(1, l));
        color_02.setOnClickListener(view -> textLightSettingUtil.showTextColorDialog(2, l));
        color_03.setOnClickListener(view -> textLightSettingUtil.showTextColorDialog(3, l));
        // Background choices map to styles 1, 2 and 3 in order.
        bg_main_radio.setOnCheckedChangeListener((RadioGroup radioGroup, int checkedId) -> {
            if (checkedId == R.id.color_04) {
                textLightSettingUtil.setBGStyle(1);
            } else if (checkedId == R.id.color_05) {
                textLightSettingUtil.setBGStyle(2);
            } else if (checkedId == R.id.color_06) {
                textLightSettingUtil.setBGStyle(3);
            }
        });
        // text_style_h sets layout mode 0 and text_style_s sets mode 1, matching how the radios
        // were checked above.
        txt_main_radio.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.text_style_h) {
                textLightSettingUtil.setTextLayoutMode(0);
            } else if (i == R.id.text_style_s) {
                textLightSettingUtil.setTextLayoutMode(1);
            }
        });

        seekbar_text_depath.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The seek bar position is stored as progress, and the label shows the speed that
                // textLightSettingUtil derives from it.
                textLightSettingUtil.setProgress(i);
                text_depath_title.setText(String.valueOf(textLightSettingUtil.getStreamerSpeed()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The animation dialog reports the chosen title back, and the panel shows it.
        text_anmotion_setting_layout.setOnClickListener(view -> {
            textLightSettingUtil.showTextAnimationDialog(title -> {
                setting_wenzi_anmation_title.setText(title);
            });

        });
        // Settings are saved only by this button; closing the panel leaves unsaved edits in
        // textLightSettingUtil.
        save.setOnClickListener(view -> {
            textLightSettingUtil.saveJsonToObject();
            text3d_setting_view.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Collects every picture slot into dataSelect and opens a picker that must return one picture
     * per slot. cutImage later fills the slots in the same order.
     */
    private void selectMoreImage(int selectIndex) {
        // dataSelect is rebuilt on every call, so its positions always match the photos list
        // passed to the picker.
        dataSelect.clear();

        List<PicDesign> photos = new ArrayList<>();
        for (int i = 0; i < dataImage.size(); i++) {
            // Type 3 is what initData gives picture slots; 2 and 100 are accepted as well.
            if (dataImage.get(i).getType() == 3 || dataImage.get(i).getType() == 2 || dataImage.get(i).getType() == 100) {
                dataSelect.add(dataImage.get(i));
                PicDesign picDesign = new PicDesign();
                picDesign.setWidth(dataImage.get(i).getWidth());
                picDesign.setHeight(dataImage.get(i).getHeight());
                picDesign.setLocalMedia(dataImage.get(i).getLocalMedia());
                // Marks the tapped slot; each entry also carries its target size and any earlier
                // picked media.
                picDesign.setSelect(selectIndex == i);
                photos.add(picDesign);
            }
        }

        // With no matching slots a toast is shown and no picker opens.
        if (dataSelect.size() == 0) {
            ToastUtils.showToast(this, getString(R.string.tips_no_nead_photo));
            return;
        }
        // The minimum and maximum are both the slot count, so the user must pick exactly that many
        // pictures.
        openPhotoSelectNum(photos, dataSelect.size());
    }

    /**
     * Multi-select picture gallery with cropping off and pre-filled items; the result returns
     * under selectMoreImageResult.
     */
    private void openPhotoSelectNum(List<PicDesign> data, int selectNum) {
        // The crop aspect uses the activity's width and height, not each slot's size.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(data.size())
                .items(data)
                .hideBottomControls(true)
                .minSelectNum(selectNum)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .isPreviewImage(true)
                .isPreviewVideo(false)
                .isEnablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .setOutputCameraPath("/CustomPath")
                .isEnableCrop(false)
                .isCompress(false)
                .withAspectRatio(width, height)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropMode(0)
                .isDragFrame(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .rotateEnabled(false)
                .isOpenClickSound(false)
                .isPreviewEggs(false)
                .cutOutQuality(90)
                .videoMinSecond(0)
                .forResult(selectMoreImageResult);
    }

    /**
     * Single picture picker with camera and compression enabled. Its result returns under
     * selectAIPHOTO and goes on to PhotoAIEditActivity.
     */
    private void openPhotoSelectNumOne() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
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
                .enableCrop(false)
                .compress(true)

                .withAspectRatio(width, height)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(true)
                .cropCompressQuality(90)
                .videoMinSecond(0)
                .forResult(selectAIPHOTO);
    }

    /**
     * Restarts the preview after a material change, but only for picture templates; video
     * templates wait for the play button.
     */
    private void checkIsNeadPlayGL() {
        if (isPicTemplate()) {
            playeGL();
        }
    }

    /**
     * Picture slots being filled by the current multi-pick or re-crop, in slot order.
     */
    private List<DesignBean> dataSelect = new ArrayList<>();

    /**
     * On a worker thread, each picked picture j is turned upright, scaled and cropped to slot j's
     * aspect, saved to the cache and written into dataSelect[j]. The rows are then refreshed on
     * the main thread.
     */
    private void cutImage(final List<LocalMedia> selectList) {
        new Thread() {
            @Override
            public void run() {
                for (int j = 0; j < selectList.size(); j++) {
                    // File names come from the current time in milliseconds.
                    final String savePath = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                    Bitmap srcBitmap = BitmapFactory.decodeFile(selectList.get(j).getPath());
                    int width = dataSelect.get(j).getWidth();
                    int height = dataSelect.get(j).getHeight();
                    // EXIF rotation or flip is undone first, so the crop works on the picture as
                    // it is viewed.
                    int degree = MakeNormalActivity.getBitmapDegree(selectList.get(j).getPath());
                    if (degree != 0) {
                        //把图片旋转为正的方向
                        srcBitmap = MakeNormalActivity.rotateBitmap(srcBitmap, degree);
                    }
                    // Output has 960 on its long side with the slot's aspect; see
                    // scaleAndCutBitmap.
                    Bitmap dstbmp = scaleAndCutBitmap(srcBitmap, width, height);

                    MakeNormalActivity.saveBitmap(getApplicationContext(), dstbmp, savePath);
                    // Updating dataSelect also updates dataImage and `data`, because they share
                    // the same bean instances.
                    dataSelect.get(j).setStory(savePath);
                    dataSelect.get(j).setVideoInfo(null);

                    int finalJ = j;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The row is found through dataImage.indexOf; a failed refresh is
                                // printed and the loop goes on.
                                adapter.notifyItemChanged(dataImage.indexOf(dataSelect.get(finalJ)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            checkIsNeadPlayGL();
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * Picks an output size with 960 on the slot's long side and the other side in proportion, then
     * lets GlideImageLoader.cupBmpToWH produce it.
     */
    private Bitmap scaleAndCutBitmap(Bitmap bitmap, int width, int height) {
        int toWidth = 960;
        int toHeight = 960;
        // Example: a 16:9 slot gives 960x540; a 3:4 slot goes to the else branch, giving height
        // 960 and width 3*960/4 = 720; a square slot gives 960x960.
        if (width > height) {
            toWidth = 960;
            toHeight = height * toWidth / width;
        } else {
            toHeight = 960;
            toWidth = width * toHeight / height;
        }

        return GlideImageLoader.cupBmpToWH(bitmap, toWidth, toHeight);

    }

    /**
     * Reads the EXIF orientation of the file at path and returns a degree value for rotateBitmap.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        // A read error leaves 0, so the picture is used as it is.
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // 90, 180 and 270 are real rotations. 2 and 4 are codes that rotateBitmap reads as
            // horizontal and vertical flips. Any other orientation gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    degree = 2;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    degree = 4;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Applies a getBitmapDegree result. It returns the input unchanged for 0 or null; otherwise it
     * returns a new bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        //镜像翻转
        if (degrees == 2) {
            // Code 2 mirrors left to right and code 4 mirrors top to bottom; any other value
            // rotates about the center.
            matrix.setScale(-1, 1);
        } else if (degrees == 4) {
            matrix.setScale(1, -1);
        } else {
            matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        // The last argument enables filtering, which smooths the transformed pixels.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled, so callers must switch to the returned bitmap.
        bitmap.recycle();
        return bmp;
    }

    /**
     * Chooses between login, the coin flow and a direct export. Guests are sent to login only when
     * the export costs something, meaning a price above 0 or watermark removal selected.
     */
    private void gotoRecodAdjust() {
        if (!PreferencesMgr.getBoolean("isLogin", false)) {
            if (productInfoBean != null && (productInfoBean.getPrice() > 0 || isSelectClearShuiying)) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                ToastUtils.showToast(this, "需消耗金币，请先登陆！");
                return;
            }
        }
        // Paid templates, or a selected watermark removal, go through checkPrice with the template
        // price.
        if (productInfoBean != null && (productInfoBean.getPrice() > 0 || isSelectClearShuiying)) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1 && productInfoBean.getPrice() == 0) {
                checkPrice(productInfoBean.getPrice());
            } else {
                checkPrice(productInfoBean.getPrice());
            }
        } else {
            // Free templates without watermark removal skip all payment checks.
            gotoRecordActivity();
        }
    }

    /**
     * Asks whether to export while some slots are still empty; continuing enters the login and
     * price flow.
     */
    private void showGotoRecordDiolog() {
        MessageDialog.show("提示", "素材未全部替换，是否继续导出？", "继续", "取消")
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        gotoRecodAdjust();
                        baseDialog.dismiss();
                        return false;
                    }
                })
                .setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        baseDialog.dismiss();
                        return false;
                    }
                });

    }

    /**
     * Puts the controls in the playing state: progress 0, "00:00", overlay hidden and the pause
     * icon shown.
     */
    private void setInitPlayStart() {
        oldPlayTime = 0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.GONE);
        play_button_state.setImageResource(R.mipmap.pause_white_icon);

        // Picture templates hide all timeline controls, since a static picture has no playback.
        if (isPicTemplate()) {
            seekBar.setVisibility(View.GONE);
            playTimeView.setVisibility(View.GONE);
            play_button_state.setImageResource(R.mipmap.pause_white_icon);
            play_button_state.setVisibility(View.GONE);
            playButtonView.setVisibility(View.GONE);
            totleTimeView.setVisibility(View.GONE);

        }
    }

    /**
     * Puts the controls in the stopped state with the play overlay visible. It also shows the
     * surface again if gotoRecordActivityTrue hid it.
     */
    private void reInitOnResume() {
        oldPlayTime = 0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.VISIBLE);
        play_button_state.setImageResource(R.mipmap.play_white_icon);
        if (glview.getVisibility() == View.INVISIBLE) {
            glview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tab ids used for TabEntity entries and in instantiateItem. MaterialsAdapter also compares
     * bean types against these values.
     */
    private int TEXT_TYPE = 1;//文字类型
    private int IMAGE_TYPE = 2;//图片类型
    private int VIDEO_TYPE = 3;//视频类型
    private int MUSIC_TYPE = 5;//音乐类型

    /**
     * Set in onCreate for VIP users and for paid or VIP templates; it makes gotoRecodAdjust
     * require login and a price check.
     */
    boolean isSelectClearShuiying = false;

    /**
     * 弹出文字输入框
     */
    private void showPop(final int index) {
        // Edits the text slot at the given position in dataText. The parameter hides the `index`
        // field.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_key_pop, null);
        final EditText story = view.findViewById(R.id.story);
        // The field's line count and character count follow the slot's maxLine and maxLenght from
        // the template JSON.
        story.setMaxLines(dataText.get(index).getMaxLine());
        HintUtils.setHintTextSize(story, dataText.get(index).getChinesePlaceholder(), 14);
        story.setText(dataText.get(index).getStory());
        // The length filter caps typed or pasted text at the slot's maximum size.
        story.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dataText.get(index).getMaxSize())});
        TextView cancle = view.findViewById(R.id.cancle);
        TextView confirm = view.findViewById(R.id.confirm);
        story.setHint("请输入文字(不超过" + dataText.get(index).getMaxLine() + "行，" + dataText.get(index).getMaxSize() + "字)");


        final ListView listView = view.findViewById(R.id.listview_font);
        listView.setVisibility(View.GONE);
        final TextView textviewSelect = view.findViewById(R.id.ziti);

        // The font list is loaded each time it is opened and hidden again on the next tap.
        view.findViewById(R.id.fontselect_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    showEditTextListView(listView, textviewSelect);
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // On confirm, the chosen font path is read from the label's tag, where donloadTextFont
        // stores it; no tag clears the font.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //字体取值
                if (textviewSelect.getTag() != null) {
                    dataText.get(index).setTextFontPath((String) textviewSelect.getTag());
                } else {
                    dataText.get(index).setTextFontPath(null);
                }


                // New non-empty text that differs from the stored story tears down the engine and
                // resets the controls, so the next play uses the new text.
                if (story.getText() != null && !story.getText().toString().equals("")) {
                    if (story.getText() != null && !story.getText().toString().equals(dataText.get(index).getStory())) {
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();
                        reInitOnResume();
                    }
                    dataText.get(index).setStory(story.getText().toString());
                    menuPagerAdapter.notifyDataSetChanged();
                } else {
                    // For empty input, the engine is torn down only when the slot had no story
                    // before; the story then becomes "".
                    if (dataText.get(index).getStory() == null) {
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();
                        reInitOnResume();
                    }
                    dataText.get(index).setStory("");
                    menuPagerAdapter.notifyDataSetChanged();
                }
                // After saving, picture templates are rendered again at once.
                popupWindow.dismiss();
                if (isPicTemplate()) {
                    playeGL();
                }
            }
        });
        // Returning true once the field reaches the slot's line limit consumes the editor action,
        // so no further action is taken at the limit.
        story.setOnEditorActionListener((v, actionId, event) -> {
            if (dataText.get(index).getMaxLine() == story.getLineCount()) {
                return true;
            } else {
                return false;
            }

        });
        story.setLongClickable(true);
        story.setTextIsSelectable(true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A freshly inflated layout root is the anchor; showing is skipped while the activity is
        // finishing.
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_lighttext_make, null);
        if (!isFinishing()) {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
        story.requestFocus();


    }

    /**
     * Toggles the soft keyboard 300 ms later, after showPop has displayed the popup and requested
     * focus. The Timer runs the task on its own thread.
     */
    private void openKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 300);
    }


    /**
     * Dismisses any open popup and tears down the engine directly, since no more frames will run.
     */
    protected void onDestroy() {
        LogUtil.i("onDestroy");
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LogUtil.i("onDestroy" + " distory start");
        // Unlike onPause, distory is called here right away instead of being queued as a render
        // event.
        mEngineCenter.distory();
        LogUtil.i("onDestroy" + " distory end");
        LogUtil.i("onDestroy" + "  end");
    }

    /**
     * Full and selected music lengths in seconds, taken from the music picker result and shown on
     * the music page.
     */
    private int bgMusicDuration;//背景音乐时长
    private int bgCutMusicDuration;//选中的背景音乐时长

    /**
     * Created with the activity on the main thread, so every post runs on the UI thread; worker
     * threads and engine callbacks use it to touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Starts the preview. Without music it plays at once; with music the chosen window is first
     * clipped to a fixed output file on a worker thread.
     */
    private void playeGL() {

        // The music slot may not exist (picture templates) or may have no story.
        if (dataMusic.size() == 0 || dataMusic.get(0).getStory() == null) {
            play();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    final String audiPath = ZZGLRender.outputCenterMp3Fromcut;
                    // The previous clip is deleted first so the new one always replaces it.
                    FileUtil.deleteFile(audiPath);
                    // MP3 files are clipped with the window multiplied by 1000. Example: a window
                    // of 5 to 20 gives 5000 and 20000.
                    if (dataMusic.get(0).getStory().endsWith("mp3")) {
                        RingdroidEditActivity.clip(dataMusic.get(0).getStory(), audiPath, mStartTime * 1000, mEndTime * 1000);
                    } else {
                        // Other formats go through native cutting with the start and the length as
                        // strings. Example: a window of 5 to 20 gives "5" and "15".
                        VideoNative.cutMp3(dataMusic.get(0).getStory(), audiPath, "", String.valueOf(mStartTime), String.valueOf(mEndTime - mStartTime));
                    }

                    // bgMusicPath is set on the main thread before play, so the engine receives
                    // the new clip.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bgMusicPath = audiPath;
                            play();
                        }
                    });

                }
            }.start();
        }
    }

    /**
     * Music crop window in the units AudioCropView reports. It is set when the music page is built
     * and on every crop change.
     */
    private int mStartTime;
    private int mEndTime;

    /**
     * Rebuilds `data` from the per-kind lists and starts engine playback from 0 with the current
     * music path and volume.
     */
    private void play() {
        isPlay = true;
        MusicUtil.setVolume(audioValue);
        // The rebuilt order is text, then pictures, then videos; the music slot is not included
        // and is passed as a path.
        data.clear();
        if (dataText.size() > 0) {
            data.addAll(dataText);
        }
        if (dataImage.size() > 0) {
            data.addAll(dataImage);
        }

        if (dataVideo.size() > 0) {
            data.addAll(dataVideo);
        }
        mEngineCenter.play(data, 0, bgMusicPath, audioValue);
        // UI reset is posted so it runs after play returns. Picture templates also get their
        // surface shown and a redraw requested.
        mHandler.post(() -> {
            setInitPlayStart();
            if (isPicTemplate()) {
                if (glview.getVisibility() == View.INVISIBLE) {
                    glview.setVisibility(View.VISIBLE);//此时渲染图片
                }
                requestRenderGL();
            }
        });
    }

    /**
     * 是否是图片模板
     */
    private boolean isPicTemplate() {
        // Type 1 marks a still-picture template, which renders on demand and has no timeline.
        return productInfoBean.getType() == 1;
    }


    /**
     * Trackers for proosEncode. -1 forces the first total-time update; the reset methods set the
     * play time back to 0.
     */
    private int oldZtime = -1;
    private int oldPlayTime = -1;

    /**
     * The engine is torn down in onPause, so the controls return to the stopped state. The decoder
     * flag cleared by gotoRecordActivityTrue is read again from the preference.
     */
    protected void onResume() {
        super.onResume();
        reInitOnResume();
        MobclickAgent.onResume(getApplicationContext());
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
    }

    /**
     * Closes the popup, queues engine teardown on the render thread, and requests a frame so
     * picture templates actually run that event.
     */
    protected void onPause() {
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LogUtil.i("onPause");
        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                LogUtil.i(" onPause()  distory start");
                mEngineCenter.distory();
                LogUtil.i(" onPause()  distory end");
            }
        });
        requestRenderGL();
        MobclickAgent.onPause(getApplicationContext());
        LogUtil.i("onPause" + " onPause end");
        // A progress dialog left open from a download or the AI picker is closed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one page per tab. Because getItemPosition returns POSITION_NONE, every
     * notifyDataSetChanged rebuilds all pages; that is how the music page and the slot lists pick
     * up new data.
     */
    class MenuPagerAdapter extends PagerAdapter {
        private final Context mContext;

        public MenuPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        /**
         * The page count follows menus, which initData fills before notifying.
         */
        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getTabTitle();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The music page is built from scratch on each rebuild; the other tabs share one
            // horizontal-list layout.
            View view = null;
            final int id = ((TabEntity) menus.get(position)).getId();
            // The music page exists only when initData added both the music tab and dataMusic's
            // single entry, so dataMusic.get(0) below always has an entry.
            if (id == MUSIC_TYPE) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_make_music_layout, null);
                final TextView bgmusic_volume = view.findViewById(R.id.current_mute);
                final TextView bgmusic = view.findViewById(R.id.bgmusic);
                SeekBar bgmusicadjust = view.findViewById(R.id.seekbar_bgmusic);
                LinearLayout has_music_layout = view.findViewById(R.id.has_music_layout);
                TextView select_music_title = view.findViewById(R.id.select_music_title);
                TextView change_music = view.findViewById(R.id.change_music);

                TextView music_time_info = view.findViewById(R.id.music_time_info);
                TextView remove_music = view.findViewById(R.id.remove_music);
                AudioCropView music_cutview = view.findViewById(R.id.music_cutview);


                bgmusicadjust.setEnabled(true);

                // While the crop handles are being dragged, the outer ScrollView may not steal the
                // gesture; on lift it may scroll again.
                music_cutview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            scroll_view.requestDisallowInterceptTouchEvent(false);
                        } else {
                            scroll_view.requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });


                // Removing music clears both the clipped path and the slot, rebuilds the pages and
                // tears down the engine, so the next play has no music.
                remove_music.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgMusicPath = null;
                        dataMusic.get(0).setStory(null);
                        menuPagerAdapter.notifyDataSetChanged();
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();
                    }
                });

                // Both this button and the empty-state label open the same source picker.
                change_music.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBgMusicSwitch();
                    }
                });

                // The empty state shows only the add label; otherwise the crop view gets the
                // stored full and cut lengths.
                DesignBean bean = dataMusic.get(0);

                if (bean.getStory() == null || bean.getStory().isEmpty()) {
                    has_music_layout.setVisibility(View.GONE);
                    bgmusic.setVisibility(View.VISIBLE);
                } else {
                    has_music_layout.setVisibility(View.VISIBLE);
                    bgmusic.setVisibility(View.GONE);
                    music_cutview.setAudioDuration(bgMusicDuration);
                    music_cutview.setAudioCropDuration(bgCutMusicDuration);
                    music_time_info.setText("音乐长度" + bgMusicDuration + "秒，需用" + bgCutMusicDuration + "秒");
                    select_music_title.setText(bean.getStory().substring(bean.getStory().lastIndexOf("/") + 1));
                    // The window starts at the crop view's current start and lasts as long as the
                    // template.
                    mStartTime = music_cutview.getStartPosition();
                    // Frame time in microseconds uses integer division first. At 30 fps, 1000/30 =
                    // 33, giving 33000; 300 frames then last 300*33000/1e6 = 9.9 s, and the end
                    // becomes start + 9 after truncation.
                    int tempTotleTime = 1000 / productInfoBean.getFrameRate() * 1000;//微秒
                    float totleVideoTime = productInfoBean.getTotalFrames() * 1.0f * tempTotleTime / 1000f / 1000f;
                    mEndTime = (int) (mStartTime + totleVideoTime);
                }
                // Later crop drags replace both ends directly.
                music_cutview.setOnCropAreaChangedListener(new AudioCropView.OnCropAreaChangedListener() {
                    @Override
                    public void onChange(int s, int e) {
                        mStartTime = s;
                        mEndTime = e;
                    }
                });

                // Volume changes take effect at once through MusicUtil and are also kept for play
                // and the export.
                bgmusicadjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        bgmusic_volume.setText(String.valueOf(progress));
                        // Example: progress 50 with max 100 gives 0.5. A max of 0 falls back to
                        // dividing by 100.
                        if (bgmusicadjust.getMax() > 0) {
                            audioValue = progress * 1.0f / bgmusicadjust.getMax();
                        } else {
                            audioValue = progress * 1.0f / 100;
                        }
                        MusicUtil.setVolume(audioValue);
                    }
                });

                bgmusic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showBgMusicSwitch();
                    }
                });

            } else {
                // Slot pages are horizontal lists. Text tabs show dataText, picture tabs show
                // dataImage, and any other id shows dataVideo.
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_vp_list_layout, null);
                RecyclerView rcyView = view.findViewById(R.id.rcy_view);
                rcyView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

                // Each rebuilt list page replaces the `adapter` field, so after a rebuild it
                // points at the last page built until an item is tapped.
                if (id == TEXT_TYPE) {
                    adapter = new MaterialsAdapter(R.layout.item_make_text_layout, dataText);

                } else if (id == IMAGE_TYPE) {
                    adapter = new MaterialsAdapter(R.layout.item_make_image_layout, dataImage);
                } else {
                    adapter = new MaterialsAdapter(R.layout.item_make_video_layout, dataVideo);
                }
                // A tap records the position and the adapter, then opens the editor for the tab's
                // kind; results return through onActivityResult.
                adapter.setOnItemClickListener((BaseQuickAdapter baseQuickAdapter, View itemView, int i) -> {
                    if (baseQuickAdapter.getItem(i) instanceof DesignBean) {
                        // The position is within this tab's list, matching how every result
                        // handler indexes dataText, dataImage or dataVideo.
                        index = i;
                        adapter = (MaterialsAdapter) baseQuickAdapter;
                        if (id == TEXT_TYPE) {
                            currentType = TEXT_TYPE;
                            showPop(i);
                            openKeyboard();
                        } else if (id == IMAGE_TYPE) {
                            currentType = IMAGE_TYPE;

                            // Without storage permission, the user is asked to grant it and no
                            // picker opens.
                            if (ContextCompat.checkSelfPermission(MakeLightTextActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不").setMaskColor(mContext.getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(mContext.getResources().getColor(R.color.gray_normal))).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(MakeLightTextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                        return false;
                                    }
                                }).setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        baseDialog.dismiss();
                                        return false;
                                    }
                                });
                            } else {

                                // Position-adjustment slots use the AI photo editor. An empty slot
                                // first picks a single picture; a filled slot reopens the editor
                                // with its current picture, overlays and flags (result code 300).
                                if (dataImage.get(i).isPositionAdjustment()) {

                                    if (TextUtils.isEmpty(dataImage.get(i).getStory())) {
                                        openPhotoSelectNumOne();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(MakeLightTextActivity.this, PhotoAIEditActivity.class);
                                        intent.putExtra("width", dataImage.get(i).getWidth());
                                        intent.putExtra("height", dataImage.get(i).getHeight());
                                        intent.putExtra("AI_PHOTO_CENTER", dataImage.get(i).getStory());
                                        intent.putExtra("AI_PHOTO_QJ", dataImage.get(i).getQjPath());
                                        intent.putExtra("AI_PHOTO_BG", dataImage.get(i).getBgPath());
                                        intent.putExtra("isClearColor", dataImage.get(i).isCutout());
                                        intent.putExtra("isClearColorHave", dataImage.get(i).isClearColorHave());
                                        startActivityForResult(intent, 300);
                                    }

                                } else {
                                    // An empty normal picture slot opens the multi-pick for all
                                    // picture slots. A filled one re-crops its stored LocalMedia
                                    // at the slot's aspect (result code 609).
                                    if (TextUtils.isEmpty(dataImage.get(i).getStory())) {
                                        selectMoreImage(i);
                                    } else {
                                        List<LocalMedia> galleryList = new ArrayList<LocalMedia>();
                                        galleryList.add(dataImage.get(i).getLocalMedia());
                                        // The shared selection config gets the slot's aspect
                                        // before the crop screen opens, since the crop reads it
                                        // from there.
                                        PictureSelectionConfig.getInstance().aspect_ratio_x = dataImage.get(i).getWidth();
                                        PictureSelectionConfig.getInstance().aspect_ratio_y = dataImage.get(i).getHeight();
                                        UCropManager.ofCrop(MakeLightTextActivity.this, (ArrayList<LocalMedia>) galleryList, 609, true);
                                    }
                                }
                            }
                        } else if (id == VIDEO_TYPE) {
                            // A video tap needs the same storage permission, then opens the
                            // picture-or-video gallery sized to the slot.
                            currentType = VIDEO_TYPE;
                            if (ContextCompat.checkSelfPermission(MakeLightTextActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不").setMaskColor(mContext.getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(mContext.getResources().getColor(R.color.gray_normal))).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(MakeLightTextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                        return false;
                                    }
                                }).setCancelButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        baseDialog.dismiss();
                                        return false;
                                    }
                                });
                                return;
                            }

                            DesignBean bean = dataVideo.get(i);
                            openPhotoAndVideo(bean.getWidth(), bean.getHeight());
                        }
                    }
                });

                rcyView.setAdapter(adapter);

            }

            container.addView(view);
            return view;
        }

        /**
         * Reports every page as gone, so the pager destroys and re-creates all pages on each data
         * change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Kind of the last tapped slot. It decides whether picker results go into dataVideo or
     * dataImage.
     */
    private int currentType;

    /**
     * Binds one slot row: a 1-based number, then either the text or a thumbnail, or an empty
     * placeholder when the story is empty.
     */
    private class MaterialsAdapter extends BaseQuickAdapter<DesignBean, BaseViewHolder> {

        private final List<DesignBean> mitems;

        public MaterialsAdapter(int layoutId, List<DesignBean> mdata) {
            super(layoutId, mdata);
            mitems = mdata;
        }

        @Override
        protected void convert(BaseViewHolder helper, DesignBean item) {
            // The number comes from indexOf on the bound list, giving each slot's position counted
            // from 1.
            TextView tile_position = helper.getView(R.id.tile_position);
            if (mitems != null) {
                tile_position.setText(String.valueOf(mitems.indexOf(item) + 1));
            }
            // Bean types are compared against the tab id constants. Picture beans (type 3) match
            // VIDEO_TYPE and video beans (type 2) match IMAGE_TYPE; both branches render the same
            // way.
            if (item.getType() == TEXT_TYPE) {
                TextView text_message = helper.getView(R.id.text_message);
                // The story is expected to be non-null; initData creates every slot with an empty
                // string.
                if (item.getStory().isEmpty()) {
                    text_message.setText("点击编辑");
                    text_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    text_message.setText(item.getStory());
                    text_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            } else if (item.getType() == VIDEO_TYPE) {
                // A filled slot loads its file as a thumbnail and hides the empty cover.
                LinearLayout cover_layout = helper.getView(R.id.cover_layout);
                RoundedImageView imageView = helper.getView(R.id.image);
                if (item.getStory().isEmpty()) {
                    cover_layout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                } else {
                    GlideImageLoader.loadImage(getApplicationContext(), item.getStory(), imageView);
                    imageView.setVisibility(View.VISIBLE);
                    cover_layout.setVisibility(View.GONE);
                }
            } else if (item.getType() == IMAGE_TYPE || item.getType() == 100) {
                // Type 100 slots share this branch, so they are also shown as thumbnails.
                LinearLayout cover_layout = helper.getView(R.id.cover_layout);
                RoundedImageView imageView = helper.getView(R.id.image);
                if (item.getStory().isEmpty()) {
                    cover_layout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                } else {
                    GlideImageLoader.loadImage(getApplicationContext(), item.getStory(), imageView);
                    imageView.setVisibility(View.VISIBLE);
                    cover_layout.setVisibility(View.GONE);
                }
            }
        }

    }


    /**
     * 显示字体列表
     */
    public void showEditTextListView(final ListView listview, final TextView textviewSelect) {
        // Fills the font list with built-in entries, then appends fonts fetched from the server
        // when that request succeeds.
        List<TextFontBean.ListBean> data = new ArrayList<>();

        // Id 199999 marks the default font; TextFontAdapter turns it into a null path.
        TextFontBean.ListBean bean = new TextFontBean.ListBean();
        bean.setName("默认字体");
        bean.setId(199999);
        bean.setResId(R.mipmap.mobanmorenziti);
        data.add(bean);

        // Id 299999 marks bundled fonts with a fixed local path under
        // ZZGLRender._multiSceneRootROOT. The file name is kept for the download fallback.
        TextFontBean.ListBean bean1 = new TextFontBean.ListBean();
        bean1.setName("粗毛笔字");
        bean1.setId(299999);
        bean1.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "ygytFont.ttf");
        bean1.setResId(R.mipmap.morenziti2);
        bean1.setFile("ygytFont.ttf");
        data.add(bean1);

        TextFontBean.ListBean bean2 = new TextFontBean.ListBean();
        bean2.setName("圆粗体");
        bean2.setId(299999);
        bean2.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "fzcyFont.ttf");
        bean2.setResId(R.mipmap.morenwenzi3);
        bean2.setFile("fzcyFont.ttf");
        data.add(bean2);

        TextFontBean.ListBean bean3 = new TextFontBean.ListBean();
        bean3.setName("可爱粗体");
        bean3.setId(299999);
        bean3.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "keai.ttc");
        bean3.setResId(R.mipmap.keai_ttc);
        bean3.setFile("keai.ttc");
        data.add(bean3);


        TextFontBean.ListBean bean4 = new TextFontBean.ListBean();
        bean4.setName("汉体细");
        bean4.setId(299999);
        bean4.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti1.TTF");
        bean4.setResId(R.mipmap.morenwenzi3);
        bean4.setFile("hanti1.TTF");
        data.add(bean4);

        TextFontBean.ListBean bean5 = new TextFontBean.ListBean();
        bean5.setName("汉体中");
        bean5.setId(299999);
        bean5.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti2.TTF");
        bean5.setResId(R.mipmap.morenwenzi3);
        bean5.setFile("hanti2.TTF");
        data.add(bean5);

        TextFontBean.ListBean bean6 = new TextFontBean.ListBean();
        bean6.setName("汉体粗");
        bean6.setId(299999);
        bean6.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti3.TTF");
        bean6.setResId(R.mipmap.morenwenzi3);
        bean6.setFile("hanti3.TTF");
        data.add(bean6);

        // The adapter receives the list after construction; the server callback later appends to
        // that same list.
        TextFontAdapter adapter = new TextFontAdapter(getApplicationContext(), listview, textviewSelect);
        adapter.data = data;
        listview.setAdapter(adapter);

        Map<String, String> map = new HashMap<String, String>();
        if (map.size() > 0) {
            map.clear();
        }
        map.clear();
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        // The request is tagged with this activity and sends the stored token and uid.
        PostRequest post = OkGo.post("https://api.videomaker.example/fontlist").tag(this);
        post.upJson(NetworkOper.buildQueryParam(this, map)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Parse errors and failed requests leave the built-in fonts only.
                    TextFontBean textFontBean = GsonUtils.getGson().fromJson(response.body(), TextFontBean.class);
                    if (textFontBean != null && textFontBean.getList().size() > 0) {
                        adapter.data.addAll(textFontBean.getList());
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });

    }

    /**
     * List adapter for the font picker. Tapping an entry works out a local font path and applies
     * that font to the label passed to the constructor.
     */
    class TextFontAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        List<TextFontBean.ListBean> data;

        ListView listView;
        TextView textviewSelect;

        public TextFontAdapter(Context context, ListView listView, TextView textviewSelect) {
            this.mInflater = LayoutInflater.from(context);
            this.listView = listView;
            this.textviewSelect = textviewSelect;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Row views are reused when the list passes one in.
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_textfont_listitme, null);
            }

            TextFontBean.ListBean bean = data.get(i);
            TextView name_textView = view.findViewById(R.id.name_textView);
            ImageView img_view = view.findViewById(R.id.img_view);
            name_textView.setText(bean.getName());
            img_view.setScaleType(ImageView.ScaleType.FIT_XY);
            // Entries without a cover show their bundled image resource; server entries load their
            // cover.
            if (bean.getCover() == null) {
                img_view.setImageResource(bean.getResId());
            } else {
                GlideImageLoader.loadImage(getApplicationContext(), bean.getCover(), img_view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped entry is also kept in the activity's `bean` field.
                    MakeLightTextActivity.this.bean = bean;

                    // Server fonts are stored under the root as their id plus ".ttf". Id 199999
                    // gives a null path (default font) and 299999 uses the entry's fixed local
                    // path.
                    String path = ZZGLRender._multiSceneRootROOT + bean.getId() + ".ttf";
                    if (bean.getId() == 199999) {
                        //默认字体
                        path = null;
                    } else if (bean.getId() == 299999) {
                        path = bean.getFileLocalPath();
                    }
                    listView.setVisibility(View.GONE);
                    // The list closes before the font is applied; getFile is the download source
                    // used when the path is not on disk.
                    donloadTextFont(bean.getFile(), path, textviewSelect);
                }
            });
            return view;
        }
    }

    /**
     * Applies a font to the label and records its path in the label's tag, which showPop's confirm
     * reads.
     */
    private void donloadTextFont(String url, final String path, final TextView textviewSelect) {

        // A null path means the default font: the typeface resets and the tag is cleared.
        if (path == null) {
            textviewSelect.setTypeface(Typeface.DEFAULT);
            textviewSelect.setTag(null);//字体路径tag
            progressDialog.dismiss();
            return;
        }

        // When FileUtil.isCheckFileIsHaveNoCreat(path) returns true, the font is loaded from path
        // with no download.
        if (FileUtil.isCheckFileIsHaveNoCreat(path)) {
            Typeface textTypeface = Typeface.createFromFile(path);
            textviewSelect.setTypeface(textTypeface);
            textviewSelect.setTag(path);//字体路径tag
            progressDialog.dismiss();
            return;
        }
        // Otherwise the file is downloaded with a progress dialog, copied to path and then
        // applied.
        progressDialog.show();
        OkGo.<File>get(url).execute(new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                // Progress is reset to 0 before the dialog closes, so the next download starts
                // from 0.
                UIUtils.setProgress(0);
                FileUtil.copyFile(response.body().getPath(), path);
                //更换字体
                Typeface textTypeface = Typeface.createFromFile(path);
                textviewSelect.setTypeface(textTypeface);
                textviewSelect.setTag(path);//字体路径tag

                progressDialog.dismiss();

            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                progressDialog.dismiss();
                UIUtils.setProgress(0);
                ToastUtils.showToast(MakeLightTextActivity.this, "文件下载失败");
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // Download progress arrives as a 0-to-1 fraction and is shown from 0 to 100.
                UIUtils.setProgress((int) (progress.fraction * 100));
            }
        });
    }

    /**
     * 显示背景音乐选择dialog
     */
    private void showBgMusicSwitch() {
        // Template duration in seconds, computed as on the music page. It is sent as "cutTime" so
        // the picker can cut a segment of that length.
        final int tempTotleTime = 1000 / productInfoBean.getFrameRate() * 1000;//微秒
        final float totleVideoTime = productInfoBean.getTotalFrames() * 1.0f * tempTotleTime / 1000f / 1000f;

        // Full-screen dialog offering music from a video or from local audio; both start
        // SelectVideoToMusicActivity under request code 9.
        final Dialog dialog = new Dialog(this, R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_music_select_layout);
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the mime type differs between the two choices: video for extracting sound,
                // audio for local music.
                if (v.getId() == R.id.load_from_video) {//从视频中提取音乐
                    Intent intent = new Intent();
                    intent.setClass(MakeLightTextActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", totleVideoTime);
                    intent.putExtra("mimeType", PictureMimeType.ofVideo());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();
                } else if (v.getId() == R.id.load_from_music) {//本地音乐

                    Intent intent = new Intent();
                    intent.setClass(MakeLightTextActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", totleVideoTime);
                    intent.putExtra("mimeType", PictureMimeType.ofAudio());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();

                } else if (v.getId() == R.id.clear_bg) {
                    // Any other click, including the dialog's root area, just closes the dialog.
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        };

        // The root view gets the same listener, so tapping outside the options closes the dialog.
        View startLayout = dialog.getWindow().findViewById(R.id.dailog_root_view);
        startLayout.setOnClickListener(mClickListener);

        View load_from_video = dialog.getWindow().findViewById(R.id.load_from_video);
        load_from_video.setOnClickListener(mClickListener);

        View load_from_music = dialog.getWindow().findViewById(R.id.load_from_music);
        load_from_music.setOnClickListener(mClickListener);

        dialog.show();
    }

}
