/*
 * Lets the user fill a template's text, image and video slots, preview the result in a
 * GLSurfaceView and start an export. initData parses the template JSON from the launching intent
 * into DesignBean slots kept in data and in per-kind lists that share the same objects, and the
 * strip and tab pages show them through MaterialsAdapter. A tap on a slot opens a text popup or a
 * media picker, and onActivityResult writes the chosen path into data.get(index). When material
 * changes, the engine is torn down by an event queued on the GL thread and then replayed. The next
 * button runs login, coin-balance and optional text-moderation checks before
 * gotoRecordActivityTrue hands the slots to a record activity.
 */
package com.android.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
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
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.android.utils.Utils;
import com.android.widget.TextTalkSettingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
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
import com.kongzue.dialogx.util.TextInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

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
 * 选择素材页面
 */
public class MakeTextTalkActivity extends AppCompatActivity {
    /**
     * Request code for the multi-image picker opened by openPhotoSelectNum. cutImage crops its
     * result into the empty slots.
     */
    public static final int selectMoreImageResult =189;
    /**
     * Request code for the single-image picker used by adjustable photo slots. Its result is
     * forwarded to PhotoAIEditActivity, which answers under request code 300.
     */
    public static final int selectAIPHOTO = 199;
    /**
     * Output size read from the launching intent. It sets the shape of the preview box in
     * onCreate, is the aspect ratio of the multi-picker, and is passed on to the record activity.
     */
    private int width, height;
    /**
     * progressDialog covers font downloads and is dismissed when a picked AI photo comes back.
     * progressDialog2 is shown only while the text-moderation request runs.
     */
    private  Dialog progressDialog;
    private  Dialog progressDialog2;
    /**
     * Last result from the picture selector. Delayed and background work started from
     * onActivityResult reads element 0 of it, so a newer pick replaces what that work sees.
     */
    private List<LocalMedia> selectList;
    ProgressBar seekBar;
    TextView playTimeView, totleTimeView;
    View playButtonView;
    /**
     * Background music volume slider; initSeekBar turns its progress into audioValue.
     */
    SeekBar bgmusicadjust;
    TextView bgmusic_volume;
    /**
     * Hardware-decode switch. Its checked state mirrors MediaCodecDecode.isSettingOpenMediaCodec,
     * while the stored preference holds the opposite value.
     */
    CheckBox yingjie_checkbox;

    @BindView(R.id.recyclerContent)
    RecyclerView recyclerView;
    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.shuiying_checkbox)
    CheckBox shuiyingCheckbox;
    TextView shuiyingTextView;
    GLSurfaceView glview;
    RelativeLayout videoView;
    /**
     * Position in data of the media slot last tapped. onActivityResult and the work it starts
     * write the picked file into data.get(index), so the field must still point at that slot when
     * the result arrives.
     */
    private int index;
    /**
     * Music volume as a fraction from 0 to 1. It is sent to MusicUtil, to the engine's play call
     * and to the record activity.
     */
    private float audioValue = 1.0f;
    /**
     * All input slots in a fixed order: every text slot first, then image slots, then video slots.
     * Because text comes first, a text slot's position here equals its position in dataText, and
     * showPop relies on this.
     */
    private List<DesignBean> data = new ArrayList<>();
    /**
     * Per-kind lists that hold the same DesignBean objects as data and feed the tab pages. A
     * change made to a bean through one list is visible through the other.
     */
    private List<DesignBean> dataText = new ArrayList<>();
    private List<DesignBean> dataImage = new ArrayList<>();
    private List<DesignBean> dataVideo = new ArrayList<>();
    /**
     * Holds only the placeholder entry behind the background-music tab.
     */
    private List<DesignBean> dataMusic = new ArrayList<>();
    /**
     * Input descriptors parsed from the template JSON; initData turns each one into one
     * DesignBean.
     */
    private List<InputTypeTextBean> inputTypeTextBean = new ArrayList<>();
    private List<InputTypePhotoBean> inputTypePhotoBean = new ArrayList<>();
    private List<InputTypeVideoBean> inputTypeVideoBean = new ArrayList<>();
    private UiAndEngineCenter mEngineCenter;
    private MaterialsAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Set by playeGL. gotoRecordActivityTrue hides the preview surface on export only while this
     * is still false.
     */
    boolean isPlay = false;


    /**
     * Whether export should drop the watermark. Together with the template price, gotoRecodAdjust
     * uses it to decide whether login and the coin check are needed.
     */
    boolean isSelectClearShuiying = false;
    /**
     * Font entry last clicked in the font list, stored by TextFontAdapter.
     */
    TextFontBean.ListBean bean;
    CommonTabLayout menu_tab;
    ViewPager menu_view_page;
    private TextTalkSettingView mTextTalkSettingView;

    /**
     * Tab ids stored in TabEntity, which MenuPagerAdapter maps back to the matching DesignBean
     * list. They are separate from the DesignBean type codes 1, 3, 2 and 100.
     */
    private int TEXT_TYPE =1;
    private int IMAGE_TYPE =2;
    private int VIDEO_TYPE =3;
    private int IMAGE_VIDEO_BOTH_TYPE=4;
    private int MUSIC_TYPE =5;

    /**
     * Tabs built by initData. The list also serves as the page list of MenuPagerAdapter, so it
     * must be filled before the pager adapter is notified.
     */
    private ArrayList<CustomTabEntity> menus = new ArrayList<CustomTabEntity>();

    /**
     * Installs the pager adapter. onCreate calls this before initData, because initData calls
     * notifyDataSetChanged on the pager's adapter and needs one to be in place.
     */
    private void initView(){
        menu_view_page.setAdapter(new MenuPagerAdapter(MakeTextTalkActivity.this));
    }

    /**
     * Template description taken from the intent extra personInfo. Its type picks the render mode,
     * the visible controls, the export target and whether music is offered; type 1 is the picture
     * template.
     */
    private ProductInfoBean productInfoBean;
    /**
     * Template input definition as JSON text, taken from the intent extra json.
     */
    private String json;

    /**
     * Builds the screen in a fixed order: resets the time trackers, binds views, creates the scene
     * table if needed, parses the template, sizes the preview, wires the slot strip, the engine
     * callbacks and the GL surface, then applies watermark, decode and template-type settings.
     * sceneDao must exist before initData, which reads scene folders from it. productInfoBean is
     * only set inside initData, so nothing that reads it may move above that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start value -1 differs from any real total, so the total label is written on the
        // first progress callback.
        oldPlayTime  =-1;
        oldZtime = -1;

        super.onCreate(savedInstanceState);
        StateBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_3dtext_make_popular_style);
        ButterKnife.bind(this);

        mTextTalkSettingView = new TextTalkSettingView(MakeTextTalkActivity.this);
        sceneDao = new SceneDao(MakeTextTalkActivity.this);
        if (!sceneDao.isDataExist()) {  //判断数据表是否存在
            sceneDao.initTable();
        }


        initView();

        initData();
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
       // Preview box by the intent aspect. Landscape gets a full-width box 220dp high. Square gets
       // a box as tall as the screen is wide. Portrait gets a box 400dp high whose width follows
       // the template size; for example, a 720x1280 template gives the 400dp pixel height times
       // 720/1280, about 225dp.
       float ratio = width / (float) height;
        if (ratio> 1) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dipToPx(MakeTextTalkActivity.this,220)));
        } else if (ratio== 1) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWindow().getWindowManager().getDefaultDisplay().getWidth()));

        } else {
            int hightPx = UIUtils.dipToPx(MakeTextTalkActivity.this, 400);
            // The width is scaled from the template size in productInfoBean rather than from the
            // intent extras, so the box keeps the template's own aspect.
            int realWidth = (hightPx * productInfoBean.getWidth()) / productInfoBean.getHeight();

            videoView.setLayoutParams(new LinearLayout.LayoutParams(realWidth, hightPx));

        }

        // Shared popup reused by the text editor and the price popup; each use replaces its
        // content view.
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(UIUtils.Dp2Px(this, 150));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MaterialsAdapter(R.layout.item_make_layout, data);
        recyclerView.setAdapter(adapter);
        // Dispatches by DesignBean type code: 1 is text, 3 is image, 2 is video and 100 is image
        // or video. index is set before any picker opens, so the result lands in the tapped slot.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Text slot: data position equals dataText position, so the position can be passed
                // straight to showPop.
                if (data.get(position).getType() == 1) {
                    //文字
                    showPop(position);
                    // The keyboard is toggled 300 ms later, after the popup's EditText has asked
                    // for focus.
                    openKeyboard();
                } else if(data.get(position).getType() == 3) {
                   //打开相册
                    index = position;
                    // Without storage permission no picker is opened. The dialog only requests the
                    // permission under request code 1000, and this tap ends there.
                    if (ContextCompat.checkSelfPermission(MakeTextTalkActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不")
                                .setMaskColor(getResources().getColor(R.color.black50))
                                .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                .setOkButtonClickListener((dialog, v) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(MakeTextTalkActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                    return false;
                                })
                                .setCancelButtonClickListener((dialog, v) -> {
                                    dialog.dismiss();
                                    return false;
                                })
                                .show();
                    } else {
                        // Adjustable photo slots go through PhotoAIEditActivity, which gets the
                        // photo, the slot's foreground (QjPath) and background (BgPath) paths and
                        // the cutout flags. Plain image slots open a cropping picker instead.
                        if (data.get(position).isPositionAdjustment()){
                            //需要调整
                            if (TextUtils.isEmpty(data.get(position).getStory())) {
                                //尚未选择图片，先让用户选择一张
                                openPhotoSelectNumOne();
                            } else {
                                //已选择图片，直接进入预览页面
                                Intent intent = new Intent();
                                intent.setClass(MakeTextTalkActivity.this, PhotoAIEditActivity.class);
                                intent.putExtra("width", data.get(position).getWidth());
                                intent.putExtra("height", data.get(position).getHeight());
                                intent.putExtra("AI_PHOTO_CENTER", data.get(position).getStory());
                                intent.putExtra("AI_PHOTO_QJ", data.get(position).getQjPath());
                                intent.putExtra("AI_PHOTO_BG", data.get(position).getBgPath());
                                intent.putExtra("isClearColor", data.get(position).isCutout());
                                intent.putExtra("isClearColorHave", data.get(position).isClearColorHave());
                                // Request code 300 is handled in onActivityResult, which stores
                                // the returned path and isClearColorHave in the slot.
                                startActivityForResult(intent, 300);
                            }



                        }else {
                            // Mode 1 opens the image picker, cropped to the slot's aspect ratio.
                            openPhoto(data.get(position).getWidth(), data.get(position).getHeight(),1);
                        }
                    }
                } else if(data.get(position).getType() == 2) {
                    //打开相册
                    index = position;
                    if (ContextCompat.checkSelfPermission(MakeTextTalkActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不")
                                .setMaskColor(getResources().getColor(R.color.black50))
                                .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                .setOkButtonClickListener((dialog, v) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(MakeTextTalkActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                    return false;
                                })
                                .setCancelButtonClickListener((dialog, v) -> {
                                    dialog.dismiss();
                                    return false;
                                })
                                .show();
                    } else {
                        // Video slots open the video picker. A result without a crop path is sent
                        // to TrimmerActivity by onActivityResult.
                        openPhoto(data.get(position).getWidth(), data.get(position).getHeight(),0);
                    }
                } else if (data.get(position).getType()==100) {
                    //图加视频
                    index = position;
                    if (ContextCompat.checkSelfPermission(MakeTextTalkActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不")
                                .setMaskColor(getResources().getColor(R.color.black50))
                                .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                .setOkButtonClickListener((dialog, v) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(MakeTextTalkActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                    return false;
                                })
                                .setCancelButtonClickListener((dialog, v) -> {
                                    dialog.dismiss();
                                    return false;
                                })
                                .show();
                    } else {
                        // Adjustable mixed slots always start from a fresh single-image pick.
                        // Adjustable image slots differ: they reopen the editor when a photo is
                        // already set.
                        if (data.get(position).isPositionAdjustment()){
                            //需要调整
                                openPhotoSelectNumOne();
                        }else {
                            // Mode 2 lets the user pick either an image or a video in one gallery.
                            openPhoto(data.get(position).getWidth(), data.get(position).getHeight(),2);
                        }
                    }
                }
            }
        });
        glview = findViewById(R.id.glview);
        // The engine is built on the scene database. Its renderer drives glview, and its callbacks
        // report playback progress and the end of rendering.
        mEngineCenter = new UiAndEngineCenter(sceneDao, true);
        mEngineCenter.setCallBack(new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            // Receives progress from 0 to 1 and the play and total times in milliseconds. Labels
            // change through mHandler, which belongs to the thread that built the activity, so the
            // view work runs there.
            @Override
            public void proosEncode(final float proces, int playteTime, int totleTime) {

                // The total label is posted again only when the total changes.
                if (oldZtime!=totleTime){
                    final String zTime =getTimeStr(totleTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            totleTimeView.setText(zTime);
                        }
                    });
                }
                oldZtime = totleTime;
                // Integer division throttles label updates to one per 10 ms bucket. From
                // oldPlayTime 25, a call with 29 does nothing because 2 is not below 2, while a
                // call with 31 updates. With the start value -1, -1/10 is 0, so the first update
                // comes at 10 ms.
                if (oldPlayTime/10<playteTime/10){
                   final  String playTimeStr = getTimeStr(playteTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(playTimeStr);
                            // The progress fraction becomes a bar value from 0 to 100; for
                            // example, 0.375 gives 37 after the int cast.
                            seekBar.setProgress((int) (100*proces));
                        }
                    });
                    oldPlayTime = playteTime;
                }


            }

            // When a moving template finishes rendering, the controls reset and the play button
            // reappears for a replay. Picture templates skip this.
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
        mEngineCenter.setProductInfo(productInfoBean);
        // OpenGL ES 2 context. GLSurfaceView needs this set before setRenderer.
        glview.setEGLContextClientVersion(2);
        glview.setRenderer(mEngineCenter.getmRender());
        // Picture templates draw only on request, which is why requestRenderGL calls requestRender
        // for type 1 only. Other types keep the continuous mode, so render events queued for them
        // run on the next frame anyway.
        if (productInfoBean.getType() == 1) {

            glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        VideoNative.checkPakege(getApplicationContext());
        progressDialog = UIUtils.initProgrssDialog(MakeTextTalkActivity.this);
        progressDialog2 = UIUtils.initDialog(MakeTextTalkActivity.this);
        // Watermark removal is preselected for a logged-in VIP, a paid template or a VIP template.
        if ((PreferencesMgr.getBoolean("isLogin",false)&& PreferencesMgr.getInt("is_vip",0) ==1)||productInfoBean.getPrice()>0 ||productInfoBean.getVip()==1){
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        }

        initSeekBar();

        // The stored preference holds the inverse of the switch: absent or false means hardware
        // decoding is on. onResume applies this again, because gotoRecordActivityTrue turns the
        // static flag off before export.
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia",false);
        yingjie_checkbox.setChecked(MediaCodecDecode.isSettingOpenMediaCodec);
        yingjie_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    ToastUtils.showToast(MakeTextTalkActivity.this,"你已开启硬解！");
                }else {
                    ToastUtils.showToast(MakeTextTalkActivity.this,"你已关闭硬解！");
                }
                MediaCodecDecode.isSettingOpenMediaCodec = isChecked;
                // Stores the negation, matching the inverted read above.
                PreferencesMgr.setBoolean("isOpenCodecMedia",!isChecked);
            }
        });

// Picture templates start playing at once; other types wait for the play button.
checkIsNeadPlayGL();

        // Decoder settings are hidden for types 1, 3 and 4. Type 1 also loses the music controls,
        // in line with initData, which adds no music tab for that type.
        if (productInfoBean.getType()==1 || productInfoBean.getType()==3 || productInfoBean.getType()==4){
            findViewById(R.id.jiema_title_layout).setVisibility(View.GONE);
            findViewById(R.id.yingjie_kaiguan_layout).setVisibility(View.GONE);
        }
        if (productInfoBean.getType()==1){
            findViewById(R.id.icon_audioadjust).setVisibility(View.GONE);
            bgmusicadjust.setVisibility(View.GONE);
            findViewById(R.id.bgmusic_layout).setVisibility(View.GONE);
            findViewById(R.id.bgmusic).setVisibility(View.GONE);
        }
    }

    /**
     * Maps slider progress to audioValue and applies it at once through MusicUtil; for example,
     * progress 40 on a max of 100 gives 0.4. The fallback divisor 100 applies only when the max is
     * not positive.
     */
    private void initSeekBar() {
        bgmusicadjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                bgmusic_volume.setText(""+progress);
                if (bgmusicadjust.getMax()>0){
                    audioValue = (progress*1f)/bgmusicadjust.getMax();
                }else {
                    audioValue = (progress*1f)/100;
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
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds. For example, 75000 gives 75 s, which
     * is 1 min 15 s, so "01:15", and 605000 gives "10:05". Minutes are not folded into hours, so
     * 6000000 gives "100:00".
     */
    public String getTimeStr(int millis) {
        int second = millis/1000;
        int minutes = second/60;
        int second1 =  second%60;
        return String.format("%s:%s",minutes < 10 ? ("0" + minutes) : minutes,second1 <10 ? ("0"+second1) : second1);
    }


    /**
     * Opens a single-choice gallery that returns under PictureConfig.CHOOSE_REQUEST. Mode 1 shows
     * images with camera, compression and free-style crop at the slot's width:height. Mode 0 shows
     * videos. Mode 2 shows images and videos together. Any other mode value opens nothing.
     * onActivityResult tells the results apart by whether a crop path came back.
     */
    private void openPhoto(int width, int height, int isImageOrVideo) {
        if (isImageOrVideo == 1) {
            //图片
            PictureSelector.create(this)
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
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5F)
                    .setOutputCameraPath("/CustomPath")
                    .enableCrop(true)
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
                    .forResult(PictureConfig.CHOOSE_REQUEST);

        } else if (isImageOrVideo == 0) {
            //视频
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .items(null)
                    .hideBottomControls(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5F)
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
                    .forResult(PictureConfig.CHOOSE_REQUEST);

        } else if (isImageOrVideo == 2){
            //图片或视频
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .items(null)
                    .hideBottomControls(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5F)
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
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * Finds the resource folder for a template id from the first scene record. If that record's
     * plist path contains the template-root token, the token is replaced in the folder path with
     * ZZGLRender.MultiSceneTemplateROOT; otherwise the scene-root token is replaced with
     * MultiSceneSceneROOT. With no record the result is "", and initData then simply removes the
     * token from image paths.
     */
    public String getsceneResourceFolderPath(SceneDao sceneDao, int mubanId) {
        List<SignScene> sceneDataSource = sceneDao.getSignScene(String.valueOf(mubanId));  //根据场景ID,获取数据源
        if (sceneDataSource != null && sceneDataSource.size() != 0) {
            // Which root is used depends on the token found in the plist path, not on the folder
            // path itself. The replaced token includes its trailing slash.
            if ((sceneDataSource.get(0).scenePlistPath).indexOf("$(MultiSceneTemplateROOT)") > -1) {
                return sceneDataSource.get(0).sceneResourceFolderPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneTemplateROOT);
            } else {
                return sceneDataSource.get(0).sceneResourceFolderPath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT);
            }
        } else {
            return "";
        }
    }

    /**
     * Scene database helper. It is created in onCreate before initData and shared with the engine.
     */
    SceneDao sceneDao;

    /**
     * Reads the template and its JSON, then builds slots in three passes, so data holds all text
     * slots, then image slots, then video slots, whatever order the JSON used. JSON input type 0
     * becomes DesignBean type 1 and type 1 becomes 3; types 2 and 100 keep their codes. Any
     * exception is printed and ends the method. Because the beans are built only after the parse
     * loop, a failure inside that loop leaves data and the tabs empty.
     */
    private void initData() {
        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");
        json = getIntent().getStringExtra("json");
        // Resolved once. Photo slots use it to expand the scene-root token in their foreground and
        // background image paths.
        String sceneFolder = getsceneResourceFolderPath(sceneDao, productInfoBean.getId());

        try {
            // A null or empty json skips everything, leaving no slots and no tabs.
            if (json!=null&&!json.equals("")){
                JSONObject object = new JSONObject(json);
                JSONArray array = object.optJSONArray("userInputArray");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        //用户传入的类型: 0文字 1图片 2视频 100图片加视频
                        int type = obj.optInt("userInputType");
                        String renderMapKey = obj.optString("renderMapKey");
                        //是否抠图
                        boolean isCutout = obj.optBoolean("isCutout");
                        //是否需要调整位置
                        boolean isPositionAdjustment = obj.optBoolean("isPositionAdjustment");

                        // maxLine and maxLenght are read as strings and then parsed. A missing or
                        // non-numeric value throws, and the outer catch stops the whole parse.
                        if (type == 0) {
                            //文字输入类型
                            InputTypeTextBean inputTypeTextBean1 = new InputTypeTextBean(Integer.valueOf(obj.optString("maxLine")), Integer.valueOf(obj.optString("maxLenght")), obj.optString("chinesePlaceholder"), renderMapKey);
                            inputTypeTextBean.add(inputTypeTextBean1);

                        } else if (type == 1) {
                            //图片输入类型
                            InputTypePhotoBean inputTypePhotoBean1 = new InputTypePhotoBean(obj.optInt("aspectWidth"), obj.optInt("aspectHeight"), renderMapKey);
                            inputTypePhotoBean.add(inputTypePhotoBean1);
                            // Only adjustable photos carry cutout, foreground and background data.
                            if (isPositionAdjustment) {
                                inputTypePhotoBean1.setCutout(isCutout);
                                inputTypePhotoBean1.setPositionAdjustment(isPositionAdjustment);

                                try {
                                    String afterImg = obj.optString("afterImg").replace("$(multiSceneSceneROOT)", sceneFolder); //背景图
                                    String beforeImg = obj.optString("beforeImg").replace("$(multiSceneSceneROOT)", sceneFolder);//前景图

                                    inputTypePhotoBean1.setBgPath(afterImg);
                                    inputTypePhotoBean1.setQjPath(beforeImg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (type == 2) {
                            //视频输入类型
                            String volumeMapKey = obj.getString("volumeMapKey");
                            // volumeMapKey is read with getString, which, unlike the opt calls,
                            // throws when the key is missing and so ends the parse. Duration
                            // defaults to 0, and the last argument keeps the JSON type, 2 or 100,
                            // as the slot's type code.
                            InputTypeVideoBean inputTypeVideoBean1 = new InputTypeVideoBean(obj.optInt("aspectWidth"), obj.optInt("aspectHeight"), renderMapKey, volumeMapKey, obj.optDouble("duration", 0), 2);
                            inputTypeVideoBean.add(inputTypeVideoBean1);
                        } else if (type == 100) {
                            //图片加视频输入类型
                            String volumeMapKey = obj.getString("volumeMapKey");
                            InputTypeVideoBean inputTypeVideoBean1 = new InputTypeVideoBean(obj.optInt("aspectWidth"), obj.optInt("aspectHeight"), renderMapKey, volumeMapKey, obj.optDouble("duration", 0), 100);
                            inputTypeVideoBean.add(inputTypeVideoBean1);
                        }
                    }

                  // Text beans take the placeholder, max length, max lines and render key. Image
                  // beans take the slot's aspect size. Video beans also take the volume key and
                  // duration.
                  for (int i = 0; i < inputTypeTextBean.size(); i++) {
                        DesignBean designBean = new DesignBean("文字", 1, "", inputTypeTextBean.get(i).getChinesePlaceholder(),
                                inputTypeTextBean.get(i).getMaxLenght(), inputTypeTextBean.get(i).getMaxLine(), inputTypeTextBean.get(i).getRenderMapKey());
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
                    // Tabs follow the same kind order as data. The video tab uses
                    // IMAGE_VIDEO_BOTH_TYPE for both video and mixed slots, and only non-picture
                    // templates get a music tab.
                    menus.clear();

                    if (inputTypeTextBean.size()>0) {
                        menus.add(new TabEntity(TEXT_TYPE, "文字", R.mipmap.btn_text, R.mipmap.btn_text_press));
                    }
                    if (inputTypePhotoBean.size()>0) {
                        menus.add(new TabEntity(IMAGE_TYPE, "图片", R.mipmap.btn_image, R.mipmap.btn_image_press));
                    }

                    if (inputTypeVideoBean.size()>0) {
                        menus.add(new TabEntity(IMAGE_VIDEO_BOTH_TYPE, "视频/图片", R.mipmap.btn_video, R.mipmap.btn_video_press));
                    }

                    if (productInfoBean.getType()!=1){
                        dataMusic.add(new DesignBean("背景音乐", -1,""));
                        menus.add(new TabEntity(MUSIC_TYPE, "背景音乐", R.mipmap.btn_music, R.mipmap.btn_music_press));
                    }

                    // The tab bar and the pager both read menus, so both are refreshed after it is
                    // rebuilt.
                    menu_tab.setTabData(menus);
                    menu_view_page.getAdapter().notifyDataSetChanged();

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales by ratio on both axes; for example, 1920x1080 with 0.5 gives 960x540. If createBitmap
     * returns the same object, the source is kept. Otherwise the source is recycled, so callers
     * must not use origin afterwards.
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
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to savePath. Errors are printed, and the method
     * returns normally in every case.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap,String savePath) {
        try {
            FileOutputStream outStream = new FileOutputStream(savePath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes picker, editor, trimmer and music results into the slot at index or into bgMusicPath.
     * The first three request codes are handled only with RESULT_OK. The trimmer, music (9) and AI
     * editor (300) branches sit in the else chain, so they run only when the result code is
     * something else; they check the trimmer's own result code or a non-null data instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode ==selectAIPHOTO){
                // AI photo path: the picked image goes to PhotoAIEditActivity together with the
                // slot's foreground path, background path and cutout flag. A missing or empty path
                // leaves the slot unchanged.
                selectList = PictureSelector.obtainMultipleResult(data);
                try {
                    progressDialog.dismiss();
                if (selectList.get(0).getPath()!=null&& selectList.get(0).getPath().length()>0){
                    Intent intent = new Intent();
                    intent.setClass(MakeTextTalkActivity.this, PhotoAIEditActivity.class);
                    intent.putExtra("width", this.data.get(index).getWidth());
                    intent.putExtra("height", this.data.get(index).getHeight());
                    intent.putExtra("AI_PHOTO_CENTER", selectList.get(0).getPath());
                    intent.putExtra("AI_PHOTO_QJ", this.data.get(index).getQjPath());
                    intent.putExtra("AI_PHOTO_BG", this.data.get(index).getBgPath());
                    intent.putExtra("isClearColor", this.data.get(index).isCutout());
                    startActivityForResult(intent, 300);

                }} catch (Exception e) {
                    e.printStackTrace();
                }


            }else  if (requestCode == selectMoreImageResult) {
                // Multi-pick results are matched by position to the empty slots that
                // selectMoreImage collected in dataSelect.
                selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    cutImage(selectList);
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList = PictureSelector.obtainMultipleResult(data);
                // A null crop path sends the picked item to TrimmerActivity, with the slot's
                // width, height and time, after a 1 s delay.
                if (selectList.get(0).getCutPath() == null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TrimmerActivity.go(MakeTextTalkActivity.this, selectList.get(0).getPath(), MakeTextTalkActivity.this.data.get(index).getWidth(), MakeTextTalkActivity.this.data.get(index).getHeight(), MakeTextTalkActivity.this.data.get(index).getTime());
                        }
                    }, 1000L);

                } else {
                    // Cropped images are decoded off the main thread and limited to 960 px,
                    // checking width first: 1920x1080 becomes 960x540 and 720x1280 becomes
                    // 540x960, each saved as the crop path plus .jpg. Smaller images keep the crop
                    // path as it is. In every case the slot loses any video info, and the row
                    // refresh plus replay check are posted back through mHandler.
                    new Thread() {
                        public void run() {
                            String path = selectList.get(0).getCutPath() + ".jpg";
                            Bitmap bm = BitmapFactory.decodeFile(selectList.get(0).getCutPath());
                            // If the file cannot be decoded, the slot stays unchanged and nothing
                            // is posted.
                            if (bm != null) {
                                if (bm.getWidth() > 960) {
                                    float ratio = 960f / bm.getWidth();
                                    Bitmap temBm = scaleBitmap(bm, ratio);
                                    saveBitmap(getApplicationContext(), temBm, path);

                                    MakeTextTalkActivity.this.data.get(index).setStory(path);
                                    MakeTextTalkActivity.this.data.get(index).setVideoInfo(null);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
                                            checkIsNeadPlayGL();
                                        }
                                    });

                                } else if (bm.getHeight() > 960) {
                                    float ratio = 960f / bm.getHeight();
                                    Bitmap temBm = scaleBitmap(bm, ratio);
                                    saveBitmap(getApplicationContext(), temBm, path);
                                    temBm.recycle();
                                    MakeTextTalkActivity.this.data.get(index).setStory(path);
                                    MakeTextTalkActivity.this.data.get(index).setVideoInfo(null);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemChanged(index);
                                            checkIsNeadPlayGL();
                                        }
                                    });
                                }else {
                                    bm.recycle();
                                    MakeTextTalkActivity.this.data.get(index).setStory(selectList.get(0).getCutPath());
                                    MakeTextTalkActivity.this.data.get(index).setVideoInfo(null);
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
                }
            }
        } else if (requestCode == TrimmerActivity.REQUEST_CODE) {
            // The trimmed video path and its volume go into the slot; the volume is 100 when the
            // extra is absent. A missing or mistyped videoinfo extra is ignored.
            if (resultCode == TrimmerActivity.RESULT_CODE) {
                String result = (String) data.getSerializableExtra("cut_video_path");
                int audioValue = data.getIntExtra("audio", 100);
                try {
                    String videoInfo = (String) data.getSerializableExtra("videoinfo");
                    this.data.get(index).setVideoInfo(videoInfo);
                } catch (Exception e) {
                }

                this.data.get(index).setStory(result);
                this.data.get(index).setAudioValue(audioValue);

                adapter.notifyItemChanged(index);
            }
        } else if (requestCode == 9) {
            // Request 9 comes from SelectVideoToMusicActivity, started by showBgMusicSwitch. The
            // cut audio path becomes the music used by the next play and by export.
            if (data!=null) {
                String cutPath = (String) data.getSerializableExtra("cut_audio_path");
                LogUtil.w(MakeTextTalkActivity.class.getName(), "cut_audio_path " + cutPath);
                bgMusicPath = cutPath;
            }

        } else if (requestCode == 300) {
            // Request 300 comes from PhotoAIEditActivity. isClearColorHave is unboxed from the
            // extra, so that extra must be present whenever data is.
            if (data!=null) {
                //AI抠图 和换背景
                String aiPhotoPath = (String) data.getSerializableExtra("path");
                boolean isClearColorHave = (Boolean) data.getSerializableExtra("isClearColorHave");

                this.data.get(index).setStory(aiPhotoPath);
                this.data.get(index).setClearColorHave(isClearColorHave);
                this.data.get(index).setVideoInfo(null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(index);
                    }
                });

            }
        }
    }

    /**
     * Chooses the coin amount. A paid template costs its price; otherwise watermark removal costs
     * 5, and a VIP with a free template skips straight to showDialogNext(0). A logged-out user
     * gets a login prompt. A logged-in user goes on to the balance check in initGold, where
     * isFreeExport true means only the watermark is being paid for.
     */
    private void checkPrice(int nubanNeadPrice) {
        boolean isFreeExport =true;
        int qubeNubnerNeadPrice=5;
        if (nubanNeadPrice>0){
            qubeNubnerNeadPrice =nubanNeadPrice;
            isFreeExport = false;
        }else {
            if (PreferencesMgr.getInt("is_vip",0)==1){
                showDialogNext(0);
                return;
            }
        }
        if ( !PreferencesMgr.getBoolean("isLogin",false)){
            new AlertDialog.Builder(MakeTextTalkActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("提示")
                    .setMessage("此次导出需要" + qubeNubnerNeadPrice + "金币，请先登录！")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(MakeTextTalkActivity.this, LoginActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }else {
            initGold(qubeNubnerNeadPrice,isFreeExport);
        }
    }

    /**
     * Shows the export confirmation text and calls gotoRecordActivity on OK. For a paid template a
     * VIP sees half the price by integer division, so 9 coins shows as 4. For price 0, a VIP goes
     * straight to export with no dialog.
     */
    private void showDialogNext(int mubanNeadPrice) {
        String str ="此次导出去水印需5金币，VIP免费，确定导出？";
        if (mubanNeadPrice>0){
            if (PreferencesMgr.getInt("is_vip",0)==1){
                str ="VIP用户导出只需"+mubanNeadPrice/2+"金币，确定导出？";
            }else {
                str = "导出需"+mubanNeadPrice+"金币，该模板去水印不收费，确定导出？";
            }
        }else {
            if (PreferencesMgr.getInt("is_vip",0)==1){
                gotoRecordActivity();
                return;
            }
        }
        new AlertDialog.Builder(MakeTextTalkActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage(str)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoRecordActivity();

                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    /**
     * 获取用户金币余额
     */
    private void initGold(int mubanNeadPrice, boolean isSelectClearShuiyingonly) {
        // Posts token and uid to the balance endpoint. On success==1, the balance is compared with
        // the full price, or with half of it for a logged-in VIP. For example, price 10 and
        // balance 6 passes for a VIP, since 6 is not below 5, but opens the recharge screen for
        // anyone else. Passing leads to showDialogNext, with 0 for watermark-only charges. On
        // failure, only code -1997 is handled: a re-login toast is shown and the login flag is
        // cleared.
        HashMap params = new HashMap();
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));

        OkGo.<String>post("https://api.service.example/balance")
                .upJson(NetworkOper.buildQueryParam(MakeTextTalkActivity.this,params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject o = new JSONObject(response.body());
                            int code = o.optInt("code");
                            int success = o.optInt("success");
                            if (success == 1) {
                                int balance = o.optInt("balance");
                                if ( !(PreferencesMgr.getBoolean("isLogin",false)&& PreferencesMgr.getInt("is_vip",0) ==1)){
                                    if (balance < mubanNeadPrice) {
                                        showRechargePop(mubanNeadPrice,balance,isSelectClearShuiyingonly);
                                    } else {
                                        showDialogNext(isSelectClearShuiyingonly?0:mubanNeadPrice);
                                    }
                                }else {
                                    if (balance < mubanNeadPrice/2) {
                                        showRechargePop(mubanNeadPrice/2,balance,isSelectClearShuiyingonly);
                                    }  else {
                                        showDialogNext(isSelectClearShuiyingonly?0:mubanNeadPrice);
                                    }
                                }

                            } else {
                                if (code == -1997) {
                                    ToastUtils.showToast(MakeTextTalkActivity.this,"请重新登陆");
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
     * Shows the flagged words returned by the moderation check and leaves the user on this screen
     * to edit them.
     */
    public void showDialogTextNeadAdjust(String str) {
        String errorText ="输入的文字中含有不合规内容“"+str+"”,请修改你的文字";
        new AlertDialog.Builder(MakeTextTalkActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage(errorText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }


    /**
     * 判断输入的文字是否合规
     * @param text
     */
    private void getTextIsOk(String text){
        // Sends the joined slot text to NetWorkTextAdjust and collects the words listed under four
        // category arrays of data.out[0]. Each word is kept once and the words are joined by
        // commas, so arrays [a, b] and [a] give "a,b". With no words, export continues through
        // gotoRecordActivityTrue; otherwise the list is shown. Every outcome dismisses
        // progressDialog2 through mHandler.
        NetWorkTextAdjust.isOkResult(text,new NetWorkTextAdjust.INetWorkCallback(){

            @Override
            public void onSuccess(String data) {

                String errorStr = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Map<String,String> tempMap = new HashMap<>();
                    // A null data field, an empty out array or a parse failure leaves errorStr
                    // empty, which counts as passing.
                    if (!jsonObject.isNull("data")) {
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("out");
                        if (array.length()>0) {
                            JSONObject jsonObject1 = array.getJSONObject(0);
                            JSONArray arrayZZJC = jsonObject1.getJSONArray("政治敏感监测");
                            JSONArray arrayWGJC = jsonObject1.getJSONArray("违禁品监测");
                            JSONArray arraySQJC = jsonObject1.getJSONArray("色情监测");
                            JSONArray arrayBNJC = jsonObject1.getJSONArray("辱骂监测");
                            for (int i = 0; i < arrayZZJC.length(); i++) {
                                String strTemp = arrayZZJC.getString(i);
                                if (tempMap.get(strTemp) == null) {
                                    errorStr += strTemp + ",";
                                    tempMap.put(strTemp, strTemp);
                                }

                            }

                            for (int i = 0; i < arrayWGJC.length(); i++) {
                                String strTemp = arrayWGJC.getString(i);
                                if (tempMap.get(strTemp) == null) {
                                    errorStr += strTemp + ",";
                                    tempMap.put(strTemp, strTemp);
                                }

                            }
                            for (int i = 0; i < arraySQJC.length(); i++) {
                                String strTemp = arraySQJC.getString(i);
                                if (tempMap.get(strTemp) == null) {
                                    errorStr += strTemp + ",";
                                    tempMap.put(strTemp, strTemp);
                                }


                            }
                            for (int i = 0; i < arrayBNJC.length(); i++) {
                                String strTemp = arrayBNJC.getString(i);
                                if (tempMap.get(strTemp) == null) {
                                    errorStr += strTemp + ",";
                                    tempMap.put(strTemp, strTemp);
                                }

                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(errorStr)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            gotoRecordActivityTrue();
                        }
                    });
                } else {
                    //不合规
                    String finalErrorStr = errorStr.substring(0, errorStr.length() - 1);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            showDialogTextNeadAdjust(finalErrorStr);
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
                        Toast.makeText(getApplicationContext(),"网路好像出问题了！",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Sends a logged-in user to the recharge screen with the needed amount, the template's VIP
     * flag and the watermark-only flag. Anyone else goes to login.
     */
    private void showRechargePop(int neadGoldCount,int myGold,boolean isSelectClearShuiyingonly) {
        if (PreferencesMgr.getBoolean("isLogin",false)){
            Intent intent = new Intent();
            intent.setClass(MakeTextTalkActivity.this, WXPayEntryActivity.class);
            intent.putExtra("type",2);
            intent.putExtra("isVipModel",productInfoBean.getVip()==1?true:false);
            intent.putExtra("neadGoldCount",neadGoldCount);
            intent.putExtra("result",true);
            intent.putExtra("isSelectClearShuiyingonly",isSelectClearShuiyingonly);
            startActivity(intent);
        }else {
            Intent intent = new Intent();
            intent.setClass(MakeTextTalkActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds the price popup in the shared popupWindow, showing the cost and the user's balance;
     * its button opens the recharge screen. The popup is anchored at the centre of a freshly
     * inflated layout root.
     */
    private void showMakePop(int mubanNeadPrice,int myGold) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.price_resume_pop, null);
        final ImageView close = contentView.findViewById(R.id.close);
        TextView priceResume = contentView.findViewById(R.id.priceResume);
        TextView userMoney = contentView.findViewById(R.id.userMoney);
        Button recharged = contentView.findViewById(R.id.make);
        recharged.setText("去充值");
        priceResume.setText("此次导出需"+mubanNeadPrice+"金币");
        userMoney.setText(String.valueOf(myGold));

        recharged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MakeTextTalkActivity.this, WXPayEntryActivity.class);
                intent.putExtra("result",true);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);

        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_make, null);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }



    /**
     * When the isTextCheck preference is on, each text slot's story is joined with "。" after it;
     * for example, slots "hi" and "yo" give "hi。yo。". The result is sent for moderation while
     * progressDialog2 is shown. With no text, or with the check off, export starts directly.
     */
    private void gotoRecordActivity(){
        boolean isTextCheck = PreferencesMgr.getBoolean("isTextCheck", false);
        if (isTextCheck) {
            //需要验证
            String textNeadAdjust ="";
            for (int i = 0;i<data.size();i++){
                if (data.get(i).getType()==1){
                    textNeadAdjust +=data.get(i).getStory()+"。";
                }
            }
            if (!TextUtils.isEmpty(textNeadAdjust)){
                progressDialog2.show();
                getTextIsOk(textNeadAdjust);
            }else {
                gotoRecordActivityTrue();
            }
        } else {
            gotoRecordActivityTrue();
        }

    }

    /**
     * Picks the record activity by template type: 0 and 5 use NewRecordActivity, 3 and 4 use the
     * same with an extra type of 1, 1 uses PicRecordActivity and 2 uses GifRecordActivity. It then
     * passes the size, the slot list, the template, the music path and the volume. The
     * hardware-decode flag is switched off here, and onResume reads it back from preferences when
     * the user returns.
     */
    private void gotoRecordActivityTrue(){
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
        } else if (productInfoBean.getType() == 5) {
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
        // If the preview never played, the surface is hidden while the record activity runs;
        // reInitOnResume shows it again.
        if (!isPlay){
            glview.setVisibility(View.INVISIBLE);
        }
        startActivity(intent);
    }
    /**
     * Confirms watermark removal. OK checks the box and sets isSelectClearShuiying; cancel clears
     * both. isVip changes only the message.
     */
    private void showClearShuiyingDelog(boolean isVip) {
        String str ="导出时去水印需5金币,VIP免费!";
        if (isVip){
            str ="该模板去水印不消耗金币！";
        }
        new AlertDialog.Builder(MakeTextTalkActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage(str)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shuiyingCheckbox.setSelected(false);
                        shuiyingTextView.setText("点我去水印");
                        shuiyingCheckbox.setChecked(false);
                        isSelectClearShuiying = false;
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shuiyingCheckbox.setSelected(true);
                        shuiyingCheckbox.setChecked(true);
                        shuiyingTextView.setText("已选去水印");
                        isSelectClearShuiying = true;
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
    /**
     * Only the picture template renders on demand, so only it needs requestRender for queued
     * render events, such as the engine teardown, to run.
     */
    public void requestRenderGL(){
        if (productInfoBean.getType()==1){
            glview.requestRender();
        }
    }

    /**
     * Handles the bound views. Ids not listed in the switch are handed to mTextTalkSettingView.
     */
    @OnClick({R.id.back,R.id.next, R.id.shuiying_layout, R.id.shuiying_checkbox,R.id.videoView,R.id.bgmusic
    ,R.id.save_template,R.id.all_select_id,R.id.text3d_setting_view,R.id.playbutton,R.id.scinput_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playbutton:
                playeGL();
                break;
            case R.id.videoView:
                // Tapping the preview of a moving template queues a teardown on the GL thread,
                // which stops playback. Picture templates ignore the tap.
                if (isPicTemplate()){
                }else {
                    mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            LogUtil.i( "onPause distory start");
                            mEngineCenter.distory();
                            LogUtil.i( "onPause distory end");

                        }
                    });

                    requestRenderGL();
                }

                break;
            case R.id.next:
                // Export needs storage permission. If any slot has an empty story, the user is
                // asked whether to export anyway.
                if(Utils.checkStoragePermissions(MakeTextTalkActivity.this)){
                    for (int i = 0; i < data.size();i++){
                        if (data.get(i).getStory()==null || data.get(i).getStory().length() ==0) {
                            showGotoRecordDiolog();
                            return;
                        }
                    }


                    // The engine is destroyed on the GL thread first, and only then is
                    // gotoRecodAdjust posted to the main thread. This way the export flow starts
                    // after the preview has released its resources.
                    mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            LogUtil.i( "onPause distory start");
                            mEngineCenter.distory();
                            LogUtil.i( "onPause distory end");

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    gotoRecodAdjust();
                                }
                            });
                        }
                    });


                    requestRenderGL();



                }else {
                    MessageDialog.show("提示", "1.导出视频,需要授权读写内存卡权限，用于将生成的视频写入存储卡\n2.导出视频,需授权访问媒体权限,用于视频保存至相册", "确认", "暂不")
                            .setMaskColor(getResources().getColor(R.color.black50))
                            .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                            .setOkButtonClickListener((dialog, v) -> {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(MakeTextTalkActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);

                                return false;
                            })
                            .setCancelButtonClickListener((dialog, v) -> {
                                dialog.dismiss();
                                return false;
                            })
                            .show();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.shuiying_layout:
            // Watermark taps do nothing here.
            case R.id.shuiying_checkbox:
                break;
            case R.id.scinput_layout:
                ToastUtils.showToast(getApplicationContext(),"往上滑动屏幕输入素材！");
                break;
            case R.id.save_template:
            // Both ids hide the settings panel and save its values through saveJsonToObject.
            case R.id.text3d_setting_view:
                findViewById(R.id.text3d_setting_view).setVisibility(View.INVISIBLE);
                //保存数据
                mTextTalkSettingView.saveJsonToObject();
                break;
            case R.id.all_select_id:
                findViewById(R.id.text3d_setting_view).setVisibility(View.VISIBLE);
                break;

            case R.id.bgmusic:
                showBgMusicSwitch();
                break;
            default:
                mTextTalkSettingView.onClick(view.getId());
                break;
        }
    }

    /**
     * Collects image, video and mixed slots whose story is null or empty into dataSelect, in data
     * order. It then opens a multi-image picker for at most that many images, or shows a toast
     * when no slot is empty.
     */
    private void selectMoreImage() {
        dataSelect.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType() == 3 || data.get(i).getType() == 2 || data.get(i).getType() == 100) {
                if (data.get(i).getStory()==null || data.get(i).getStory().equals("")){
                    dataSelect.add(data.get(i));
                }

            }
        }

        if (dataSelect.size() == 0) {
            ToastUtils.showToast(MakeTextTalkActivity.this, getString(R.string.tips_no_nead_photo));
        } else {
            openPhotoSelectNum(dataSelect.size(), 0);
        }
    }

    /**
     * Multi-select image gallery with no camera, crop or compression, returning under
     * selectMoreImageResult. The aspect ratio passed is the output size, not any slot's size.
     */
    private void openPhotoSelectNum(int maxSelecNum,int minSelectNum) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelecNum)
                .minSelectNum(minSelectNum)
                .imageSpanCount(4)
                .items(null)
                .hideBottomControls(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)
                .isZoomAnim(true)
                .sizeMultiplier(0.5F)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .compress(false)
                .withAspectRatio(width, height)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(true)
                .cropCompressQuality(90)
                .videoMinSecond(0)
                .forResult(selectMoreImageResult);

    }

    /**
     * Single image with camera and compression but no crop, returning under selectAIPHOTO for the
     * AI editor path.
     */
    private void openPhotoSelectNumOne(){
        PictureSelector.create(this)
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
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5F)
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
     * 检测是否需要初始化 和播放
     */
    private void checkIsNeadPlayGL() {
        // Replays after each material change only for picture templates; moving templates wait for
        // the play button.
        if (!isPicTemplate()) return;
        playeGL();

    }

    /**
     * On a background thread, for each picked image in order: decode it, undo any EXIF rotation or
     * flip, crop it to the matching dataSelect slot's aspect with the long side at 960, save it as
     * a timestamped JPEG in the cache directory, and store the path. Image i fills
     * dataSelect.get(i), and the picker's max of dataSelect.size() keeps that index in range. The
     * row refresh finds the position with data.indexOf, because dataSelect holds the same objects
     * as data.
     */
    private void cutImage(final List<LocalMedia> selectList) {

        new Thread() {
            public void run() {

                for (int i = 0; i < selectList.size(); i++) {
                    String path = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                    Bitmap bm = BitmapFactory.decodeFile(selectList.get(i).getPath());
                    int w = dataSelect.get(i).getWidth();
                    int h = dataSelect.get(i).getHeight();
                    // Orientation is read from the file's EXIF data, because
                    // BitmapFactory.decodeFile does not apply it.
                    int rotation =getBitmapDegree( selectList.get(i).getPath());
                    if (rotation != 0) {//部分机型会出现 手机拍照的方向旋转了 所以重新 旋转图片
                        bm = rotateBitmap(bm, rotation);
                    }
                    Bitmap bm1 = scaleAndCutBitmap(bm, w, h);

                    saveBitmap(getApplicationContext(), bm1,path);

                    dataSelect.get(i).setStory(path);
                    dataSelect.get(i).setVideoInfo(null);

                    int finalI = i;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.notifyItemChanged(data.indexOf(dataSelect.get(finalI)));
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
     * 按w:h的比例裁剪图片，较长的一边缩放为960
     *
     * @param bm 原始图片
     * @param w  目标比例宽
     * @param h  目标比例高
     * @return
     */
    private Bitmap scaleAndCutBitmap(Bitmap bm, int w, int h) {
        int value = 960;
        int targetW;
        int targetH;
        // The longer side of the ratio gets 960 px. For example, 16:9 gives 960x540 and 3:4 gives
        // 720x960 (3*960/4). Equal sides take the else branch and give 960x960.
        // GlideImageLoader.cupBmpToWH does the cut.
        if (w > h) {
            targetW = value;
            targetH = h * value / w;
        } else {
            targetW = w * value / h;
            targetH = value;
        }
        return GlideImageLoader.cupBmpToWH(bm, targetW, targetH);


    }


    /**
     * 获取图片旋转角度
     *
     * @param path 图片路径
     * @return 角度，水平翻转返回2，垂直翻转返回4
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Rotations map to degrees, and the two flips map to the codes 2 and 4, which
            // rotateBitmap treats as mirrors. Other orientations and unreadable files give 0,
            // which means no change.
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
     * 将图片按照某个角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度，2为水平翻转，4为垂直翻转
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        // Null or 0 returns the input untouched. Otherwise the input is always recycled, so
        // callers keep only the returned bitmap.
        if (degree ==0||bm ==null){
            return bm;
        }
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        if (degree == 2) {
            matrix.setScale(-1, 1);
        }else if(degree == 4){
            matrix.setScale(1, -1);
        }else {
            // Rotation pivots on the centre. createBitmap then sizes the result to the transformed
            // bounds, so 90 or 270 degrees swaps width and height.
            matrix.setRotate(degree, bm.getWidth() / 2, bm.getHeight() / 2);
        }
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        bm.recycle();
        return returnBm;
    }



    /**
     * Export gate. A logged-out user with a paid template or watermark removal is sent to login. A
     * logged-in user in that case goes through checkPrice with the template price in both
     * branches. Otherwise export goes on through gotoRecordActivity.
     */
    private void gotoRecodAdjust() {

        if (!PreferencesMgr.getBoolean("isLogin",false)&& productInfoBean!=null&&(productInfoBean.getPrice()>0 || isSelectClearShuiying)){
            Intent intent = new Intent();
            intent.setClass(MakeTextTalkActivity.this, LoginActivity.class);
            startActivity(intent);
            ToastUtils.showToast(MakeTextTalkActivity.this,"需消耗金币，请先登陆！");
        }else {
            if (productInfoBean!=null&&(productInfoBean.getPrice()>0 || isSelectClearShuiying)){
                if (PreferencesMgr.getInt("is_vip",0)==1&&productInfoBean.getPrice()==0){
                    checkPrice(productInfoBean.getPrice());
                }else {
                    checkPrice(productInfoBean.getPrice());
                }

            }else {
                gotoRecordActivity();
            }
        }

    }

    /**
     * Asks before exporting with unreplaced slots; continuing calls gotoRecodAdjust directly.
     */
    private void showGotoRecordDiolog() {
        new AlertDialog.Builder(MakeTextTalkActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage("素材未全部替换，是否继续导出？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoRecodAdjust();
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Resets time and progress and hides the play button when playback starts. Picture templates
     * also hide the whole time row.
     */
    private void setInitPlayStart() {
        oldPlayTime =0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.GONE);
        if(isPicTemplate()){
            seekBar.setVisibility(View.GONE);
            playTimeView.setVisibility(View.GONE);
            playButtonView.setVisibility(View.GONE);
            totleTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the controls to the idle state with the play button shown, and makes the surface
     * visible again if export hid it.
     */
    private void reInitOnResume() {
        oldPlayTime =0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.VISIBLE);
        if (glview.getVisibility() == View.INVISIBLE) {
            glview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the text editor for text slot index, which is both its data position and its dataText
     * position. The field is limited to the slot's max size and max lines, and the font picker
     * stores the chosen font path as the label's tag. On confirm, a changed or cleared text tears
     * down the engine on the GL thread and resets the controls, so the next play uses the new
     * text. Picture templates replay at once.
     */
    private void showPop(int index) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_key_pop, null);
        final EditText story = contentView.findViewById(R.id.story);
        story.setMaxLines(dataText.get(index).getMaxLine());
        HintUtils.setHintTextSize(story, dataText.get(index).getChinesePlaceholder(), 14);
        story.setText(dataText.get(index).getStory());
        story.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dataText.get(index).getMaxSize())});
        TextView quxiao = contentView.findViewById(R.id.cancle);
        TextView queden = contentView.findViewById(R.id.confirm);

        story.setHint("请输入文字(不超过" + dataText.get(index).getMaxLine() + "行，" + dataText.get(index).getMaxSize() + "字)");

        final ListView listView = contentView.findViewById(R.id.listview_font);
        listView.setVisibility(View.GONE);
        final TextView textviewSelect = contentView.findViewById(R.id.ziti);

        contentView.findViewById(R.id.fontselect_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    showEditTextListView(listView,textviewSelect);
                }
            }
        });

        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        queden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is set by donloadTextFont; null means the system default font.
                if (textviewSelect.getTag()!=null) {
                    dataText.get(index).setTextFontPath((String) textviewSelect.getTag());
                } else{
                    dataText.get(index).setTextFontPath(null);
                }
                if (story.getText() != null && !story.getText().toString().equals("")) {

                    // Text that has not changed keeps the running engine.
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
                    adapter.notifyItemChanged(index);
                } else {
                    // Clearing a slot that was already empty also skips the teardown.
                    if (dataText.get(index).getStory() != null && !"".equals(dataText.get(index).getStory())) {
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
                    adapter.notifyItemChanged(index);
                }
                popupWindow.dismiss();
                if (isPicTemplate()){
                   playeGL();
                }
            }
        });
        // Consumes the editor action once the text already fills maxLine lines.
        story.setOnEditorActionListener((v, actionId, event) -> dataText.get(index).getMaxLine() == story.getLineCount());
        story.setLongClickable(true);
        story.setTextIsSelectable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_make, null);
        if (!isFinishing()) {
            popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        }
        story.requestFocus();

    }

    /**
     * 延迟300毫秒切换软键盘
     */
    private void openKeyboard() {
        // The toggle runs on a Timer thread after 300 ms. It shows the soft keyboard if it is
        // hidden and hides it otherwise.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * Dismisses the popup and destroys the engine directly on the main thread, not through a
     * render event.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i( "onDestroy");
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        LogUtil.i( "onDestroy distory start");
        mEngineCenter.distory();
        LogUtil.i( "onDestroy distory end");
        LogUtil.i( "onDestroy  end");
    }
    /**
     * Background music path; an empty string means no music. It is set by request 9, cleared in
     * showBgMusicSwitch, and sent to play and to export.
     */
    private String bgMusicPath="";
    /**
     * Created along with the activity on the main thread. Engine, network and worker callbacks
     * post their view updates through it.
     */
    Handler mHandler = new Handler();
    /**
     * Plays all slots from time 0 with the current music and volume, then resets the controls on
     * the main thread. Picture templates also make the surface visible and request a frame,
     * because their surface draws only on demand.
     */
    private void playeGL(){
        isPlay = true;
        MusicUtil.setVolume(audioValue);
        mEngineCenter.play(data, 0, bgMusicPath,audioValue);

                mHandler.post(new Runnable() {
            @Override
            public void run() {
                setInitPlayStart();
                if (isPicTemplate()){
                    if (glview.getVisibility() == View.INVISIBLE) {
                        glview.setVisibility(View.VISIBLE);
                    }
                    requestRenderGL();

                }
            }
        });
    }
    /**
     * Type 1 is the picture template; it decides render mode, autoplay and which controls are
     * shown.
     */
    private boolean isPicTemplate(){
        return productInfoBean.getType()==1;
    }

    /**
     * Last shown total and play times in ms. The values -1 and 0 are start values; see proosEncode
     * for how they are compared.
     */
    private int oldZtime = -1,oldPlayTime = -1;
    /**
     * Empty media slots in data order, filled by selectMoreImage and read by position in cutImage.
     */
    private List<DesignBean> dataSelect = new ArrayList<>();
    /**
     * Resets the controls, reports to the analytics agent, and restores the decode flag that
     * export turned off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reInitOnResume();
        MobclickAgent.onResume(getApplicationContext());
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia",false);

    }

    /**
     * Dismisses the popup, queues the engine teardown on the GL thread and requests a frame so
     * picture templates run it, then closes progressDialog if it is showing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LogUtil.i( "onPause");
        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                LogUtil.i( " onPause()  distory start");
                mEngineCenter.distory();
                LogUtil.i( " onPause()  distory end");
            }
        });

        requestRenderGL();
        MobclickAgent.onPause(getApplicationContext());
        LogUtil.i( "onPause onPause end");
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }

    public static final int toastTime = 5000;
    /**
     * Fills the font list with six built-in entries, then appends the server's list. Id 199999
     * marks the system-default entry, and 299999 marks the bundled files under
     * ZZGLRender._multiSceneRootROOT; any other id is a server font. The request is tagged with
     * the activity, and on error the built-in list stays.
     */
    public void showEditTextListView(ListView listview , TextView textviewSelect){
        List<TextFontBean.ListBean> data = new ArrayList<>();
        TextFontBean.ListBean testTextFontBean = new TextFontBean.ListBean();
        testTextFontBean.setName("默认字体");
        testTextFontBean.setId(199999);
        testTextFontBean.setResId(R.mipmap.mobanmorenziti);
        data.add(testTextFontBean);
        TextFontBean.ListBean myTextFontBean = new TextFontBean.ListBean();
        myTextFontBean.setName("粗毛笔字");
        myTextFontBean.setId(299999);
        myTextFontBean.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"ygytFont.ttf");
        myTextFontBean.setResId(R.mipmap.morenziti2);
        myTextFontBean.setFile("ygytFont.ttf");
        data.add(myTextFontBean);
        TextFontBean.ListBean myTextFontBean1 = new TextFontBean.ListBean();
        myTextFontBean1.setName("圆粗体");
        myTextFontBean1.setId(299999);
        myTextFontBean1.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"fzcyFont.ttf");
        myTextFontBean1.setResId(R.mipmap.morenwenzi3);
        myTextFontBean1.setFile("fzcyFont.ttf");
        data.add(myTextFontBean1);
        TextFontBean.ListBean myTextFontBean2 = new TextFontBean.ListBean();
        myTextFontBean2.setName("可爱粗体");
        myTextFontBean2.setId(299999);
        myTextFontBean2.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"keai.ttc");
        myTextFontBean2.setResId(R.mipmap.keai_ttc);
        myTextFontBean2.setFile("keai.ttc");
        data.add(myTextFontBean2);
        TextFontBean.ListBean myTextFontBean3 = new TextFontBean.ListBean();
        myTextFontBean3.setName("汉体细");
        myTextFontBean3.setId(299999);
        myTextFontBean3.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti1.TTF");
        myTextFontBean3.setResId(R.mipmap.morenwenzi3);
        myTextFontBean3.setFile("hanti1.TTF");
        data.add(myTextFontBean3);
        TextFontBean.ListBean myTextFontBean4 = new TextFontBean.ListBean();
        myTextFontBean4.setName("汉体中");
        myTextFontBean4.setId(299999);
        myTextFontBean4.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti2.TTF");
        myTextFontBean4.setResId(R.mipmap.morenwenzi3);
        myTextFontBean4.setFile("hanti2.TTF");
        data.add(myTextFontBean4);
        TextFontBean.ListBean myTextFontBean5 = new TextFontBean.ListBean();
        myTextFontBean5.setName("汉体粗");
        myTextFontBean5.setId(299999);
        myTextFontBean5.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti3.TTF");
        myTextFontBean5.setResId(R.mipmap.morenwenzi3);
        myTextFontBean5.setFile("hanti3.TTF");
        data.add(myTextFontBean5);

        // The adapter holds this list by reference, so server entries appended later appear after
        // notifyDataSetChanged.
        final TextFontAdapter textFontAdapter = new TextFontAdapter(getApplicationContext(),listview,textviewSelect);
        textFontAdapter.data =data;


        listview.setAdapter(textFontAdapter);



        HashMap params = new HashMap();
        if (params.size() > 0) {
            params.clear();
        }
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));


        OkGo.<String>post("https://api.service.example/fontlist")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(MakeTextTalkActivity.this,params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // Server entries keep their own ids and covers, so they take the
                            // adapter's download branch.
                            TextFontBean textFontBean = GsonUtils.getGson().fromJson(response.body(), TextFontBean.class);
                            if (textFontBean!=null&& textFontBean.getList().size()>0){
                                textFontAdapter.data.addAll(textFontBean.getList());
                               textFontAdapter.notifyDataSetChanged();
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
     * List adapter over font entries. Clicking a row records the entry, works out its file path
     * from the id, and loads the typeface into textviewSelect.
     */
    class TextFontAdapter extends BaseAdapter {

        List<TextFontBean.ListBean> data;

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

        private LayoutInflater mInflater;
        ListView listView;
        TextView textviewSelect;

        public TextFontAdapter(Context context,ListView listView,TextView textviewSelect) {
            mInflater = LayoutInflater.from(context);
            this.listView = listView;
            this.textviewSelect =  textviewSelect;

        }

        /**
         * Rows are recycled, but every bind resets the text, the picture and the click listener.
         * Entries without a cover show a bundled drawable; the others load their cover through
         * GlideImageLoader.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_textfont_listitme, null);
            }
             final TextFontBean.ListBean bean =data.get(position);

            TextView textView = convertView.findViewById(R.id.name_textView);
            ImageView imageView = convertView.findViewById(R.id.img_view);
            textView.setText(bean.getName());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (bean.getCover()==null){
                imageView.setImageResource(bean.getResId());
            }else {
                GlideImageLoader.loadImage(getApplicationContext(),bean.getCover(),imageView);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   MakeTextTalkActivity.this.bean = bean;
                    String filePath =null;
                    // Id 199999 gives no path, meaning the system font. Id 299999 uses its bundled
                    // path. Any other id maps to the root followed by the id and .ttf.
                    if (bean.getId()==199999){
                        filePath=null;
                    }else if (bean.getId()==299999) {
                        filePath = bean.getFileLocalPath();
                    }else{

                        filePath = ZZGLRender._multiSceneRootROOT+bean.getId()+".ttf";
                    }
                    listView.setVisibility(View.GONE);

                    // bean.getFile() serves as the download url when the font file is not on disk.
                    donloadTextFont(bean.getFile(),filePath,textviewSelect);

                }
            });
            return convertView;
        }



    }

    /**
     * Applies a font to textviewSelect and records its path as the tag that showPop reads on
     * confirm. Null selects the system default. A file that exists is loaded at once. Otherwise
     * the url is downloaded, copied to filePath and loaded, with progressDialog shown while it
     * runs.
     */
    private void donloadTextFont(String url, final String filePath, final TextView textviewSelect){
        if(filePath==null) {
            textviewSelect.setTypeface(Typeface.DEFAULT);//使用系统默认字体
            textviewSelect.setTag(null);
            progressDialog.dismiss();
            return;
        }
        if (FileUtil.isCheckFileIsHaveNoCreat(filePath)){
            Typeface typeface =Typeface.createFromFile(filePath);
            textviewSelect.setTypeface(typeface);
            textviewSelect.setTag(filePath);
            progressDialog.dismiss();
            return;
        }else {
            progressDialog.show();
            OkGo.<File>get(url)
                    .execute(new FileCallback() {
                        @Override
                        public void onSuccess(Response<File> response) {
                            UIUtils.setProgress(0);
                            // The download is copied to filePath, so picking the same font again
                            // finds the file and skips the download.
                            FileUtil.copyFile(response.body().getPath(),filePath);
                            Typeface typeface =Typeface.createFromFile(filePath);
                            textviewSelect.setTypeface(typeface);
                            textviewSelect.setTag(filePath);
                            progressDialog.dismiss();

                        }

                        @Override
                        public void onError(Response<File> response) {
                            super.onError(response);
                            progressDialog.dismiss();
                            UIUtils.setProgress(0);
                            ToastUtils.showToast(MakeTextTalkActivity.this,"文件下载失败");
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            super.downloadProgress(progress);
                            // Percent shown as a value kept below 100: a fraction of 0.42 shows
                            // 42, and a complete 1.0 shows 0.
                            UIUtils.setProgress((int) (Math.abs(progress.fraction*100) % 100));
                        }
                    });

        }
    }
    /**
     * Offers video or audio as the music source, cut to the template length. 1000/frameRate gives
     * whole ms per frame: 25 fps gives 40, and times 1000 that is 40000 µs, so 250 frames give
     * 250*40000/1e6 = 10 s. At 30 fps the frame is 33 ms, so 300 frames give 9.9 s. frameRate must
     * not be zero.
     */
    private void showBgMusicSwitch() {
        int totalFrame = productInfoBean.getTotalFrames();
        int frameRate = productInfoBean.getFrameRate();
        int frameDuration = 1000/frameRate*1000;
        final float time = totalFrame*1f*frameDuration/1000/1000;


        final Dialog dialog = new Dialog(this,R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_photo_to_video_layout);
        ((TextView)(dialog.getWindow().findViewById(R.id.wx_pay_view))).setText("从视频中导入");
        ((TextView)(dialog.getWindow().findViewById(R.id.zfb_pay_view))).setText("从音乐中导入");
        ((TextView)(dialog.getWindow().findViewById(R.id.title))).setText("替换背景音乐");
        // The clear option appears only when music is set.
        if(bgMusicPath!=null&&bgMusicPath.length()>0) {
            dialog.getWindow().findViewById(R.id.clear_bg).setVisibility(View.VISIBLE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two option ids come from a shared dialog layout. Here the first means import
                // from video and the second import from audio, and both return under request 9.
                if(v.getId()==R.id.wx_pay_view){
                    Intent intent = new Intent();
                    intent.setClass(MakeTextTalkActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", time);
                    intent.putExtra("mimeType", PictureMimeType.ofVideo());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();
                }else if(v.getId()==R.id.zfb_pay_view){
                    Intent intent = new Intent();
                    intent.setClass(MakeTextTalkActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", time);
                    intent.putExtra("mimeType", PictureMimeType.ofAudio());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();
                }else if(v.getId()==R.id.clear_bg){
                    dialog.dismiss();
                    // Clearing tears down the engine, so the next play starts without music.
                    if(bgMusicPath!=null&&bgMusicPath.length()>0){
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {

                                mEngineCenter.distory();
                            }
                        });

                        requestRenderGL();
                    }
                    bgMusicPath = "";
                }else{
                    dialog.dismiss();
                }

            }
        };
        dialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.wx_pay_view).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.zfb_pay_view).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.clear_bg).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Back first closes an open settings panel and saves its values; only otherwise does normal
     * back handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.text3d_setting_view).getVisibility() == View.VISIBLE) {
            findViewById(R.id.text3d_setting_view).setVisibility(View.INVISIBLE);
            mTextTalkSettingView.saveJsonToObject();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * EGL config chooser asking for RGB 8-8-8, 16-bit depth and 4x multisampling. It returns the
     * first match, or null when none exists.
     */
    class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int attribs[] = {
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 4,
                    EGL10.EGL_NONE
            };
            // A single slot is enough, since only the first match is used.
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCounts = new int[1];
            egl.eglChooseConfig(display, attribs, configs, 1, configCounts);

            if (configCounts[0] == 0) {
                return null;
            } else {
                return configs[0];
            }
        }
    }

    /**
     * Binds a DesignBean to a strip cell. Text cells are 60x80 dp. Image and video cells are 80 dp
     * tall and 80*width/height dp wide, so 16:9 gives about 142 dp, and a size of 0 leaves the
     * layout as it is. A story of "" shows the placeholder; otherwise the text is printed or the
     * image path is loaded. getStory must not be null here.
     */
    private class MaterialsAdapter extends BaseQuickAdapter<DesignBean, BaseViewHolder> {

        public MaterialsAdapter(int layoutResId, @Nullable List<DesignBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DesignBean item) {
            helper.setText(R.id.type, item.getTitle());
            LinearLayout typeLayout = helper.getView(R.id.typeLayout);
            LinearLayout linyout = helper.getView(R.id.Linyout);
            TextView story = helper.getView(R.id.story);
            ImageView image = helper.getView(R.id.image);
            ImageView imageType = helper.getView(R.id.imageType);
            if (item.getType() == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dipToPx(MakeTextTalkActivity.this, 60), UIUtils.dipToPx(MakeTextTalkActivity.this, 80));
                params.setMargins(UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5));
                linyout.setLayoutParams(params);
                imageType.setImageResource(R.mipmap.btn_text);
            } else if (item.getType() == 3) {
                if (item.getHeight()>0&&item.getWidth() > 0) {
                    float ratio = item.getWidth() / (float) item.getHeight();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dipToPx(MakeTextTalkActivity.this, 80 * ratio), UIUtils.dipToPx(MakeTextTalkActivity.this, 80));
                    params.setMargins(UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5));
                    linyout.setLayoutParams(params);
                }


                imageType.setImageResource(R.mipmap.btn_image);
            } else if (item.getType() == 2 || item.getType() == 100) {
                if (item.getHeight()>0&&item.getWidth() > 0) {
                    float ratio = item.getWidth() / (float) item.getHeight();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dipToPx(MakeTextTalkActivity.this, 80 * ratio), UIUtils.dipToPx(MakeTextTalkActivity.this, 80));
                    params.setMargins(UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5), UIUtils.dipToPx(MakeTextTalkActivity.this, 5));
                    linyout.setLayoutParams(params);
                }
                if (item.getType() == 100) {
                    imageType.setImageResource(R.mipmap.btn_video);
                } else {
                    imageType.setImageResource(R.mipmap.btn_video);
                }
            }


            if (item.getStory().equals("")) {

                typeLayout.setVisibility(View.VISIBLE);
            } else {
                if (item.getType() == 1) {
                    story.setText(item.getStory());
                    story.setVisibility(View.VISIBLE);
                } else if (item.getType() == 3) {
                    GlideImageLoader.loadImage(getApplicationContext(), item.getStory(), image);
                    image.setVisibility(View.VISIBLE);
                } else if (item.getType() == 2 || item.getType() == 100) {
                    GlideImageLoader.loadImage(getApplicationContext(), item.getStory(), image);
                    image.setVisibility(View.VISIBLE);
                }
                typeLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Pager whose pages follow menus. Each page is a horizontal list over the tab's DesignBean
     * list, chosen by TabEntity id, and any unmatched id gets the music list.
     */
    private class MenuPagerAdapter extends PagerAdapter {

        private final Context mContext;

        public MenuPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {

            return menus.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getTabTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A page is inflated anew on every call and added to the container. The returned view
            // is the key that isViewFromObject compares.
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_vp_list_layout, null);
            RecyclerView recyclerView = inflate.findViewById(R.id.rcy_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            int id = ((TabEntity) menus.get(position)).getId();
            MaterialsAdapter adapter;
            if (id == TEXT_TYPE) {
                adapter
                        = new MaterialsAdapter(R.layout.item_make_layout, dataText);
            } else if (id == IMAGE_TYPE) {
                adapter
                        = new MaterialsAdapter(R.layout.item_make_layout, dataImage);
            } else if (id == VIDEO_TYPE) {
                adapter
                        = new MaterialsAdapter(R.layout.item_make_layout, dataVideo);
            } else if(id == IMAGE_VIDEO_BOTH_TYPE){
                adapter
                        = new MaterialsAdapter(R.layout.item_make_layout, dataVideo);
            }else {
                adapter
                        = new MaterialsAdapter(R.layout.item_make_layout, dataMusic);
            }
            recyclerView.setAdapter(adapter);

            container.addView(inflate);

            return inflate;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
