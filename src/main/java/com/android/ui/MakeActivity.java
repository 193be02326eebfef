/*
 * Drives the template editing screen. It reads the template's input slots from a JSON extra and
 * lets the user fill each slot with text, a cropped photo, an AI-edited photo or a trimmed video.
 * It previews the result in a GLSurfaceView backed by UiAndEngineCenter, then runs login, balance
 * and optional text-moderation checks before handing everything to a record activity for export.
 * The data list of DesignBean is the shared state: the adapter shows it, pickers and editors write
 * into it at the index field, and playeGL and gotoRecordActivityTrue read it. Whenever a slot's
 * content changes, mEngineCenter.distory is queued on the GL thread so the preview is rebuilt.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.bean.DesignBean;
import com.android.bean.GlideEngine;
import com.android.bean.InputTypePhotoBean;
import com.android.bean.InputTypeTextBean;
import com.android.bean.InputTypeVideoBean;
import com.android.bean.ProductInfoBean;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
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

public class MakeActivity extends AppCompatActivity {
    public static final int toastTime = 5000;
    RecyclerView recyclerView;
    private MaterialsAdapter adapter;
    /**
     * Background music volume as a 0..1 fraction, derived from the music seek bar. It is applied
     * to MusicUtil, passed to the engine's play call and sent to the record activity. It stays at
     * 1.0, full volume, until the user moves the bar.
     */
    private float audioValue = 1.0f;
    /**
     * Editable slots in display order, built in initData: all text slots first, then photo slots,
     * then video slots. The adapter was created on this same list object, so slots are changed in
     * place rather than the list being replaced. Pickers, playback and export all read this one
     * list.
     */
    private List<DesignBean> data = new ArrayList<DesignBean>();
    RelativeLayout back;
    TextView next;
    private String json;
    private PopupWindow popupWindow;
    private int width;
    private int height;
    private ProductInfoBean productInfoBean;
    RelativeLayout videoView;
    View playButtonView;
    GLSurfaceView glview;
    /**
     * Set once playeGL has started a preview. If it is still false when export starts,
     * gotoRecordActivityTrue hides the GL view before opening the record activity.
     */
    boolean isPlay = false;
    ProgressBar seekBar;
    TextView totleTimeView;
    TextView playTimeView;
    /**
     * Whether watermark removal is selected. It decides whether a free template still needs login
     * and the 5-gold charge in gotoRecodAdjust and checkPrice, and it is passed to the record
     * activity as the clearshuiying extra.
     */
    boolean isSelectClearShuiying = false;
    CheckBox yingjie_checkbox;

    CheckBox shuiyingCheckbox;
    TextView shuiyingTextView;

    private int inputTypeVideo = 0;
    private List<InputTypeTextBean> inputTypeTextBean = new ArrayList<InputTypeTextBean>();
    private List<InputTypePhotoBean> inputTypePhotoBean = new ArrayList<InputTypePhotoBean>();

    private UiAndEngineCenter mEngineCenter;

    private List<InputTypeVideoBean> inputTypeVideoBean = new ArrayList<InputTypeVideoBean>();
    /**
     * Path of the user's replacement background music; an empty string means none. It is set from
     * the music picker result (request code 9), emptied by the clear option in showBgMusicSwitch,
     * and passed to both playback and export.
     */
    private String bgMusicPath = "";
    SceneDao sceneDao;
    /**
     * Created while the activity is constructed on the main thread. Runnables posted here from GL,
     * network, Timer and worker threads therefore run on the UI thread.
     */
    Handler mHandler = new Handler();
    /**
     * Last total time and played time (in ms) seen in the engine's progress callback. A value of
     * -1 means nothing has been shown yet, so the first non-negative total always updates the
     * total label.
     */
    private int oldZtime=-1;
    private int oldPlayTime=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the progress throttle state so that a recreated activity redraws both time labels
        // from scratch.
        oldPlayTime=-1;
        oldZtime=-1;
        super.onCreate(savedInstanceState);
        StateBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_make);
        ButterKnife.bind(this);

        sceneDao = new SceneDao(this);
        // The scene table must exist before initData runs, because initData resolves the
        // template's resource folder through sceneDao.
        if (!sceneDao.isDataExist()) {
            sceneDao.initTable();
        }

        // Must run before the layout code below, because it is where productInfoBean is read from
        // the intent. The portrait branch and the render mode both depend on it.
        initData();

        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        // Sizes the preview box from the intent's width and height. Landscape gets full width and
        // a fixed height of 220 dp, square gets a height equal to the screen width, and anything
        // else gets a 400 dp tall box. If both extras are missing, 0/0 is NaN, both comparisons
        // fail and the last branch runs.
        if (((float) width / (float) height) > 1) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dipToPx(MakeActivity.this, 220)));
        } else if (((float) width / (float) height) == 1) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getWindow().getWindowManager().getDefaultDisplay().getWidth()));
        } else {
            int vh = UIUtils.dipToPx(MakeActivity.this, 400);
            // The portrait box keeps the template's own ratio. For example, a 720x1280 template
            // with vh = 1200 px (400 dp at 3x density) gets vw = 720*1200/1280 = 675 px.
            int vw = productInfoBean.getWidth() * vh / productInfoBean.getHeight();
            videoView.setLayoutParams(new LinearLayout.LayoutParams(vw, vh));
        }
        // A single PopupWindow is shared by the text editor in showPop and the price popup in
        // showMakePop; each call swaps in its own content view.
        popupWindow = new PopupWindow(MakeActivity.this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(UIUtils.Dp2Px(this, 150));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new MaterialsAdapter(R.layout.item_make_layout, data);
        recyclerView.setAdapter(adapter);
        // Routes a slot tap by DesignBean type: 1 opens the text popup, 3 picks or edits a photo,
        // 2 picks a video, and 100 picks a photo or a video. The tapped position is stored in
        // index so that onActivityResult knows which slot to fill.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                if (data.get(position).getType() == 1) { //文字
                    showPop(position, data.get(position));
                    openKeyboard();
                } else if (data.get(position).getType() == 3) { //图片
                    index = position;

                    if (ContextCompat
                            .checkSelfPermission(MakeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                .setOkButtonClickListener((baseDialog, v) -> {
                                    baseDialog.dismiss();
                                    // Without storage permission the picker is not opened here;
                                    // the dialog only requests the permission with request code
                                    // 1000, so the user taps the slot again after granting it.
                                    ActivityCompat.requestPermissions(MakeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                    return false;
                                })
                                .setCancelButtonClickListener((baseDialog, v) -> {
                                    baseDialog.dismiss();
                                    return false;
                                }).show();
                    } else {
                        //判断是否是该特效
                        if (data.get(position).isPositionAdjustment()) {
                            //如果还没有选择图片，就打开相册
                            if (TextUtils.isEmpty(data.get(position).getStory())) {
                                // An empty position-adjustment slot first picks one uncropped
                                // image, which returns under selectAIPHOTO and is then sent on to
                                // the AI editor.
                                openPhotoSelectNumOne();
                            } else {
                                //编辑
                                Intent intent = new Intent();
                                // A filled position-adjustment slot reopens PhotoAIEditActivity
                                // with its current photo, foreground and background layer paths
                                // and cutout flags. The edited result comes back under request
                                // code 300.
                                intent.setClass(MakeActivity.this, PhotoAIEditActivity.class);
                                intent.putExtra("width", data.get(position).getWidth());
                                intent.putExtra("height", data.get(position).getHeight());
                                intent.putExtra("AI_PHOTO_CENTER", data.get(position).getStory());
                                intent.putExtra("AI_PHOTO_QJ", data.get(position).getQjPath());
                                intent.putExtra("AI_PHOTO_BG", data.get(position).getBgPath());
                                intent.putExtra("isClearColor", data.get(position).isCutout());
                                intent.putExtra("isClearColorHave", data.get(position).isClearColorHave());
                                startActivityForResult(intent, 300);
                            }

                        } else {
                            // Ordinary photo slot: the gallery crops the image to the slot's own
                            // aspect ratio and reports through PictureConfig.CHOOSE_REQUEST.
                            openPhoto(data.get(position).getWidth(), data.get(position).getHeight(), 1);
                        }

                    }
                } else if (data.get(position).getType() == 2) { //视频
                    index = position;
                    if (ContextCompat
                            .checkSelfPermission(MakeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                .setOkButtonClickListener((baseDialog, v) -> {
                                    baseDialog.dismiss();
                                    ActivityCompat.requestPermissions(MakeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                    return false;
                                })
                                .setCancelButtonClickListener((baseDialog, v) -> {
                                    baseDialog.dismiss();
                                    return false;
                                }).show();
                    } else {
                        // Video-only gallery mode. The chosen clip reaches TrimmerActivity from
                        // onActivityResult, because no crop path is produced for it.
                        openPhoto(data.get(position).getWidth(), data.get(position).getHeight(), 0);
                    }
                }else if (data.get(position).getType() == 100) { //视频和图片

                    index = position;
                    if (ContextCompat
                            .checkSelfPermission(MakeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                                .setOkButtonClickListener((baseDialog, v) -> {
                                    baseDialog.dismiss();
                                    ActivityCompat.requestPermissions(MakeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                                    return false;
                                })
                                .setCancelButtonClickListener((baseDialog, v) -> {
                                    baseDialog.dismiss();
                                    return false;
                                }).show();
                    } else {
                        //判断是否是该特效
                        if (data.get(position).isPositionAdjustment()) {
                            // Mixed slots with position adjustment always pick a fresh image for
                            // the AI editor, even if the slot is already filled. Other mixed slots
                            // open the all-media gallery (mode 2).
                            openPhotoSelectNumOne();
                        } else {
                            openPhoto(data.get(position).getWidth(), data.get(position).getHeight(), 2);
                        }
                    }
                }
            }
        });
        glview = findViewById(R.id.glview);

        // The engine center shares sceneDao with this screen. Its callback and product info are
        // set before its renderer is handed to glview below.
        mEngineCenter = new UiAndEngineCenter(sceneDao, false);
        mEngineCenter.setCallBack(new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            @Override
            public void renderEnd() {
                // Called when a preview pass finishes. For video templates the controls return to
                // idle (play button shown, time zero) on the main thread; picture templates keep
                // their still frame.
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

            @Override
            public void proosEncode(final float proces, int playteTime, int totleTime) {
                // Label and bar updates are posted to mHandler rather than set directly, so they
                // run on the UI thread whichever thread calls back. The total-time label is only
                // reposted when the total changes.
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

                // Throttles play-time updates to 10 ms buckets. With oldPlayTime 1234, a new time
                // of 1239 compares 123 < 123 and is skipped, while 1240 compares 123 < 124 and
                // updates. Java division of -1 by 10 gives 0, so after onCreate the first update
                // comes at 10 ms.
                if (oldPlayTime / 10 < playteTime / 10) {
                    final String playTimeStr = getTimeStr(playteTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(playTimeStr);
                            // proces is a 0..1 fraction that is scaled by 100 and truncated; for
                            // example, 0.375 becomes progress 37.
                            seekBar.setProgress((int) (proces * 100));
                        }
                    });
                    oldPlayTime = playteTime;
                }
            }
        });
        mEngineCenter.setProductInfo(productInfoBean);

        // Requests an OpenGL ES 2.0 context. GLSurfaceView requires this call before setRenderer.
        glview.setEGLContextClientVersion(2);
        glview.setRenderer(mEngineCenter.getmRender());
        // Picture templates (type 1) render only on demand, which is why requestRenderGL forces a
        // frame after render events are queued. Other types keep the default continuous mode.
        if (productInfoBean.getType() == 1) {
            glview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        VideoNative.checkPakege(getApplicationContext());

        // Two dialogs are used. progressDialog covers font downloads and is dismissed when an AI
        // pick returns; progressDialog2 covers the text moderation call during export.
        progressDialog = UIUtils.initProgrssDialog(MakeActivity.this);
        progressDialog2 = UIUtils.initDialog(MakeActivity.this);

        // Watermark removal starts selected for logged-in VIPs and for paid templates, where
        // removing it costs nothing extra.
        if ((PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1) || productInfoBean.getPrice() > 0) { //如果是Vip或者素材价格大于0，默认选中去水印
            isSelectClearShuiying = true;
            shuiyingCheckbox.setSelected(true);
            shuiyingCheckbox.setChecked(true);
            shuiyingTextView.setText("已选去水印");
        }
        initSeekBar();

        // The preference stores the inverse of the hardware decoding switch: a false or missing
        // value means hardware decoding is on. The listener below and onResume use the same
        // inversion, so all three places must change together.
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
        yingjie_checkbox.setChecked(MediaCodecDecode.isSettingOpenMediaCodec);
        yingjie_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ToastUtils.showToast(MakeActivity.this, "你已开启硬解！");
                }else{
                    ToastUtils.showToast(MakeActivity.this, "你已关闭硬解！");
                }
                MediaCodecDecode.isSettingOpenMediaCodec = isChecked;
                PreferencesMgr.setBoolean("isOpenCodecMedia", !isChecked);
            }
        });

        checkIsNeadPlayGL();

        // Only video templates (type 0) offer background music replacement and its volume bar.
        // Picture templates (type 1) also hide the decoding title and switch.
        if (productInfoBean.getType() != 0) {
            findViewById(R.id.icon_audioadjust).setVisibility(View.GONE);
            bgmusicadjust.setVisibility(View.GONE);
            findViewById(R.id.bgmusic_layout).setVisibility(View.GONE);
            findViewById(R.id.bgmusic).setVisibility(View.GONE);
            if (productInfoBean.getType() == 1) {
                findViewById(R.id.jiema_title_layout).setVisibility(View.GONE);
                findViewById(R.id.yingjie_kaiguan_layout).setVisibility(View.GONE);
            }
        }
    }

    TextView bgmusic_volume;
    SeekBar bgmusicadjust;

    /**
     * Maps the music bar to audioValue as progress/max and applies it to MusicUtil at once; for
     * example, 60 of 100 gives 0.6. A max of 0 falls back to dividing by 100.
     */
    private void initSeekBar() {


        bgmusicadjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bgmusic_volume.setText("" + progress);
                //设置引擎音频比例
                if (bgmusicadjust.getMax() > 0) {
                    audioValue = (progress * 1.0f) / bgmusicadjust.getMax();
                } else {
                    audioValue = (progress * 1.0f) / 100;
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
     * Formats milliseconds as zero-padded mm:ss after truncating to whole seconds, so 125000 gives
     * 02:05. Minutes are not capped: 6000000 gives 100:00.
     */
    public String getTimeStr(int time) {
        time = time / 1000;
        int min = time / 60;
        int second = time % 60;
        return "" + (min < 10 ? "0" + min : min) + ":" + (second < 10 ? "0" + second : second);
    }


    /**
     * Request code for the multi-image fill started from selectMoreImage; its result is processed
     * by cutImage.
     */
    public static final int selectMoreImageResult = 189; //多张选择图片
    /**
     * Opens a single-item gallery for the tapped slot: mode 1 shows images with compression, 0
     * shows videos, and 2 shows all media; any other value opens nothing. Every mode crops to
     * width:height and reports through PictureConfig.CHOOSE_REQUEST, so onActivityResult tells
     * image from video by whether a crop path exists.
     */
    private void openPhoto(int width, int height, int isImageOrVideo) {
        if (isImageOrVideo == 1) {
            PictureSelector.create(MakeActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())

                    .maxSelectNum(1) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .hideBottomControls(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true) // 是否可预览图片
                    .previewVideo(false) // 是否可预览视频
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true) // 是否显示拍照按钮
                    .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                    .setOutputCameraPath("/CustomPath")
                    .enableCrop(true)// 是否裁剪
                    .compress(true)// 是否压缩
                    .withAspectRatio(width, height)
                    .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                    .isGif(false)// 是否显示gif图片

                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(true)// 是否显示裁剪矩边框网格 圆形裁剪时建议设为false

                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)
                    .cropCompressQuality(90)// 裁剪压缩质量 默认100
                    .videoMinSecond(0)// 查询多少秒以内的视频
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (isImageOrVideo == 0) {
            PictureSelector.create(MakeActivity.this)
                    .openGallery(PictureMimeType.ofVideo())
                    .imageEngine(GlideEngine.createGlideEngine())

                    .maxSelectNum(1) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .hideBottomControls(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true) // 是否可预览图片
                    .previewVideo(false) // 是否可预览视频
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true) // 是否显示拍照按钮
                    .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                    .setOutputCameraPath("/CustomPath")
                    .enableCrop(true)// 是否裁剪
                    .compress(false)// 是否压缩
                    .withAspectRatio(width, height)
                    .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                    .isGif(false)// 是否显示gif图片

                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(true)// 是否显示裁剪矩边框网格 圆形裁剪时建议设为false

                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)
                    .cropCompressQuality(90)// 裁剪压缩质量 默认100
                    .videoMinSecond(0)// 查询多少秒以内的视频
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else if (isImageOrVideo == 2) {
            PictureSelector.create(MakeActivity.this)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine.createGlideEngine())

                    .maxSelectNum(1) // 最大图片选择数量
                    .minSelectNum(1) // 最小选择数量
                    .imageSpanCount(4) // 每行显示个数
                    .hideBottomControls(true)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true) // 是否可预览图片
                    .previewVideo(false) // 是否可预览视频
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(true) // 是否显示拍照按钮
                    .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                    .setOutputCameraPath("/CustomPath")
                    .enableCrop(true)// 是否裁剪
                    .compress(false)// 是否压缩
                    .withAspectRatio(width, height)
                    .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                    .isGif(false)// 是否显示gif图片

                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(true)// 是否显示裁剪矩边框网格 圆形裁剪时建议设为false

                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)
                    .cropCompressQuality(90)// 裁剪压缩质量 默认100
                    .videoMinSecond(0)// 查询多少秒以内的视频
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    //Ai抠图的
    public static final int selectAIPHOTO = 199;
    private Dialog progressDialog;

    /**
     * Resolves the template's resource folder from the first scene stored for the product id. The
     * placeholder found in scenePlistPath decides which ZZGLRender root replaces the placeholder
     * in sceneResourceFolderPath; for example, $(multiSceneSceneROOT)/abc becomes
     * MultiSceneSceneROOT followed by abc. Returns an empty string when no scene is stored.
     */
    public String getsceneResourceFolderPath(SceneDao sceneDao,int productId){
        List<SignScene> scene =  sceneDao.getSignScene(String.valueOf(productId));
        if(scene==null){
            return "";
        }
        if(scene.size()==0){
            return "";
        }
        if(scene.get(0).scenePlistPath.indexOf("$(MultiSceneTemplateROOT)")>-1){
            return scene.get(0).sceneResourceFolderPath.replace("$(MultiSceneTemplateROOT)/",ZZGLRender.MultiSceneTemplateROOT);
        }else{
            return scene.get(0).sceneResourceFolderPath.replace("$(multiSceneSceneROOT)/",ZZGLRender.MultiSceneSceneROOT);
        }
    }
    /**
     * Reads productInfoBean and the template JSON from the intent and turns userInputArray into
     * DesignBean slots. JSON input types 0, 1, 2 and 100 become slot types 1 (text), 3 (photo), 2
     * and 100, and any other type is skipped. productInfoBean must be present, since its id is
     * read before parsing.
     */
    private void initData() {
        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");
        json = getIntent().getStringExtra("json");

        String sceneResourceFolderPath = getsceneResourceFolderPath(sceneDao, productInfoBean.getId());

        // One catch covers the whole parse. An exception in the loop, such as a non-numeric
        // maxLine (Integer.valueOf on an empty string) or a missing volumeMapKey (getString),
        // skips the building of every slot and leaves data empty.
        try {
            if (json != null && !json.equals("")) {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray userInputArray = jsonObject.optJSONArray("userInputArray");
                if (userInputArray != null) {
                    for (int i = 0; i < userInputArray.length(); i++) {
                        JSONObject userObj = userInputArray.optJSONObject(i);
                        int type = userObj.optInt("userInputType");
                        String renderMapKey = userObj.optString("renderMapKey");
                        boolean isCutout = userObj.optBoolean("isCutout");
                        boolean isPositionAdjustment = userObj.optBoolean("isPositionAdjustment");
                        if (type == 0) {
                            inputTypeTextBean.add(new InputTypeTextBean(Integer.valueOf(userObj.optString("maxLine")),
                                    Integer.valueOf(userObj.optString("maxLenght")),
                                    userObj.optString("chinesePlaceholder"), renderMapKey));
                        } else if (type == 1) {
                            InputTypePhotoBean inputTypePhotoBean1 = new InputTypePhotoBean(userObj.optInt("aspectWidth"), userObj.optInt("aspectHeight"), renderMapKey);
                            inputTypePhotoBean.add(inputTypePhotoBean1);
                            // Only position-adjustment photos keep the cutout flag and the before
                            // and after layer paths. The scene placeholder in those paths is
                            // replaced with the folder resolved above.
                            if(isPositionAdjustment){ //需要位置调整时，设置抠图和前景、背景图路径
                                inputTypePhotoBean1.setCutout(isCutout);
                                inputTypePhotoBean1.setPositionAdjustment(isPositionAdjustment);
                                try{
                                    String bgpath = userObj.optString("afterImg");
                                    String qjpath = userObj.optString("beforeImg");
                                    bgpath = bgpath.replace("$(multiSceneSceneROOT)",sceneResourceFolderPath);
                                    qjpath = qjpath.replace("$(multiSceneSceneROOT)",sceneResourceFolderPath);
                                    inputTypePhotoBean1.setBgPath(bgpath);
                                    inputTypePhotoBean1.setQjPath(qjpath);
                                }catch (Exception e ){
                                    e.printStackTrace();
                                }
                            }
                        } else if (type == 2) {
                            String volumeMapKey = userObj.getString("volumeMapKey");
                            double duration = userObj.optDouble("duration", 0);
                            InputTypeVideoBean inputTypeVideoBean1 = new InputTypeVideoBean(userObj.optInt("aspectWidth"),
                                    userObj.optInt("aspectHeight"),
                                    renderMapKey,
                                    volumeMapKey,
                                    duration,
                                    2);
                            inputTypeVideoBean.add(inputTypeVideoBean1);
                        }else if(type==100){
                            String volumeMapKey = userObj.getString("volumeMapKey");
                            double duration = userObj.optDouble("duration", 0);
                            InputTypeVideoBean inputTypeVideoBean1 = new InputTypeVideoBean(userObj.optInt("aspectWidth"),
                                    userObj.optInt("aspectHeight"),
                                    renderMapKey,
                                    volumeMapKey,
                                    duration,
                                    100);
                            inputTypeVideoBean.add(inputTypeVideoBean1);
                        }
                    }
                    // Slots are appended grouped by kind, not in JSON order: all text inputs, then
                    // photos, then videos. The tile strip and the list passed to export follow
                    // this grouping.
                    for (int i = 0; i < inputTypeTextBean.size(); i++) {
                        data.add(new DesignBean("文字", 1, "", inputTypeTextBean.get(i).getChinesePlaceholder(),
                                inputTypeTextBean.get(i).getMaxLenght(), inputTypeTextBean.get(i).getMaxLine(), inputTypeTextBean.get(i).getRenderMapKey()));
                    }
                    for (int i = 0; i < inputTypePhotoBean.size(); i++) {
                        DesignBean d = new DesignBean("图片", 3, "", inputTypePhotoBean.get(i).getWidth(),
                                inputTypePhotoBean.get(i).getHeight(), inputTypePhotoBean.get(i).getRenderMapKey());
                        if(inputTypePhotoBean.get(i).isPositionAdjustment()){
                            d.setPositionAdjustment(inputTypePhotoBean.get(i).isPositionAdjustment());
                            d.setCutout(inputTypePhotoBean.get(i).isCutout());
                            d.setBgPath(inputTypePhotoBean.get(i).getBgPath());
                            d.setQjPath(inputTypePhotoBean.get(i).getQjPath());
                        }
                        data.add(d);
                    }
                    for (int i = 0; i < inputTypeVideoBean.size(); i++) {
                        data.add(new DesignBean("视频/图片", inputTypeVideoBean.get(i).getInputType(), "", inputTypeVideoBean.get(i).getWidth(),
                                inputTypeVideoBean.get(i).getHeight(), inputTypeVideoBean.get(i).getRenderMapKey(), inputTypeVideoBean.get(i).getVolumeMapKey(),
                                inputTypeVideoBean.get(i).getTime()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 放大缩小图片
     *
     * @param origin
     * @param ratio
     * @return
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        // Scales both axes by ratio. The source is recycled unless createBitmap returned that same
        // object, which it does when nothing changes, so callers must only use the returned
        // bitmap. A null input gives null.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to savePath. Any exception is logged and not
     * rethrown, so callers carry on as if the file were written.
     */
    public static void saveBitmap(Context context, Bitmap mBitmap, String savePath) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position in data of the slot waiting for a picker, trimmer or editor result. It is set by
     * the item click handler and read in onActivityResult and the runnables it posts.
     */
    private int index;

    /**
     * Forces a frame only for picture templates, whose view renders on demand. Continuous-mode
     * views run queued render events on their next frame anyway.
     */
    public void requestRenderGL() {
        if (productInfoBean.getType() == 1) {
            glview.requestRender();
        }
    }

    /**
     * Turns the EXIF orientation into a code for rotateBitmap: 90, 180 and 270 are rotation
     * degrees, while 2 and 4 mark horizontal and vertical flips. Other orientations, or a file
     * that cannot be read, give 0.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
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
     * 将图片按照指定的角度进行旋转
     *
     * @param bitmap 需要旋转的图片
     * @param degree 指定的旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Applies a code from getBitmapDegree: 2 mirrors horizontally, 4 mirrors vertically, and
        // any other non-zero value rotates about the centre. The input is recycled, so callers
        // must switch to the returned bitmap. A code of 0 or a null bitmap returns the input
        // untouched.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (degree == 2) {
            matrix.setScale(-1, 1);
        } else if (degree == 4) {
            matrix.setScale(1, -1);
        } else {
            matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return bmp;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picker results are handled only with RESULT_OK. Results from the trimmer, the
        // music picker (code 9) and the AI editor (code 300) are handled in the else branch, so
        // they are read only when resultCode is not RESULT_OK.
        if (RESULT_OK == resultCode) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList = PictureSelector.obtainMultipleResult(data);

                // A missing crop path means nothing was cropped, which this code treats as a video
                // pick. After a one-second delay the clip goes to TrimmerActivity with the slot's
                // width, height and duration.
                if (selectList.get(0).getCutPath() == null) {

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TrimmerActivity.go(MakeActivity.this, selectList.get(0).getPath(), MakeActivity.this.data.get(index).getWidth(), MakeActivity.this.data.get(index).getHeight(),MakeActivity.this.data.get(index).getTime());
                        }
                    }, 1000);
                } else {
                    // Cropped images are processed on a worker thread. Images wider than 960 are
                    // scaled to width 960 (1920x1080 becomes 960x540); otherwise images taller
                    // than 960 are scaled to height 960 (600x1200 becomes 480x960). A scaled image
                    // is saved as the crop path plus .jpg, and smaller images keep the crop path.
                    // Every branch clears videoInfo and posts the tile refresh to the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            String suoluetu = selectList.get(0).getCutPath() + ".jpg";
                            Bitmap bmp = BitmapFactory.decodeFile(selectList.get(0).getCutPath());
                            // An image that cannot be decoded leaves the slot unchanged, and no
                            // refresh is posted.
                            if (bmp == null) {
                                return;
                            }
                            if (bmp.getWidth() > 960) {
                                float s = 960 / (float) bmp.getWidth();
                                bmp = scaleBitmap(bmp, s);
                                saveBitmap(getApplicationContext(), bmp, suoluetu);
                                MakeActivity.this.data.get(index).setStory(suoluetu);
                                MakeActivity.this.data.get(index).setVideoInfo(null);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemChanged(index);
                                        checkIsNeadPlayGL();
                                    }
                                });

                            } else if (bmp.getHeight() > 960) {
                                float s = 960 / (float) bmp.getHeight();
                                bmp = scaleBitmap(bmp, s);
                                saveBitmap(getApplicationContext(), bmp, suoluetu);
                                bmp.recycle();
                                MakeActivity.this.data.get(index).setStory(suoluetu);
                                MakeActivity.this.data.get(index).setVideoInfo(null);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemChanged(index);
                                        checkIsNeadPlayGL();
                                    }
                                });
                            } else {
                                bmp.recycle();
                                MakeActivity.this.data.get(index).setStory(selectList.get(0).getCutPath());
                                MakeActivity.this.data.get(index).setVideoInfo(null);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemChanged(index);
                                        checkIsNeadPlayGL();
                                    }
                                });
                            }
                        }
                    }.start();
                }
            } else if (requestCode == selectMoreImageResult) {
                // Multi-select fill: the chosen images are matched in order to the empty slots
                // that selectMoreImage collected into dataSelect.
                selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    cutImage(selectList);
                }

            } else if (requestCode == selectAIPHOTO) {

                // AI slot: the picked original image goes to PhotoAIEditActivity with the slot's
                // size, layer paths and cutout flag. Its result arrives under request code 300.
                selectList = PictureSelector.obtainMultipleResult(data);
                try {
                    progressDialog.dismiss();
                    if (selectList.get(0).getPath() != null && selectList.get(0).getPath().length() > 0) {
                        //编辑
                        Intent intent = new Intent();
                        intent.setClass(MakeActivity.this, PhotoAIEditActivity.class);
                        intent.putExtra("width", this.data.get(index).getWidth());
                        intent.putExtra("height", this.data.get(index).getHeight());
                        intent.putExtra("AI_PHOTO_CENTER", selectList.get(0).getPath());
                        intent.putExtra("AI_PHOTO_QJ", this.data.get(index).getQjPath());
                        intent.putExtra("AI_PHOTO_BG", this.data.get(index).getBgPath());
                        intent.putExtra("isClearColor", this.data.get(index).isCutout());
                        startActivityForResult(intent, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Trimmer result: stores the trimmed clip path and its audio level (default 100), plus
            // the video info JSON when it can be read. A failure while reading that JSON is
            // ignored, so the path is still saved.
            if (requestCode == TrimmerActivity.REQUEST_CODE) {
                if (resultCode == TrimmerActivity.RESULT_CODE) {
                    String path = (String) data.getSerializableExtra("cut_video_path");
                    int audio = data.getIntExtra("audio", 100);
                    try {
                        String json = (String) data.getSerializableExtra("videoinfo");
                        this.data.get(index).setVideoInfo(json);
                    } catch (Exception e) {

                    }
                    this.data.get(index).setStory(path);
                    this.data.get(index).setAudioValue(audio);
                    adapter.notifyItemChanged(index);
                }

            } else if (requestCode == 9) { //选择背景音乐
                // Background music picked from a video or an audio file. The path is only stored
                // here; it takes effect on the next playeGL call or at export.
                if(data!=null){
                    String background_music_path = (String) data.getSerializableExtra("cut_audio_path");
                    LogUtil.w(MakeActivity.class.getName(), "cut_audio_path " + background_music_path);
                    bgMusicPath = background_music_path;
                }

            } else if (requestCode == 300) { //编辑完成的ai图片的路径
                // AI editor result: the edited photo replaces the slot content, and the
                // cutout-present flag is kept for reopening the editor later. The isClearColorHave
                // extra must be present, because unboxing a missing Boolean throws
                // NullPointerException.
                if(data!=null){
                    String story = (String) data.getSerializableExtra("path");
                    boolean isClearColorHave = (Boolean) data.getSerializableExtra("isClearColorHave");
                    this.data.get(index).setStory(story);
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

    }

    /**
     * Works out the charge before export. A paid template charges its price with the
     * watermark-only flag false. On a free template a VIP goes straight to showDialogNext(0),
     * which exports without a prompt, while anyone else is charged 5 gold for watermark removal. A
     * logged-in user then has their balance checked; anyone else gets a login prompt.
     */
    private void checkPrice(int productPrice) {
        boolean isSelectClearShuiyingonly = true;
        if (productPrice > 0) {
            isSelectClearShuiyingonly = false;
        } else {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                //直接去
                showDialogNext(0);
                return;
            }
            productPrice = 5;
        }
        //判断是否登录
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            initGold(productPrice, isSelectClearShuiyingonly);
        } else {
            AlertDialog a = new AlertDialog.Builder(MakeActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage("此次导出需要" + productPrice + "金币，请先登录！").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(MakeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).create();
            a.show();
        }

    }
    /**
     * Confirms the charge before export. For a price above 0, VIPs see half the price by integer
     * division (9 shows 4) and others see the full price. For a price of 0, VIPs export directly
     * and others see the 5-gold watermark message. Confirming calls gotoRecordActivity.
     */
    private void showDialogNext(int productPrice) {
        String string = "";
        if (productPrice > 0) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                string = "VIP用户导出只需" + productPrice / 2 + "金币，确定导出？";
            } else {
                string = "导出需" + productPrice + "金币，该模板去水印不收费，确定导出？";
            }
        } else {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                gotoRecordActivity();
                return;
            } else {
                string = "此次导出去水印需5金币，VIP免费，确定导出？";
            }
        }
        AlertDialog a = new AlertDialog.Builder(MakeActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage(string).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoRecordActivity();
                dialog.dismiss();
            }
        }).create();
        a.show();
    }

    /**
     * Fetches the gold balance and compares it with the charge, which is halved for logged-in VIPs
     * by integer division. Too little gold opens showRechargePop with the amount needed; enough
     * gold opens the confirm dialog, passing 0 for watermark-only charges. For example, a VIP with
     * a balance of 3 on a price of 9 needs 4 and is sent to recharge.
     */
    private void initGold(final int mubanNeadPrice, final boolean isSelectClearShuiyingonly) {
        HashMap<String, Object> map = new HashMap<>();
        map.clear();
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        PostRequest request = OkGo.<String>post("https://api.videoapp.example/balance").upJson(NetworkOper.buildQueryParam(MakeActivity.this, map));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.optInt("code");
                    int isOk = jsonObject.optInt("success");
                    if (isOk == 1) {
                        int balance = jsonObject.optInt("balance");
                        if (PreferencesMgr.getBoolean("isLogin", false) && PreferencesMgr.getInt("is_vip", 0) == 1) {
                            if (balance < mubanNeadPrice / 2) {
                                showRechargePop(mubanNeadPrice / 2, balance, isSelectClearShuiyingonly);
                            } else {
                                showDialogNext(isSelectClearShuiyingonly ? 0 : mubanNeadPrice);
                            }
                        } else {
                            if (balance < mubanNeadPrice) {
                                showRechargePop(mubanNeadPrice, balance, isSelectClearShuiyingonly);
                            } else {
                                showDialogNext(isSelectClearShuiyingonly ? 0 : mubanNeadPrice);
                            }
                        }
                    } else {
                        // A failed response with code -1997 shows a re-login toast and clears the
                        // login flag, so the next export asks for login. Other failures, and
                        // network errors, end the flow silently.
                        if (code == -1997) {
                            ToastUtils.showToast(MakeActivity.this, "请重新登陆");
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
     * Shows the flagged words returned by the moderation check. Export does not continue from this
     * dialog; the user edits the text and taps export again.
     */
    public void showDialogTextNeadAdjust(String mubanNeadAdjustText) {
        String string = "输入的文字中含有不合规内容“" + mubanNeadAdjustText + "”,请修改你的文字";
        AlertDialog a = new AlertDialog.Builder(MakeActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage(string).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        a.show();
    }

    //检测文字是否合规
    private void getTextIsOk(String text) {
        // Sends the combined text to the moderation service and gathers the flagged words from its
        // four category arrays, each word once, joined by commas: arrays [a] and [b, a] give a,b.
        // With no flagged word the flow continues to gotoRecordActivityTrue; otherwise the words
        // are shown. Every outcome, including a network error, dismisses progressDialog2 on the
        // main thread.
        NetWorkTextAdjust.isOkResult(text, new NetWorkTextAdjust.INetWorkCallback() {
            @Override
            public void onSuccess(String result) {
                String returnResult = "";
                try {
                    JSONObject rootObj = new JSONObject(result);
                    Map<String, String> objectMap = new HashMap<>();
                    // A missing data object or an empty out array leaves the result empty, which
                    // counts as passing. A JSONException partway through keeps the words collected
                    // so far.
                    if (!rootObj.isNull("data")) {
                        if (rootObj.getJSONObject("data").getJSONArray("out").length() > 0) {
                            JSONObject obj = rootObj.getJSONObject("data").getJSONArray("out").getJSONObject(0);
                            //政治敏感监测
                            JSONArray zhengzhi = obj.getJSONArray("政治敏感监测");
                            //违禁品监测
                            JSONArray weijinpin = obj.getJSONArray("违禁品监测");
                            //色情监测
                            JSONArray sexcolor = obj.getJSONArray("色情监测");
                            //辱骂监测
                            JSONArray insult = obj.getJSONArray("辱骂监测");

                            for (int i = 0; i < zhengzhi.length(); i++) {
                                String a = zhengzhi.getString(i);
                                if (objectMap.get(a) == null) {
                                    returnResult += a + ",";
                                    objectMap.put(a, a);
                                }
                            }

                            for (int i = 0; i < weijinpin.length(); i++) {
                                String a = weijinpin.getString(i);
                                if (objectMap.get(a) == null) {
                                    returnResult += a + ",";
                                    objectMap.put(a, a);
                                }
                            }

                            for (int i = 0; i < sexcolor.length(); i++) {
                                String a = sexcolor.getString(i);
                                if (objectMap.get(a) == null) {
                                    returnResult += a + ",";
                                    objectMap.put(a, a);
                                }
                            }
                            for (int i = 0; i < insult.length(); i++) {
                                String a = insult.getString(i);
                                if (objectMap.get(a) == null) {
                                    returnResult += a + ",";
                                    objectMap.put(a, a);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(returnResult)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            gotoRecordActivityTrue();
                        }
                    });
                } else {
                    // Drops the trailing comma appended after the last collected word.
                    String endStr = returnResult.substring(0, returnResult.length() - 1);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog2.dismiss();
                            showDialogTextNeadAdjust(endStr);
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
                        Toast.makeText(getApplicationContext(), "网路好像出问题了！", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Sends a logged-in user to the payment screen in mode 2, with the gold needed, the template's
     * VIP flag and the watermark-only flag. A user who is not logged in goes to the login screen
     * instead.
     */
    private void showRechargePop(int productPrice, int MyGold, boolean isSelectClearShuiyingonly) {
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            Intent intent = new Intent();
            intent.setClass(MakeActivity.this, WXPayEntryActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("isVipModel", productInfoBean.getVip() == 1);
            intent.putExtra("neadGoldCount", productPrice);
            intent.putExtra("isSelectClearShuiyingonly", isSelectClearShuiyingonly);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(MakeActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Shows the shared popupWindow with the charge and the user's gold. Its button opens the
     * payment screen and its close button only dismisses. A newly inflated copy of the screen
     * layout serves as the anchor for showAtLocation.
     */
    private void showMakePop(int productPrice, int MyGold) {

        View contentView = LayoutInflater.from(MakeActivity.this).inflate(R.layout.price_resume_pop, null);
        ImageView close = contentView.findViewById(R.id.close);
        TextView priceResume = contentView.findViewById(R.id.priceResume);
        TextView userMoney = contentView.findViewById(R.id.userMoney);
        Button ok = contentView.findViewById(R.id.make);
        ok.setText("去充值");
        priceResume.setText("此次导出需" + productPrice + "金币");
        userMoney.setText(String.valueOf(MyGold));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(MakeActivity.this, WXPayEntryActivity.class);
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
        View rootView = LayoutInflater.from(MakeActivity.this).inflate(R.layout.activity_make, null);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * When the isTextCheck preference is on, each text slot is appended followed by '。' and the
     * text is checked remotely before export; otherwise export starts at once. Because empty slots
     * still add the separator, slots A and empty give A。。, so any text slot triggers the check.
     */
    private void gotoRecordActivity() {
        if (PreferencesMgr.getBoolean("isTextCheck", false)) {
            List<DesignBean> list = data;
            String text = "";
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 1) {
                    text += list.get(i).getStory() + "。";
                }
            }
            if (!TextUtils.isEmpty(text)) {
                progressDialog2.show();
                getTextIsOk(text);
            } else {
                gotoRecordActivityTrue();
            }
        } else {
            gotoRecordActivityTrue();
        }
    }

    /**
     * Starts the record activity for the template type: NewRecordActivity for 0, 3 and 4,
     * PicRecordActivity for 1, and GifRecordActivity for 2. The slot list, template, watermark
     * choice, music path and volume travel as extras. Hardware decoding is switched off here, and
     * onResume restores it from the preference.
     */
    private void gotoRecordActivityTrue() {
        Intent intent = new Intent();
        if (productInfoBean.getType() == 0) {
            intent.setClass(MakeActivity.this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 1) {
            intent.setClass(MakeActivity.this, PicRecordActivity.class);
        } else if (productInfoBean.getType() == 2) {
            intent.setClass(MakeActivity.this, GifRecordActivity.class);
        } else if (productInfoBean.getType() == 3) {
            intent.setClass(MakeActivity.this, NewRecordActivity.class);
        } else if (productInfoBean.getType() == 4) {
            intent.setClass(MakeActivity.this, NewRecordActivity.class);
        }
        MediaCodecDecode.isSettingOpenMediaCodec = false;
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("list_design_bean", (Serializable) data);
        intent.putExtra("personInfo", productInfoBean);
        intent.putExtra("clearshuiying", isSelectClearShuiying);
        intent.putExtra("BGMUSIC_SWITCH", bgMusicPath);
        intent.putExtra("BGMUSIC_volume", audioValue);
        // If no preview was ever started, the GL view is hidden; reInitOnResume makes it visible
        // again on return.
        if (!isPlay) {
            glview.setVisibility(View.INVISIBLE);
        }
        startActivity(intent);
    }

    /**
     * Explains the watermark fee and applies the user's choice: cancel clears the selection and
     * confirm sets it. isPriceInfo is true for paid templates, where removal is free.
     */
    private void showClearShuiyingDelog(boolean isPriceInfo) {
        String string = "";
        if (isPriceInfo) {
            string = "该模板去水印不消耗金币！";
        } else {
            string = "导出时去水印需5金币,VIP免费!";
        }
        AlertDialog a = new AlertDialog.Builder(MakeActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage(string).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                shuiyingCheckbox.setSelected(false);
                shuiyingTextView.setText("点我去水印");
                shuiyingCheckbox.setChecked(false);
                isSelectClearShuiying = false;
                dialog.dismiss();

            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                shuiyingCheckbox.setSelected(true);
                shuiyingCheckbox.setChecked(true);
                shuiyingTextView.setText("已选去水印");
                isSelectClearShuiying = true;
                dialog.dismiss();
            }
        }).create();
        a.show();
    }

    @OnClick({R.id.back, R.id.next, R.id.all_select_id, R.id.playbutton,R.id.bgmusic, R.id.shuiying_checkbox, R.id.shuiying_layout, R.id.scinput_layout, R.id.videoView})
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the preview on a video template stops playback by queuing engine destruction
            // on the GL thread. Picture templates ignore the tap.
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
            case R.id.scinput_layout:
                ToastUtils.showToast(getApplicationContext(), "往上滑动屏幕输入素材！");
                break;
            case R.id.back:
                onBackPressed();
                break;
            // Export requires storage permission and asks for confirmation when any slot is still
            // empty. Otherwise it first releases the engine on the GL thread and only then posts
            // gotoRecodAdjust to the main thread, so the preview has stopped before pricing and
            // export begin.
            case R.id.next:
                if (Utils.checkStoragePermissions(this)) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getStory() == null || data.get(i).getStory().length() == 0) {
                            // The continue button of this dialog calls gotoRecodAdjust directly,
                            // without the engine release queued below.
                            showGotoRecordDiolog();
                            return;
                        }
                    }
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
                    // Without storage permission this asks for read and write access with request
                    // code 1000. Export does not continue until Next is tapped again.
                    MessageDialog.show("提示", "1.导出视频,需要授权读写内存卡权限，用于将生成的视频写入存储卡\n2.导出视频,需授权访问媒体权限,用于视频保存至相册", "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50))
                            .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal))).setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            ActivityCompat.requestPermissions(MakeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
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
            case R.id.all_select_id:
                selectMoreImage();
                break;
            case R.id.playbutton:
                playeGL();
                break;
            // A selected watermark option is cleared at once, with no dialog. An unselected one is
            // set only after the fee dialog is confirmed.
            case R.id.shuiying_layout:
            case R.id.shuiying_checkbox:
                if (shuiyingCheckbox.isSelected()) {
                    shuiyingTextView.setText("点我去水印");
                    shuiyingCheckbox.setSelected(false);
                    shuiyingCheckbox.setChecked(false);
                    isSelectClearShuiying = false;
                    return;
                }
                if (productInfoBean.getPrice() == 0) {
                    showClearShuiyingDelog(false);
                } else {
                    showClearShuiyingDelog(true);
                }
                break;

            	case R.id.bgmusic:
            	    showBgMusicSwitch();
            	    break;
        }

    }


    /**
     * Offers to replace the music from a video or an audio file, or to clear it. cutTime is the
     * template length in seconds: at 25 fps, 1000/25 = 40, times 1000 gives 40000 µs per frame,
     * and 250 frames give 250*40000/1e6 = 10 s. A frame rate of 0 throws ArithmeticException.
     */
    private void showBgMusicSwitch() {
        int videoFrameTime = (1000 / productInfoBean.getFrameRate()) * 1000;
        float cutTime = productInfoBean.getTotalFrames() * 1.0f * videoFrameTime / 1000.0f / 1000.0f;

        //绑定布局
        final Dialog dialog = new Dialog(MakeActivity.this, R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_photo_to_video_layout);
        ((TextView) dialog.getWindow().findViewById(R.id.wx_pay_view)).setText("从视频中导入");
        ((TextView) dialog.getWindow().findViewById(R.id.zfb_pay_view)).setText("从音乐中导入");
        ((TextView) dialog.getWindow().findViewById(R.id.title)).setText("替换背景音乐");
        // The clear option is shown only when a music path is set.
        if(bgMusicPath!=null&&bgMusicPath.length()>0){
            dialog.getWindow().findViewById(R.id.clear_bg).setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.wx_pay_view) { //从视频中导入
                    Intent intent = new Intent();
                    intent.setClass(MakeActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", cutTime);
                    //筛选视屏
                    intent.putExtra("mimeType", PictureMimeType.ofVideo());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();
                } else if (view.getId() == R.id.zfb_pay_view) { //从音乐中导入
                    Intent intent = new Intent();
                    intent.setClass(MakeActivity.this, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", cutTime);
                    //筛选音频
                    intent.putExtra("mimeType", PictureMimeType.ofAudio());
                    startActivityForResult(intent, 9);
                    dialog.dismiss();
                } else if (view.getId() == R.id.clear_bg) {
                    dialog.dismiss();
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
                } else {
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
     * Collects every empty photo or video slot (types 3, 2 and 100) in list order and opens a
     * multi-image picker allowing that many images. A toast is shown instead when every such slot
     * is already filled.
     */
    private void selectMoreImage() {
        dataSelect.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getType() == 3 || data.get(i).getType() == 2 || data.get(i).getType() == 100) {
                if (data.get(i).getStory() == null || data.get(i).getStory().equals("")) {
                    dataSelect.add(data.get(i));
                }
            }
        }
        if (dataSelect.size() == 0) {
            ToastUtils.showToast(this, getString(R.string.tips_no_nead_photo));
            return;
        }
        openPhotoSelectNum(dataSelect.size(), 0);
    }

    /**
     * Empty slots targeted by the current multi-select, in the same order as the images later
     * handed to cutImage.
     */
    private List<DesignBean> dataSelect = new ArrayList<DesignBean>();

    /**
     * Opens an uncropped multi-image gallery with no camera, allowing from min to max images. The
     * result returns under selectMoreImageResult.
     */
    private void openPhotoSelectNum(int max, int min) {
        PictureSelector.create(MakeActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())

                .maxSelectNum(max) // 最大图片选择数量
                .minSelectNum(min) // 最小选择数量
                .imageSpanCount(4) // 每行显示个数
                .hideBottomControls(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true) // 是否可预览图片
                .previewVideo(false) // 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false) // 是否显示拍照按钮
                .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)// 是否裁剪
                .compress(false)// 是否压缩
                .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩边框网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .previewEggs(true)
                .cropCompressQuality(90)// 裁剪压缩质量 默认100
                .videoMinSecond(0)// 查询多少秒以内的视频
                .forResult(selectMoreImageResult);
    }

    /**
     * Single-image picker for AI slots. Cropping is off, so the full picked image reaches
     * PhotoAIEditActivity; the result returns under selectAIPHOTO.
     */
    private void openPhotoSelectNumOne() {
        PictureSelector.create(MakeActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())

                .maxSelectNum(1) // 最大图片选择数量
                .minSelectNum(1) // 最小选择数量
                .imageSpanCount(4) // 每行显示个数
                .hideBottomControls(true)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true) // 是否可预览图片
                .previewVideo(false) // 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true) // 是否显示拍照按钮
                .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(width, height)
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片

                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩边框网格 圆形裁剪时建议设为false

                .openClickSound(false)// 是否开启点击声音
                .previewEggs(true)
                .cropCompressQuality(90)// 裁剪压缩质量 默认100
                .videoMinSecond(0)// 查询多少秒以内的视频
                .forResult(selectAIPHOTO);
    }

    /**
     * Picture templates re-render as soon as a slot changes, while video templates wait for the
     * play button.
     */
    private void checkIsNeadPlayGL() {
        //当前是否图片模板
        if (isPicTemplate()) {
            playeGL();
        }

    }

    private List<LocalMedia> selectList;

    /**
     * 切图
     */
    private void cutImage(final List<LocalMedia> select) {
        // Fills the multi-select slots on a worker thread. Picked image i goes to dataSelect slot
        // i, is rotated or flipped according to its EXIF data, cut to the slot's aspect with a
        // longer side of 960, and saved in the cache folder under a millisecond timestamp name. If
        // fewer images were picked than slots exist, the remaining slots stay empty.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < select.size(); i++) {
                    String file = getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                    Bitmap originBitmap = BitmapFactory.decodeFile(select.get(i).getPath());
                    int width = dataSelect.get(i).getWidth();
                    int height = dataSelect.get(i).getHeight();
                    int degree = getBitmapDegree(select.get(i).getPath());
                    if (degree != 0) {
                        originBitmap = rotateBitmap(originBitmap, degree);
                    }
                    Bitmap bmp = scaleAndCutBitmap(originBitmap, width, height);
                    saveBitmap(getApplicationContext(), bmp, file);
                    dataSelect.get(i).setStory(file);
                    dataSelect.get(i).setVideoInfo(null);
                    final int indexThis = i;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The row is found in data with indexOf, because dataSelect holds
                                // the same DesignBean objects as data.
                                adapter.notifyItemChanged(data.indexOf(dataSelect.get(indexThis)));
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
     * Picks a target size that keeps the slot's aspect with the longer side at 960: 16:9 gives
     * 960x540, 3:4 gives 720x960, and a square gives 960x960. GlideImageLoader.cupBmpToWH then
     * fits the bitmap to that size.
     */
    private Bitmap scaleAndCutBitmap(Bitmap origin, int widthImage, int heightImage) {
        int w = 960;
        int h = 960;
        if (widthImage > heightImage) {
            h = w * heightImage / widthImage;
        } else {
            w = h * widthImage / heightImage;
        }
        return GlideImageLoader.cupBmpToWH(origin, w, h);
    }

    /**
     * Pricing entry point of the export flow. Any charge, from a paid template or from watermark
     * removal, requires login first. A logged-in user with a charge goes to checkPrice, and an
     * export with no charge goes straight to gotoRecordActivity.
     */
    private void gotoRecodAdjust() {
        //判断是否登录,判断是否是VIP,判断是否应该付款
        if (!PreferencesMgr.getBoolean("isLogin", false) && (productInfoBean != null && (productInfoBean.getPrice() > 0 || isSelectClearShuiying))) {
            Intent intent = new Intent();
            intent.setClass(MakeActivity.this, LoginActivity.class);
            startActivity(intent);
            ToastUtils.showToast(MakeActivity.this, "需消耗金币，请先登陆！");
        } else {
            //判断是否应该付款
            if (productInfoBean != null && (productInfoBean.getPrice() > 0 || isSelectClearShuiying)) {

                if (PreferencesMgr.getInt("is_vip", 0) == 1 && productInfoBean.getPrice() == 0) {
                    checkPrice(productInfoBean.getPrice());
                } else {
                    checkPrice(productInfoBean.getPrice());
                }
            } else {
                gotoRecordActivity();
            }
        }
    }

    /**
     * Warns that some slots are still empty. Continuing runs the same pricing flow as a complete
     * export.
     */
    private void showGotoRecordDiolog() {
        AlertDialog a = new AlertDialog.Builder(MakeActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage("素材未全部替换，是否继续导出？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //判断是否登录,判断是否是VIP,判断是否应该付款
                gotoRecodAdjust();
                dialog.dismiss();
            }
        }).create();
        a.show();
    }

    /**
     * Resets the timeline for a new preview and hides the play button; picture templates hide the
     * whole timeline, since they show a single still frame. Setting oldPlayTime to 0 makes the
     * first label update come at 10 ms.
     */
    private void setInitPlayStart() {
        oldPlayTime=0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.GONE);
        if(isPicTemplate()) {
            seekBar.setVisibility(View.GONE);
            playTimeView.setVisibility(View.GONE);
            playButtonView.setVisibility(View.GONE);
            totleTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the preview controls to idle: time zero and play button visible. It also shows the
     * GL view again if export had hidden it.
     */
    private void reInitOnResume() {
        oldPlayTime=0;
        seekBar.setProgress(0);
        playTimeView.setText("00:00");
        playButtonView.setVisibility(View.VISIBLE);
        if (glview.getVisibility() == View.INVISIBLE) {
            glview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the text editor for a text slot in the shared popupWindow, limited to the slot's line
     * and character counts and prefilled with its current text. Confirming stores the chosen font
     * path, which is the tag set by donloadTextFont or null. If the text changed, or non-empty
     * text was cleared, the engine is destroyed and the controls reset so the old render is not
     * shown.
     */
    private void showPop(final int index, final DesignBean designBean) {

        View contentView = LayoutInflater.from(MakeActivity.this).inflate(R.layout.layout_key_pop, null);
        final EditText story = contentView.findViewById(R.id.story);
        story.setMaxLines(designBean.getMaxLine());
        HintUtils.setHintTextSize(story, designBean.getChinesePlaceholder(), 14);
        story.setText(designBean.getStory());
        story.setFilters(new InputFilter[]{new InputFilter.LengthFilter(designBean.getMaxSize())});
        TextView cancle = contentView.findViewById(R.id.cancle);
        TextView confirm = contentView.findViewById(R.id.confirm);
        story.setHint("请输入文字(不超过" + designBean.getMaxSize() + "字)");
        final ListView listView = contentView.findViewById(R.id.listview_font);
        listView.setVisibility(View.GONE);
        final TextView textviewSelect = contentView.findViewById(R.id.ziti);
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
                //1.保存字体
                if (textviewSelect.getTag() != null) {
                    designBean.setTextFontPath((String) textviewSelect.getTag());
                } else {
                    designBean.setTextFontPath(null);
                }

                //2.保存文字
                if (story.getText() != null && !story.getText().toString().equals("")) {
                    // Unchanged text keeps the current render, so only the stored text is
                    // rewritten.
                    if (story.getText() != null && !story.getText().toString().equals(designBean.getStory())) {
                        mEngineCenter.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                            @Override
                            public void run() {
                                mEngineCenter.distory();
                            }
                        });
                        requestRenderGL();
                        reInitOnResume();
                    }
                    designBean.setStory(story.getText().toString());
                    adapter.notifyItemChanged(index);
                } else {
                    // Clearing a slot that was already empty needs no engine reset.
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
                    adapter.notifyItemChanged(index);
                }

                popupWindow.dismiss();

                // Picture templates re-render right away with the new text.
                if (isPicTemplate()) {
                    playeGL();
                }
            }
        });
        story.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The editor action listener is replaced on every edit, so its Enter handling
                // always matches whether the text has reached the slot's line limit.
                if (story.getLineCount() == designBean.getMaxLine()) {
                    story.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                        }
                    });
                } else {
                    story.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            return event.getKeyCode() != KeyEvent.KEYCODE_ENTER;
                        }
                    });
                }
            }
        });
        story.setLongClickable(true);
        story.setTextIsSelectable(true);

        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A new, unattached inflation of the screen layout is the anchor passed to showAtLocation.
        // The popup is not shown while the activity is finishing.
        View rootView = LayoutInflater.from(MakeActivity.this).inflate(R.layout.activity_make, null);
        if (!isFinishing()) {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
        story.requestFocus();

    }

    /**
     * Toggles the soft keyboard 300 ms later on a Timer thread, after showPop has put focus in its
     * EditText.
     */
    private void openKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * Binds each DesignBean to a tile. Text tiles are 60x80 dp, and photo and video tiles are 80
     * dp high with the width scaled by aspect (16:9 gives about 142 dp). Once a slot has content,
     * its text is shown or its image is loaded from the stored path, and the empty-state type
     * layout is hidden. getStory must not return null here.
     */
    private class MaterialsAdapter extends BaseQuickAdapter<DesignBean, BaseViewHolder> {

        public MaterialsAdapter(int layoutResId, @Nullable List<DesignBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, DesignBean item) {
            helper.setText(R.id.type, item.getTitle());
            LinearLayout typeLayout = helper.getView(R.id.typeLayout);
            LinearLayout Linyout = helper.getView(R.id.Linyout);
            TextView story = helper.getView(R.id.story);
            ImageView image = helper.getView(R.id.image);
            ImageView imageType = helper.getView(R.id.imageType);
            if (item.getType() == 1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dipToPx(MakeActivity.this, 60), UIUtils.dipToPx(MakeActivity.this, 80));
                lp.setMargins(UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5));
                Linyout.setLayoutParams(lp);
                imageType.setImageResource(R.mipmap.btn_text);
            } else if (item.getType() == 3) {
                if (item.getHeight() > 0 && item.getWidth() > 0) {
                    float c = (float) item.getWidth() / (float) item.getHeight();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dipToPx(MakeActivity.this, 80 * c), UIUtils.dipToPx(MakeActivity.this, 80));
                    lp.setMargins(UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5));
                    Linyout.setLayoutParams(lp);
                }
                imageType.setImageResource(R.mipmap.btn_image);
            } else if (item.getType() == 2||item.getType() == 100) {

                if (item.getHeight() > 0 && item.getWidth() > 0) {
                    float c = (float) item.getWidth() / (float) item.getHeight();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dipToPx(MakeActivity.this, 80 * c), UIUtils.dipToPx(MakeActivity.this, 80));
                    lp.setMargins(UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5), UIUtils.dipToPx(MakeActivity.this, 5));
                    Linyout.setLayoutParams(lp);
                }

                if(item.getType() == 100){
                    imageType.setImageResource(R.mipmap.btn_video);
                }else{
                    imageType.setImageResource(R.mipmap.btn_video);
                }
            }
            if (!item.getStory().equals("")) {
                if (item.getType() == 1) {
                    story.setText(item.getStory());
                    story.setVisibility(View.VISIBLE);
                } else if (item.getType() == 3) {
                    GlideImageLoader.loadImage(getApplicationContext(), item.getStory(), image);
                    image.setVisibility(View.VISIBLE);
                } else if (item.getType() == 2||item.getType() == 100) {
                    GlideImageLoader.loadImage(getApplicationContext(), item.getStory(), image);
                    image.setVisibility(View.VISIBLE);
                }

                typeLayout.setVisibility(View.GONE);
            } else {
                typeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Leaving the screen dismisses the popup and queues engine destruction on the GL thread. It
     * then forces a frame so that on-demand picture templates also run the queued event.
     */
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
     * Destroys the engine directly on the main thread instead of through a render event.
     */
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
     * Starts a preview from position 0 with the current slots, music path and volume, then resets
     * the timeline on the main thread. Picture templates also make the GL view visible and request
     * their single frame.
     */
    private void playeGL() {
        isPlay = true;

        MusicUtil.setVolume(audioValue);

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
     * Type 1 marks a picture template, which renders on demand and has no timeline or music
     * options.
     */
    private boolean isPicTemplate() {
        return productInfoBean.getType() == 1;
    }

    /**
     * Restores the hardware decoding flag from the preference, because gotoRecordActivityTrue
     * switches it off before export.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reInitOnResume();

        MobclickAgent.onResume(getApplicationContext());
        MediaCodecDecode.isSettingOpenMediaCodec = !PreferencesMgr.getBoolean("isOpenCodecMedia", false);
    }

    private Dialog progressDialog2;


    /**
     * Applies a font to the font label and keeps its path in the label's tag, which showPop reads
     * on confirm. A null path selects the default font and clears the tag. A missing file is
     * downloaded from url and copied to fontPath while progress is shown; progress is fraction*100
     * mod 100, so 0.5 shows 50 and completion shows 0.
     */
    private void donloadTextFont(String url, final String fontPath, final TextView textviewSelect) {
        if (fontPath == null) {
            //使用默认字体
            textviewSelect.setTypeface(Typeface.DEFAULT);
            textviewSelect.setTag(null);
            progressDialog.dismiss();
            return;
        }
        // A false result from isCheckFileIsHaveNoCreat is treated as the font file being absent,
        // which triggers the download.
        if (!FileUtil.isCheckFileIsHaveNoCreat(fontPath)) {
            progressDialog.show();
            OkGo.get(url).execute(new FileCallback() {
                @Override
                public void onSuccess(Response<File> response) {
                    UIUtils.setProgress(0);
                    FileUtil.copyFile(response.body().getPath(), fontPath);
                    Typeface typeFace = Typeface.createFromFile(fontPath);
                    textviewSelect.setTypeface(typeFace);
                    textviewSelect.setTag(fontPath);
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    progressDialog.dismiss();
                    UIUtils.setProgress(0);
                    ToastUtils.showToast(MakeActivity.this, "文件下载失败");
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    UIUtils.setProgress((int) Math.abs(progress.fraction * 100 % 100));
                }
            });
        } else {
            Typeface typeFace = Typeface.createFromFile(fontPath);
            textviewSelect.setTypeface(typeFace);
            textviewSelect.setTag(fontPath);
            progressDialog.dismiss();
        }
    }

    /**
     * Last font row tapped; it is set by TextFontAdapter.
     */
    TextFontBean.ListBean bean;

    /**
     * Fills the font list with seven built-in entries: the default font (id 199999) and six local
     * files (id 299999) under ZZGLRender._multiSceneRootROOT. The server's fonts are appended when
     * the request succeeds; a failed request or parse error leaves only the built-in entries.
     */
    public void showEditTextListView(final ListView listview, final TextView textviewSelect) {

        List<TextFontBean.ListBean> mList = new ArrayList<>();
        TextFontBean.ListBean textFontBean2 = new TextFontBean.ListBean();
        textFontBean2.setName("默认字体");
        textFontBean2.setId(199999);
        textFontBean2.setResId(R.mipmap.mobanmorenziti);
        mList.add(textFontBean2);
        TextFontBean.ListBean textFontBean3 = new TextFontBean.ListBean();
        textFontBean3.setName("粗毛笔字");
        textFontBean3.setId(299999);
        textFontBean3.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"ygytFont.ttf");
        textFontBean3.setResId(R.mipmap.morenziti2);
        textFontBean3.setFile("ygytFont.ttf");
        mList.add(textFontBean3);
        TextFontBean.ListBean star = new TextFontBean.ListBean();
        star.setName("圆粗体");
        star.setId(299999);
        star.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"fzcyFont.ttf");
        star.setResId(R.mipmap.morenwenzi3);
        star.setFile("fzcyFont.ttf");
        mList.add(star);
        TextFontBean.ListBean star2 = new TextFontBean.ListBean();
        star2.setName("可爱粗体");
        star2.setId(299999);
        star2.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"keai.ttc");
        star2.setResId(R.mipmap.keai_ttc);
        star2.setFile("keai.ttc");
        mList.add(star2);
        TextFontBean.ListBean star3 = new TextFontBean.ListBean();
        star3.setName("汉体细");
        star3.setId(299999);
        star3.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti1.TTF");
        star3.setResId(R.mipmap.morenwenzi3);
        star3.setFile("hanti1.TTF");
        mList.add(star3);
        TextFontBean.ListBean star4 = new TextFontBean.ListBean();
        star4.setName("汉体中");
        star4.setId(299999);
        star4.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti2.TTF");
        star4.setResId(R.mipmap.morenwenzi3);
        star4.setFile("hanti2.TTF");
        mList.add(star4);
        TextFontBean.ListBean star5 = new TextFontBean.ListBean();
        star5.setName("汉体粗");
        star5.setId(299999);
        star5.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti3.TTF");
        star5.setResId(R.mipmap.morenwenzi3);
        star5.setFile("hanti3.TTF");
        mList.add(star5);
        
        
        final TextFontAdapter textFontAdapter = new TextFontAdapter(getApplicationContext(), listview, textviewSelect);
        textFontAdapter.data = mList;
        listview.setAdapter(textFontAdapter);
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        OkGo.post("https://api.videoapp.example/fontlist").upJson(NetworkOper.buildQueryParam(MakeActivity.this, map)).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            TextFontBean textFontBean = GsonUtils.getGson().fromJson(response.body(), TextFontBean.class);
                            if (textFontBean != null && textFontBean.getList().size() > 0) {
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
     * List adapter over font entries. data must be assigned before the list is shown, because
     * getCount reads it.
     */
    class TextFontAdapter extends BaseAdapter {
        List<TextFontBean.ListBean> data;
        private LayoutInflater mInflater;
        ListView listView;
        TextView textviewSelect;

        public TextFontAdapter(Context c, ListView listView, TextView textviewSelect) {
            this.mInflater = LayoutInflater.from(c);
            this.listView =listView;
            this.textviewSelect=textviewSelect;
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
            final TextFontBean.ListBean bean = data.get(position);
            TextView name = convertView.findViewById(R.id.name_textView);
            ImageView img_view = convertView.findViewById(R.id.img_view);
            name.setText(bean.getName());
            img_view.setScaleType(ImageView.ScaleType.FIT_XY);

            if (bean.getCover() == null) {
                img_view.setImageResource(bean.getResId());
            } else {
                GlideImageLoader.loadImage(getApplicationContext(), bean.getCover(), img_view);
            }


            // Tapping a font resolves its local path by id: 199999 means the default font (null),
            // 299999 uses the bundled file path, and any other id maps to the root folder plus the
            // id plus .ttf. bean.getFile() is the download address used when that file is missing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MakeActivity.this.bean = bean;
                    int fontId = bean.getId();
                    listView.setVisibility(View.GONE);

                    String font;
                    if (fontId == 199999) { //默认
                        font = null;
                    } else if (fontId == 299999) { //本地的
                        font = bean.getFileLocalPath();
                    } else {
                        font = ZZGLRender._multiSceneRootROOT + bean.getId() + ".ttf";
                    }
                    donloadTextFont(bean.getFile(), font, textviewSelect);
                }
            });
            return convertView;
        }
    }


    /**
     * EGL config chooser that requests an ES 2 renderable RGB config with 8 bits per colour
     * channel, a 16-bit depth buffer and 4x multisampling.
     */
    class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attributes = new int[]{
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
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCounts = new int[1];
            // Asks for at most one config; configCounts reports how many matched, and zero makes
            // the chooser return null.
            egl.eglChooseConfig(display, attributes, configs, 1, configCounts);
            if (configCounts[0] == 0) {
                return null;
            }
            return configs[0];
        }
    }

}
