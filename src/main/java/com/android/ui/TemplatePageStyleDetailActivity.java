/*
 * Shows template products as a vertically paged feed, one page per product id, and lets the user
 * collect a template or download and install it before opening the editor. The starting id and the
 * id list come from the launching Intent, and the pager's adapter fetches each page's product info
 * as the page is bound. loadMore appends more ids as the user nears the end of the list. On each
 * page change, running downloads are cancelled and start finds the bound holders through their
 * view tags, plays the selected video and releases the others. A make request checks storage
 * permission and engine version, downloads and unpacks the template zip when the local tables or
 * files lack it, records it in the SQL tables that checkTemplateRes reads back, and then opens
 * MakeNormalActivity.
 */
package com.android.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import com.android.bean.ProductInfoBean;
import com.android.bean.ProductListBean;
import com.android.ralvarex.R;
import com.android.utils.DeviceUtils;
import com.android.utils.DownLoadTemplate;
import com.android.utils.GifUtils;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.utils.LocalTemplateManager;
import com.android.utils.NetworkOper;
import com.android.utils.PermissionsPageUtils;
import com.android.utils.PreferencesMgr;
import com.android.utils.Scene;
import com.android.utils.SceneDao;
import com.android.utils.SignScene;
import com.android.utils.StateBarUtil;
import com.android.utils.SystemUtil;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.android.utils.Zip;
import com.android.widget.NormalVideoPlayer;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.decode.MediaCodecDecode;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.nativejni.VideoNative;
import com.ralvarex.video.record.file.FileUtil;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.util.TextInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds the paging state shared by the page callback, start, the click handlers and the adapter's
 * network callbacks. ids is the list the adapter pages over, and mCurrentPosition and
 * mStartedPosition track the selected page and the page whose playback was last started.
 */
public class TemplatePageStyleDetailActivity extends AppCompatActivity {

    /**
     * Views of the activity layout. page_info is shown only on a first visit, and collet shows
     * whether the current page's product is collected.
     */
    RelativeLayout page_info;
    RelativeLayout back;
    AppCompatImageView collet;
    ViewPager2 vp_container;

    //整个模板工程目录
    private static final String MultiSceneTemplateROOT = ZZGLRender.MultiSceneTemplateROOT;
    //场景plist路径
    private static final String MultiSceneSceneROOT = ZZGLRender.MultiSceneSceneROOT;


    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private VerticalVpAdapter adapter;
    /**
     * Product id the feed opens on. It comes from the Intent and is looked up in ids to pick the
     * first page.
     */
    private int id;
    /**
     * Product ids in page order. Page i shows ids.get(i), and loadMore appends to this same list,
     * so its indexes must stay stable while pages are bound.
     */
    private ArrayList<Integer> ids;
    private Dialog dialog;
    private SceneDao sceneDao;
    /**
     * Page the user is on now. btn_like uses it to find the holder whose collect state to toggle.
     */
    private int mCurrentPosition = -1;
    /**
     * Page whose playback and collect icon were last set up. The page callback returns early when
     * this page is selected again, so a page already started is not started twice.
     */
    private int mStartedPosition = -1;
    /**
     * True until the first bind of the starting page. That bind auto-starts the page once, and
     * later rebinds of the same position leave playback alone.
     */
    private boolean init = true;
    /**
     * The RecyclerView that ViewPager2 holds as its first child. start and onClick walk its
     * attached children to reach the bound holders.
     */
    private RecyclerView mViewPagerImpl;
    /**
     * Created only on a first visit. It runs the delayed task that hides page_info, and onDestroy
     * clears its queue so the task cannot run after the activity is gone.
     */
    private Handler timerHander = null;
    private int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateBarUtil.hideSystemStatusBar(this);
        setContentView(R.layout.activity_template_page_style_detail);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The id extra is read as an int first. When that gives 0, the extra is read again as a
        // decimal string, so "42" becomes 42.
        id = intent.getIntExtra("id", 0);
        // ids must not be null, because initView calls ids.indexOf before any page is bound.
        ids = intent.getIntegerArrayListExtra("ids");
        if (id == 0) {
            id = Integer.parseInt(getIntent().getStringExtra("id"));
        }

        try {
            String model = SystemUtil.getSystemModel(); // 手机型号
            String version = SystemUtil.getSystemVersion(); // 系统版本号
            String brand = SystemUtil.getDeviceBrand();  //手机品牌
            LogUtil.w(" getSystemModel " + model + " getSystemVersion " + version + " getDeviceBrand " + brand);
            // For one device brand on system version 10, or for one model string, MediaCodec
            // decoding is switched off for the video engine and a preference flag is stored.
            if (("vivo".equals(brand) && "10".equals(version)) || "V2001A".equals(model)) {
                MediaCodecDecode.isSettingOpenMediaCodec = false;
                PreferencesMgr.setBoolean("isOpenCodecMedia", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView shows the loading dialog and attaches the adapter. The SceneDao below is needed
        // only when a make click happens, so creating it after initView is enough.
        initView();
        initState();
        sceneDao = new SceneDao(this);
        // The scene tables are created once, when the DAO reports no data. Later downloads only
        // insert rows into them.
        if (!sceneDao.isDataExist()) {
            sceneDao.initTable();
        }
    }

    /**
     * On the first visit the hint stays visible for 3000 ms, then the hasPageLoaded flag is saved
     * and the hint is hidden. getPreferences stores the flag in a file scoped to this activity
     * class, so later visits skip the hint straight away.
     */
    private void initState() {
        SharedPreferences mShared = getPreferences(MODE_PRIVATE);
        boolean hasPageLoaded = mShared.getBoolean("hasPageLoaded", false);
        if (hasPageLoaded) {
            page_info.setVisibility(View.GONE);
        } else {
            page_info.setVisibility(View.VISIBLE);
            timerHander = new Handler();
            timerHander.postDelayed(() -> {
                SharedPreferences.Editor editor = mShared.edit();
                editor.putBoolean("hasPageLoaded", true);
                editor.apply();
                page_info.setVisibility(View.GONE);
            }, 3000);
        }
    }

    /**
     * The dialog shown here stays up until the first productinfo response or error, because the
     * adapter's callbacks dismiss it. An offscreen limit of 3 keeps up to three pages on each side
     * bound, so several holders can be attached at the same time, which is why start has to check
     * every child.
     */
    private void initView() {
        dialog = UIUtils.initDialog(this);
        dialog.show();

        adapter = new VerticalVpAdapter(this);
        vp_container.setOffscreenPageLimit(3);
        vp_container.setAdapter(adapter);
        vp_container.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected (int position) {
                super.onPageSelected(position);
                // Selecting the page that was already started does nothing. This also covers the
                // first page, which onBindViewHolder starts itself.
                if (position == mStartedPosition) {
                    return;
                }
                // A page change cancels the download of every holder and resets its button, so
                // progress never keeps updating on a page the user has left.
                adapter.downloadPause();
                // More ids are fetched when the page sixth from the end is reached. With 20 ids
                // that is position 14, and loadMore then asks for offset 20. Since the check is an
                // exact match, it fires once for each list size.
                if (position == ids.size() - 6) {
                    loadMore();
                }
                // Starting playback is posted to the pager's message queue, so it runs after the
                // page change is handled and the holders have their positions.
                vp_container.post(new Runnable() {
                    @Override
                    public void run () {
                        mCurrentPosition = position;
                        start(position);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged (int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // The initial page is the index of id in ids. This is set without animation before the
        // first bind, and mCurrentPosition is given the same index.
        vp_container.setCurrentItem(ids.indexOf(id), false);
        mCurrentPosition = ids.indexOf(id);
        mViewPagerImpl = ((RecyclerView) vp_container.getChildAt(0));
    }

    /**
     * Requests the next 20 products after the ids already held, with offset equal to ids.size(). A
     * logged-out user sends empty token and uid. If the cate_id extra is absent, String.valueOf
     * turns it into the text "null".
     */
    private void loadMore() {
        HashMap map = new HashMap();
        map.put("cate_id", String.valueOf(getIntent().getStringExtra("cate_id")));
        map.put("offset", String.valueOf(ids.size()));
        map.put("limit", "20");
        if (PreferencesMgr.getBoolean("isLogin", false)) {
            map.put("token", PreferencesMgr.getString("token", ""));
            map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        } else {
            map.put("token", "");
            map.put("uid", "");
        }
        // The request is tagged with the activity, so onDestroy cancels it. The cancelTag(this) in
        // downZip drops it as well.
        OkGo.<String>post("https://api.videoapp.example/productlist").tag(this).upJson(NetworkOper.buildQueryParam(this, map)).execute(new StringCallback() {

            @Override
            public void onSuccess (Response<String> response) {
                try {
                    ProductListBean productListBean = GsonUtils.getGson().fromJson(response.body(), ProductListBean.class);
                    if (productListBean != null && productListBean.getList().size() > 0) {
                        for (ProductListBean.ListBean list : productListBean.getList()) {
                            // Items whose ggType is 1000 are left out of ids, so they never get a
                            // page.
                            if (list.getGgType() != 1000) {
                                ids.add(list.getId());
                            }
                        }
                        // notifyDataSetChanged rebinds the visible pages too, and each rebind
                        // sends a fresh productinfo request for its position.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError (Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * Scans the attached pages, using the holder each item view stores as its tag. The holder
     * whose mPosition equals position plays if it is a video (type 0) and sets the collect icon
     * from hasCollect, and mStartedPosition is updated to that position. Every other attached
     * holder has its player released and its callbacks cleared. mPosition is set only when a
     * page's info arrives, so a page still loading is not matched.
     */
    private void start (int position) {
        int size = mViewPagerImpl.getChildCount();
        for (int i = 0; i < size; i++) {
            View v = mViewPagerImpl.getChildAt(i);

            if (v != null && v.getTag() != null) {
                VerticalVpAdapter.VerticalVpViewHolder vhT = (VerticalVpAdapter.VerticalVpViewHolder) v.getTag();
                if (vhT != null) {
                    if (vhT.mPosition == position) {
                        if (vhT.productInfoBean != null && vhT.productInfoBean.getType() == 0) {
                            vhT.videoPlayer.startPlayLogic();
                        }
                        // A missing bean falls into the else branch and shows the collected icon.
                        if (vhT.productInfoBean != null && vhT.productInfoBean.getHasCollect() == 0) {
                            collet.setImageResource(R.mipmap.btn_collect);
                        } else {
                            collet.setImageResource(R.mipmap.btn_collect_pre);
                        }
                        mStartedPosition = position;
                    } else {
                        vhT.videoPlayer.release();
                        vhT.videoPlayer.setVideoAllCallBack(null);
                    }
                }
            }

        }

    }

    @Override
    protected void onPause () {
        super.onPause();
        adapter.pause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume () {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        adapter.destroy();
        if (timerHander != null) {
            timerHander.removeCallbacksAndMessages(null);
        }
        GSYVideoManager.releaseAllVideos();
        OkGo.getInstance().cancelTag(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed () {
        adapter.destroy();
        GSYVideoManager.releaseAllVideos();
        super.onBackPressed();
    }

    /**
     * btn_back goes back. btn_like toggles collect for the holder at mCurrentPosition: hasCollect
     * 0 calls pCollect, and any other value calls unpCollect. A logged-out user is sent to
     * LoginActivity.
     */
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_like:
                if (PreferencesMgr.getBoolean("isLogin", false)) {
                    int size = mViewPagerImpl.getChildCount();
                    for (int i = 0; i < size; i++) {
                        View v = mViewPagerImpl.getChildAt(i);
                        if (v != null && v.getTag() != null) {
                            VerticalVpAdapter.VerticalVpViewHolder vhT = (VerticalVpAdapter.VerticalVpViewHolder) v.getTag();
                            // Only the holder whose info has loaded and whose position matches the
                            // current page is acted on. If that page is still loading, the click
                            // does nothing.
                            if (vhT != null && vhT.mPosition == mCurrentPosition && vhT.productInfoBean != null) {
                                if (vhT.productInfoBean.getHasCollect() == 0) {
                                    pCollect(vhT.productInfoBean);
                                } else {
                                    unpCollect(vhT.productInfoBean);
                                }
                            }
                        }
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Reports true only when both write and read storage permissions are granted. Any exception
     * from the check is treated as not granted.
     */
    private Boolean checkStoragePermissions (Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED || permission1 != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Collects only the storage permissions not yet granted and requests them with code 1024. When
     * both are already granted, no request is made.
     */
    private void checkAndRequestPermission () {
        final List<String> permissionsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            //检查权限,并请求权限,保存返回授权的权限值:
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionsList.size() > 0) {
            String[] permissions = new String[permissionsList.size()];
            permissionsList.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    /**
     * Order of checks: storage permission, then the template's minimum engine version, then
     * whether the template is installed. A min_version of "3.1" against engine 3.0 shows the
     * update dialog and stops. If min_version cannot be parsed, the exception is logged and the
     * flow continues. A template with no row in either table, or with a row whose files fail
     * checkTemplateRes, is downloaded, and otherwise MakeNormalActivity opens.
     */
    private void make (TextView makeText, ProgressBar makeProgress, ProductInfoBean productInfoBean) {
        if (checkStoragePermissions(this)) {
            try {
                if (Float.parseFloat(productInfoBean.getMin_version()) > VideoNative.getEngineVersion()) {
                    android.app.AlertDialog alertDialog1 = new android.app.AlertDialog.Builder(TemplatePageStyleDetailActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage("你当前App版本过低，无法支持此模板，请前往应用市场更新最新版本App！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    alertDialog1.show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //模板资源不存在，先下载模板。
            if (sceneDao.getScene(String.valueOf(productInfoBean.getId())) == null && sceneDao.getSignScene(String.valueOf(productInfoBean.getId())) == null) {
                // Selecting the button marks a download as running. The holder's click listener
                // ignores clicks while it is selected, so one page cannot start a second download.
                makeText.setSelected(true);
                makeText.setText("下载中" + " 0%");
                makeProgress.setProgress(0);
                downZip(makeText, makeProgress, productInfoBean);
            } else {
                boolean isHaveRes = checkTemplateRes(productInfoBean);
                if (!isHaveRes) {
                    makeText.setSelected(true);
                    makeText.setText("下载中" + " 0%");
                    makeProgress.setProgress(0);
                    downZip(makeText, makeProgress, productInfoBean);
                } else {
                    makeText.setSelected(false);
                    Intent intent = new Intent(this, MakeNormalActivity.class);
                    intent.putExtra("json", productInfoBean.getMaterial());
                    intent.putExtra("width", productInfoBean.getWidth());
                    intent.putExtra("height", productInfoBean.getHeight());
                    intent.putExtra("personInfo", productInfoBean);
                    startActivity(intent);
                    MobclickAgent.onEvent(getApplicationContext(), "button_templatedetail_onemake");
                }
            }
        } else {
            // Explains why media and storage access are needed. Confirming requests the
            // permissions at runtime on API 23 and above, and on older versions goes to the
            // settings prompt instead.
            MessageDialog.show("提示", "1.使用该模版,需授权访问媒体权限,用于选取照片及视频\n2.下载该模板资源需要授权读写存储卡权限，用于将模版资源保存至存储卡", "确认", "暂不").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal))).setOkButtonClickListener((baseDialog, v) -> {
                baseDialog.dismiss();
                if (Build.VERSION.SDK_INT >= 23)
                    checkAndRequestPermission();
                else
                    showPermissionsDialog();
                return false;
            }).setCancelButtonClickListener((baseDialog, v) -> {
                baseDialog.dismiss();
                return false;
            }).show();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!hasAllPermissionsGranted(grantResults)) {
            showPermissionsDialog();
        }
    }

    /**
     * Offers to open the app's permission settings page through PermissionsPageUtils, or to
     * dismiss.
     */
    private void showPermissionsDialog () {
        MessageDialog.show("提示", "由于您已拒绝授权读写权限，将无法下载模板并使用该功能，请前往授权再进行使用", "前往设置", "以后再说").setMaskColor(getResources().getColor(R.color.black50)).setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal))).setOkButtonClickListener((baseDialog, v) -> {
            baseDialog.dismiss();
            new PermissionsPageUtils(this).jumpPermissionPage();
            return false;
        }).setCancelButtonClickListener((baseDialog, v) -> {
            baseDialog.dismiss();
            return false;
        }).show();
    }

    /**
     * Returns false on the first denied entry. An empty array returns true.
     */
    private boolean hasAllPermissionsGranted (@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the group table first and then the single-scene table, takes the first row's plist
     * path and replaces the placeholder prefix that downZip wrote with the matching root folder.
     * The two placeholders differ, "$(MultiSceneTemplateROOT)/" and "$(multiSceneSceneROOT)/", and
     * each must match its insert exactly or the path keeps the placeholder. The method returns
     * whatever FileUtil reports for that path, and returns true when there is no row, no path or
     * an exception.
     */
    private boolean checkTemplateRes (ProductInfoBean productInfoBean) {
        try {
            List<Scene> list = sceneDao.getScene(String.valueOf(productInfoBean.getId()));
            String scePListPath = null;
            if (list != null) {
                scePListPath = list.get(0).scenePlistPath;
                if (!TextUtils.isEmpty(scePListPath)) {
                    scePListPath = scePListPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneTemplateROOT);
                }
            } else {
                List<SignScene> signScene = sceneDao.getSignScene(String.valueOf(productInfoBean.getId()));
                if (signScene != null) {
                    scePListPath = signScene.get(0).scenePlistPath;
                    if (!TextUtils.isEmpty(scePListPath)) {
                        scePListPath = scePListPath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT);
                    }
                }
            }
            if (scePListPath != null) {
                return FileUtil.isCheckFileIsHaveNoCreat(scePListPath);
            }
        } catch (Exception e) {
        }
        return true;
    }

    // 转义单引号，以便放入SQL字符串字面量
    private static String sqlText (String value) {
        // Doubles each single quote so the text fits inside a quoted SQL literal, so "it's"
        // becomes "it''s". A null value stays null and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Downloads the template zip for productInfoBean and installs it. The request is tagged with
     * the page's make button, so downloadPause can cancel it per holder. cancelTag(this) first
     * drops any pending activity-tagged request.
     */
    private void downZip (TextView makeText, ProgressBar makeProgress, ProductInfoBean productInfoBean) {
        LocalTemplateManager.checkRes(this);
        OkGo.getInstance().cancelTag(this);
        OkGo.<File>get(productInfoBean.getZip()).tag(makeText).execute(new FileCallback() {

            @Override
            public void onSuccess (Response<File> response) {
                // 下载成功
                if (productInfoBean.getGroupName() == null || productInfoBean.getGroupName().equals("无")) {
                    // 创建解压缩文件夹名称
                    Zip.Ectract(TemplatePageStyleDetailActivity.this, response.body().getPath(), MultiSceneSceneROOT);
                    // The folder name is the zip's file name up to its first dot. For a URL ending
                    // in "/abc.zip" the folder is "abc", and its plist path is stored as
                    // "$(multiSceneSceneROOT)/abc/abc.json".
                    String[] zip = productInfoBean.getZip().split("/");
                    String[] folderArr = zip[zip.length - 1].split("\\.");
                    if (folderArr.length <= 0) {
                        return;
                    }
                    String folderPath = folderArr[0];
                    // Paths are stored with the placeholder prefix, not the real root, and
                    // checkTemplateRes replaces it when reading. sourceType is fixed at 8 for
                    // these rows, and the preview URL fills both video columns.
                    sceneDao.execSQL("insert into signSceneTable (sId, scenePlistPath, sceneResourceFolderPath, width, sourceType, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, frame_rate, fpsLength) values(" + productInfoBean.getId() + " ," + "'" + "$(multiSceneSceneROOT)" + File.separator + sqlText(folderPath) + File.separator + sqlText(folderPath) + ".json' ," + "'" + "$(multiSceneSceneROOT)" + File.separator + sqlText(folderPath) + File.separator + "' ," + productInfoBean.getWidth() + " ,8 ," + productInfoBean.getHeight() + " ,'" + sqlText(productInfoBean.getName()) + "' ,'" + sqlText(productInfoBean.getCover()) + "' ,'" + sqlText(productInfoBean.getPreviewVideo()) + "' ,'" + sqlText(productInfoBean.getPreviewVideo()) + "',"+ productInfoBean.getFrameRate() + " ,"+ productInfoBean.getTotalFrames() + ")");
                    try {
                        // After installing, the version check runs again with a 0.0001 tolerance,
                        // so float rounding between equal versions does not block the template. A
                        // min_version of "2.5" against engine 2.4 still shows the dialog.
                        if (Float.parseFloat(productInfoBean.getMin_version()) - VideoNative.getEngineVersion() > 0.0001) {

                            android.app.AlertDialog alertDialog1 = new android.app.AlertDialog.Builder(TemplatePageStyleDetailActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage("你当前App版本过低，无法支持此模板，请前往应用市场更新最新版本App！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick (DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                            alertDialog1.show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(TemplatePageStyleDetailActivity.this, MakeNormalActivity.class);
                    intent.putExtra("json", productInfoBean.getMaterial());
                    intent.putExtra("width", productInfoBean.getWidth());
                    intent.putExtra("height", productInfoBean.getHeight());
                    intent.putExtra("personInfo", productInfoBean);
                    startActivity(intent);
                } else {
                    // A grouped template is unpacked under the template root. Its info file is the
                    // group name inside the folder named after the zip, taken as the text before
                    // ".zip".
                    Zip.Ectract(TemplatePageStyleDetailActivity.this, response.body().getPath(), MultiSceneTemplateROOT);
                    String[] zip = productInfoBean.getZip().split("/");
                    String folderName = zip[zip.length - 1].split(".zip")[0];
                    try {
                        String infoPath = MultiSceneTemplateROOT + File.separator + folderName + File.separator + productInfoBean.getGroupName();
                        File infoFile = new File(infoPath);
                        FileInputStream infoStream = new FileInputStream(infoFile);
                        String jsonString = DownLoadTemplate.getString(infoStream);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // getJSONArray throws when "scene" is missing, and videoPreviewUrl is also
                        // read with a throwing getter. Either failure jumps to the catch below and
                        // skips the inserts that follow and the launch. The other fields use opt
                        // getters and default to empty or 0.
                        JSONArray scenes = jsonObject.getJSONArray("scene");
                        JSONObject installInfo = jsonObject.optJSONObject("installInfo");
                        JSONArray installScenes = installInfo.optJSONArray("installScenes");
                        for (int i = 0; i < installScenes.length(); i++) {
                            JSONObject scene = installScenes.optJSONObject(i);
                            String scenePlistPath = scene.optString("scenePlistPath");
                            String sceneResourceFolderPath = scene.optString("sceneResourceFolderPath");
                            String sceneName = scene.optString("cName");
                            String sceneThumbnailPath = scene.optString("sceneThumbnailPath");
                            String videoPreviewUrl = scene.getString("videoPreviewUrl");
                            String youtubePreviewUrl = scene.optString("youtubePreviewUrl");
                            String sId = scene.optString("sId");
                            int fpsLength = scene.optInt("fpsLength");
                            JSONObject wechartTempletInfo = scene.optJSONObject("wechartTempletInfo");
                            // mediaSize holds "width,height", so "720,1280" gives width 720 and
                            // height 1280 in the insert below. A value without a comma throws and
                            // ends the install in the catch.
                            String mediaSize = wechartTempletInfo.optString("mediaSize");
                            int sourceType = scene.optInt("sourceType");
                            int videoFrameRate = wechartTempletInfo.optInt("videoFrameRate");
                            sceneDao.execSQL("insert into signSceneTable (sId, scenePlistPath, sceneResourceFolderPath, width, sourceType, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, frame_rate, fpsLength) values('" + sqlText(sId) + "' ," + "'" + sqlText(scenePlistPath) + "' ," + "'" + sqlText(sceneResourceFolderPath) + "' ," + Integer.valueOf(mediaSize.split(",")[0]) + " ," + sourceType + " ," + Integer.valueOf(mediaSize.split(",")[1]) + " ,'" + sqlText(sceneName) + "' ,'" + sqlText(sceneThumbnailPath) + "' ,'" + sqlText(videoPreviewUrl) + "' ,'" + sqlText(youtubePreviewUrl) + "' ," + videoFrameRate + " ," + fpsLength + ")");
                        }

                        // The group row stores the whole scene array as JSON text, with paths
                        // under the template-root placeholder that checkTemplateRes resolves.
                        sceneDao.execSQL("insert into sceneGroupTempletTable (sId, scenePlistPath, sceneResourceFolderPath, width, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, scene, frame_rate, fpsLength) values(" + productInfoBean.getId() + " ," + "'" + "$(MultiSceneTemplateROOT)" + File.separator + sqlText(folderName) + File.separator + sqlText(productInfoBean.getGroupName()) + "' ," + "'" + "$(MultiSceneTemplateROOT)" + File.separator + sqlText(folderName) + File.separator + "' ," + productInfoBean.getWidth() + " ," + productInfoBean.getHeight() + " ," + "'" + sqlText(productInfoBean.getName()) + "' ," + "'" + sqlText(productInfoBean.getCover()) + "' ," + "'" + sqlText(productInfoBean.getPreviewVideo()) + "' ," + "'" + sqlText(productInfoBean.getPreviewVideo()) + "' ," + "'" + sqlText(scenes.toString()) + "' ," + productInfoBean.getFrameRate() + " ," + productInfoBean.getTotalFrames() + ")");

                        try {
                            if (Float.parseFloat(productInfoBean.getMin_version()) - VideoNative.getEngineVersion() > 0.0001F) {

                                android.app.AlertDialog alertDialog1 = new android.app.AlertDialog.Builder(TemplatePageStyleDetailActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("提示").setMessage("你当前App版本过低，无法支持此模板，请前往应用市场更新最新版本App！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick (DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                                alertDialog1.show();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(TemplatePageStyleDetailActivity.this, MakeNormalActivity.class);
                        intent.putExtra("json", productInfoBean.getMaterial());
                        intent.putExtra("width", productInfoBean.getWidth());
                        intent.putExtra("height", productInfoBean.getHeight());
                        intent.putExtra("personInfo", productInfoBean);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.w("VideoEngine_android", " install sql file : folderPath  " + folderName);
                        e.printStackTrace();
                    }
                }
                // The button is reset after a successful download, whether or not the install
                // succeeded.
                makeText.setText("一键制作");
                makeText.setSelected(false);
                makeProgress.setProgress(0);
            }

            @Override
            public void onError (Response<File> response) {
                super.onError(response);
                makeText.setText("一键制作");
                makeProgress.setProgress(0);
                makeText.setSelected(false);
            }

            @Override
            public void downloadProgress (Progress progress) {
                super.downloadProgress(progress);
                int percent = (int) (progress.fraction * 100);
                makeText.setText("下载中" + " " + percent + "%");
                makeProgress.setProgress(percent);
            }
        });
    }

    /**
     * 取消收藏
     */
    private void unpCollect (ProductInfoBean productInfoBean) {
        HashMap map = new HashMap();
        map.put("pids", String.valueOf(productInfoBean.getId()));
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        OkGo.<String>post("https://api.videoapp.example/collectdel").upJson(NetworkOper.buildQueryParam(this, map)).tag(this).execute(new StringCallback() {

            @Override
            public void onSuccess (Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int success = jsonObject.optInt("success");
                    int code = jsonObject.optInt("code");
                    if (success == 1) {
                        collet.setImageResource(R.mipmap.btn_collect);
                        productInfoBean.setHasCollect(0);
                        ToastUtils.showToast(TemplatePageStyleDetailActivity.this, "取消成功");
                        MobclickAgent.onEvent(TemplatePageStyleDetailActivity.this, "button_cancel_collection");
                    } else {
                        if (code == -1997) {
                            ToastUtils.showToast(TemplatePageStyleDetailActivity.this, "请重新登陆");
                            PreferencesMgr.setBoolean("isLogin", false);
                        } else {
                            String msg = jsonObject.optString("error_msg");
                            ToastUtils.showToast(TemplatePageStyleDetailActivity.this, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 收藏作品
     */
    private void pCollect (ProductInfoBean productInfoBean) {
        HashMap map = new HashMap();
        map.put("id", String.valueOf(productInfoBean.getId()));
        map.put("token", PreferencesMgr.getString("token", ""));
        map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        OkGo.<String>post("https://api.videoapp.example/collect").upJson(NetworkOper.buildQueryParam(this, map)).tag(this).execute(new StringCallback() {

            @Override
            public void onSuccess (Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int success = jsonObject.optInt("success");
                    int code = jsonObject.optInt("code");
                    if (success == 1) {
                        collet.setImageResource(R.mipmap.btn_collect_pre);
                        productInfoBean.setHasCollect(1);
                        ToastUtils.showToast(TemplatePageStyleDetailActivity.this, "收藏成功");
                        MobclickAgent.onEvent(TemplatePageStyleDetailActivity.this, "button_collection");
                    } else {
                        if (code == -1997) {
                            ToastUtils.showToast(TemplatePageStyleDetailActivity.this, "请重新登陆");
                            PreferencesMgr.setBoolean("isLogin", false);
                        } else {
                            String msg = jsonObject.optString("error_msg");
                            ToastUtils.showToast(TemplatePageStyleDetailActivity.this, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Pages over ids, one item per product. holders keeps every holder it ever created and never
     * removes one, so pause, destroy and downloadPause reach recycled holders too.
     */
    private class VerticalVpAdapter extends RecyclerView.Adapter<VerticalVpAdapter.VerticalVpViewHolder> {
        private Context mContext;
        private List<VerticalVpViewHolder> holders = new ArrayList<>();

        VerticalVpAdapter (Context context) {
            this.mContext = context;
        }

        @Override
        public VerticalVpViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
            VerticalVpViewHolder holder = new VerticalVpViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_vertical_layout, parent, false));
            holders.add(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder (@NonNull final VerticalVpViewHolder holder, final int position) {
            LocalTemplateManager.checkRes(mContext);
            HashMap map = new HashMap();
            map.put("id", String.valueOf(ids.get(position)));
            if (PreferencesMgr.getBoolean("isLogin", false)) {
                map.put("token", PreferencesMgr.getString("token", ""));
                map.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
            }
            OkGo.getInstance().cancelTag(holder.itemView);
            OkGo.<String>post("https://api.videoapp.example/productinfo").tag(holder.itemView).upJson(NetworkOper.buildQueryParam(mContext, map)).execute(new StringCallback() {

                @Override
                public void onSuccess (Response<String> response) {
                    // Each response dismisses the loading dialog. Only the first one closes it,
                    // because dismissing a dialog that is not showing has no effect.
                    dialog.dismiss();
                    try {
                        holder.button_make.setText("一键制作");
                        holder.downloadProgress.setProgress(0);
                        holder.button_make.setSelected(false);
                        holder.mPosition = position;
                        holder.productInfoBean = GsonUtils.getGson().fromJson(response.body(), ProductInfoBean.class);

                        // Sizes the player, image and GIF views to the template's aspect ratio
                        // across the screen width. A 1920x1080 template on a 1080-wide screen gets
                        // height 1080*1080/1920 = 607. A portrait one gets its computed height
                        // capped at the screen height, so 720x1280 gives min(1920, screen height).
                        if ((float) holder.productInfoBean.getWidth() / holder.productInfoBean.getHeight() >= 1) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ((SystemUtil.getScreenWidth(TemplatePageStyleDetailActivity.this) * holder.productInfoBean.getHeight()) / holder.productInfoBean.getWidth()));
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            holder.videoPlayer.setLayoutParams(layoutParams);
                            holder.img_pic.setLayoutParams(layoutParams);
                            holder.gifImageView.setLayoutParams(layoutParams);
                        } else {
                            int height = (SystemUtil.getScreenWidth(TemplatePageStyleDetailActivity.this) * holder.productInfoBean.getHeight()) / holder.productInfoBean.getWidth();
                            int playerHeight = Math.min(height, SystemUtil.getScreenHeight(TemplatePageStyleDetailActivity.this));
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            holder.videoPlayer.setLayoutParams(layoutParams);
                            holder.img_pic.setLayoutParams(layoutParams);
                            holder.gifImageView.setLayoutParams(layoutParams);
                        }

                        if (holder.productInfoBean != null && holder.productInfoBean.getSuccess() == 1) {
                            String templete = "";
                            if (holder.productInfoBean.getType() == 1) {
                                //图片模板
                                templete = "（图片）";
                            } else if (holder.productInfoBean.getType() == 2) {
                                //Gif模板
                                templete = "（GIF动图）";
                            }
                            //设置标题
                            holder.item_tile.setText(holder.productInfoBean.getName() + templete);
                            //设置作者名字
                            holder.user_name.setText(holder.productInfoBean.getDesignerName());

                            GlideImageLoader.loadHeadImage(TemplatePageStyleDetailActivity.this, holder.productInfoBean.getDesignerAvatar(), holder.author_icon);
                            try {
                                // Duration is total frames over frame rate, in whole seconds,
                                // shown as mm:ss. 750 frames at 25 fps is 30 s, shown as 00:30. A
                                // zero frame rate throws and leaves the old text.
                                int total_time = holder.productInfoBean.getTotalFrames() / holder.productInfoBean.getFrameRate();
                                int second = total_time % 60;
                                int minutes = total_time / 60;
                                holder.duration_time.setText("时长: " + (minutes < 10 ? "0" + minutes : minutes) + ":" + (second < 10 ? "0" + second : second));
                            } catch (Exception e) {
                                // 时长无法计算时不显示
                            }
                            if (holder.productInfoBean.getMaterial() != null && !holder.productInfoBean.getMaterial().equals("")) {
                                JSONArray array = new JSONObject(holder.productInfoBean.getMaterial()).optJSONArray("userInputArray");
                                if (array != null) {
                                    int img = 0;
                                    int vid = 0;
                                    int word = 0;

                                    // userInputType 0 counts as text and 1 as image, and every
                                    // other value counts as video. Two images, one video and three
                                    // texts give replace 3 and modify 3 in the message. If the
                                    // array is empty, the message is left unchanged.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.optJSONObject(i);
                                        int type = jsonObject.optInt("userInputType");
                                        switch (type) {
                                            case 0:
                                                word++;
                                                break;
                                            case 1:
                                                img++;
                                                break;
                                            default:
                                                vid++;
                                                break;
                                        }
                                    }
                                    if ((img > 0 || vid > 0) && word > 0) {
                                        holder.item_message.setText("替换" + (img + vid) + "处素材,修改" + word + "处文字 ");
                                    } else {
                                        if (img > 0 || vid > 0) {
                                            holder.item_message.setText("替换" + (img + vid) + "处素材");
                                        } else {
                                            if (word > 0) {
                                                holder.item_message.setText("修改" + word + "处文字 ");
                                            }
                                        }
                                    }
                                }
                            }
                            // A type 2 page with a GIF URL shows the GIF, and type 1 shows the
                            // cover image. Everything else, including type 2 without a GIF, is set
                            // up as a looping video with a cover thumbnail sized the same way as
                            // the player.
                            if (holder.productInfoBean.getType() == 2 && !TextUtils.isEmpty(holder.productInfoBean.getGif())) {
                                holder.videoPlayer.setVisibility(View.GONE);
                                holder.img_pic.setVisibility(View.GONE);
                                GifUtils.downloadGif(holder.productInfoBean.getGif(), holder.gifImageView);
                            } else if (holder.productInfoBean.getType() == 1) {
                                //图片
                                holder.gifImageView.setVisibility(View.GONE);
                                holder.videoPlayer.setVisibility(View.GONE);
                                holder.img_pic.setVisibility(View.VISIBLE);
                                GlideImageLoader.loadImage(TemplatePageStyleDetailActivity.this, holder.productInfoBean.getCover(), holder.img_pic);
                            } else {
                                //视频
                                holder.gifImageView.setVisibility(View.GONE);
                                holder.img_pic.setVisibility(View.GONE);
                                holder.videoPlayer.setVisibility(View.VISIBLE);
                                holder.videoPlayer.setUp(holder.productInfoBean.getPreviewVideo(), true, "");
                                //增加封面
                                ImageView imageView = new ImageView(mContext);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                if ((float) holder.productInfoBean.getWidth() / holder.productInfoBean.getHeight() >= 1) {
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ((SystemUtil.getScreenWidth(TemplatePageStyleDetailActivity.this) * holder.productInfoBean.getHeight()) / holder.productInfoBean.getWidth()));
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    imageView.setLayoutParams(layoutParams);
                                } else {
                                    int height = (SystemUtil.getScreenWidth(TemplatePageStyleDetailActivity.this) * holder.productInfoBean.getHeight()) / holder.productInfoBean.getWidth();
                                    int playerHeight = Math.min(height, SystemUtil.getScreenHeight(TemplatePageStyleDetailActivity.this));
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                    imageView.setLayoutParams(layoutParams);
                                }
                                GlideImageLoader.loadImage(TemplatePageStyleDetailActivity.this, holder.productInfoBean.getCover(), imageView);
                                holder.videoPlayer.setThumbImageView(imageView);
                            }
                            // Only the first bind of the starting page, while init is true, starts
                            // playback and sets the collect icon. Later pages are started by start
                            // from the page callback.
                            if (position == ids.indexOf(id) && init) {
                                init = false;
                                if (holder.productInfoBean.getType() == 0) {
                                    holder.videoPlayer.startPlayLogic();
                                }
                                mStartedPosition = position;
                                if (holder.productInfoBean.getHasCollect() == 0) {
                                    collet.setImageResource(R.mipmap.btn_collect);
                                } else {
                                    collet.setImageResource(R.mipmap.btn_collect_pre);
                                }
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.optInt("code");
                            // Code -1997 clears the stored login flag so the next actions send the
                            // user to log in. Other failures show the server's msg.
                            if (code == -1997) {
                                ToastUtils.showToast(TemplatePageStyleDetailActivity.this, "请重新登陆");
                                PreferencesMgr.setBoolean("isLogin", false);
                            } else {
                                ToastUtils.showToast(TemplatePageStyleDetailActivity.this, jsonObject.optString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError (Response<String> response) {
                    super.onError(response);
                    dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount () {
            // A null id list gives an empty pager.
            return (ids == null) ? 0 : ids.size();
        }

        public void pause () {
            for (VerticalVpViewHolder holder : holders) {
                holder.onPause();
            }
        }

        public void destroy () {
            for (VerticalVpViewHolder holder : holders) {
                holder.onDestroy();
            }
        }

        /**
         * Cancels each holder's download, using the make button the request was tagged with, and
         * resets its label, progress and selected state so clicks are accepted again.
         */
        public void downloadPause () {
            for (VerticalVpViewHolder holder : holders) {
                OkGo.getInstance().cancelTag(holder.button_make);
                holder.button_make.setText("一键制作");
                holder.downloadProgress.setProgress(0);
                holder.button_make.setSelected(false);
            }
        }

        /**
         * Binds one page's views. mPosition and productInfoBean are set by the bind response and
         * read by start and by the activity's onClick.
         */
        class VerticalVpViewHolder extends RecyclerView.ViewHolder {

            private int mPosition;
            private ProductInfoBean productInfoBean;
            RoundedImageView author_icon;
            TextView user_name;
            TextView duration_time;
            TextView item_tile;
            TextView item_message;
            TextView button_make;
            RoundedImageView img_pic;
            NormalVideoPlayer videoPlayer;
            ProgressBar downloadProgress;
            RelativeLayout downloadLayout;
            GifImageView gifImageView;

            VerticalVpViewHolder (View itemView) {
                super(itemView);
                gifImageView = itemView.findViewById(R.id.showCodeViewImage);
                videoPlayer = itemView.findViewById(R.id.videoView);
                FrameLayout frameLayout = itemView.findViewById(R.id.frame_layout);
                author_icon = itemView.findViewById(R.id.author_icon);
                user_name = itemView.findViewById(R.id.user_name);
                duration_time = itemView.findViewById(R.id.duration_time);
                item_tile = itemView.findViewById(R.id.item_tile);
                item_message = itemView.findViewById(R.id.item_message);
                button_make = itemView.findViewById(R.id.button_make);
                downloadProgress = itemView.findViewById(R.id.download_progress);
                downloadLayout = itemView.findViewById(R.id.download_layout);
                img_pic = itemView.findViewById(R.id.img_pic);
                LinearLayout headlayout = itemView.findViewById(R.id.headlayout);
                //循环播放
                videoPlayer.setLooping(true);
                //关闭自动旋转
                videoPlayer.setRotateViewAuto(false);
                // A make click is ignored while a download is running, shown by the selected
                // button, or before the page's info has loaded. Without a network connection it
                // shows a toast instead.
                downloadLayout.setOnClickListener(v -> {
                    if (DeviceUtils.isTrueNetworkAvailable(TemplatePageStyleDetailActivity.this)) {
                        if (!button_make.isSelected() && productInfoBean != null) {
                            make(button_make, downloadProgress, productInfoBean);
                        }
                    } else {
                        ToastUtils.showToast(TemplatePageStyleDetailActivity.this, "当前网络未连接,请检查网络连接状况.");
                    }
                });
                frameLayout.setOnClickListener(v -> videoPlayer.ClickUiToggle());
                // Opens the designer page when the user is logged in, passing designer_id only if
                // the page's info has loaded. Otherwise it opens LoginActivity.
                headlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        Intent intent = new Intent();
                        if (PreferencesMgr.getBoolean("isLogin", false)) {
                            intent.setClass(TemplatePageStyleDetailActivity.this, DesignerPageActivity.class);
                            if (productInfoBean != null) {
                                intent.putExtra("designer_id", productInfoBean.getDesignerId());
                            }
                        } else {
                            intent.setClass(TemplatePageStyleDetailActivity.this, LoginActivity.class);
                        }
                        startActivity(intent);
                    }
                });
                // The holder stores itself as the item view's tag. start and onClick depend on
                // this to get from a RecyclerView child back to its holder.
                itemView.setTag(this);
            }

            public void onPause () {
                videoPlayer.onVideoPause();
            }

            public void onDestroy () {
                videoPlayer.setVideoAllCallBack(null);
                // cancelAll cancels every request held by the shared OkGo instance, not only this
                // holder's. Because destroy calls this for each holder, all pending requests stop.
                OkGo.getInstance().cancelAll();
                button_make.setText("一键制作");
                downloadProgress.setProgress(0);
                button_make.setSelected(false);
            }
        }
    }
}
