/*
 * Hosts the editing screen for one template. It reads the template's input slots from the "json"
 * extra into text, image and video DesignBean lists, shows them in tabbed horizontal lists, and
 * previews the result on a GLSurfaceView driven by UiAndEngineCenter. Picking media or typing text
 * writes a file path or string into a slot's story, refreshes that slot's cell and, for picture
 * templates, replays the preview at once. The preview is stopped by queueing a distory event on
 * the renderer followed by requestRenderGL, and the engine's callbacks post progress and
 * end-of-render resets back through mHandler. The Next button checks storage permission and empty
 * slots, stops the engine, then walks login, coin balance and optional text moderation before
 * handing the ordered slot list, size and music settings to a recording activity chosen by
 * template type.
 */
package com.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import butterknife.OnClick;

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
import com.android.widget.Text3DSettingUtil;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Make3DTextActivity extends AppCompatActivity {
    /**
     * Request code for the multi-image picker opened by openPhotoSelectNum; onActivityResult sends
     * its result to cutImage.
     */
    public static final int selectMoreImageResult = 189;
    /**
     * Request code for the single-image picker used by position-adjusted slots; its result opens
     * PhotoAIEditActivity, whose own result comes back under request code 300.
     */
    public static final int selectAIPHOTO = 199;
    /**
     * Five seconds expressed in milliseconds: 5 * 1000 = 5000.
     */
    public static final int toastTime = 5 * 1000;// 毫秒
    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.glview)
    GLSurfaceView glview;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.playbutton)
    View playButtonView;
    @BindView(R.id.playTimeView)
    TextView playTimeView;
    @BindView(R.id.totleTimeView)
    TextView totleTimeView;
    @BindView(R.id.shuiying_checkbox)
    CheckBox shuiyingCheckbox;
    @BindView(R.id.seekBar)
    AppCompatSeekBar seekBar;
    @BindView(R.id.videoView)
    RelativeLayout videoView;
    @BindView(R.id.shuiying_textview)
    TextView shuiyingTextView;
    @BindView(R.id.play_button_state)
    ImageView play_button_state;
    @BindView(R.id.menu_tab)
    CommonTabLayout menu_tab;
    @BindView(R.id.menu_view_page)
    NoScrollViewPager menu_view_page;
    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    @BindView(R.id.setting_layout)
    View text_setting_layout;
    /**
     * Owns the preview renderer; it is created after initData because setProductInfo needs the
     * parsed product, and it is torn down through distory on pause, on destroy and on every stop.
     */
    private UiAndEngineCenter mEngineCenter;
    /**
     * Output size from the launching intent's width and height extras; passed unchanged to the
     * recording activity and used as the crop ratio in the image pickers.
     */
    private int width;
    private int height;
    private Dialog progressDialog;
    SceneDao sceneDao;
    private ProductInfoBean productInfoBean;
    private String json;
    private MaterialsAdapter adapter;
    /**
     * Every slot in play order; play() rebuilds it as all text slots, then image slots, then video
     * slots, and this list is what reaches both the engine and the recording activity.
     */
    private List<DesignBean> data = new ArrayList<>();
    /**
     * Per-tab slot lists; each DesignBean here is also held in data, so a story set through one
     * list is seen through the other.
     */
    private List<DesignBean> dataText = new ArrayList<>();
    private List<DesignBean> dataImage = new ArrayList<>();
    private List<DesignBean> dataVideo = new ArrayList<>();
    /**
     * Holds a single background-music bean only for non-picture templates; its story is the chosen
     * music file or null when none is set.
     */
    private List<DesignBean> dataMusic = new ArrayList<>();

    private MenuPagerAdapter menuPagerAdapter;
    /**
     * Set by play(); gotoRecordActivityTrue hides the preview view only while this is still false.
     */
    boolean isPlay = false;
    boolean isSelectClearShuiying = false;
    private PopupWindow popupWindow;
    private Dialog progressDialog2;
    private int inputTypeVideo = 0;
    private List<InputTypeTextBean> inputTypeTextBean = new ArrayList<>();
    private List<InputTypePhotoBean> inputTypePhotoBean = new ArrayList<>();
    private List<InputTypeVideoBean> inputTypeVideoBean = new ArrayList<>();
    private ArrayList<CustomTabEntity> menus = new ArrayList<>();
    private int TEXT_TYPE = 1;
    private int IMAGE_TYPE = 2;
    private int VIDEO_TYPE = 3;
    private int MUSIC_TYPE = 5;
    /**
     * Path of the cut music handed to the engine; playeGL sets it to the cut output, remove_music
     * sets it to null, and it stays empty until music is chosen and played.
     */
    private String bgMusicPath = "";
    TextFontBean.ListBean bean;
    Handler mHandler = new Handler();
    /**
     * Last total time and play position seen by proosEncode, in milliseconds; -1 forces the first
     * callback to update both labels.
     */
    private int oldZtime = -1, oldPlayTime = -1;
    /**
     * Image slots offered to the multi-image picker, in the same order as the picker's preset
     * items, so the i-th returned file fills dataSelect.get(i).
     */
    private List<DesignBean> dataSelect = new ArrayList<>();
    /**
     * Tab type of the last tapped slot; picker results use it to decide whether index points into
     * dataVideo or dataImage.
     */
    private int currentType;
    /**
     * Music crop window in seconds, set by the music page and its crop view listener and read by
     * playeGL when cutting.
     */
    private int mStartTime;
    private int mEndTime;
    /**
     * Full and required music lengths in seconds from the music picker result, shown on the music
     * page and fed to the crop view.
     */
    private int bgMusicDuration;
    private int bgCutMusicDuration;
    /**
     * Position of the last tapped slot within its own tab list, not within data; every result
     * handler writes into that tab list at this position.
     */
    private int index;
    private Text3DSettingUtil text3DSettingUtil;
    /**
     * Music volume from 0 to 1, derived from the music seek bar and passed to MusicUtil, the
     * engine and the recording activity.
     */
    private float audioValue = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resetting the trackers before the engine can report makes the first proosEncode call
        // always refresh both time labels.
        oldPlayTime = -1;
        oldZtime = -1;
        super.onCreate(savedInstanceState);
        StateBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_3dtext_make);
        ButterKnife.bind(this);
        // initAllSettingDialog touches views, so it is posted with runOnUiThread whichever thread
        // the helper's InitCallBack arrives on.
        text3DSettingUtil = new Text3DSettingUtil( Make3DTextActivity.this, new Text3DSettingUtil.InitCallBack(){
          @Override
          public void initState(boolean isInitOk) {
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      initAllSettingDialog(isInitOk);
                  }
              });

          }
      });
        // The scene table is created once, when SceneDao reports no data;
        // getsceneResourceFolderPath reads it during initData.
        sceneDao = new SceneDao(this);
        if (!sceneDao.isDataExist()) {
            sceneDao.initTable();
        }
        // The seek bar only displays progress: proosEncode moves it and the user cannot drag it.
        seekBar.setEnabled(false);
        // initView must run before initData, because initData ends by calling notifyDataSetChanged
        // on the pager adapter that initView creates.
        initView();
        initData();
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        // Sizes the preview box from the output ratio; 1.0f forces float division, since 1080 /
        // 1920 in ints would be 0. Wider than square gets full width and 220dp height; exactly
        // square gets the screen width as height; taller, such as 1080x1920 giving 0.5625, gets
        // 400dp height and a width from the product's own size, so a 720x1280 product with 400dp
        // at 1200px becomes 675x1200. Missing extras make the ratio NaN, which fails both tests
        // and lands in the last branch.
        float whRatio = 1.0f * width / height;
        if (whRatio > 1.0f) {
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dipToPx(this, 220));
            videoView.setLayoutParams(layoutParams2);
        } else if (whRatio == 1.0f) {
            WindowManager wm = this.getWindow().getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
            videoView.setLayoutParams(layoutParams2);
        } else {
            int height3 = UIUtils.dipToPx(this, 400);
            int width3 = productInfoBean.getWidth() * height3 / productInfoBean.getHeight();
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width3, height3);
            videoView.setLayoutParams(layoutParams2);
        }
        // One popup is shared by showPop for every text slot; the empty drawable background lets
        // outside touches dismiss it, and resize mode keeps the field above the keyboard.
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        glview = findViewById(R.id.glview);
        mEngineCenter = new UiAndEngineCenter(sceneDao, true);
        // Engine callbacks post to mHandler before touching views, because views may only change
        // on the main thread.
        mEngineCenter.setCallBack(new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            @Override
            public void proosEncode(float proos, int playprocess, int totaltime) {
                // The total-length label is rewritten only when the engine reports a different
                // total.
                if (oldZtime != totaltime) {
                    // 输出总长度
                    String finalTotleTimeStr1 = getTimeStr(totaltime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            totleTimeView.setText(finalTotleTimeStr1);
                        }
                    });
                }
                oldZtime = totaltime;
                // Throttles position updates to 10 ms steps: with oldPlayTime 1234, a report of
                // 1239 gives 123 against 123 and is skipped, while 1240 gives 124 and updates. The
                // seek bar takes 100 * proos, so proos 0.37 shows 37.
                if (oldPlayTime / 10 < playprocess / 10) {
                    // 播放进度
                    String finalPalyTimeStr = getTimeStr(playprocess);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(finalPalyTimeStr);
                            seekBar.setProgress((int) (100 * proos));
                        }
                    });
                    oldPlayTime = playprocess;
                }
            }

            @Override
            public void encodeEnd() {

            }

            // When a video template finishes rendering the controls return to the stopped state;
            // picture templates draw a single still and keep their controls hidden.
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
        });
        mEngineCenter.setProductInfo(productInfoBean);
        // GLSurfaceView requires the client version to be set before setRenderer, which starts the
        // render thread.
        glview.setEGLContextClientVersion(2);
        glview.setRenderer(mEngineCenter.getmRender());
        if (productInfoBean.getType() == 1) {
            // 如果是图片模版 就需要手动渲染 ,视频模板 由引擎控制换渲染时机
            glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        VideoNative.checkPakege(getApplicationContext());
        progressDialog = UIUtils.initProgrssDialog(this);
        progressDialog2 = UIUtils.initDialog(this);
        // Operator precedence groups this as (logged in and VIP) or paid product or VIP-only
        // product; any of these marks the watermark as removed, which gotoRecodAdjust later treats
        // as needing a coin check.
        if (PreferencesMgr.getBoolean("isLogin", false)
                && PreferencesMgr.getInt("is_vip", 0) == 1
                || productInfoBean.getPrice() > 0 || productInfoBean.getVip()==1) {
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        }
        // For picture templates this draws the first still straight away; video templates wait for
        // the play button.
        checkIsNeadPlayGL();
        // The watermark checkbox is hidden on this screen and its label is reused as the screen
        // title.
        findViewById(R.id.shuiying_checkbox).setVisibility(View.GONE);
        TextView shuiying_textview = findViewById(R.id.shuiying_textview);
        shuiying_textview.setText("3D文字素材制作");
    }

    /**
     * Links tab bar and pager both ways: a tab selects its page without animation, and a page
     * change requests a layout so the pager can resize to the new page's content.
     */
    private void initView() {

        menuPagerAdapter = new MenuPagerAdapter(this);
        menu_view_page.setAdapter(menuPagerAdapter);
        // A limit of 8 keeps every page alive, since at most four tabs are ever added.
        menu_view_page.setOffscreenPageLimit(8);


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
                menu_view_page.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Opens a single-choice picker over images and videos for a video slot, returning under
     * CHOOSE_REQUEST. The slot ratio is rescaled so the short screen side is the height: a 9:16
     * slot on a 1080x2340 screen gives max 1080, w = 1080 * 0.5625 = 607 and h = 1080. A zero
     * width or height skips the rescale and passes the raw values.
     */
    private void openPhotoAndVideo(int w, int h) {
        if (w > 0 && h > 0) {
            float whRatio = 1.0f * w / h;
            int max = Math.min(SystemUtil.getScreenWidth(this), SystemUtil.getScreenHeight(this));
            w = (int) (max * whRatio);
            h = max;
        }
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)

                .minSelectNum(1)
                .items(null)
                .hideBottomControls(true)
                .imageSpanCount(4)// 每行显示个数
                .hideBottomControls(true)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(false)// 是否可预览视频
                .isEnablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 列表是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .isEnableCrop(false)// 是否裁剪
                .isCompress(false)// 是否压缩
                .withAspectRatio(w, h)// 裁剪比例
                .recordVideoSecond((int) (data.get(0).getTime())) //录视频时长
                .hideBottomControls(true) //显示或隐藏底部
                .isGif(false) // 是否显示gif
                .freeStyleCropMode(0)
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .isOpenClickSound(false)// 是否开启点击声音
                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(90)// 裁剪输出质量
                .videoMinSecond(0)// 显示多少秒以内的视频or音频
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Formats milliseconds as zero-padded mm:ss: 75000 gives minute 1 and s 15, so "01:15".
     * Minutes are not capped, so 6000000 ms yields "100:00".
     */
    public String getTimeStr(int playprocess) {
        int minute = playprocess / 1000 / 60;
        int s = playprocess / 1000 % 60;
        return (minute < 10 ? ("0" + minute) : minute) + ":" + (s < 10 ? "0" + s : s);
    }

    /**
     * Resolves the resource folder of the template's first scene row. The placeholder test is made
     * on scenePlistPath, but the substitution is applied to sceneResourceFolderPath, swapping
     * either the template root or the scene root prefix for the renderer's directory constant. No
     * row gives an empty string, which initData then substitutes into image paths.
     */
    public String getsceneResourceFolderPath(SceneDao sceneDao, int tempateId) {
        List<SignScene> signScene = sceneDao.getSignScene(String.valueOf(tempateId));

        if (null == signScene || 0 == signScene.size()) {
            return "";
        } else {
            if (signScene.get(0).scenePlistPath.contains("$(MultiSceneTemplateROOT)")) {
                return signScene.get(0).sceneResourceFolderPath
                        .replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneTemplateROOT);
            } else {
                return signScene.get(0).sceneResourceFolderPath
                        .replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT);
            }
        }
    }

    /**
     * Builds the slot lists from the template JSON. Each userInputArray entry becomes a typed
     * input bean: 0 text, 1 photo, 2 and 100 video, any other value skipped. Beans then become
     * DesignBeans in text, photo, video order, and a tab is added per non-empty group plus music
     * for non-picture templates. Any exception is caught once at the end, so a single bad entry
     * stops parsing and the tabs are never set.
     */
    private void initData() {
        productInfoBean = (ProductInfoBean) this.getIntent().getSerializableExtra("personInfo");
        json = getIntent().getStringExtra("json");
        String sceneFolder = getsceneResourceFolderPath(sceneDao, productInfoBean.getId());

        try {
            if (json != null && !json.equals("")) {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("userInputArray");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        int userInputType = jsonObject1.optInt("userInputType");
                        String renderMapKey = jsonObject1.optString("renderMapKey");
                        boolean isCutout = jsonObject1.optBoolean("isCutout");
                        boolean isPositionAdjustment = jsonObject1.optBoolean("isPositionAdjustment");
                        if (userInputType == 0) {
                            // maxLine and maxLenght are read as strings and parsed, so a missing
                            // key yields "" and Integer.valueOf throws NumberFormatException into
                            // the outer catch.
                            InputTypeTextBean inputTypeText = new InputTypeTextBean(Integer.valueOf(jsonObject1.optString("maxLine")), Integer.valueOf(jsonObject1.optString("maxLenght")), jsonObject1.optString("chinesePlaceholder"), renderMapKey);
                            inputTypeTextBean.add(inputTypeText);
                        } else if (userInputType == 1) {
                            InputTypePhotoBean inputTypeText = new InputTypePhotoBean(jsonObject1.optInt("aspectWidth"), jsonObject1.optInt("aspectHeight"), renderMapKey);
                            inputTypePhotoBean.add(inputTypeText);
                            // Only position-adjusted photo slots get the cutout flag and the
                            // before and after images, with the scene placeholder replaced by the
                            // folder found above; a failure here is caught locally so the
                            // remaining entries still load.
                            if (isPositionAdjustment) {
                                inputTypeText.setCutout(isCutout);
                                inputTypeText.setPositionAdjustment(isPositionAdjustment);
                                try {
                                    String after = jsonObject1.optString("afterImg").replace("$(multiSceneSceneROOT)", sceneFolder);
                                    String before = jsonObject1.optString("beforeImg").replace("$(multiSceneSceneROOT)", sceneFolder);
                                    inputTypeText.setBgPath(after);
                                    inputTypeText.setQjPath(before);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (userInputType == 2) {
                            // getString throws when volumeMapKey is absent, unlike the opt calls
                            // around it, and that exception ends the whole loop.
                            String string = jsonObject1.getString("volumeMapKey");
                            InputTypeVideoBean inputTypeText = new InputTypeVideoBean(jsonObject1.optInt("aspectWidth"), jsonObject1.optInt("aspectHeight"), renderMapKey, string, jsonObject1.optDouble("duration", 0.0), userInputType);
                            inputTypeVideoBean.add(inputTypeText);
                        } else if (userInputType == 100) {
                            String string = jsonObject1.getString("volumeMapKey");
                            InputTypeVideoBean inputTypeText = new InputTypeVideoBean(jsonObject1.optInt("aspectWidth"), jsonObject1.optInt("aspectHeight"), renderMapKey, string, jsonObject1.optDouble("duration", 0.0), userInputType);
                            inputTypeVideoBean.add(inputTypeText);
                        }
                    }
                    for (int i = 0; i < inputTypeTextBean.size(); i++) {
                        // Text slots get type 1, matching TEXT_TYPE; photo slots below get type 3
                        // and video slots keep their input type 2 or 100, which
                        // MaterialsAdapter.convert and selectMoreImage test for.
                        DesignBean designBean = new DesignBean("文字", 1, "", inputTypeTextBean.get(i).getChinesePlaceholder(), inputTypeTextBean.get(i).getMaxLenght(), inputTypeTextBean.get(i).getMaxLine(), inputTypeTextBean.get(i).getRenderMapKey());
                        data.add(designBean);
                        dataText.add(designBean);
                    }
                    for (int i = 0; i < inputTypePhotoBean.size(); i++) {
                        DesignBean designBean = new DesignBean("图片", 3, "", inputTypePhotoBean.get(i).getWidth(), inputTypePhotoBean.get(i).getHeight(), inputTypePhotoBean.get(i).getRenderMapKey());
                        if (inputTypePhotoBean.get(i).isPositionAdjustment()) {
                            designBean.setPositionAdjustment(inputTypePhotoBean.get(i).isPositionAdjustment());
                            designBean.setCutout(inputTypePhotoBean.get(i).isCutout());
                            designBean.setBgPath(inputTypePhotoBean.get(i).getBgPath());
                            designBean.setQjPath(inputTypePhotoBean.get(i).getQjPath());
                        }
                        data.add(designBean);
                        dataImage.add(designBean);
                    }
                    for (int i = 0; i < inputTypeVideoBean.size(); i++) {
                        DesignBean designBean = new DesignBean("视频/图片", inputTypeVideoBean.get(i).getInputType(), "", inputTypeVideoBean.get(i).getWidth(), inputTypeVideoBean.get(i).getHeight(), inputTypeVideoBean.get(i).getRenderMapKey(), inputTypeVideoBean.get(i).getVolumeMapKey(), inputTypeVideoBean.get(i).getTime());
                        data.add(designBean);
                        dataVideo.add(designBean);
                    }
                    // init
                    menus.clear();
                    // Tab ids are the *_TYPE values; MenuPagerAdapter reads them back to choose
                    // which list or layout a page shows.
                    if (inputTypeTextBean.size() > 0) {
                        menus.add(new TabEntity(TEXT_TYPE, "文字", R.mipmap.btn_text, R.mipmap.btn_text_press));
                    }
                    if (inputTypePhotoBean.size() > 0) {
                        menus.add(new TabEntity(IMAGE_TYPE, "图片", R.mipmap.btn_image, R.mipmap.btn_image_press));
                    }
                    if (inputTypeVideoBean.size() > 0) {
                        menus.add(new TabEntity(VIDEO_TYPE, "视频", R.mipmap.btn_video, R.mipmap.btn_video_press));
                    }
                    // Picture templates get no music tab and leave dataMusic empty, which makes
                    // playeGL go straight to play without cutting music.
                    if(productInfoBean.getType()!=1) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == selectMoreImageResult) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // The multi-image picker returns files in dataSelect order, which cutImage depends
                // on to pair each file with its slot.
                if (selectList.size() > 0) {
                    cutImage(selectList);
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Without a cut path the picked file goes to the trimmer after a one second delay,
                // with the video slot's size and duration; the trimmer's answer arrives in the
                // RESULT_CODE branch below.
                if (selectList.get(0).getCutPath() == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TrimmerActivity.go(Make3DTextActivity.this,selectList.get(0).getPath(),dataVideo.get(index).getWidth(),dataVideo.get(index).getHeight(),dataVideo.get(index).getTime());
                        }
                    },1000);
                    return;
                }

                // Decoding and scaling run on a worker thread; the cell refresh and the
                // picture-template replay are posted back through mHandler.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        String path = selectList.get(0).getCutPath() + ".jpg";
                        Bitmap bitmap = BitmapFactory.decodeFile(selectList.get(0).getCutPath());
                        if (bitmap != null) {
                            // Caps the long side at 960 and writes the scaled copy next to the cut
                            // file with a .jpg suffix: a 1920 wide image scales by 0.5 to 960
                            // wide. A bitmap within 960 on both sides keeps the cut path itself.
                            if (bitmap.getWidth() > 960) {
                                float scale = (960f / bitmap.getWidth());
                                Bitmap scaleBit = scaleBitmap(bitmap, scale);
                                saveBitmap(getApplicationContext(), scaleBit, path);
                                // Video slots keep no LocalMedia; image slots keep it, since a
                                // later tap on a filled image slot re-crops it through the 609
                                // flow.
                                if (currentType == VIDEO_TYPE) {
                                    dataVideo.get(index).setStory(path);
                                    dataVideo.get(index).setVideoInfo(null);
                                    dataVideo.get(index).setLocalMedia(null);
                                } else {
                                    dataImage.get(index).setStory(path);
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
                                if (bitmap.getHeight() > 960) {
                                    float scale = (960f / bitmap.getHeight());
                                    Bitmap scaleBit = scaleBitmap(bitmap, scale);
                                    saveBitmap(getApplicationContext(), scaleBit, path);
                                    scaleBit.recycle();
                                    if (currentType == VIDEO_TYPE) {
                                        dataVideo.get(index).setStory(path);
                                        dataVideo.get(index).setVideoInfo(null);
                                        dataVideo.get(index).setLocalMedia(null);
                                    } else {
                                        dataImage.get(index).setStory(path);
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
                                    bitmap.recycle();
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
                    }
                };
                thread.start();
            } else if (requestCode == selectAIPHOTO) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                try {
                    progressDialog.dismiss();
                    if (selectList.get(0).getPath() != null && selectList.get(0).getPath().length() > 0) {
                        Intent intentA = new Intent();
                        intentA.setClass(this, PhotoAIEditActivity.class);

                        intentA.putExtra("width", dataImage.get(index).getWidth());
                        intentA.putExtra("height", dataImage.get(index).getHeight());
                        intentA.putExtra("AI_PHOTO_CENTER", selectList.get(0).getPath());
                        intentA.putExtra("AI_PHOTO_QJ", dataImage.get(index).getQjPath());
                        intentA.putExtra("AI_PHOTO_BG", dataImage.get(index).getBgPath());
                        intentA.putExtra("isClearColor", dataImage.get(index).isCutout());
                        // Request code 300 returns the edited path and the isClearColorHave flag,
                        // handled in the last branch of this method.
                        this.startActivityForResult(intentA, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 609) {
                // The crop result may arrive either as picker output or as UCrop multiple output;
                // the picker list wins when it is not empty.
                if(data==null){
                    return;
                }
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                ArrayList<LocalMedia> medias = UCrop.getMultipleOutput(data);
                if (selectList.size() > 0) {
                    cutSimpleImage(selectList.get(0));
                } else {
                    if(medias!=null && medias.size()>0 ){
                        cutSimpleImage(medias.get(0));
                    }
                }

            }
        } else if ((requestCode == TrimmerActivity.REQUEST_CODE || requestCode == PictureConfig.CHOOSE_REQUEST) && resultCode == TrimmerActivity.RESULT_CODE) {
            String path = (String) data.getSerializableExtra("cut_video_path");
            int mVolume = data.getIntExtra("audio", 100);

            try {
                // videoinfo is optional; a missing or mistyped extra is ignored and the slot keeps
                // its previous info.
                String videoIofo = (String) data.getSerializableExtra("videoinfo");
                dataVideo.get(index).setVideoInfo(videoIofo);
            } catch (Exception e) {

            }
            dataVideo.get(index).setStory(path);
            dataVideo.get(index).setAudioValue(mVolume);
            dataVideo.get(index).setLocalMedia(null);
            int indexThis=index;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyItemChanged(indexThis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (resultCode == SelectVideoToMusicActivity.RESULT_CODE && requestCode == 9) {
            // cutTime arrives as a float and is truncated, so 9.9 seconds becomes 9; the page
            // rebuild that follows shows the new file name and lengths.
            if (data != null) {
                String musicfile = data.getStringExtra("musicfile");
                int musicDuration = data.getIntExtra("videoinfo", 0);
                int cutDuration = (int) data.getFloatExtra("cutTime", 0.0f);
                LogUtil.w(MakeNormalActivity.class.getName(), "musicfile " + musicfile);
                bgMusicDuration = musicDuration;
                bgCutMusicDuration = cutDuration;
                dataMusic.get(0).setStory(musicfile);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        menuPagerAdapter.notifyDataSetChanged();
                    }
                });
            }
        }  else if (requestCode == 300) {
            // PhotoAIEditActivity result: the edited file becomes the image slot's story, and its
            // clear-colour flag is kept so the next edit of that slot can pass it back.
            if (data != null) {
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
    }

    /**
     * Returns a copy scaled by s on both axes, s 0.5 turning 1920x1080 into 960x540. The source is
     * recycled unless createBitmap handed back the same object, which it can for an unchanged full
     * copy, so callers must use only the returned bitmap afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float s) {
        if (bitmap == null) {
            return null;
        }
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(s, s);
        Bitmap scaleBit = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, false);
        if (scaleBit.equals(bitmap)) {
            return scaleBit;
        } else {
            bitmap.recycle();
            return scaleBit;
        }
    }


    /**
     * Stores a re-cropped image into the tapped slot on a worker thread, preferring the crop path
     * over the original. Width over 960 scales by width, otherwise height over 960 scales by
     * height: 1920x1080 becomes 960x540 and 800x1600 becomes 480x960. The file is named after the
     * current millisecond in the cache folder.
     */
    private void cutSimpleImage(LocalMedia media) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String path = getCacheDir()+"/"+ System.currentTimeMillis()+".jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(media.getCutPath()==null?media.getPath():media.getCutPath());
                if (bitmap != null) {
                    if (bitmap.getWidth() > 960) {
                        float scale = (960f / bitmap.getWidth());
                        bitmap = scaleBitmap(bitmap, scale);
                    } else {
                        if (bitmap.getHeight() > 960) {
                            float scale = (960f / bitmap.getHeight());
                            bitmap = scaleBitmap(bitmap, scale);
                        }
                    }
                    saveBitmap(getApplicationContext(), bitmap, path);
                    bitmap.recycle();
                    // dataSelect is written at index too, and the refresh then looks up that
                    // bean's position in dataImage to find the cell to redraw.
                    dataSelect.get(index).setStory(path);
                    dataSelect.get(index).setVideoInfo(null);
                    if (currentType == VIDEO_TYPE) {
                        dataVideo.get(index).setStory(path);
                        dataVideo.get(index).setVideoInfo(null);
                        dataVideo.get(index).setLocalMedia(null);
                    } else {
                        dataImage.get(index).setStory(path);
                        dataImage.get(index).setVideoInfo(null);
                        dataImage.get(index).setLocalMedia(media);
                    }
                    mHandler.post(() -> {
                        try {
                            adapter.notifyItemChanged(dataImage.indexOf(dataSelect.get(index)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkIsNeadPlayGL();
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to path, replacing any existing file; errors are
     * only printed, so the caller is not told of a failed write.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Decides the coin amount for an export. A price of zero or less means only the watermark is
     * removed, priced at 5 coins, and a VIP user then goes straight to showDialogNext(0). A
     * positive price is charged as given. Logged-in users go on to the balance check in initGold;
     * others are asked to log in.
     */
    private void checkPrice(int neadGold) {
        boolean isSelectClearShuiyingonly = true;
        if (neadGold <= 0) {
            neadGold = 5;
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                showDialogNext(0);
                return;
            }
        } else {
            isSelectClearShuiyingonly = false;
        }
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            initGold(neadGold, isSelectClearShuiyingonly);
        } else {
            MessageDialog.show("提示",
                    "此次导出需要" + neadGold + "金币，请先登录！", "确定",
                    "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                @Override
                public boolean onClick(MessageDialog baseDialog, View v) {
                    Intent intent = new Intent();
                    intent.setClass(Make3DTextActivity.this, LoginActivity.class);
                    startActivity(intent);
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
    }

    /**
     * Final confirmation before export. A positive price shows a coin message, a fixed one for
     * VIP-only products; a zero price skips the dialog for VIP users and otherwise names the
     * 5-coin watermark fee. Confirming calls gotoRecordActivity; cancelling only closes the
     * dialog.
     */
    private void showDialogNext(int vipPrice) {
        String msg = "";
        if (vipPrice > 0) {
            if (productInfoBean != null &&productInfoBean.getVip() == 1) {
                msg = "导出需20金币/每次(VIP免费),确定导出？";
            } else {
                msg = "导出需" + vipPrice + "金币(VIP五折),确定导出？";
            }
        } else {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                gotoRecordActivity();
                return;
            } else {
                msg = "此次导出去水印需5金币，VIP免费，确定导出？";
            }
        }

        MessageDialog.show("提示", msg, "确定",
                "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                gotoRecordActivity();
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
     * Fetches the coin balance and compares it with the price. VIP users need half: a price of 10
     * with balance 4 fails because 4 < 5, and the recharge screen opens with 5 and type 2. Others
     * need the full price and recharge with half the price and type 1. Enough balance moves on to
     * showDialogNext, with 0 for watermark-only exports.
     */
    private void initGold(final int neadPrice, final boolean isSelectClearShuiyingonly) {

        Map<String, String> map2 = new HashMap<>();
        map2.clear();
        // The stored token and uid are wrapped by NetworkOper.buildQueryParam into the JSON body
        // of the balance request.
        map2.put("token", PreferencesMgr.getString("token", ""));
        map2.put("uid", PreferencesMgr.getInt("uid", 0) + "");
        PostRequest<String> postRequest = OkGo.<String>post(
                "https://api.service.example/balance").upJson(NetworkOper.buildQueryParam(this, map2));

        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // note: -1997用户登录过期异常
                    int ret = jsonObject.optInt("code");
                    int success = jsonObject.optInt("success");
                    if (success == 1) {
                        int balance = jsonObject.optInt("balance");
                        if (PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1) {
                            if (balance < neadPrice / 2) {
                                String msg = "";
                                if (productInfoBean != null && productInfoBean.getVip() == 1) {
                                    msg = "导出需20金币/每次(VIP免费),确定导出？";
                                } else {
                                    msg = "导出需" + neadPrice + "金币(VIP五折),确定导出？";
                                }
                                MessageDialog.show("提示",
                                        msg, "确定",
                                        "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        showRechargePop(neadPrice / 2, balance, isSelectClearShuiyingonly, 2);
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

                            } else {
                                showDialogNext(isSelectClearShuiyingonly ? 0 : neadPrice);
                                return;
                            }
                        } else {
                            if (balance < neadPrice) {
                                String msg = "";
                                if (neadPrice == 5 && isSelectClearShuiyingonly) {
                                    msg = "此次导出去水印需5金币/每次(VIP免费),确定导出？";
                                } else {
                                    if (productInfoBean != null && productInfoBean.getVip() == 1) {
                                        msg = "导出需20金币/每次(VIP免费),确定导出？";
                                    } else {
                                        msg = "导出需" + neadPrice + "金币(VIP五折),确定导出？";
                                    }
                                }
                                MessageDialog.show("提示",
                                        msg, "确定",
                                        "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        showRechargePop(neadPrice / 2, balance, isSelectClearShuiyingonly, 1);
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

                            } else {
                                showDialogNext(isSelectClearShuiyingonly ? 0 : neadPrice);
                                return;
                            }
                        }
                    } else {
                        // Only the login-expired code clears the login flag; any other failure
                        // ends silently with no dialog.
                        if (ret == -1997) {
                            ToastUtils.showToast(Make3DTextActivity.this, "请重新登陆");
                            PreferencesMgr.setBoolean("isLogin", false);
                        }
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
     * Shows the flagged words joined by commas; export stops until the text is edited and Next is
     * pressed again.
     */
    public void showDialogTextNeadAdjust(String originText) {
        MessageDialog.show("提示",
                "输入的文字中含有不合规内容“" + originText + "”,请修改你的文字",
                "确定").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                baseDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Sends the joined slot text to the moderation service and reads the first out entry. Words
     * from its four category arrays are merged without duplicates into a comma list: [a, b] and
     * [b, c] give "a,b,c," before the last comma is cut. An empty list continues to the recording
     * activity; otherwise the words are shown. A parse error keeps whatever was collected, so an
     * error before any word lets export go ahead.
     */
    private void getTextIsOk(String originText) {
        NetWorkTextAdjust.isOkResult(originText, new NetWorkTextAdjust.INetWorkCallback() {
            @Override
            public void onSuccess(String content) {
                String adjustText = "";
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Used as a seen-set across all four arrays, so a word flagged in several
                    // categories is listed once.
                    Map<String, String> map = new HashMap<>();
                    if (!jsonObject.isNull("data")) {
                        if (jsonObject.getJSONObject("data").getJSONArray("out").length() > 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data").getJSONArray("out").getJSONObject(0);
                            // 此处拿到 无效的词汇
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("政治敏感监测");
                            JSONArray jsonArray2 = jsonObject1.getJSONArray("违禁品监测");
                            JSONArray jsonArray3 = jsonObject1.getJSONArray("色情监测");
                            JSONArray jsonArray4 = jsonObject1.getJSONArray("辱骂监测");
                            //去重
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                String name = jsonArray1.getString(i);
                                if (map.get(name) == null) {
                                    adjustText += name + ",";
                                    map.put(name, name);
                                }

                            }
                            //去重
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                String name = jsonArray2.getString(i);
                                if (map.get(name) == null) {
                                    adjustText += name + ",";
                                    map.put(name, name);
                                }
                            }
                            //去重
                            for (int i = 0; i < jsonArray3.length(); i++) {
                                String name = jsonArray3.getString(i);
                                if (map.get(name) == null) {
                                    adjustText += name + ",";
                                    map.put(name, name);
                                }
                            }
                            //去重
                            for (int i = 0; i < jsonArray4.length(); i++) {
                                String name = jsonArray4.getString(i);
                                if (map.get(name) == null) {
                                    adjustText += name + ",";
                                    map.put(name, name);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(adjustText)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            gotoRecordActivityTrue();
                        }
                    });

                } else {
                    String finalAdjustText = adjustText.substring(0, adjustText.length() - 1);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            showDialogTextNeadAdjust(finalAdjustText);
                        }
                    });
                }
            }

            // A network failure only closes the wait dialog and shows a toast; export does not
            // continue.
            @Override
            public void onError() {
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
     * Opens the payment screen with the halved price, the VIP-product flag and the watermark-only
     * flag; type is 2 from the VIP path and 1 otherwise. Without login it opens the login screen
     * instead.
     */
    private void showRechargePop(int needPrice, int mGold, boolean isSelectClearShuiying, int type) {
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            Intent intent = new Intent();
            intent.setClass(this, WXPayEntryActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("isVipModel", productInfoBean.getVip() == 1);
            intent.putExtra("neadGoldCount", needPrice);
            intent.putExtra("result", true);
            intent.putExtra("isSelectClearShuiyingonly", isSelectClearShuiying);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * When the isTextCheck preference is on, all text stories are joined, each followed by "。",
     * and checked before export; with no text slots the check is skipped.
     */
    private void gotoRecordActivity(){
        if (PreferencesMgr.getBoolean("isTextCheck", false)) {
            String syTip = "";
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getType() == 1) {
                    syTip += data.get(i).getStory() + "。";
                }
            }
            if (!TextUtils.isEmpty(syTip)) {
                progressDialog2.show();
                getTextIsOk(syTip);
            } else {
                gotoRecordActivityTrue();
            }

        } else {
            gotoRecordActivityTrue();
        }
    }

    /**
     * Picks the recording screen by template type: 0 NewRecordActivity, 1 PicRecordActivity, 2
     * GifRecordActivity, 3 and 4 NewRecordActivity with type 1. The hardware decoding flag is
     * forced off here and onResume sets it again from preferences. The slots, size, product, music
     * path and volume travel as extras, and clearshuiying is always true.
     */
    private void gotoRecordActivityTrue() {

        Intent intent = new Intent();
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
        MediaCodecDecode.isSettingOpenMediaCodec = false;
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("list_design_bean", (Serializable) data);
        intent.putExtra("personInfo", productInfoBean);
        intent.putExtra("clearshuiying", true);
        intent.putExtra("BGMUSIC_SWITCH", bgMusicPath);

        intent.putExtra("BGMUSIC_volume", audioValue);
        // The preview is hidden only when it was never played; reInitOnResume shows it again on
        // return.
        if (!isPlay) {
            glview.setVisibility(View.INVISIBLE);
        }
        startActivity(intent);

    }

    /**
     * Picture templates render only on request, so this asks for one frame, letting a queued
     * render event run; video templates render continuously and need nothing.
     */
    public void requestRenderGL() {
        if (productInfoBean.getType() == 1) {
            glview.requestRender();
        }
    }

    /**
     * ButterKnife routes taps on these views here once onCreate has called bind.
     */
    @OnClick({R.id.back, R.id.next, R.id.playbutton, R.id.videoView, R.id.play_button_state,R.id.all_select_id})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.next:
                // Export needs storage access; without it a rationale dialog asks for read and
                // write permission under request code 1000.
                if (Utils.checkStoragePermissions(this)) {
                    // Any slot with an empty story leads to a continue-anyway dialog instead of
                    // the export below.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getStory() == null || data.get(i).getStory().length() == 0) {
                            showGotoRecordDiolog();
                            return;
                        }
                    }
                    // The engine is torn down inside a render event handed to the renderer, and
                    // only after that is the export flow posted back to the main thread.
                    mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            LogUtil.i("onPause distory start");
                            mEngineCenter.distory();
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
                } else {
                    MessageDialog.show("提示",
                            "1.导出视频,需要授权读写内存卡权限，用于将生成的视频写入存储卡\n2.导出视频,需授权访问媒体权限,用于视频保存至相册",
                            "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal))).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            ActivityCompat.requestPermissions(Make3DTextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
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
                break;

            case R.id.playbutton:
                playeGL();
                break;
            // While stopped, the state button starts playback; while playing it stops a video
            // template by tearing down the engine, and picture templates ignore it.
            case R.id.play_button_state:
                if (playButtonView.getVisibility() == View.VISIBLE) {
                    playeGL();
                } else {
                    if (isPicTemplate()) {
                        return;
                    }
                    mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            LogUtil.i("onPause distory start");
                            mEngineCenter.distory();
                            LogUtil.i("onPause distory end");

                        }
                    });
                    requestRenderGL();
                }
                break;
            // Opens the 3D text settings panel whose controls initAllSettingDialog wired earlier.
            case R.id.all_select_id:
                if(text_setting_layout.getVisibility()!=View.VISIBLE) {
                    text_setting_layout.setVisibility(View.VISIBLE);
                }
                break;
            // A tap on the preview stops a video template the same way as the state button.
            case R.id.videoView:
                if (isPicTemplate()) {
                    return;
                }
                mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                    @Override
                    public void run() {
                        LogUtil.i("onPause distory start");
                        mEngineCenter.distory();
                        LogUtil.i("onPause distory end");
                    }
                });
                requestRenderGL();
                break;
        }
    }

    /**
     * Wires the 3D text settings panel to Text3DSettingUtil: three colour swatches, background
     * choice, horizontal or vertical layout, depth slider, animation picker and save button.
     * Current values are shown first, and the background radio buttons are preset only when
     * isInitOk is true. Each control writes straight to the helper, and save calls
     * saveJsonToObject and hides the panel.
     */
    private void initAllSettingDialog(boolean isInitOk){
        findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_setting_layout.setVisibility(View.INVISIBLE);
            }
        });
        RoundedImageView color_01 = findViewById(R.id.color_01);
        RoundedImageView color_02 = findViewById(R.id.color_02);
        RoundedImageView color_03 = findViewById(R.id.color_03);
        RadioGroup bg_selector_layout = findViewById(R.id.bg_selector_layout);
        RadioGroup txt_style_layout = findViewById(R.id.txt_style_layout);
         RadioButton text_style_h= findViewById(R.id.text_style_h);
        RadioButton text_style_s= findViewById(R.id.text_style_s);
         RadioButton color_04= findViewById(R.id.color_04);
         RadioButton color_05= findViewById(R.id.color_05);
         RadioButton color_06= findViewById(R.id.color_06);
        LinearLayout text_anmotion_setting_layout = findViewById(R.id.text_anmotion_setting_layout);
        TextView setting_wenzi_anmation_title = findViewById(R.id.setting_wenzi_anmation_title);
        TextView text_depath_title = findViewById(R.id.text_depath_title);
        SeekBar seekbar_text_depath = findViewById(R.id.seekbar_text_depath);
        TextView save_template = findViewById(R.id.save_template);

        text_depath_title.setText(String.valueOf(text3DSettingUtil.getZDepth()));

            color_01.setBackgroundColor(text3DSettingUtil.getTextColor(1));
            color_02.setBackgroundColor(text3DSettingUtil.getTextColor(2));
            color_03.setBackgroundColor(text3DSettingUtil.getTextColor(3));
        // Layout mode 0 is horizontal; any other value checks the vertical button.
        text_style_h.setChecked(text3DSettingUtil.getTextLayoutMode()==0);
        text_style_s.setChecked(text3DSettingUtil.getTextLayoutMode()!=0);
        setting_wenzi_anmation_title.setText(text3DSettingUtil.getTextAnimation());
        if(isInitOk) {
            color_04.setChecked(text3DSettingUtil.getSelectBg() == 1);
            color_05.setChecked(text3DSettingUtil.getSelectBg() == 2);
            color_06.setChecked(text3DSettingUtil.getSelectBg() == 3);
        }
        // The slider is set before its listener is attached, so this initial value is not written
        // back to the helper.
        seekbar_text_depath.setProgress(text3DSettingUtil.getTextFontProgress());
        // Shared by the three swatches: colour types 1 and 2 pick the first two views and any
        // other value the third.
        Text3DSettingUtil.TextColorChangedListener textColorChangedListener =   (colorType,color)->{
            if(colorType== 1){
                color_01.setBackgroundColor(color);
            }else  if(colorType== 2){
                color_02.setBackgroundColor(color);
            }else {
                color_03.setBackgroundColor(color);
            }
        };
        color_01.setOnClickListener(v->{
            text3DSettingUtil.showTextColorDialog(1,textColorChangedListener);
        });
        color_02.setOnClickListener(v->{
            text3DSettingUtil.showTextColorDialog(2,textColorChangedListener);
        });
        color_03.setOnClickListener(v->{
            text3DSettingUtil.showTextColorDialog(3,textColorChangedListener);
        });
        bg_selector_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId== R.id.color_04){
                   text3DSettingUtil.setBGStyle(1);
                }else  if(checkedId== R.id.color_05){
                    text3DSettingUtil.setBGStyle(2);
                }else if(checkedId== R.id.color_06){
                    text3DSettingUtil.setBGStyle(3);
                }
            }
        });
        txt_style_layout.setOnCheckedChangeListener((radioGroup, checkedId) -> {

            if(checkedId==R.id.text_style_h){
                text3DSettingUtil.setTextLayoutMode(0);
            }else if(checkedId==R.id.text_style_s){
                text3DSettingUtil.setTextLayoutMode(1);
            }

        });
        seekbar_text_depath.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress goes to the helper, and the label shows the helper's derived
                // getZDepth rather than the progress itself.
                text3DSettingUtil.setProgress(progress);
                text_depath_title.setText(String.valueOf(text3DSettingUtil.getZDepth()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        text_anmotion_setting_layout.setOnClickListener(v->{
            text3DSettingUtil.showTextAnimationDialog(text->{
                setting_wenzi_anmation_title.setText(text);
            });
        });

        save_template.setOnClickListener(v->{
            text3DSettingUtil.saveJsonToObject();
            text_setting_layout.setVisibility(View.INVISIBLE);
        });
    }


    /**
     * Collects image slots of type 3, 2 or 100 into dataSelect and builds matching picker items
     * carrying size, previous media and a selected mark on position i. The picker then requires
     * all of them, since minimum and maximum both equal the count. With none it shows a toast and
     * returns.
     */
    private void selectMoreImage(int i) {
        dataSelect.clear();
        List<PicDesign> list = new ArrayList<>();
        for (int j = 0; j < dataImage.size(); j++) {
            if (dataImage.get(j).getType() == 3||dataImage.get(j).getType() == 2||dataImage.get(j).getType() == 100) {
                dataSelect.add(dataImage.get(j));
                PicDesign picDesign = new PicDesign();
                picDesign.setWidth(dataImage.get(j).getWidth());
                picDesign.setHeight(dataImage.get(j).getHeight());
                picDesign.setLocalMedia(dataImage.get(j).getLocalMedia());
                picDesign.setSelect(i == j);
                list.add(picDesign);
            }
        }
        if (dataSelect.size() == 0) {
            ToastUtils.showToast(this, getString(R.string.tips_no_nead_photo));
            return;
        }
        openPhotoSelectNum(list, dataSelect.size());
    }

    /**
     * Opens a multiple-choice image picker with the slots as preset items and cropping off; the
     * result returns under selectMoreImageResult.
     */
    private void openPhotoSelectNum(List<PicDesign> list, int size) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(list.size())
                .items(list)
                .hideBottomControls(true)
                .minSelectNum(size)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(false)// 是否可预览视频
                .isEnablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 列表是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .isEnableCrop(false)// 是否裁剪
                .isCompress(false)// 是否压缩
                .withAspectRatio(width,height)// 裁剪比例
                 .hideBottomControls(true) //显示或隐藏底部
                .isGif(false) // 是否显示gif
                .freeStyleCropMode(0)
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .isOpenClickSound(false)// 是否开启点击声音
                .isPreviewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cutOutQuality(90)// 裁剪输出质量
                .videoMinSecond(0)// 显示多少秒以内的视频or音频
                .forResult(selectMoreImageResult);
    }

    /**
     * Single image picker with camera and compression on, used for position-adjusted slots; the
     * result returns under selectAIPHOTO.
     */
    private void openPhotoSelectNumOne() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .items(null)
                .hideBottomControls(true)
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 列表是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)// 压缩比例 比例越小压缩后越小
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(width,height)// 裁剪比例
               .hideBottomControls(false) //显示或隐藏底部
                .isGif(false) // 是否显示gif
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .openClickSound(false)// 是否开启点击声音
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .cropCompressQuality(90)// 裁剪压缩质量
                .videoMinSecond(0)// 显示多少秒以内的视频or音频
                .forResult(selectAIPHOTO);
    }

    /**
     * Replays picture templates after any slot change so the still reflects it; video templates
     * wait for the user to press play.
     */
    private void checkIsNeadPlayGL() {
        if (isPicTemplate()) {
            playeGL();
        }
    }

    /**
     * Fills slot i of dataSelect from the i-th picked file on a worker thread: decodes it, rotates
     * it by its stored orientation, crops it to the slot ratio with a 960 long side, and saves it
     * to the cache folder. Each slot's refresh is posted separately, and for picture templates
     * each one replays the preview.
     */
    private void cutImage(final List<LocalMedia> selectList) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < selectList.size(); i++) {
                    String path = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                    Bitmap bitmap = BitmapFactory.decodeFile(selectList.get(i).getPath());
                    int w = dataSelect.get(i).getWidth();
                    int h = dataSelect.get(i).getHeight();
                    // 按照图片的旋转角度摆正
                    int degree = MakeNormalActivity.getBitmapDegree(selectList.get(i).getPath());
                    if (degree != 0) {
                        bitmap = MakeNormalActivity.rotateBitmap(bitmap, degree);
                    }
                    Bitmap cutBit = scaleAndCutBitmap(bitmap, w, h);
                    MakeNormalActivity.saveBitmap(getApplicationContext(), cutBit, path);
                    dataSelect.get(i).setStory(path);
                    dataSelect.get(i).setVideoInfo(null);
                    int indexThis = i;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.notifyItemChanged(dataImage.indexOf(dataSelect.get(indexThis)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            checkIsNeadPlayGL();
                        }
                    });
                }
            }
        };
        thread.start();
    }

    // 按素材宽高比裁剪，长边不超过960
    private Bitmap scaleAndCutBitmap(Bitmap bitmap, int widthImage, int heightImage) {
        // A 1600x900 slot keeps width 960 and gets height 900 * 960 / 1600 = 540; a 1080x1920 slot
        // gets 540x960; a square slot takes the second branch and gives 960x960. Integer division
        // rounds down.
        int targetW = 960;
        int targetH;
        if (widthImage > heightImage) {
            targetH = heightImage * 960 / widthImage;
        } else {
            targetW = widthImage * 960 / heightImage;
            targetH = 960;
        }
        return GlideImageLoader.cupBmpToWH(bitmap, targetW, targetH);
    }

    /**
     * Gate before export. A paid product or a removed watermark needs login first; either case
     * then goes to checkPrice with the product price, while free exports that keep the watermark
     * go straight to gotoRecordActivity.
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
        if (productInfoBean != null && (productInfoBean.getPrice() > 0 || isSelectClearShuiying)) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1 && productInfoBean.getPrice() == 0) {
                checkPrice(productInfoBean.getPrice());
                return;
            }
            checkPrice(productInfoBean.getPrice());
            return;
        }
        gotoRecordActivity();
    }


    /**
     * EGL config chooser asking for an OpenGL ES 2 surface with 8-bit RGB, a 16-bit depth buffer
     * and 4-sample multisampling. It takes the first match only and returns null when nothing
     * matches.
     */
    class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // EGL10 has no constant for the ES 2 renderable bit, so the EGL14 value 4 is written
            // out here.
            final int EGL_OPENGL_ES2_BIT = 4;
            int[] attribList = {
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 4,
                    EGL10.EGL_NONE
            };

            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
            if (numConfigs[0] == 0) {
                return null;
            }
            return configs[0];
        }
    }


    /**
     * Lets the user export with unfilled slots; continuing enters the same login and coin checks
     * as a full export.
     */
    private void showGotoRecordDiolog() {
        MessageDialog.show("提示",
                "素材未全部替换，是否继续导出？",
                "继续", "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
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
     * Horizontal list adapter for one tab's slots. Cells are numbered from 1 by the item's
     * position in the backing list. Text slots show their text or a small edit hint; image and
     * video slots show a picture once a story path is set, otherwise a placeholder cover.
     */
    private class MaterialsAdapter extends BaseQuickAdapter<DesignBean, BaseViewHolder> {
        private final List<DesignBean> mitems;

        public MaterialsAdapter(int layout, List<DesignBean> data) {
            super(layout, data);
            mitems = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, DesignBean item) {
            TextView text_order = helper.getView(R.id.tile_position);
            if (mitems != null) {
                text_order.setText(String.valueOf(mitems.indexOf(item) + 1));
            }
            // Photo beans carry type 3, which matches VIDEO_TYPE, and video beans 2 or 100, which
            // match the next branch; both picture branches do the same work, so every cell still
            // renders.
            if (item.getType() == TEXT_TYPE) {
                //  item_make_text_layout 布局设置
                TextView textView = helper.getView(R.id.text_message);
                if (item.getStory().isEmpty()) {
                    textView.setText("点击编辑");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    textView.setText(item.getStory());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            } else if (item.getType() == VIDEO_TYPE) {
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
            } else if (item.getType() == IMAGE_TYPE||item.getType()== 100) {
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
     * Moves the controls to the playing state; picture templates hide the seek bar, times and
     * buttons entirely since they show a single still.
     */
    private void setInitPlayStart() {
        oldPlayTime = 0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.GONE);
        play_button_state.setImageResource(R.mipmap.pause_white_icon);
        if (isPicTemplate()) {
            seekBar.setVisibility(View.GONE);
            playButtonView.setVisibility(View.GONE);
            play_button_state.setImageResource(R.mipmap.pause_white_icon);
            playTimeView.setVisibility(View.GONE);
            play_button_state.setVisibility(View.GONE);
            totleTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the controls to the stopped state and shows the preview again if
     * gotoRecordActivityTrue hid it; called on resume, after a video render ends and after a text
     * change.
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
     * Edits one text slot in the shared popup. The field is limited to the slot's max lines and
     * max length, prefilled with its story, and offers a font list. Confirm stores the font path
     * held in the font label's tag, then the text; changing to non-empty text, or clearing a
     * previously filled slot, tears down the engine and resets the controls. Picture templates
     * replay at once.
     */
    private void showPop(int i, DesignBean designBean) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_key_pop, null);
        EditText editText = contentView.findViewById(R.id.story);

        editText.setMaxLines(designBean.getMaxLine());
        HintUtils.setHintTextSize(editText, designBean.getChinesePlaceholder(), 14);
        editText.setText(designBean.getStory());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(designBean.getMaxSize())});
        TextView cancle = contentView.findViewById(R.id.cancle);
        TextView confirm = contentView.findViewById(R.id.confirm);
        // This hint replaces the one HintUtils set above and spells out the slot's line and
        // character limits.
        editText.setHint("请输入文字(不超过" + dataText.get(i).getMaxLine() + "行，" + dataText.get(i).getMaxSize() + "字)");
        ListView listView = contentView.findViewById(R.id.listview_font);
        listView.setVisibility(View.GONE);
        TextView textviewSelect = contentView.findViewById(R.id.ziti);
        contentView.findViewById(R.id.fontselect_layout).setOnClickListener(new View.OnClickListener() {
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
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The font label's tag holds the chosen font file set by donloadTextFont; a null
                // tag stores null, meaning the default font.
                if (textviewSelect.getTag() != null) {
                    designBean.setTextFontPath((String) textviewSelect.getTag());
                } else {
                    designBean.setTextFontPath(null);
                }
                if (editText.getText() != null && !editText.getText().toString().equals("")) {
                    if (editText.getText() != null && !editText.getText().toString().equals(designBean.getStory())) {
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();
                        reInitOnResume();
                    }
                    designBean.setStory(editText.getText().toString());
                    menuPagerAdapter.notifyDataSetChanged();
                } else {
                    if (designBean.getStory() != null && !"".equals(designBean.getStory())) {
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();
                        reInitOnResume();
                    }
                    designBean.setStory("");
                    menuPagerAdapter.notifyDataSetChanged();
                }
                popupWindow.dismiss();
                if (isPicTemplate()) {
                    playeGL();
                }
            }
        });
        // Editor actions such as Enter are consumed once the line count equals the slot's maximum,
        // so no further line is started.
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            //返回false则不消费这个事件
            return dataText.get(i).getMaxLine() == editText.getLineCount();
        });
        editText.setLongClickable(true);
        editText.setTextIsSelectable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_3dtext_make, null);
        if (!isFinishing()) {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
        editText.requestFocus();
    }

    /**
     * Toggles the soft keyboard after 300 ms, giving the popup time to show and its field time to
     * take focus; the call runs on the Timer's own thread.
     */
    private void openKeyboard() {
        Timer threeTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        threeTimer.schedule(timerTask, 300);
    }


    @Override
    protected void onDestroy() {
        LogUtil.i("onDestroy");
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LogUtil.i("onDestroy distory start");
        mEngineCenter.distory();
        LogUtil.i("onDestroy distory end");
        LogUtil.i("onDestroy  end");
    }

    /**
     * Starts the preview, cutting the background music first when one is chosen. The cut runs on a
     * worker thread into a fixed output file that is deleted first: mp3 input is clipped in
     * milliseconds, so a window from 5 to 15 seconds becomes 5000 to 15000, while other formats go
     * to the native cutter as start 5 and length 10. play() is then posted to the main thread with
     * bgMusicPath set to that file.
     */
    private void playeGL() {
        if (dataMusic.size() == 0 || dataMusic.get(0).getStory() == null ) {
            play();
        } else {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String output = ZZGLRender.outputCenterMp3Fromcut;
                    FileUtil.deleteFile(output);
                    if(dataMusic.get(0).getStory().endsWith("mp3")) {
                        RingdroidEditActivity.clip(dataMusic.get(0).getStory(), output, mStartTime*1000, mEndTime*1000);
                    }else{
                        VideoNative.cutMp3(dataMusic.get(0).getStory(), output, "", String.valueOf(mStartTime), String.valueOf(mEndTime - mStartTime));
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bgMusicPath = output;
                            play();
                        }
                    });
                }
            };
            thread.start();
        }
    }

    /**
     * Rebuilds data as text, image then video slots so its order matches the tabs, and starts the
     * engine from position 0 with the current music path and volume. The UI reset is posted, and
     * picture templates also get the view shown and a frame requested.
     */
    private void play() {
        isPlay = true;
        MusicUtil.setVolume(audioValue);
        data.clear();
        if(dataText.size()>0){
            data.addAll(dataText);
        }
        if(dataImage.size()>0){
            data.addAll(dataImage);
        }
        if(dataVideo.size()>0){
            data.addAll(dataVideo);
        }
        mEngineCenter.play(data, 0, bgMusicPath, audioValue);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setInitPlayStart();
                if (isPicTemplate()) {
                    if (glview.getVisibility() == View.INVISIBLE) {
                        glview.setVisibility(View.VISIBLE);
                    }
                    requestRenderGL();
                }
            }
        });
    }

    /**
     * Type 1 marks the picture template: it renders on demand and has no music tab.
     */
    private boolean isPicTemplate() {
        return productInfoBean.getType() == 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        reInitOnResume();
        MobclickAgent.onResume(getApplicationContext());
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
    }

    @Override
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
        LogUtil.i("onPause onPause end");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Lists fonts for the text popup. Tapping one stores it in the activity's bean, hides the list
     * and resolves a save path: id 199999 gives null for the default font, 299999 uses the bean's
     * local path, and any other id becomes a .ttf named after the id under the scene root.
     * donloadTextFont then applies it to the font label.
     */
    class TextFontAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        ListView listView;
        /**
         * Assigned by showEditTextListView right after construction and appended to when the
         * server list arrives.
         */
        List<TextFontBean.ListBean> data;
        TextView textviewSelect;

        public TextFontAdapter(Context context, ListView listview, TextView textviewSelect) {
            this.mInflater = LayoutInflater.from(context);
            this.listView = listview;
            this.textviewSelect = textviewSelect;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_textfont_listitme, null);
            }
            TextFontBean.ListBean bean = data.get(position);
            TextView name = convertView.findViewById(R.id.name_textView);
            ImageView img_view = convertView.findViewById(R.id.img_view);
            name.setText(bean.getName());
            img_view.setScaleType(ImageView.ScaleType.FIT_XY);
            if (bean.getCover() == null) {
                img_view.setImageResource(bean.getResId());
            } else {
                GlideImageLoader.loadImage(getApplicationContext(), bean.getCover(), img_view);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Make3DTextActivity.this.bean = bean;
                    listView.setVisibility(View.GONE);
                    String savePath;
                    if (bean.getId() == 199999) {
                        // 默认字体
                        savePath = null;
                    } else if (bean.getId() == 299999) {
                        //本地
                        savePath = bean.getFileLocalPath();
                    } else {
                        savePath = ZZGLRender._multiSceneRootROOT + bean.getId() + ".ttf";
                    }

                    donloadTextFont(bean.getFile(), savePath, textviewSelect);
                }
            });
            return convertView;
        }
    }

    /**
     * Fills the font list with seven built-in entries, the default font first and six local fonts
     * under id 299999, then appends the server font list when the request succeeds. The request is
     * tagged with the activity; a failed or unparsable response leaves only the built-in entries.
     */
    public void showEditTextListView(ListView listview, TextView textviewSelect) {
        List<TextFontBean.ListBean> data = new ArrayList<>();
        TextFontBean.ListBean bean = new TextFontBean.ListBean();
        bean.setName("默认字体");
        bean.setId(199999);
        bean.setResId(R.mipmap.mobanmorenziti);
        data.add(bean);

        TextFontBean.ListBean bean2 = new TextFontBean.ListBean();
        bean2.setName("粗毛笔字");
        bean2.setId(299999);
        bean2.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "ygytFont.ttf");
        bean2.setResId(R.mipmap.morenziti2);
        bean2.setFile("ygytFont.ttf");
        data.add(bean2);

        TextFontBean.ListBean bean3 = new TextFontBean.ListBean();
        bean3.setName("圆粗体");
        bean3.setId(299999);
        bean3.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "fzcyFont.ttf");
        bean3.setResId(R.mipmap.morenwenzi3);
        bean3.setFile("fzcyFont.ttf");
        data.add(bean3);

        TextFontBean.ListBean bean4 = new TextFontBean.ListBean();
        bean4.setName("可爱粗体");
        bean4.setId(299999);
        bean4.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "keai.ttc");
        bean4.setResId(R.mipmap.keai_ttc);
        bean4.setFile("keai.ttc");
        data.add(bean4);

        TextFontBean.ListBean bean5 = new TextFontBean.ListBean();
        bean5.setName("汉体细");
        bean5.setId(299999);
        bean5.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti1.TTF");
        bean5.setResId(R.mipmap.morenwenzi3);
        bean5.setFile("hanti1.TTF");
        data.add(bean5);


        TextFontBean.ListBean bean6 = new TextFontBean.ListBean();
        bean6.setName("汉体中");
        bean6.setId(299999);
        bean6.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti2.TTF");
        bean6.setResId(R.mipmap.morenwenzi3);
        bean6.setFile("hanti2.TTF");
        data.add(bean6);

        TextFontBean.ListBean bean7 = new TextFontBean.ListBean();
        bean7.setName("汉体粗");
        bean7.setId(299999);
        bean7.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti3.TTF");
        bean7.setResId(R.mipmap.morenwenzi3);
        bean7.setFile("hanti3.TTF");
        data.add(bean7);
        TextFontAdapter adapter = new TextFontAdapter(getApplicationContext(), listview, textviewSelect);
        adapter.data = data;
        listview.setAdapter(adapter);

        Map<String, String> map2 = new HashMap<>();
        if (map2.size() > 0) {
            map2.clear();
        }
        map2.clear();
        map2.put("token", PreferencesMgr.getString("token", ""));
        map2.put("uid", PreferencesMgr.getInt("uid", 0) + "");
        PostRequest<String> postRequest = OkGo.<String>post(
                "https://api.service.example/fontlist")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(this, map2));


        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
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
     * Applies a font to the label and records its file in the label's tag for showPop's confirm. A
     * null path resets to the default typeface. When FileUtil reports the file at savePath, it is
     * loaded directly; otherwise it is downloaded behind a progress dialog and copied to savePath
     * before loading. A download error shows a toast and keeps the previous font.
     */
    private void donloadTextFont(String file, String savePath, TextView textviewSelect) {
        if (savePath == null) {
            textviewSelect.setTypeface(Typeface.DEFAULT);
            textviewSelect.setTag(null);
            progressDialog.dismiss();
            return;
        }
        if (FileUtil.isCheckFileIsHaveNoCreat(savePath)) {
            Typeface face = Typeface.createFromFile(savePath);
            textviewSelect.setTypeface(face);
            textviewSelect.setTag(savePath);
            progressDialog.dismiss();
        } else {
            progressDialog.show();
            OkGo.<File>get(file)
                    .execute(new FileCallback() {
                        @Override
                        public void onSuccess(Response<File> response) {
                            UIUtils.setProgress(0);
                            FileUtil.copyFile(response.body().getPath(), savePath);
                            Typeface face = Typeface.createFromFile(savePath);
                            textviewSelect.setTypeface(face);
                            textviewSelect.setTag(savePath);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            progressDialog.dismiss();
                            UIUtils.setProgress(0);
                            ToastUtils.showToast(Make3DTextActivity.this, "文件下载失败");
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            UIUtils.setProgress((int) (progress.fraction * 100));
                        }
                    });

        }
    }


    /**
     * 显示切换背景音乐
     */
    private void showBgMusicSwitch() {
        // Microseconds per frame with the first division truncated: 30 fps gives 1000 / 30 = 33,
        // then 33000. The next line converts to seconds, so 300 frames give 300 * 33000 / 1e6 =
        // 9.9.
        int frameDuration = 1000 / productInfoBean.getFrameRate() * 1000/*每帧时长*/;
        float time = productInfoBean.getTotalFrames() * 1.0f * (frameDuration) / 1000 / 1000;
        // Offers music from a video or an audio file; both open SelectVideoToMusicActivity under
        // request 9 with the needed length, and tapping the backdrop just closes the dialog.
        Dialog mBottomSheetDialog = new Dialog(this, R.style.Lam_Dialog_FullScreen);
        mBottomSheetDialog.setContentView(R.layout.dailog_music_select_layout);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.load_from_video) {
                    Intent intent = new Intent();
                    intent.setClass(Make3DTextActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", time);
                    intent.putExtra("mimeType", PictureMimeType.ofVideo());
                    startActivityForResult(intent, 9);
                    mBottomSheetDialog.dismiss();
                } else if (v.getId() == R.id.load_from_music) {
                    Intent intent = new Intent();
                    intent.setClass(Make3DTextActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", time);
                    intent.putExtra("mimeType", PictureMimeType.ofAudio());
                    startActivityForResult(intent, 9);
                    mBottomSheetDialog.dismiss();
                } else if (v.getId() == R.id.clear_bg) {
                    mBottomSheetDialog.dismiss();
                } else {
                    mBottomSheetDialog.dismiss();
                }
            }
        };
        mBottomSheetDialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(onClickListener);
        mBottomSheetDialog.getWindow().findViewById(R.id.load_from_video).setOnClickListener(onClickListener);
        mBottomSheetDialog.getWindow().findViewById(R.id.load_from_music).setOnClickListener(onClickListener);
        mBottomSheetDialog.show();
    }


    /**
     * Builds one page per tab. getItemPosition returns POSITION_NONE so notifyDataSetChanged
     * rebuilds every page, which is how slot and music changes reach the screen. Each list page
     * assigns the activity's adapter field, so after a rebuild it points at the last list built
     * until a cell tap sets it to the tapped list.
     */
    class MenuPagerAdapter extends PagerAdapter {
        private final Context mContext;

        public MenuPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getTabTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int type=((TabEntity) menus.get(position)).getId();
            View child;
            // The music page shows either a choose button or the chosen file with its crop view,
            // lengths and remove and change buttons.
            if(type==MUSIC_TYPE){

                child= LayoutInflater.from(mContext).inflate(R.layout.item_make_music_layout, null);
                TextView bgmusic_volume = child.findViewById(R.id.current_mute);
                TextView bgmusic = child.findViewById(R.id.bgmusic);
                SeekBar seekbar_bgmusic = child.findViewById(R.id.seekbar_bgmusic);

                LinearLayout has_music_layout = child.findViewById(R.id.has_music_layout);
                TextView select_music_title = child.findViewById(R.id.select_music_title);
                TextView change_music = child.findViewById(R.id.change_music);
                TextView music_time_info = child.findViewById(R.id.music_time_info);
                TextView remove_music = child.findViewById(R.id.remove_music);
                AudioCropView music_cutview = child.findViewById(R.id.music_cutview);

                seekbar_bgmusic.setEnabled(true);

                music_cutview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // While a finger is on the crop view the scroll view may not intercept the
                        // gesture; on ACTION_UP interception is allowed again.
                        scroll_view.requestDisallowInterceptTouchEvent(event.getAction()!=MotionEvent.ACTION_UP);
                        return false;
                    }
                });
                remove_music.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing both path and story makes the next playeGL play without music,
                        // and the current preview is stopped.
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
                change_music.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBgMusicSwitch();
                    }
                });
                DesignBean designBean = dataMusic.get(0);
                if (designBean.getStory() == null || designBean.getStory().isEmpty()) {
                    has_music_layout.setVisibility(View.GONE);
                    bgmusic.setVisibility(View.VISIBLE);
                } else {
                    has_music_layout.setVisibility(View.VISIBLE);
                    bgmusic.setVisibility(View.GONE);

                    music_cutview.setAudioDuration(bgMusicDuration);
                    music_cutview.setAudioCropDuration(bgCutMusicDuration);
                    music_time_info.setText("音乐长度" + bgMusicDuration + "秒，" + "需用" + bgCutMusicDuration + "秒");
                    select_music_title.setText(designBean.getStory().substring(designBean.getStory().lastIndexOf("/") + 1));
                    // The crop window starts at the view's start position and spans the template
                    // length, truncated: start 3 and a 9.9 second template give an end of 12.
                    mStartTime = music_cutview.getStartPosition();
                    int frameDuration = 1000 / productInfoBean.getFrameRate() * 1000;
                    float time = productInfoBean.getTotalFrames() * 1.0f * frameDuration / 1000 / 1000;
                    mEndTime = (int) (mStartTime+time);
                }
                music_cutview.setOnCropAreaChangedListener(new AudioCropView.OnCropAreaChangedListener() {
                    @Override
                    public void onChange(int start, int end) {
                        mStartTime = start;
                        mEndTime =  end;
                    }
                });
                seekbar_bgmusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        bgmusic_volume.setText(String.valueOf(progress));
                        if (seekbar_bgmusic.getMax() > 0) {
                            // Volume is progress over max: 50 of 100 gives 0.5; a max of 0 falls
                            // back to dividing by 100.
                            audioValue = progress * 1.0F / seekbar_bgmusic.getMax();
                        } else {
                            audioValue = progress * 1.0F / 100;
                        }
                        MusicUtil.setVolume(audioValue);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                bgmusic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBgMusicSwitch();
                    }
                });
            }else{
                child = LayoutInflater.from(mContext).inflate(R.layout.layout_vp_list_layout, null);
                RecyclerView recyclerView = child.findViewById(R.id.rcy_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

                // init
                if (type == TEXT_TYPE) {
                    // Each list page builds its own MaterialsAdapter over the tab's list; video
                    // slots take the last branch.
                    adapter = new MaterialsAdapter(R.layout.item_make_text_layout, dataText);
                } else if (type == IMAGE_TYPE) {
                    adapter = new MaterialsAdapter(R.layout.item_make_image_layout, dataImage);
                } else {
                    adapter = new MaterialsAdapter(R.layout.item_make_video_layout, dataVideo);
                }
                // set click event
                adapter.setOnItemClickListener((a, view, i) -> {
                    Object o = a.getItem(i);
                    if (o instanceof DesignBean) {
                        index = i;
                        adapter = (MaterialsAdapter) a;
                        if (type == TEXT_TYPE) {
                            currentType = TEXT_TYPE;
                            // Text slots open the edit popup and then the keyboard.
                            showPop(i, dataText.get(i));
                            openKeyboard();
                        } else if (type == IMAGE_TYPE) {
                            currentType = IMAGE_TYPE;
                            // Without write permission the tap only explains and requests it under
                            // code 1000; the user must tap the slot again afterwards.
                            if (ContextCompat.checkSelfPermission(Make3DTextActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                MessageDialog.show("提示",
                                        "打开相册需要申请访问相册权限，请确认是否进行授权？",
                                        "确认", "暂不").setMaskColor(mContext.getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(mContext.getResources().getColor(R.color.gray_normal))).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(Make3DTextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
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
                                // Position-adjusted slots go through the AI photo flow: empty ones
                                // pick a photo first, filled ones reopen the editor with the
                                // current file. Other slots use the multi-picker when empty and
                                // the cropper, request 609, with the slot's ratio when filled.
                                if (dataImage.get(i).isPositionAdjustment()) {
                                    if (TextUtils.isEmpty(dataImage.get(i).getStory())) {
                                        openPhotoSelectNumOne();
                                    } else {

                                        Intent intent = new Intent();
                                        intent.setClass(Make3DTextActivity.this, PhotoAIEditActivity.class);

                                        intent.putExtra("width", dataImage.get(i).getWidth());
                                        intent.putExtra("height", dataImage.get(i).getHeight());
                                        intent.putExtra("AI_PHOTO_CENTER", dataImage.get(i).getStory());
                                        intent.putExtra("AI_PHOTO_QJ", dataImage.get(i).getQjPath());
                                        intent.putExtra("AI_PHOTO_BG", dataImage.get(i).getBgPath());
                                        intent.putExtra("isClearColor", dataImage.get(i).isCutout());
                                        intent.putExtra("isClearColorHave", dataImage.get(i).isClearColorHave());
                                        Make3DTextActivity.this.startActivityForResult(intent, 300);
                                    }
                                } else {
                                    if (TextUtils.isEmpty(dataImage.get(i).getStory())) {

                                        selectMoreImage(i);
                                    } else {
                                        List<LocalMedia> selectList = new ArrayList<>();
                                        selectList.add(dataImage.get(i).getLocalMedia());
                                        // The slot's ratio is set on the picker's shared config
                                        // instance before the crop starts.
                                        PictureSelectionConfig.getInstance().aspect_ratio_x = dataImage.get(i).getWidth();
                                        PictureSelectionConfig.getInstance().aspect_ratio_y = dataImage.get(i).getHeight();
                                        UCropManager.ofCrop(Make3DTextActivity.this, (ArrayList<LocalMedia>) selectList,609,true);
                                    }
                                }
                            }
                        } else if (type == VIDEO_TYPE) {
                            currentType = VIDEO_TYPE;

                            if (ContextCompat.checkSelfPermission(Make3DTextActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                MessageDialog.show("提示",
                                        "选择视频需要申请访问相册权限，请确认是否进行授权？",
                                        "确认", "暂不").setMaskColor(mContext.getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(mContext.getResources().getColor(R.color.gray_normal))).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                    @Override
                                    public boolean onClick(MessageDialog baseDialog, View v) {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(Make3DTextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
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
                                // Video slots open the combined image and video picker sized to
                                // the slot.
                                DesignBean designBean = dataVideo.get(i);
                                openPhotoAndVideo(designBean.getWidth(), designBean.getHeight());
                            }

                        }
                    }
                });

                // add adapter to recyclerview
                recyclerView.setAdapter(adapter);
            }
            // The page is added to the container and returned as its own key, matching
            // isViewFromObject.
            container.addView(child);
            return child;
        }
    }
}
