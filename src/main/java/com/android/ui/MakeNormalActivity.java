/*
 * Lets the user fill a template's slots (text, photos, video clips and background music), preview
 * the result in a GLSurfaceView, and then export it. onCreate reads the template info and a JSON
 * slot description from the launching intent, builds DesignBean lists for each slot kind, and
 * shows them as tabs whose pages are rebuilt whenever a list changes. Picker, cropper, trimmer and
 * editor activities report back through onActivityResult, which writes the chosen file into the
 * bean selected by the shared index and currentType fields, then refreshes the pages. Preview runs
 * through UiAndEngineCenter and is ended by queuing distory on its renderer. Export checks login,
 * coin balance and optional text moderation before it starts a recorder activity with the beans.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.android.ui.musiccut.SoundFile;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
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
import com.kongzue.dialogx.dialogs.WaitDialog;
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

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are declared throughout the class. index and currentType are set by a tap on a list item
 * and read later by the result handlers, so every result is written to the slot that was tapped
 * last. Worker threads change the bean lists and post page refreshes back through mHandler, so the
 * lists are shared between the UI thread and those threads.
 */
public class MakeNormalActivity extends AppCompatActivity {

    /**
     * Request code for the single-image pick that feeds the position-adjustment editor.
     * onActivityResult matches it and opens PhotoAIEditActivity under request 300.
     */
    public static final int selectAIPHOTO = 199;

    public static final int toastTime = 5000;

    /**
     * Request code for the multi-image pick made by selectMoreImage. Its result goes to cutImage,
     * which spreads the picks over the image slots in order.
     */
    public static final int selectMoreImageResult = 189;

    /**
     * Every slot bean in the order text, photos, videos. play() sends this list to the engine and
     * export passes it to the recorder. play() rebuilds it from the three lists below, so those
     * lists are the source of truth.
     */
    private List<DesignBean> data = new ArrayList<>();

    private List<DesignBean> dataText = new ArrayList<>();

    /**
     * Photo slot beans. They are created with bean type 3, while the tab that shows them uses
     * IMAGE_TYPE 2, so bean types and tab ids must not be confused.
     */
    private List<DesignBean> dataImage = new ArrayList<>();

    private List<DesignBean> dataVideo = new ArrayList<>();

    /**
     * Holds at most one bean, added in initData for non-picture templates. The code always reads
     * element 0, so any access assumes the template is not type 1.
     */
    private List<DesignBean> dataMusic = new ArrayList<>();

    /**
     * Template width and height from the intent extras. They size the preview, serve as the crop
     * aspect ratio for multi-select, and are passed to the recorder.
     */
    private int width;

    private int height;

    @BindView(R.id.back)
    RelativeLayout back;

    @BindView(R.id.videoView)
    RelativeLayout videoView;

    @BindView(R.id.next)
    TextView next;

    @BindView(R.id.shuiying_checkbox)
    CheckBox shuiyingCheckbox;

    @BindView(R.id.shuiying_textview)
    TextView shuiyingTextView;

    @BindView(R.id.play_process)
    AppCompatSeekBar seekBar;

    @BindView(R.id.totle_time)
    TextView totleTimeView;

    @BindView(R.id.play_time)
    TextView playTimeView;

    @BindView(R.id.playbutton)
    ImageView playButtonView;

    @BindView(R.id.menu_view_page)
    NoScrollViewPager menu_view_page;

    @BindView(R.id.menu_tab)
    CommonTabLayout menu_tab;

    @BindView(R.id.glview)
    GLSurfaceView glview;
    @BindView(R.id.yingjie_checkbox)
    CheckBox yingjie_checkbox;

    @BindView(R.id.scroll_view)
    ScrollView scroll_view;

    @BindView(R.id.play_button_state)
    ImageView play_button_state;

    private MaterialsAdapter adapter;

    private ArrayList<CustomTabEntity> menus = new ArrayList<>();

    private MenuPagerAdapter menuPagerAdapter;

    /**
     * Tab ids stored in each TabEntity and compared in instantiateItem. TEXT_TYPE also equals the
     * bean type of text slots, but photo beans use 3 and video beans use 2 or 100.
     */
    private int TEXT_TYPE = 1;

    private int IMAGE_TYPE = 2;

    private int VIDEO_TYPE = 3;

    private int MUSIC_TYPE = 5;

    /**
     * Set by play(). Export hides the GL view only while this is still false.
     */
    boolean isPlay = false;

    /**
     * Whether watermark removal is selected. It is read by the export pricing in checkGold and
     * passed to the recorder as "clearshuiying".
     */
    boolean isSelectClearShuiying = false;

    private ProductInfoBean productInfoBean;

    private PopupWindow popupWindow;

    private int inputTypeVideo = 0;

    /**
     * Slot descriptions parsed from the JSON. They are kept only long enough to build the
     * DesignBean lists in initData.
     */
    private List<InputTypeTextBean> inputTypeTextBean = new ArrayList<>();
    private List<InputTypePhotoBean> inputTypePhotoBean = new ArrayList<>();
    private List<InputTypeVideoBean> inputTypeVideoBean = new ArrayList<>();

    private UiAndEngineCenter mEngineCenter;

    /**
     * Path of the clipped background music given to the engine. It is "" until playeGL cuts a clip
     * and becomes null after the music is removed.
     */
    private String bgMusicPath = "";

    /**
     * progressDialog covers font downloads and is dismissed on pause. progressDialog2 covers the
     * text moderation request.
     */
    private Dialog progressDialog;

    private Dialog progressDialog2;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. Engine callbacks and worker threads use it to reach the views.
     */
    Handler mHandler = new Handler();

    /**
     * The last total and play times seen from the engine callback, used to skip UI posts when
     * nothing changed. They start at -1 and setInitPlayStart resets the play time to 0.
     */
    private int oldZtime = -1;
    private int oldPlayTime = -1;

    /**
     * The image slots offered in the last multi-select, in dataImage order. cutImage and
     * cutSimpleImage write the new file into these beans as well as into the main lists.
     */
    private List<DesignBean> dataSelect = new ArrayList<>();

    /**
     * Monotonic milliseconds derived from System.nanoTime. The music page uses it only to throttle
     * updates of the loading dialog.
     */
    private long getCurrentTime() {
        return System.nanoTime() / 1000000;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        oldPlayTime = -1;
        oldZtime = -1;
        super.onCreate(savedInstanceState);
        StateBarUtil.hideSystemStatusBar(this);
        setContentView(R.layout.activity_make_normal);
        ButterKnife.bind(this);
        sceneDao = new SceneDao(this);
        // The scene table is created only when it is missing, so later launches reuse the rows
        // already stored.
        boolean isTable = sceneDao.isDataExist();
        if (!isTable) {
            sceneDao.initTable();
        }
        // The seek bar only displays progress. proosEncode moves it while the preview plays.
        seekBar.setEnabled(false);
        // initView must run first because it creates the pager adapter that initData fills.
        // productInfoBean is set inside initData, and every line below depends on it being
        // non-null.
        initView();
        initData();

        if (productInfoBean.getType() == 0) {
            MakeNormalActivity.this.findViewById(R.id.yingjie_kaiguan_layout).setVisibility(View.VISIBLE);
        } else if (productInfoBean.getType() == 1) {
            MakeNormalActivity.this.findViewById(R.id.yingjie_kaiguan_layout).setVisibility(View.GONE);
        }
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        // This is integer division, so the test holds when width is at least height. A 1920x1080
        // template gives 1: the preview fills the screen width and height = screenWidth*1080/1920.
        // A 1080x1920 template gives 0: the height is fixed at 400dp and the width comes from the
        // template's own dimensions.
        if (width / height >= 1) {
            int windowWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            int windowHeight = windowWidth * height / width;
            videoView.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, windowHeight));
        } else {
            int windowHeight = UIUtils.dipToPx(this, 400);
            int windowWidth = windowHeight * productInfoBean.getWidth() / productInfoBean.getHeight();
            videoView.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, windowHeight));
        }

        // One PopupWindow is shared by the text editor and the price popup. Adjust-resize keeps
        // the input field above the soft keyboard.
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        mEngineCenter = new UiAndEngineCenter(sceneDao, false);

        mEngineCenter.setCallBack(new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            // Reports progress from the engine. Views are never touched directly here; every
            // change is posted through mHandler.
            @Override
            public void proosEncode(float proces, int playteTime, int totleTime) {
                // The total time label is rewritten only when the reported total changes.
                if (oldZtime != totleTime) {
                    String time = getTimeStr(totleTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            totleTimeView.setText(time);
                        }
                    });
                }
                oldZtime = totleTime;
                // The time label and seek bar update only when playteTime enters a new 10-unit
                // bucket. With oldPlayTime at 1234, a report of 1239 is skipped and 1240 is
                // posted. The initial -1 divides to 0, so the first post needs a value of at least
                // 10. proces is a 0 to 1 fraction scaled to 0 to 100 for the seek bar.
                if (oldPlayTime / 10 < playteTime / 10) {
                    String current = getTimeStr(playteTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(current);
                            seekBar.setProgress((int) (proces * 100));
                        }
                    });
                    oldPlayTime = playteTime;
                }
            }


            @Override
            public void renderEnd() {
                // When a video finishes, the controls return to the idle state. Picture templates
                // keep showing their still frame.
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
        mEngineCenter.setProductInfo(productInfoBean);
        // The GLES 2 context version must be set before setRenderer, and the renderer is owned by
        // the engine center.
        glview.setEGLContextClientVersion(2);
        glview.setRenderer(mEngineCenter.getmRender());
        // Picture templates draw only on request. Every other type keeps GLSurfaceView's default
        // continuous mode, which is why requestRenderGL acts only for type 1.
        if (productInfoBean.getType() == 1) {
            glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        VideoNative.checkPakege(this);
        progressDialog = UIUtils.initProgrssDialog(this);
        progressDialog2 = UIUtils.initDialog(this);
        // && binds tighter than ||. Removal is preselected for a logged-in VIP user, and also for
        // any priced or VIP template whether or not the user is logged in.
        if (PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1 || productInfoBean.getPrice() > 0 || productInfoBean.getVip() == 1) {
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        }
        // When the removal preference is set, the checkbox is hidden and the label shows the kind
        // of production for the template type; unknown types get the video label.
        if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
            shuiyingCheckbox.setVisibility(View.GONE);
            if (productInfoBean.getType() == 1) {
                shuiyingTextView.setText("图片制作");
            } else if (productInfoBean.getType() == 0) {
                shuiyingTextView.setText("视频制作");
            } else if (productInfoBean.getType() == 2) {
                shuiyingTextView.setText("gif制作");
            } else if (productInfoBean.getType() == 3) {
                shuiyingTextView.setText("3D文字制作");
            } else if (productInfoBean.getType() == 4) {
                shuiyingTextView.setText("流光文字制作");
            } else {
                shuiyingTextView.setText("视频制作");
            }

        }
        initSeekBar();
        // The preference is stored inverted: it holds true when hardware decoding is off. A fresh
        // install (false) therefore leaves decoding on, and the listener writes !isChecked to keep
        // that meaning.
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
        yingjie_checkbox.setChecked(MediaCodecDecode.isSettingOpenMediaCodec);
        yingjie_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ToastUtils.showToast(MakeNormalActivity.this, "你已开启硬解！");
                } else {
                    ToastUtils.showToast(MakeNormalActivity.this, "你已关闭硬解！");
                }
                MediaCodecDecode.isSettingOpenMediaCodec = isChecked;
                PreferencesMgr.setBoolean("isOpenCodecMedia", !isChecked);
            }
        });
        // Picture templates render straight away; video templates wait for the play button.
        checkIsNeadPlayGL();
    }

    @BindView(R.id.vip_tile)
    LinearLayout vipTile;
    @BindView(R.id.vip_tile_message)
    TextView vip_tile_message;

    private void initView() {
        glview = findViewById(R.id.glview);
        menuPagerAdapter = new MenuPagerAdapter(this);
        menu_view_page.setAdapter(menuPagerAdapter);
        // Keeps up to 8 pages on each side alive, so switching tabs does not rebuild them.
        // notifyDataSetChanged still rebuilds every page, because getItemPosition returns
        // POSITION_NONE.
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
                // Re-measures the pager so its size follows the page that was just selected.
                menu_view_page.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The banner routes by state. A user who is not logged in goes to login. A VIP template
        // with a non-VIP user opens payment type 1, and with a VIP user nothing happens. Any other
        // template opens payment type 2 with the coin price.
        vipTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferencesMgr.getBoolean("isLogin", false)) {
                    if (productInfoBean.getVip() == 1) {
                        if (PreferencesMgr.getInt("is_vip", 0) != 1) {
                            Intent intent = new Intent();
                            intent.setClass(MakeNormalActivity.this, WXPayEntryActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("result", true);
                            MakeNormalActivity.this.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MakeNormalActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("isVipModel", productInfoBean.getVip() == 1 ? true : false);
                        intent.putExtra("neadGoldCount", productInfoBean.getPrice());
                        intent.putExtra("result", true);
                        MakeNormalActivity.this.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MakeNormalActivity.this, LoginActivity.class);
                    MakeNormalActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Formats milliseconds as mm:ss with zero padding. 125000 gives second 125, m 2 and s 5, so
     * the result is "02:05". Minutes above 99 print in full.
     */
    public String getTimeStr(int totleTime) {
        int second = totleTime / 1000;
        int m = second / 60;
        int s = second % 60;
        return (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
    }

    /**
     * Opens a gallery of images and videos limited to one item for a video slot; the result
     * arrives under CHOOSE_REQUEST. When both dimensions are positive they are rescaled to keep
     * the slot ratio, with height set to the shorter screen side. For example, 720x1280 on a
     * 1080-wide screen gives scale 0.5625, height 1080 and width 607. time sets the record length
     * limit.
     */
    private void openPhotoAndVideo(double time, int width, int height) {
        float scale;
        if (width > 0 && height > 0) {
            scale = ((float) width / (float) (height));
            height = Math.min(SystemUtil.getScreenWidth(this), SystemUtil.getScreenHeight(this));
            width = (int) (height * scale);
        }
        PictureSelector.create(MakeNormalActivity.this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .items(null)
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
                .withAspectRatio(width, height)
                .recordVideoSecond((int) time)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropMode(0)
                .isDragFrame(true)    //是否可拖动裁剪框(固定)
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
     * Looks up scene rows by id and uses the first one. The placeholder replaced in its resource
     * folder path depends on whether its plist path contains the template-root token. Returns ""
     * when no row exists, so later replacements insert an empty folder.
     */
    public static String getsceneResourceFolderPath(SceneDao sceneDao, int sceneId) {
        List<SignScene> signScene = sceneDao.getSignScene(String.valueOf(sceneId));
        if (signScene == null || signScene.size() == 0) {
            return "";
        }
        if (signScene.get(0).scenePlistPath.indexOf("$(MultiSceneTemplateROOT)") > -1) {
            return signScene.get(0).sceneResourceFolderPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneTemplateROOT);
        } else {
            return signScene.get(0).sceneResourceFolderPath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT);
        }
    }

    /**
     * Reads the template info and slot JSON from the intent. An exception anywhere in the parsing
     * is caught at the bottom and skips every remaining step, including tab setup.
     */
    private void initData() {
        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");

        json = getIntent().getStringExtra("json");
        // Dereferences productInfoBean, so the "personInfo" extra must be present.
        String sceneResourceFolderPath = getsceneResourceFolderPath(sceneDao, productInfoBean.getId());
        updateVIPInfo();
        try {
            // Without JSON there are no slots and no tabs, not even the music tab.
            if (json == null || json.equals("")) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONArray userJsonArray = jsonObject.optJSONArray("userInputArray");
            if (userJsonArray == null) return;

            for (int i = 0; i < userJsonArray.length(); i++) {
                JSONObject object = userJsonArray.optJSONObject(i);
                // userInputType 0 is text, 1 is a photo, and 2 or 100 is a video slot. Any other
                // value is skipped.
                int userInputType = object.optInt("userInputType");
                String renderMapKey = object.optString("renderMapKey");
                boolean isCutout = object.optBoolean("isCutout");
                int cutoutType = object.optInt("cutoutType");
                boolean isPositionAdjustment = object.optBoolean("isPositionAdjustment");
                //文字类型
                if (userInputType == 0) {
                    // maxLine and maxLenght are read as strings and parsed with Integer.valueOf. A
                    // missing or non-numeric value throws, which ends parsing in the outer catch.
                    inputTypeTextBean.add(new InputTypeTextBean(Integer.valueOf(object.optString("maxLine")), Integer.valueOf(object.optString("maxLenght")), object.optString("chinesePlaceholder"), renderMapKey));
                }
                // 图片类型
                else if (userInputType == 1) {

                    InputTypePhotoBean bean = new InputTypePhotoBean(object.optInt("aspectWidth"), object.optInt("aspectHeight"), renderMapKey);
                    inputTypePhotoBean.add(bean);
                    // Only position-adjusted photos get cutout settings and the two layer paths.
                    // In both paths the scene placeholder is replaced by this template's resource
                    // folder.
                    if (isPositionAdjustment) {
                        bean.setCutout(isCutout);
                        bean.setCutoutType(cutoutType);
                        bean.setPositionAdjustment(true);
                        try {
                            String bgPath = object.optString("afterImg");
                            String qjPath = object.optString("beforeImg");
                            bgPath = bgPath.replace("$(multiSceneSceneROOT)", sceneResourceFolderPath);
                            qjPath = qjPath.replace("$(multiSceneSceneROOT)", sceneResourceFolderPath);
                            bean.setBgPath(bgPath);
                            bean.setQjPath(qjPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (userInputType == 2) {
                    // getString throws when volumeMapKey is absent, unlike the opt readers around
                    // it, so a video slot needs that key.
                    String volumeMapKey = object.getString("volumeMapKey");
                    inputTypeVideoBean.add(new InputTypeVideoBean(object.optInt("aspectWidth"), object.optInt("aspectHeight"), renderMapKey, volumeMapKey, object.optDouble("duration", 0), 2));
                } else if (userInputType == 100) {
                    String volumeMapKey = object.getString("volumeMapKey");
                    inputTypeVideoBean.add(new InputTypeVideoBean(object.optInt("aspectWidth"), object.optInt("aspectHeight"), renderMapKey, volumeMapKey, object.optDouble("duration", 0), 100));
                }
            }

            // Beans go into data in a fixed order: all text, then photos, then videos. play()
            // later rebuilds data in the same order, so the engine sees a stable layout.
            for (int l = 0; l < inputTypeTextBean.size(); l++) {
                DesignBean bean = new DesignBean("文字", TEXT_TYPE, "", inputTypeTextBean.get(l).getChinesePlaceholder(), inputTypeTextBean.get(l).getMaxLenght(), inputTypeTextBean.get(l).getMaxLine(),
                        inputTypeTextBean.get(l).getRenderMapKey());
                data.add(bean);
                dataText.add(bean);
            }
            for (int l = 0; l < inputTypePhotoBean.size(); l++) {
                // Photo beans get type 3, which MaterialsAdapter draws as an image tile with the
                // add-photo label.
                DesignBean bean = new DesignBean("图片", 3, "", inputTypePhotoBean.get(l).getWidth(), inputTypePhotoBean.get(l).getHeight(), inputTypePhotoBean.get(l).getRenderMapKey());
                if (inputTypePhotoBean.get(l).isPositionAdjustment()) {
                    bean.setPositionAdjustment(inputTypePhotoBean.get(l).isPositionAdjustment());
                    bean.setCutout(inputTypePhotoBean.get(l).isCutout());
                    bean.setBgPath(inputTypePhotoBean.get(l).getBgPath());
                    bean.setQjPath(inputTypePhotoBean.get(l).getQjPath());
                    bean.setCutOutType(inputTypePhotoBean.get(l).getCutoutType());
                }
                data.add(bean);
                dataImage.add(bean);
            }
            for (int l = 0; l < inputTypeVideoBean.size(); l++) {
                DesignBean bean = new DesignBean("视频/图片", inputTypeVideoBean.get(l).getInputType(), "", inputTypeVideoBean.get(l).getWidth(), inputTypeVideoBean.get(l).getHeight(),
                        inputTypeVideoBean.get(l).getRenderMapKey(), inputTypeVideoBean.get(l).getVolumeMapKey(), inputTypeVideoBean.get(l).getTime());
                data.add(bean);
                dataVideo.add(bean);
            }
            // Tabs follow the order of data, with music last. Each TabEntity id decides which page
            // instantiateItem builds.
            menus.clear();
            if (inputTypeTextBean.size() > 0) {
                menus.add(new TabEntity(TEXT_TYPE, "文字", R.mipmap.btn_text, R.mipmap.btn_text_press));
            }
            if (inputTypePhotoBean.size() > 0) {
                // The image tab's label and icons come from the first photo slot only. Position
                // adjustment with cutoutType 1 gives the head-cutout tab, any other cutout type
                // gives the figure-cutout tab, and otherwise the plain image tab is used.
                if (inputTypePhotoBean.get(0).isPositionAdjustment()) {
                    if (inputTypePhotoBean.get(0).getCutoutType() == 1) {
                        menus.add(new TabEntity(IMAGE_TYPE, "抠头", R.mipmap.koutou_press, R.mipmap.koutou));
                    } else {
                        menus.add(new TabEntity(IMAGE_TYPE, "抠像", R.mipmap.kouxiang_normal, R.mipmap.kouxiang));
                    }
                } else {
                    menus.add(new TabEntity(IMAGE_TYPE, "图片", R.mipmap.btn_image, R.mipmap.btn_image_press));
                }
            }
            if (inputTypeVideoBean.size() > 0) {
                menus.add(new TabEntity(VIDEO_TYPE, "视频/图片", R.mipmap.btn_video, R.mipmap.btn_video_press));
            }
            // Picture templates (type 1) get no music bean or tab. dataMusic stays empty, so
            // playeGL goes straight to play().
            if (productInfoBean.getType() != 1) {
                dataMusic.add(new DesignBean("背景音乐", -1, null));
                menus.add(new TabEntity(MUSIC_TYPE, "背景音乐", R.mipmap.btn_music, R.mipmap.btn_music_press));
            }

            menu_tab.setTabData(menus);
            menuPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the banner when a VIP template is used by someone without VIP (logged in with is_vip
     * 1), or when a non-VIP template has a coin price, which the message includes. Otherwise the
     * banner is hidden.
     */
    private void updateVIPInfo() {
        if (productInfoBean == null) {
            return;
        }
        boolean vipModel = productInfoBean.getVip() == 1 ? true : false;
        boolean isVip = PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1;
        if (vipModel) {
            if (!isVip) {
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

    // 放大缩小图片
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        // Scales both axes by ratio, so a bitmap 1920 wide with ratio 0.5 becomes 960 wide. When a
        // new bitmap is created the origin is recycled, so callers must use only the returned one.
        // When createBitmap returns the origin itself, it comes back untouched.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    private String json;


    /**
     * Writes mBitmap as a JPEG at quality 100 to savePath, replacing any existing file. A failure
     * only prints a stack trace, so callers get no signal.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap, String savePath) {
        try {
            FileOutputStream fos = new FileOutputStream(savePath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of openPhotoAndVideo. A null cut path sends the pick to the trimmer after
                // a one-second delay, with slot size and duration taken from dataVideo[index]. A
                // non-null cut path is handled as an image below.
                case PictureConfig.CHOOSE_REQUEST: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.get(0).getCutPath() == null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TrimmerActivity.go(MakeNormalActivity.this, selectList.get(0).getPath(), dataVideo.get(index).getWidth(), dataVideo.get(index).getHeight(), dataVideo.get(index).getTime());
                            }
                        }, 1000);
                    } else {
                        // Decoding, saving and the bean writes run on a worker thread. Only the
                        // page refresh and re-render are posted to the main thread.
                        new Thread() {
                            public void run() {
                                // The downscaled copy is saved next to the cut file with ".jpg"
                                // appended, so the cut file itself is kept.
                                String cache = selectList.get(0).getCutPath() + ".jpg";
                                final Bitmap bitmap = BitmapFactory.decodeFile(selectList.get(0).getCutPath());
                                if (bitmap != null) {
                                    // Width is checked first: 1920x1080 scales by 0.5 to 960x540.
                                    // Only when the width fits is the height checked, so 800x1600
                                    // scales by 0.6 to 480x960. An image within 960 on both sides
                                    // keeps the cut file as its story.
                                    if (bitmap.getWidth() > 960) {
                                        Bitmap bitmap2 = scaleBitmap(bitmap, (float) 960 / bitmap.getWidth());
                                        saveBitmap(MakeNormalActivity.this, bitmap2, cache);
                                        // currentType picks the target list. Video slots drop
                                        // their LocalMedia, while image slots keep it so a later
                                        // tap can re-crop the same source.
                                        if (currentType == VIDEO_TYPE) {
                                            dataVideo.get(index).setStory(cache);
                                            dataVideo.get(index).setVideoInfo(null);
                                            dataVideo.get(index).setLocalMedia(null);
                                        } else {
                                            dataImage.get(index).setStory(cache);
                                            dataImage.get(index).setVideoInfo(null);
                                            dataImage.get(index).setLocalMedia(selectList.get(0));
                                        }
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                menuPagerAdapter.notifyDataSetChanged();
                                                checkIsNeadPlayGL();
                                            }
                                        });
                                    } else if (bitmap.getHeight() > 960) {
                                        Bitmap bitmap2 = scaleBitmap(bitmap, (float) 960 / bitmap.getHeight());
                                        saveBitmap(MakeNormalActivity.this, bitmap2, cache);
                                        bitmap2.recycle();
                                        if (currentType == VIDEO_TYPE) {
                                            dataVideo.get(index).setStory(cache);
                                            dataVideo.get(index).setVideoInfo(null);
                                            dataVideo.get(index).setLocalMedia(null);
                                        } else {
                                            dataImage.get(index).setStory(cache);
                                            dataImage.get(index).setVideoInfo(null);
                                            dataImage.get(index).setLocalMedia(selectList.get(0));
                                        }
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                menuPagerAdapter.notifyDataSetChanged();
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
                                                menuPagerAdapter.notifyDataSetChanged();
                                                checkIsNeadPlayGL();
                                            }
                                        });
                                    }
                                }
                            }
                        }.start();
                    }

                    break;
                }
                case selectMoreImageResult: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0) {
                        cutImage(selectList);
                    }
                    break;
                }
                // Request 609 is the re-crop launched from a filled image slot. PictureSelector
                // results take priority and UCrop output is the fallback; both go to
                // cutSimpleImage.
                case 609: {
                    if (data == null) {
                        return;
                    }
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    final ArrayList<LocalMedia> resultUCrops = UCrop.getMultipleOutput(data);
                    if (result.size() > 0) {
                        cutSimpleImage(result.get(0));
                    } else {
                        if (resultUCrops != null && resultUCrops.size() > 0) {
                            cutSimpleImage(resultUCrops.get(0));
                        }
                    }
                    break;
                }
                // Opens the cutout editor for dataImage[index] with the picked image (the cut path
                // when there is one), the slot's layer paths and its cutout settings. Its result
                // returns under 300. A missing or empty path ends here.
                case selectAIPHOTO: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        progressDialog.dismiss();
                        if (selectList.get(0).getPath() == null || selectList.get(0).getPath().length() <= 0) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(this, PhotoAIEditActivity.class);
                        intent.putExtra("width", dataImage.get(index).getWidth());
                        intent.putExtra("height", dataImage.get(index).getHeight());
                        String aiPhotoName = selectList.get(0).getCutPath() != null ? selectList.get(0).getCutPath() : selectList.get(0).getPath();

                        intent.putExtra("AI_PHOTO_CENTER", aiPhotoName);
                        intent.putExtra("AI_PHOTO_QJ", dataImage.get(index).getQjPath());
                        intent.putExtra("AI_PHOTO_BG", dataImage.get(index).getBgPath());
                        intent.putExtra("KEY_CUT_OUT_TYPE", dataImage.get(index).getCutOutType());
                        intent.putExtra("isClearColor", dataImage.get(index).isCutout());
                        startActivityForResult(intent, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } else if ((requestCode == TrimmerActivity.REQUEST_CODE || requestCode == PictureConfig.CHOOSE_REQUEST) && resultCode == TrimmerActivity.RESULT_CODE) {
            // 视频裁剪
            String story = (String) data.getSerializableExtra("cut_video_path");
            // Trimmer result, accepted under the trimmer's request code or CHOOSE_REQUEST. The
            // audio level defaults to 100 when absent, and a failure to read "videoinfo" is
            // ignored so the cut path is still stored.
            int audioValue = data.getIntExtra("audio", 100);
            try {
                String videoInfo = (String) data.getSerializableExtra("videoinfo");
                dataVideo.get(index).setVideoInfo(videoInfo);
            } catch (Exception e) {
            }
            dataVideo.get(index).setStory(story);
            dataVideo.get(index).setAudioValue(audioValue);
            dataVideo.get(index).setLocalMedia(null);
            mHandler.post(() -> {
                try {
                    menuPagerAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } else if (resultCode == SelectVideoToMusicActivity.RESULT_CODE && requestCode == 9 && data != null) {
            // Music pick from SelectVideoToMusicActivity (request 9). The full and needed
            // durations are stored for the crop view, which reads them when the refresh below
            // rebuilds the music page. Only element 0 of dataMusic is touched.
            String musicfile = data.getStringExtra("musicfile");
            int musicDuration = data.getIntExtra("videoinfo", 0);
            int cutTime = (int) data.getFloatExtra("cutTime", 0);
            LogUtil.w(MakeNormalActivity.class.getName(), "musicfile " + musicfile);
            this.bgMusicDuration = musicDuration;
            this.bgCutMusicDuration = cutTime;

            dataMusic.get(0).setStory(musicfile);
            mHandler.post(() -> {
                menuPagerAdapter.notifyDataSetChanged();
            });
        } else if (requestCode == 300 && data != null) {
            // Cutout editor result. It stores the edited image and whether a cleared-colour layer
            // exists; that flag is passed back to the editor when the slot is reopened.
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
     * Full and needed background music lengths from the music selector. The music page shows both
     * as seconds and passes them to the crop view.
     */
    private int bgMusicDuration;
    private int bgCutMusicDuration;

    /**
     * Price gate. A price of 0 or less means only watermark removal is being paid for: VIP users
     * continue with no charge, and others are charged 5 coins with the watermark-only flag set.
     * Logged-in users then have their balance checked; anyone else gets a login prompt.
     */
    private void checkPrice(int nubanNeadPrice) {
        boolean isSelectClearShuiyingonly = false;
        if (nubanNeadPrice <= 0) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {

                showDialogNext(0);
                return;
            } else {
                nubanNeadPrice = 5;
                isSelectClearShuiyingonly = true;
            }
        }
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            initGold(nubanNeadPrice, isSelectClearShuiyingonly);
        } else {
            MessageDialog.show("提示", "此次导出需要" + nubanNeadPrice + "金币，请先登录！", "确定", "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                @Override
                public boolean onClick(MessageDialog baseDialog, View v) {
                    Intent intent = new Intent();
                    intent.setClass(MakeNormalActivity.this, LoginActivity.class);
                    startActivity(intent);
                    baseDialog.dismiss();
                    return false;
                }
            }).setCancelButtonClickListener((baseDialog, v) -> {
                baseDialog.dismiss();
                return false;
            });
        }
    }

    /**
     * Confirms before export. A positive price shows its coin cost, with a fixed message for VIP
     * templates. A price of 0 goes straight to export for VIP users and otherwise asks the user to
     * confirm the 5-coin watermark charge.
     */
    private void showDialogNext(int mubanNeadPrice) {
        String message = "";
        if (mubanNeadPrice > 0) {
            if (this.productInfoBean == null || this.productInfoBean.getVip() != 1) {
                message = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
            } else {
                message = "导出需20金币/每次(VIP免费),确定导出？";
            }

        } else {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                gotoRecordActivity();
                return;
            }
            message = "此次导出去水印需5金币/每次(VIP免费),确定导出？";
        }
        MessageDialog.show("提示", message, "确定", "取消").setOkButtonClickListener((baseDialog, v) -> {
            gotoRecordActivity();
            baseDialog.dismiss();
            return false;
        }).setCancelButtonClickListener((baseDialog, v) -> {
            baseDialog.dismiss();
            return false;
        });
    }

    /**
     * Fetches the coin balance using the stored token and uid, then opens recharge or continues to
     * confirmation. VIP users are compared against half the price: price 40 with balance 15 is
     * below 20 and opens recharge for 20, while balance 25 continues. Non-VIP users are compared
     * against the full price.
     */
    private void initGold(final int mubanNeadPrice, final boolean isSelectClearShuiyingonly) {
        Map<String, String> map = new HashMap<>();
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        OkGo.<String>post("https://api.videoapp.example/balance")
                .upJson(NetworkOper.buildQueryParam(this, map))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.optInt("code");
                            int success = jsonObject.optInt("success");
                            if (success == 1) {
                                int balance = jsonObject.optInt("balance");
                                String message = "导出需20金币/每次(VIP免费),确定导出？";
                                if (PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1) {
                                    if (balance < mubanNeadPrice / 2) {
                                        if (productInfoBean == null || productInfoBean.getVip() != 1) {
                                            message = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
                                        } else {
                                            message = "导出需20金币/每次(VIP免费),确定导出？";
                                        }
                                        int finalBalance = balance;
                                        MessageDialog.show("提示", message, "确定", "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog baseDialog, View v) {
                                                // Payment type 2 is used for priced non-VIP
                                                // templates and type 1 otherwise. The amount passed
                                                // is half the price in both cases.
                                                if (productInfoBean != null && productInfoBean.getVip() != 1 && productInfoBean.getPrice() > 0) {
                                                    showRechargePop(mubanNeadPrice / 2, finalBalance, isSelectClearShuiyingonly, 2);
                                                } else {
                                                    showRechargePop(mubanNeadPrice / 2, finalBalance, isSelectClearShuiyingonly, 1);
                                                }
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
                                        // When the balance is enough, a watermark-only charge is
                                        // passed on as price 0. showDialogNext then shows the
                                        // 5-coin text, or skips the dialog for VIP users.
                                        showDialogNext(isSelectClearShuiyingonly ? 0 : mubanNeadPrice);
                                    }
                                } else {


                                    if (balance < mubanNeadPrice) {
                                        // When neither condition matches, message keeps the fixed
                                        // VIP-template text set above.
                                        if (mubanNeadPrice == 5 && isSelectClearShuiyingonly) {
                                            message = "此次导出去水印需5金币/每次(VIP免费),确定导出？";
                                        } else if (productInfoBean == null || productInfoBean.getVip() != 1) {
                                            message = "导出需" + mubanNeadPrice + "金币(VIP五折),确定导出？";
                                        }

                                        MessageDialog.show("提示", message, "确定", "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                            @Override
                                            public boolean onClick(MessageDialog baseDialog, View v) {
                                                if (productInfoBean != null && productInfoBean.getVip() != 1 && productInfoBean.getPrice() > 0) {
                                                    showRechargePop(mubanNeadPrice / 2, balance, isSelectClearShuiyingonly, 2);
                                                } else {
                                                    showRechargePop(mubanNeadPrice / 2, balance, isSelectClearShuiyingonly, 1);
                                                }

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
                                        showDialogNext(isSelectClearShuiyingonly ? 0 : mubanNeadPrice);
                                    }
                                }

                            } else {
                                // Code -1997 means the login is no longer valid. Clearing the flag
                                // sends later checks to the login screen.
                                if (code == -1997) {
                                    ToastUtils.showToast(MakeNormalActivity.this, "请重新登陆");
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
     * Reports the flagged words and stops the export; the user must edit the text and export
     * again.
     */
    public void showDialogTextNeadAdjust(String str) {
        MessageDialog.show("提示", "输入的文字中含有不合规内容“" + str + "”,请修改你的文字", "确定").setOkButtonClickListener((baseDialog, v) -> {
            baseDialog.dismiss();
            return false;
        });
    }

    /**
     * Sends all the text to the moderation service. data.out[0] in the response holds four
     * category arrays, whose words are merged in order with duplicates dropped through conTentMap
     * and joined by commas. For example, ["a","b"], ["a"], [] and ["c"] give "a,b,c" once the
     * trailing comma is cut. If no words come back, export proceeds.
     */
    private void getTextIsOk(String str) {
        NetWorkTextAdjust.isOkResult(str, new NetWorkTextAdjust.INetWorkCallback() {
            @Override
            public void onSuccess(String result) {
                String words = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Map<String, String> conTentMap = new HashMap<>();
                    if (!jsonObject.isNull("data")) {
                        if (jsonObject.getJSONObject("data").getJSONArray("out").length() > 0) {
                            JSONObject outJson = jsonObject.getJSONObject("data").getJSONArray("out").getJSONObject(0);
                            JSONArray arrGovernment = outJson.getJSONArray("政治敏感监测");
                            JSONArray arrIllegal = outJson.getJSONArray("违禁品监测");
                            JSONArray arrPlaySide = outJson.getJSONArray("色情监测");
                            JSONArray arrAbuse = outJson.getJSONArray("辱骂监测");
                            int index = 0;
                            while (index < arrGovernment.length()) {
                                String text = arrGovernment.getString(index);
                                if (conTentMap.get(text) == null) {
                                    words += text + ",";
                                    conTentMap.put(text, text);
                                }
                                index++;
                            }
                            index = 0;
                            while (index < arrIllegal.length()) {
                                String text = arrIllegal.getString(index);
                                if (conTentMap.get(text) == null) {
                                    words += text + ",";
                                    conTentMap.put(text, text);
                                }
                                index++;
                            }
                            index = 0;
                            while (index < arrPlaySide.length()) {
                                String text = arrPlaySide.getString(index);
                                if (conTentMap.get(text) == null) {
                                    words += text + ",";
                                    conTentMap.put(text, text);
                                }
                                index++;
                            }
                            index = 0;
                            while (index < arrAbuse.length()) {
                                String text = arrAbuse.getString(index);
                                if (conTentMap.get(text) == null) {
                                    words += text + ",";
                                    conTentMap.put(text, text);
                                }
                                index++;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both outcomes close the moderation dialog through mHandler before they touch any
                // view.
                if (TextUtils.isEmpty(words)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            gotoRecordActivityTrue();
                        }
                    });
                } else {
                    String finalWords = words.substring(0, words.length() - 1);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            showDialogTextNeadAdjust(finalWords);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog2.dismiss();
                        Toast.makeText(MakeNormalActivity.this, "网路好像出问题了！", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }


    private void showRechargePop(int price, int MyGold, boolean isSelectClearShuiyingonly, int type) {
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            Intent intent = new Intent();
            intent.setClass(MakeNormalActivity.this, WXPayEntryActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("isVipModel", productInfoBean.getVip() == 1 ? true : false);
            intent.putExtra("neadGoldCount", price);
            intent.putExtra("result", true);
            intent.putExtra("isSelectClearShuiyingonly", isSelectClearShuiyingonly);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(MakeNormalActivity.this, LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Price popup built on the shared popupWindow. The button opens the payment screen and both
     * buttons dismiss the popup.
     */
    private void showMakePop(int price, int MyGold) {
        View view = LayoutInflater.from(this).inflate(R.layout.price_resume_pop, null);
        ImageView close = view.findViewById(R.id.close);
        TextView price_text = view.findViewById(R.id.priceResume);
        TextView userMoney = view.findViewById(R.id.userMoney);
        Button make = view.findViewById(R.id.make);
        make.setText("去充值");
        price_text.setText("此次导出需" + price + "金币");
        userMoney.setText(String.valueOf(MyGold));
        make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MakeNormalActivity.this, WXPayEntryActivity.class);
                intent.putExtra("result", true);
                MakeNormalActivity.this.startActivity(intent);
                popupWindow.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_make, null);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

    }

    /**
     * With the moderation preference on, the stories of text slots (bean type 1) are joined with a
     * full-width full stop and checked first, and export then starts only from the moderation
     * callback. Otherwise export starts directly.
     */
    private void gotoRecordActivity() {
        if (PreferencesMgr.getBoolean("isTextCheck", false)) {
            String words = "";
            List<DesignBean> list = data;
            for (int l = 0; l < list.size(); l++) {
                if (list.get(l).getType() == 1) {
                    words += list.get(l).getStory() + "。";
                }
            }
            if (!TextUtils.isEmpty(words)) {
                progressDialog2.show();
                getTextIsOk(words);
            } else {
                gotoRecordActivityTrue();
            }
        } else {
            gotoRecordActivityTrue();
        }

    }


    /**
     * Chooses the recorder by template type. Types 0, 3 and 4 share NewRecordActivity, 1 uses the
     * picture recorder and 2 the GIF recorder.
     */
    private void gotoRecordActivityTrue() {
        Intent intent = new Intent();
        if (productInfoBean.getType() == 0) {
            intent.setClass(MakeNormalActivity.this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 1) {
            intent.setClass(this, PicRecordActivity.class);
        } else if (productInfoBean.getType() == 2) {
            intent.setClass(MakeNormalActivity.this, GifRecordActivity.class);
        } else if (productInfoBean.getType() == 3) {
            intent.setClass(MakeNormalActivity.this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 4) {
            intent.setClass(MakeNormalActivity.this, NewRecordActivity.class);
        }
        // Hardware decoding is forced off before leaving. onResume reads it back from the
        // preference.
        MediaCodecDecode.isSettingOpenMediaCodec = false;
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("list_design_bean", (Serializable) data);
        intent.putExtra("personInfo", productInfoBean);
        intent.putExtra("clearshuiying", isSelectClearShuiying);
        intent.putExtra("BGMUSIC_SWITCH", bgMusicPath);
        intent.putExtra("BGMUSIC_volume", audioValue);
        // If the preview never played, the GL view is hidden until reInitOnResume shows it again
        // on return.
        if (!isPlay) {
            glview.setVisibility(View.INVISIBLE);
        }
        startActivity(intent);
    }

    /**
     * The flag is true when the template has a price, which switches the message. Confirming
     * selects watermark removal and cancelling clears it.
     */
    private void showClearShuiyingDelog(boolean mubanNeadPrice) {
        MessageDialog.show("提示", mubanNeadPrice ? "该模板去水印不消耗金币！" : "导出时去水印需5金币,VIP免费!", "确定", "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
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
     * Only picture templates render on demand, so this asks for a frame after a render event is
     * queued. Other types already draw continuously.
     */
    public void requestRenderGL() {
        if (productInfoBean.getType() == 1) {
            glview.requestRender();
        }
    }

    @OnClick({R.id.back, R.id.next, R.id.playbutton, R.id.shuiying_checkbox, R.id.shuiying_layout, R.id.videoView, R.id.play_button_state})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.next:
                boolean isPermission = Utils.checkStoragePermissions(MakeNormalActivity.this);
                if (isPermission) {
                    // If any slot is still empty, the user is asked whether to export anyway. That
                    // path calls gotoRecodAdjust without first queuing distory.
                    for (int l = 0; l < data.size(); l++) {
                        if (data.get(l).getStory() == null || data.get(l).getStory().length() == 0) {
                            showGotoRecordDiolog();
                            return;
                        }
                    }
                    // distory is queued on the renderer, and the export checks are posted back to
                    // the main thread from inside that event, so they begin only after it has run.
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
                    MessageDialog.show("提示", "1.导出视频,需要授权读写内存卡权限，用于将生成的视频写入存储卡\n2.导出视频,需授权访问媒体权限,用于视频保存至相册", "确认", "暂不")
                            .setMaskColor(getResources().getColor(R.color.black50))
                            .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                            .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                                @Override
                                public boolean onClick(MessageDialog baseDialog, View v) {
                                    baseDialog.dismiss();
                                    // This class does not handle the permission result, so after
                                    // granting, the user must tap export again.
                                    ActivityCompat.requestPermissions(MakeNormalActivity.this,
                                            new String[]{
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                            }, 1000);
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
                break;
            case R.id.play_button_state:
                // The large play button is visible only while idle, so this acts as a toggle: it
                // starts playback when idle and otherwise ends the preview. Picture templates
                // cannot be stopped here.
                if (playButtonView.getVisibility() == View.VISIBLE) {
                    playeGL();
                } else {
                    if (isPicTemplate()) {
                        return;
                    } else {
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
                }
                break;
            case R.id.playbutton:
                playeGL();
                break;
            // Tapping the preview ends playback of non-picture templates by queuing distory.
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
            case R.id.shuiying_layout:
            case R.id.shuiying_checkbox:
                // With the removal preference set, the toggle does nothing.
                if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) return;
                if (shuiyingCheckbox.isSelected()) {
                    shuiyingTextView.setText("点我去水印");
                    shuiyingCheckbox.setSelected(false);
                    shuiyingCheckbox.setChecked(false);
                    isSelectClearShuiying = false;
                } else {
                    // Selecting removal directly needs login plus VIP status, a VIP template or a
                    // price; otherwise a dialog explains the cost. Unlike onCreate, login is
                    // required here in every case.
                    if (PreferencesMgr.getBoolean("isLogin", false) && (PreferencesMgr.getInt("is_vip", 0) == 1 || productInfoBean.getVip() == 1 || productInfoBean.getPrice() > 0)) {
                        shuiyingCheckbox.setSelected(true);
                        shuiyingCheckbox.setChecked(true);
                        shuiyingTextView.setText("已选去水印");
                        isSelectClearShuiying = true;
                    } else {
                        showClearShuiyingDelog(productInfoBean.getPrice() != 0);
                    }
                }
                break;
        }
    }


    /**
     * Position of the slot last tapped within its own list (dataText, dataImage or dataVideo), not
     * within data.
     */
    private int index;

    /**
     * Tab id of the last tap. The result handlers use it to choose between dataImage and
     * dataVideo.
     */
    private int currentType;

    /**
     * Builds the multi-select from every eligible image slot and marks the tapped one. Photo beans
     * carry type 3, which equals VIDEO_TYPE, so they pass the filter. When no slot qualifies, a
     * toast is shown instead.
     */
    private void selectMoreImage(int index) {
        dataSelect.clear();
        List<PicDesign> picDesign = new ArrayList<>();
        for (int i = 0; i < dataImage.size(); i++) {
            if (dataImage.get(i).getType() == IMAGE_TYPE || dataImage.get(i).getType() == VIDEO_TYPE || dataImage.get(i).getType() == 100) {
                dataSelect.add(dataImage.get(i));
                PicDesign dataImageTag = new PicDesign();
                dataImageTag.setWidth(dataImage.get(i).getWidth());
                dataImageTag.setHeight(dataImage.get(i).getHeight());
                dataImageTag.setLocalMedia(dataImage.get(i).getLocalMedia());
                dataImageTag.setSelect(index == i);
                picDesign.add(dataImageTag);
            }
        }
        if (dataSelect.size() == 0) {
            ToastUtils.showToast(this, getString(R.string.tips_no_nead_photo));
            return;
        }
        // The minimum and maximum selection both equal the slot count, so the user picks exactly
        // one image per slot.
        this.openPhotoSelectNum(picDesign, dataSelect.size());
    }

    private void openPhotoSelectNum(List<PicDesign> selectList, int limitNum) {
        PictureSelector.create(MakeNormalActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(selectList.size())
                .items(selectList)
                .hideBottomControls(true)
                .minSelectNum(limitNum)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .isPreviewImage(true)
                .isPreviewVideo(false)
                .isEnablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .setOutputCameraPath("/CustomPath")
                .isEnableCrop(false)
                .isCompress(true)
                .withAspectRatio(width, height)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropMode(0)
                .isDragFrame(true)//是否可拖动裁剪框(固定)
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
     * Picks one image for a position-adjusted slot. The result under selectAIPHOTO goes on to the
     * cutout editor.
     */
    private void openPhotoSelectNumOne() {
        PictureSelector.create(MakeNormalActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .items(null)
                .hideBottomControls(true)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .isCompress(true)
                .withAspectRatio(width, height)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropMode(0)
                .isDragFrame(true)//是否可拖动裁剪框(固定)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .rotateEnabled(false)
                .openClickSound(false)
                .previewEggs(true)
                .cropCompressQuality(90)
                .videoMinSecond(0)
                .forResult(selectAIPHOTO);
    }

    /**
     * Picture templates have no play button, so each content change re-renders. Video templates
     * wait for the user to press play.
     */
    private void checkIsNeadPlayGL() {
        if (isPicTemplate()) {
            playeGL();
        }
    }

    private SoundFile mSoundFile;

    SceneDao sceneDao;

    /**
     * Re-crop result. Decodes the cut path (or the original path), caps it at 960 on width and
     * then height, saves it to a cache file named by the current millisecond, and writes that file
     * into slot index of dataSelect and of dataImage or dataVideo. If decoding fails, nothing
     * changes.
     */
    private void cutSimpleImage(LocalMedia localMedia) {
        new Thread() {
            public void run() {
                String cacheImagePath = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                Bitmap bitmap = BitmapFactory.decodeFile(localMedia.getCutPath() == null ? localMedia.getPath() : localMedia.getCutPath());
                if (bitmap != null) {
                    if (bitmap.getWidth() > 960) {
                        float scale = 960f / bitmap.getWidth();
                        bitmap = scaleBitmap(bitmap, scale);
                    } else if (bitmap.getHeight() > 960) {
                        float scale = 960f / bitmap.getHeight();
                        bitmap = scaleBitmap(bitmap, scale);
                    }
                    saveBitmap(MakeNormalActivity.this, bitmap, cacheImagePath);
                    bitmap.recycle();
                    dataSelect.get(index).setStory(cacheImagePath);
                    dataSelect.get(index).setVideoInfo(null);
                    if (currentType == VIDEO_TYPE) {
                        dataVideo.get(index).setStory(cacheImagePath);
                        dataVideo.get(index).setVideoInfo(null);
                        dataVideo.get(index).setLocalMedia(null);
                    } else {
                        dataImage.get(index).setStory(cacheImagePath);
                        dataImage.get(index).setVideoInfo(null);
                        dataImage.get(index).setLocalMedia(localMedia);
                    }

                    mHandler.post(() -> {
                        try {
                            menuPagerAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        checkIsNeadPlayGL();
                    });
                }

            }
        }.start();
    }

    /**
     * Maps selection i to slot i of dataImage or dataVideo, each with its own cache file. Without
     * a cut path the image is EXIF-corrected and cut to the slot's ratio; with one it is only
     * capped at 960. A refresh is posted after each image.
     */
    private void cutImage(List<LocalMedia> selectList) {//剪切单个或者多个图片
        new Thread() {
            public void run() {
                for (int i = 0; i < selectList.size(); i++) {
                    // Files are named by millisecond timestamp inside the app cache directory.
                    String cacheImagePath = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                    if (selectList.get(i).getCutPath() == null) {
                        final Bitmap bitmap = BitmapFactory.decodeFile(selectList.get(i).getPath());
                        int widthImage = 0, heightImage = 0;
                        if (currentType == IMAGE_TYPE) {
                            widthImage = dataImage.get(i).getWidth();
                            heightImage = dataImage.get(i).getHeight();
                        } else if (currentType == VIDEO_TYPE) {
                            widthImage = dataVideo.get(i).getWidth();
                            heightImage = dataVideo.get(i).getHeight();
                        }
                        // A flip returns codes 2 or 4 rather than an angle, and rotateBitmap reads
                        // those codes as mirrors.
                        int degree = getBitmapDegree(selectList.get(i).getPath());

                        Bitmap finalBitmap = null;
                        if (degree != 0) {
                            finalBitmap = rotateBitmap(bitmap, degree);
                        } else {
                            finalBitmap = bitmap;
                        }
                        Bitmap bitmap2 = scaleAndCutBitmap(finalBitmap, widthImage, heightImage);
                        saveBitmap(getApplicationContext(), bitmap2, cacheImagePath);
                    } else {
                        final Bitmap bitmap = BitmapFactory.decodeFile(selectList.get(i).getCutPath());
                        if (bitmap != null) {
                            Bitmap bitmap2;
                            if (bitmap.getWidth() > 960) {
                                float scale = 960f / bitmap.getWidth();
                                bitmap2 = scaleBitmap(bitmap, scale);
                            } else if (bitmap.getHeight() > 960) {
                                float scale = 960f / bitmap.getHeight();
                                bitmap2 = scaleBitmap(bitmap, scale);
                            } else {
                                bitmap2 = bitmap;
                            }
                            saveBitmap(MakeNormalActivity.this, bitmap2, cacheImagePath);
                            bitmap2.recycle();
                        }

                    }

                    dataSelect.get(i).setStory(cacheImagePath);
                    dataSelect.get(i).setVideoInfo(null);
                    if (currentType == IMAGE_TYPE) {
                        dataImage.get(i).setStory(cacheImagePath);
                        dataImage.get(i).setVideoInfo(null);
                        dataImage.get(i).setLocalMedia(selectList.get(i));
                    } else if (currentType == VIDEO_TYPE) {
                        dataVideo.get(i).setStory(cacheImagePath);
                        dataVideo.get(i).setVideoInfo(null);
                        dataVideo.get(i).setLocalMedia(selectList.get(i));
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                menuPagerAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            checkIsNeadPlayGL();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Sets the long side to 960 and derives the short side from the slot ratio. A 1080x1920 slot
     * gives 540x960 and 1920x1080 gives 960x540; a square slot takes the else branch and becomes
     * 960x960. The cut itself is done by GlideImageLoader.cupBmpToWH.
     */
    private Bitmap scaleAndCutBitmap(Bitmap origin, int widthImage, int heightImage) {
        int widthNew;
        int heightNew;
        if (widthImage > heightImage) {
            widthNew = 960;
            heightNew = heightImage * widthNew / widthImage;
        } else {
            heightNew = 960;
            widthNew = widthImage * heightNew / heightImage;
        }
        return GlideImageLoader.cupBmpToWH(origin, widthNew, heightNew);
    }

    //读取照片的旋转/翻转信息
    public static int getBitmapDegree(String path) {
        // Returns 90, 180 or 270 for rotations, and the codes 2 and 4 for horizontal and vertical
        // flips. Any other orientation, and any file that cannot be read, gives 0.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Code 2 mirrors horizontally, 4 mirrors vertically, and any other nonzero value rotates about
     * the centre with filtering. The input is recycled when a new bitmap results, so callers keep
     * only the return value. Zero or a null bitmap returns the input.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            if (degrees == 2) {
                m.setScale(-1, 1);
            } else if (degrees == 4) {
                m.setScale(1, -1);
            } else {
                m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            }
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (bitmap != bm) {
                bitmap.recycle();
            }
            return bm;
        }
        return bitmap;
    }

    /**
     * VIP templates need login first and otherwise show the login screen with a toast. Every other
     * case goes on to checkGold.
     */
    private void gotoRecodAdjust() {
        boolean vipModel = productInfoBean.getVip() == 1 ? true : false;
        if (vipModel) {
            if (!PreferencesMgr.getBoolean("isLogin", false)) {
                Intent intent = new Intent();
                intent.setClass(MakeNormalActivity.this, LoginActivity.class);
                startActivity(intent);
                ToastUtils.showToast(this, "此模板属于vip模板，请先登陆！");
            } else {
                checkGold();
            }
        } else {
            checkGold();
        }

    }

    /**
     * Priced, VIP or watermark-removal exports require login. The fee is the template price plus
     * 20 for a VIP template used by a non-VIP user, so a VIP template with price 0 gives 20. A
     * free template with nothing selected skips pricing and exports.
     */
    private void checkGold() {
        if (!PreferencesMgr.getBoolean("isLogin", false)) {
            if (productInfoBean != null) {
                if (productInfoBean.getVip() == 1 || productInfoBean.getPrice() > 0 || isSelectClearShuiying) {
                    Intent intent = new Intent();
                    intent.setClass(MakeNormalActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        }

        if (productInfoBean != null) {
            if (productInfoBean.getVip() == 1 || productInfoBean.getPrice() > 0 || isSelectClearShuiying) {
                int neadGold = productInfoBean.getPrice();
                if (productInfoBean.getVip() == 1) {
                    if (PreferencesMgr.getInt("is_vip", 0) != 1) {
                        neadGold = neadGold + 20;
                    }
                }
                checkPrice(neadGold);
            } else {
                gotoRecordActivity();
            }
        } else {
            gotoRecordActivity();
        }
    }

    /**
     * Continuing skips the empty-slot check and goes straight to the login and price checks.
     */
    private void showGotoRecordDiolog() {
        MessageDialog.show("提示", "素材未全部替换，是否继续导出？", "继续", "取消").setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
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
     * Puts the controls into the playing state: progress reset, large play button hidden, pause
     * icon shown. Picture templates hide every playback control because they show a still image.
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
     * Returns the controls to idle. It runs after rendering ends, on resume and after text edits,
     * and shows the GL view again if export hid it.
     */
    private void reInitOnResume() {
        oldPlayTime = 0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.VISIBLE);
        play_button_state.setImageResource(R.mipmap.play_white_icon);
        if (glview.getVisibility() == View.INVISIBLE) glview.setVisibility(View.VISIBLE);
    }


    /**
     * Text editor popup for dataText[position]. A maxLine of 0 or less counts as 1 line, and input
     * length is capped at maxSize. The font label's tag carries the chosen font path, which
     * confirm reads.
     */
    private void showPop(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_key_pop, null);
        EditText story = view.findViewById(R.id.story);
        story.setMaxLines(dataText.get(position).getMaxLine() <= 0 ? 1 : dataText.get(position).getMaxLine());
        story.setText(dataText.get(position).getStory());
        story.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dataText.get(position).getMaxSize())});
        TextView cancle = view.findViewById(R.id.cancle);
        TextView confirm = view.findViewById(R.id.confirm);
        story.setHint("请输入文字(不超过" + dataText.get(position).getMaxLine() + "行，" + dataText.get(position).getMaxSize() + "字)");

        ListView listView = view.findViewById(R.id.listview_font);
        listView.setVisibility(View.GONE);

        TextView textviewSelect = view.findViewById(R.id.ziti);
        view.findViewById(R.id.fontselect_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                if (textviewSelect.getTag() != null) {
                    dataText.get(position).setTextFontPath((String) textviewSelect.getTag());
                } else {
                    dataText.get(position).setTextFontPath(null);
                }
                // Non-empty text that changed ends the preview and resets the controls before it
                // is stored. Empty text is stored as "", and the preview ends only if the story
                // was null.
                if (story.getText() != null && !story.getText().toString().isEmpty()) {
                    if (story.getText() != null && !story.getText().toString().equals(dataText.get(position).getStory())) {
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();

                        reInitOnResume();
                    }
                    dataText.get(position).setStory(story.getText().toString());
                    dataText.get(position).setStory(story.getText().toString());
                } else {
                    if (dataText.get(position).getStory() == null) {
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();

                        reInitOnResume();
                    }
                    dataText.get(position).setStory("");
                }
                menuPagerAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
                // Picture templates re-render with the new text straight away.
                if (isPicTemplate()) {
                    playeGL();
                }
            }
        });

        // Consumes the editor action once the line count equals maxLine, so the action key cannot
        // add more lines.
        story.setOnEditorActionListener((textView, i, keyEvent) -> dataText.get(position).getMaxLine() == story.getLineCount());
        story.setLongClickable(true);
        story.setTextIsSelectable(true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.layout_key_pop, null);
        // The popup is not shown while the activity is finishing.
        if (!isFinishing()) {
            popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }
        story.requestFocus();
    }

    /**
     * Toggles the soft keyboard 300 ms later on a Timer thread, after showPop has made the popup
     * visible and focused the field.
     */
    private void openKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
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
        // Clearing mLoadingKeepGoing makes the progress listener return false so SoundFile.create
        // can stop, and the join then waits for the loader thread on the UI thread. Here the
        // engine is destroyed directly rather than through a render event.
        mLoadingKeepGoing = false;
        closeThread(mLoadSoundFileThread);
        mLoadSoundFileThread = null;
        LogUtil.i("onDestroy distory start");
        mEngineCenter.distory();
        LogUtil.i("onDestroy distory end");
        LogUtil.i("onDestroy  end");
    }

    /**
     * Blocks until the thread ends. An interruption ends the wait silently.
     */
    private void closeThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * With a music file, cuts [mStartTime, mEndTime] seconds into a fixed output file on a worker
     * thread, then plays on the main thread. MP3 goes through clip in milliseconds, so 5 to 20 s
     * becomes 5000 to 20000. Other formats go through the native cutter with start "5" and length
     * "15".
     */
    private void playeGL() {
        if (dataMusic.size() == 0 || dataMusic.get(0).getStory() == null) {
            play();
        } else {
            new Thread() {
                @Override
                public void run() {
                    final String outputMusicfile = ZZGLRender.outputCenterMp3Fromcut;
                    FileUtil.deleteFile(outputMusicfile);

                    if (dataMusic.get(0).getStory().endsWith("mp3")) {
                        RingdroidEditActivity.clip(dataMusic.get(0).getStory(), outputMusicfile, mStartTime * 1000, mEndTime * 1000);
                    } else {
                        VideoNative.cutMp3(dataMusic.get(0).getStory(), outputMusicfile, "", String.valueOf(mStartTime), String.valueOf(mEndTime - mStartTime));
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bgMusicPath = outputMusicfile;
                            play();
                        }
                    });

                }
            }.start();
        }
    }

    /**
     * Rebuilds data from the text, image and video lists, while music travels separately as
     * bgMusicPath and volume. Exceptions from the engine are swallowed and the controls stay idle.
     */
    private void play() {
        isPlay = true;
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
        try {
            MusicUtil.setVolume(audioValue);
            mEngineCenter.play(data, 0, bgMusicPath, audioValue);
            mHandler.post(() -> {
                setInitPlayStart();
                if (isPicTemplate()) {
                    if (glview.getVisibility() == View.INVISIBLE) glview.setVisibility(View.VISIBLE);
                    requestRenderGL();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Picture templates are type 1: they render on demand, get no music tab and cannot be stopped.
     */
    private boolean isPicTemplate() {
        if (productInfoBean.getType() == 1) {
            return true;
        }
        return false;

    }

    /**
     * Restores the decode flag from the preference, undoing the override set in
     * gotoRecordActivityTrue.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reInitOnResume();
        MobclickAgent.onResume(this);
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
    }

    /**
     * Leaving the screen ends the preview through a render event. Picture templates need
     * requestRenderGL for that event to get a frame.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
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
        MobclickAgent.onPause(this);
        LogUtil.i("onPause onPause end");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One page for each entry in menus. Because getItemPosition returns POSITION_NONE, every
     * notifyDataSetChanged tears down and rebuilds all pages. That is how bean changes reach the
     * lists, and it also restarts music loading.
     */
    class MenuPagerAdapter extends PagerAdapter {

        private final Context mContext;

        public MenuPagerAdapter(Context mContext) {
            super();
            this.mContext = mContext;

        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getTabTitle();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int _position) {
            // The page type comes from the tab's id, not from its position.
            final int id = ((TabEntity) menus.get(_position)).getId();
            View _layout;
            if (id == MUSIC_TYPE) {
                _layout = LayoutInflater.from(mContext).inflate(R.layout.item_make_music_layout, null);
                TextView bgmusic_volume = _layout.findViewById(R.id.current_mute);
                TextView bgmusic = _layout.findViewById(R.id.bgmusic);
                SeekBar bgmusicadjust = _layout.findViewById(R.id.seekbar_bgmusic);

                LinearLayout has_music_layout = _layout.findViewById(R.id.has_music_layout);
                TextView select_music_title = _layout.findViewById(R.id.select_music_title);
                TextView change_music = _layout.findViewById(R.id.change_music);
                TextView music_time_info = _layout.findViewById(R.id.music_time_info);
                TextView remove_music = _layout.findViewById(R.id.remove_music);
                AudioCropView music_cutview = _layout.findViewById(R.id.music_cutview);
                bgmusicadjust.setEnabled(true);

                // While the crop view is being touched, the parent ScrollView is told not to
                // intercept, so drags stay on the waveform. Releasing the touch hands events back.
                music_cutview.setOnTouchListener((v, event)->{
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scroll_view.requestDisallowInterceptTouchEvent(false);
                    } else {
                        scroll_view.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                });
                // Removing the music clears the path and the bean, rebuilds the pages to show the
                // empty state, and ends the preview.
                remove_music.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                    public void onClick(View view) {
                        showBgMusicSwitch();
                    }
                });
                DesignBean designBean = dataMusic.get(0);
                if (designBean.getStory() == null || designBean.getStory().isEmpty()) {
                    has_music_layout.setVisibility(View.GONE);
                    bgmusic.setVisibility(View.VISIBLE);
                } else {
                    // The loading dialog updates at most every 100 ms. Returning mLoadingKeepGoing
                    // lets onDestroy abort the decoding.
                    mLoadingLastUpdateTime = getCurrentTime();
                    mLoadingKeepGoing = true;
                    SoundFile.ProgressListener listener =
                            new SoundFile.ProgressListener() {
                                public boolean reportProgress(double fractionComplete) {
                                    long now = getCurrentTime();
                                    if (now - mLoadingLastUpdateTime > 100) {
                                        int progress = (int) (fractionComplete * 100);
                                        WaitDialog.show(R.string.progress_dialog_loading, progress).setCancelable(false);
                                        mLoadingLastUpdateTime = now;
                                    }
                                    return mLoadingKeepGoing;
                                }
                            };

                    // Decodes on a worker thread. On success the waveform and durations appear on
                    // the UI thread; failure or an exception shows a toast and the empty state.
                    mLoadSoundFileThread = new Thread() {
                        public void run() {

                            try {
                                mSoundFile = SoundFile.create(designBean.getStory(), listener);
                                WaitDialog.getInstance().doDismiss();
                                if (mSoundFile != null && mLoadingKeepGoing) {
                                    runOnUiThread(() -> {
                                        has_music_layout.setVisibility(View.VISIBLE);
                                        bgmusic.setVisibility(View.GONE);
                                        // The crop view needs the frame gains plus both durations
                                        // before its start position is read below.
                                        music_cutview.setTrackTemplateData(mSoundFile.getFrameGains());
                                        music_cutview.setAudioDuration(bgMusicDuration);
                                        music_cutview.setAudioCropDuration(bgCutMusicDuration);
                                        music_time_info.setText("音乐长度" + bgMusicDuration + "秒，需用" + bgCutMusicDuration + "秒");
                                        String filename = designBean.getStory().substring(designBean.getStory().lastIndexOf("/") + 1);
                                        select_music_title.setText(filename);

                                        // The end time is the start plus the template length in
                                        // seconds. At 25 fps there are 40 ms per frame, so 250
                                        // frames make 10.0 s. Integer division truncates: 30 fps
                                        // gives 33 ms, so 300 frames make 9.9 s, and the cast to
                                        // int applies to the sum.
                                        mStartTime = music_cutview.getStartPosition();
                                        final int frameRate = productInfoBean.getFrameRate();
                                        int timePerImage = 1000 / frameRate;
                                        int videoFrameTime = timePerImage * 1000;
                                        int totleImage = productInfoBean.getTotalFrames();
                                        float recodeTime = totleImage * 1.f * videoFrameTime / 1000 / 1000;
                                        mEndTime = (int) (mStartTime + recodeTime);
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        ToastUtils.showToast(MakeNormalActivity.this, "音频解析失败.");
                                        has_music_layout.setVisibility(View.GONE);
                                        bgmusic.setVisibility(View.VISIBLE);
                                    });
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                WaitDialog.getInstance().doDismiss();
                                runOnUiThread(() -> {
                                    ToastUtils.showToast(MakeNormalActivity.this, "音频解析失败.");
                                    has_music_layout.setVisibility(View.GONE);
                                    bgmusic.setVisibility(View.VISIBLE);
                                });
                                return;
                            }
                        }
                    };
                    mLoadSoundFileThread.start();
                }
                // Moving the crop window stores the new seconds and ends the preview, so the next
                // play cuts the clip again.
                music_cutview.setOnCropAreaChangedListener((startTime, endTime) -> {
                    mStartTime = startTime;
                    mEndTime = endTime;
                    mEngineCenter.getmRender().addRenderEvent(() -> {
                        LogUtil.i(" onPause()  distory start");
                        mEngineCenter.distory();
                        LogUtil.i(" onPause()  distory end");
                    });
                    requestRenderGL();
                });
                // Volume is the fraction of the bar's maximum, so 50 of 100 gives 0.5, and a
                // maximum of 0 falls back to dividing by 100. The value goes straight to MusicUtil
                // and is later read by play() and by export.
                bgmusicadjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        bgmusic_volume.setText(String.valueOf(i));
                        if (bgmusicadjust.getMax() > 0) {
                            audioValue = (i * 1.0f) / bgmusicadjust.getMax();
                        } else {
                            audioValue = (i * 1.0f) / 100;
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
                    public void onClick(View view) {
                        showBgMusicSwitch();
                    }
                });
            } else {
                _layout = LayoutInflater.from(mContext).inflate(R.layout.layout_vp_list_layout, null);
                RecyclerView rcy_view = _layout.findViewById(R.id.rcy_view);
                rcy_view.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                // The shared adapter field is overwritten each time a list page is built, so it
                // always refers to the last page instantiated.
                if (id == TEXT_TYPE) {
                    adapter = new MaterialsAdapter(R.layout.item_make_text_layout, dataText);
                } else if (id == IMAGE_TYPE) {
                    adapter = new MaterialsAdapter(R.layout.item_make_image_layout, dataImage);
                } else {
                    adapter = new MaterialsAdapter(R.layout.item_make_video_layout, dataVideo);
                }

                // index and currentType record this tap for the result handlers that run later.
                adapter.setOnItemClickListener((adapter1, view, position) -> {
                    if (!(adapter1.getItem(position) instanceof DesignBean)) {
                        return;
                    }
                    index = position;
                    if (id == TEXT_TYPE) {
                        currentType = TEXT_TYPE;
                        showPop(position);
                        openKeyboard();
                    } else if (id == IMAGE_TYPE) {
                        currentType = IMAGE_TYPE;
                        // Without write permission a dialog asks first. The pick is not retried
                        // after granting, so the user must tap the slot again.
                        if (ContextCompat.checkSelfPermission(MakeNormalActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不")
                                    .setMaskColor(MakeNormalActivity.this.getResources().getColor(R.color.black50))
                                    .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                    .setOkButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(MakeNormalActivity.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                                }, 1000);
                                        return false;
                                    })
                                    .setCancelButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        return false;
                                    });
                        } else {

                            // For position-adjusted slots, an empty slot opens the single pick and
                            // a filled slot reopens the editor with the current image and its
                            // flags under request 300.
                            if (dataImage.get(position).isPositionAdjustment()) {
                                if (TextUtils.isEmpty(dataImage.get(position).getStory())) {
                                    openPhotoSelectNumOne();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(MakeNormalActivity.this, PhotoAIEditActivity.class);
                                    intent.putExtra("width", dataImage.get(position).getWidth());
                                    intent.putExtra("height", dataImage.get(position).getHeight());
                                    String aiPhotoName = dataImage.get(position).getStory();

                                    intent.putExtra("AI_PHOTO_CENTER", aiPhotoName);
                                    intent.putExtra("AI_PHOTO_QJ", dataImage.get(position).getQjPath());
                                    intent.putExtra("AI_PHOTO_BG", dataImage.get(position).getBgPath());
                                    intent.putExtra("KEY_CUT_OUT_TYPE", dataImage.get(position).getCutOutType());
                                    intent.putExtra("isClearColor", dataImage.get(position).isCutout());
                                    intent.putExtra("isClearColorHave", dataImage.get(position).isClearColorHave());//回显
                                    startActivityForResult(intent, 300);
                                }
                            } else {
                                // For normal slots, an empty slot opens the multi-select for all
                                // image slots. A filled slot re-crops its stored LocalMedia at the
                                // slot ratio under request 609, with the ratio set on the global
                                // PictureSelectionConfig.
                                if (TextUtils.isEmpty(dataImage.get(position).getStory())) {
                                    selectMoreImage(position);
                                } else {
                                    List<LocalMedia> selectList = new ArrayList<>();
                                    selectList.add(dataImage.get(position).getLocalMedia());
                                    PictureSelectionConfig.getInstance().aspect_ratio_x = dataImage.get(position).getWidth();
                                    PictureSelectionConfig.getInstance().aspect_ratio_y = dataImage.get(position).getHeight();
                                    UCropManager.ofCrop(MakeNormalActivity.this, (ArrayList<LocalMedia>) selectList, 609, true);
                                }
                            }
                        }
                    } else if (id == VIDEO_TYPE) {
                        currentType = VIDEO_TYPE;
                        if (ContextCompat.checkSelfPermission(MakeNormalActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不")
                                    .setMaskColor(MakeNormalActivity.this.getResources().getColor(R.color.black50))
                                    .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                    .setOkButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(MakeNormalActivity.this,
                                                new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                                }, 1000);
                                        return false;
                                    })
                                    .setCancelButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        return false;
                                    });
                        } else {
                            // This local variable shadows the data field and holds only the tapped
                            // video slot.
                            DesignBean data = dataVideo.get(position);
                            openPhotoAndVideo(data.getTime(), data.getWidth(), data.getHeight());
                        }
                    }
                });
                rcy_view.setAdapter(adapter);
            }


            container.addView(_layout);
            return _layout;
        }
    }

    /**
     * Draws the tiles for one slot list. Each tile's content depends on the bean type, not on
     * which list it came from.
     */
    private class MaterialsAdapter extends BaseQuickAdapter<DesignBean, BaseViewHolder> {

        private final List<DesignBean> mitems;

        public MaterialsAdapter(@LayoutRes int layoutResId, @Nullable List<DesignBean> data) {
            super(layoutResId, data);
            mitems = data;

        }

        @Override
        protected void convert(final BaseViewHolder helper, final DesignBean item) {
            TextView tile_position = helper.getView(R.id.tile_position);
            if (mitems != null) {
                // The 1-based number comes from the item's position in the list, found through
                // indexOf.
                tile_position.setText(String.valueOf(mitems.indexOf(item) + 1));
            }

            // Type 1 is text, 3 a photo whose add label follows its cutout setting, and 2 or 100 a
            // video. The story must be non-null here because isEmpty is called on it.
            if (item.getType() == 1) {

                TextView message = helper.getView(R.id.text_message);

                if (item.getStory().isEmpty()) {
                    message.setText("点击编辑");
                    message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    message.setText(item.getStory());
                    message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            } else if (item.getType() == 3) {
                LinearLayout cover_layout = helper.getView(R.id.cover_layout);
                RoundedImageView image = helper.getView(R.id.image);
                helper.setText(R.id.type, item.isPositionAdjustment() ? (item.getCutOutType() == 1 ? "添加抠头" : "添加抠像") : "添加图片");
                if (item.getStory().isEmpty()) {
                    cover_layout.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                } else {
                    GlideImageLoader.loadImage(MakeNormalActivity.this, item.getStory(), image);
                    image.setVisibility(View.VISIBLE);
                    cover_layout.setVisibility(View.GONE);
                }
            } else if (item.getType() == 2 || item.getType() == 100) {
                LinearLayout cover_layout = helper.getView(R.id.cover_layout);
                RoundedImageView image = helper.getView(R.id.image);
                if (item.getStory().isEmpty()) {
                    cover_layout.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                } else {
                    GlideImageLoader.loadImage(MakeNormalActivity.this, item.getStory(), image);
                    image.setVisibility(View.VISIBLE);
                    cover_layout.setVisibility(View.GONE);
                }
            }
        }
    }


    private boolean mLoadingKeepGoing;

    private Thread mLoadSoundFileThread;

    private long mLoadingLastUpdateTime;

    /**
     * Background music volume as a 0 to 1 fraction, starting at full.
     */
    private float audioValue = 1f;


    /**
     * The crop window of the background music in seconds, taken from the crop view. playeGL
     * multiplies by 1000 for MP3.
     */
    private int mStartTime;

    private int mEndTime;

    /**
     * Asks EGL for RGB888 colour, 16-bit depth and 4-sample multisampling. Only one config slot is
     * requested, so the first match is used, and null is returned when the display offers none.
     */
    class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attribs = { // 指定期望配置参数的数组
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, 4, // 指定渲染api类别(OpenGL ES 2)
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 4,
                    EGL10.EGL_NONE // 总是以EGL10.EGL_NONE结尾
            };
            EGLConfig[] configs = new EGLConfig[1]; // 将从系统中获取的符合要求的Cofing放到这里
            int[] numConfig = new int[1]; // 存放EGL的配置数目
            egl.eglChooseConfig(display, attribs, configs, configs.length, numConfig); // 获取config对象
            if (numConfig[0] == 0) {
                return null;
            }
            return configs[0]; // 获取符合要求的EGLConfig
        }
    }

    private void initSeekBar() {
    }


    /**
     * Rows of the font list. data must be assigned before the list asks for a count. Tapping a row
     * records the bean on the activity, hides the list, and resolves or fetches the font file.
     */
    class TextFontAdapter extends BaseAdapter {
        List<TextFontBean.ListBean> data;
        private LayoutInflater mInflater;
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
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_textfont_listitme, null);
            }
            TextFontBean.ListBean bean = data.get(i);
            TextView nameView = view.findViewById(R.id.name_textView);
            ImageView imageView = view.findViewById(R.id.img_view);
            nameView.setText(bean.getName());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (bean.getCover() == null) {
                imageView.setImageResource(bean.getResId());
            } else {
                GlideImageLoader.loadImage(MakeNormalActivity.this, bean.getCover(), imageView);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MakeNormalActivity.this.bean = bean;
                    listView.setVisibility(View.GONE);
                    String file;
                    // Id 199999 means the default font with no file, and 299999 a bundled font
                    // with its own local path. Any other id is a server font cached as its id plus
                    // ".ttf" under the scene root.
                    if (bean.getId() == 199999) {
                        file = null; //默认字体
                    } else if (bean.getId() == 299999) {
                        file = bean.getFileLocalPath();
                    } else {
                        file = ZZGLRender._multiSceneRootROOT + bean.getId() + ".ttf";
                    }
                    donloadTextFont(bean.getFile(), file, textviewSelect);
                }
            });
            return view;
        }
    }

    /**
     * Fills the list with the default entry and six bundled fonts, then appends fonts from the
     * server. Parsing failures are ignored, so the bundled entries remain.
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


        TextFontBean.ListBean thin = new TextFontBean.ListBean();
        thin.setName("汉体细");
        thin.setId(299999);
        thin.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti1.TTF");
        thin.setResId(R.mipmap.morenwenzi3);
        thin.setFile("hanti1.TTF");
        data.add(thin);

        TextFontBean.ListBean mid = new TextFontBean.ListBean();
        mid.setName("汉体中");
        mid.setId(299999);
        mid.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti2.TTF");
        mid.setResId(R.mipmap.morenwenzi3);
        mid.setFile("hanti2.TTF");
        data.add(mid);

        TextFontBean.ListBean heavy = new TextFontBean.ListBean();
        heavy.setName("汉体粗");
        heavy.setId(299999);
        heavy.setFileLocalPath(ZZGLRender._multiSceneRootROOT + "hanti3.TTF");
        heavy.setResId(R.mipmap.morenwenzi3);
        heavy.setFile("hanti3.TTF");
        data.add(heavy);

        TextFontAdapter textFontAdapter = new TextFontAdapter(this, listview, textviewSelect);
        textFontAdapter.data = data;
        listview.setAdapter(textFontAdapter);
        Map<String, String> map = new HashMap<>();
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        // Tagged with this activity so OkGo can cancel the request by tag.
        OkGo.<String>post("https://api.videoapp.example/fontlist").tag(this)
                .upJson(NetworkOper.buildQueryParam(this, map))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            TextFontBean textFontBean = GsonUtils.getGson().fromJson(response.body(), TextFontBean.class);
                            if (textFontBean != null && textFontBean.getList().size() > 0) {
                                textFontAdapter.data.addAll(textFontBean.getList());
                                textFontAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });


    }

    TextFontBean.ListBean bean;

    /**
     * Applies a font to the label and stores its path in the tag that showPop reads on confirm. A
     * null path resets to the default font, an existing file is used directly, and otherwise url
     * is downloaded, copied to path and applied.
     */
    private void donloadTextFont(String url, final String path, final TextView textviewSelect) {
        if (path == null) {  //默认系统
            textviewSelect.setTypeface(Typeface.DEFAULT);
            textviewSelect.setTag(null);
            progressDialog.dismiss();
            return;
        }
        if (FileUtil.isCheckFileIsHaveNoCreat(path)) {
            Typeface typeface = Typeface.createFromFile(path);
            textviewSelect.setTypeface(typeface);
            textviewSelect.setTag(path);
            progressDialog.dismiss();
            return;
        }
        progressDialog.show();

        OkGo.<File>get(url)
                .execute(new FileCallback() {

                    @Override
                    public void onSuccess(final Response<File> response) {
                        UIUtils.setProgress(0);
                        // The download lands in OkGo's own file first and is copied to the cached
                        // font path, so a later pick finds it and skips the download.
                        FileUtil.copyFile(response.body().getPath(), path);
                        Typeface typeface = Typeface.createFromFile(path);
                        textviewSelect.setTypeface(typeface);
                        textviewSelect.setTag(path);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        progressDialog.dismiss();
                        UIUtils.setProgress(0);
                        ToastUtils.showToast(MakeNormalActivity.this, "文件下载失败");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // percent is fraction*100 mod 100, so 0.42 gives 42 and a finished
                        // download (1.0) gives 0.
                        float p = progress.fraction * 100.0f;
                        int percent = (int) (Math.abs(p) % 100);
                        UIUtils.setProgress(percent);
                    }
                });
    }


    /**
     * Computes the template length in seconds with the same formula as the music page and passes
     * it as cutTime so the selector knows how much audio is needed. Video and audio sources both
     * use request 9, while taps on clear or on the backdrop only close the dialog.
     */
    private void showBgMusicSwitch() {
        int timePerImage = 1000 / productInfoBean.getFrameRate();
        int videoFrameTime = timePerImage * 1000;
        int totleImage = productInfoBean.getTotalFrames();
        float recodeTime = totleImage * 1.f * videoFrameTime / 1000 / 1000;
        Dialog dialog = new Dialog(this, R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_music_select_layout);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.load_from_video) {
                    Intent intent = new Intent();
                    intent.setClass(MakeNormalActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", recodeTime);
                    intent.putExtra("mimeType", PictureMimeType.ofVideo());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();
                } else if (v.getId() == R.id.load_from_music) {
                    Intent intent = new Intent();
                    intent.setClass(MakeNormalActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", recodeTime);
                    intent.putExtra("mimeType", PictureMimeType.ofAudio());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();
                } else if (v.getId() == R.id.clear_bg) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        };
        dialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(onClickListener);
        dialog.getWindow().findViewById(R.id.load_from_video).setOnClickListener(onClickListener);
        dialog.getWindow().findViewById(R.id.load_from_music).setOnClickListener(onClickListener);
        dialog.show();
    }
}
