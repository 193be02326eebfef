/*
 * Drives the app's home screen. On first run it shows a privacy consent dialog. It loads the home
 * index into a category tab pager and an image banner, showing a cached copy first and then the
 * server's version. Taps are routed to template, search, profile and editor screens. onCreate must
 * create the bound views, the local store and the shared popup and progress dialog before any
 * network callback runs, because the update check, the banner download and the data load all use
 * them. Editors that need storage access request permission first and reopen through
 * onActivityResult with request codes 1001 to 1003.
 */
package com.android.ralvarex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.adapter.TabAdapter;
import com.android.bean.IndexBean;
import com.android.bean.ProductInfoBean;
import com.android.fragment.ListStroryFragment;
import com.android.ui.CustomUrlSpan;
import com.android.ui.CustomUrlSpanUser;
import com.android.ui.ListStoryActivity;
import com.android.ui.Make3DMagicActivity;
import com.android.ui.Make3DTextActivity;
import com.android.ui.MakeLightTextActivity;
import com.android.ui.MakeTextTalkActivity;
import com.android.ui.PersonalInfoActivity;
import com.android.ui.TemplatePageStyleDetailActivity;
import com.android.ui.TemplateSearchActivity;
import com.android.ui.WebDetailActivity;
import com.android.utils.DeviceUtils;
import com.android.utils.GifUtils;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.utils.LocalTemplateManager;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.android.utils.StateBarUtil;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.android.utils.Utils;
import com.android.widget.CustomTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity {
    /**
     * Fields marked BindView stay null until ButterKnife.bind runs in onCreate, so nothing that
     * touches them may run before that call.
     */
    @BindView(R.id.tab)
    CustomTabLayout tab;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.person)
    ImageView person;
    @BindView(R.id.refresh)
    SmartRefreshLayout refresh;
    @BindView(R.id.title)
    RelativeLayout title;
    @BindView(R.id.abLayout)
    AppBarLayout abLayout;
    @BindView(R.id.toolbarLayout)
    CollapsingToolbarLayout toolbarLayout;
    //首页轮播控件
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.recharge)
    LinearLayout recharge;
    /**
     * Created in initView and shared by the update popup, the banner download path and
     * downLoadApk, which shows it before each download and dismisses it in the callbacks.
     */
    private Dialog progressDialog;
    /**
     * Created once in initView at full-screen size; showUpdatePop only swaps its content view, and
     * onBackPressed and onKeyDown read whether it is showing to decide what back does.
     */
    private PopupWindow popupWindow;//APP更新弹窗
    /**
     * Set from the version response before showUpdatePop runs; the update button and onBackPressed
     * read this field rather than the method argument, and onBackPressed treats any value other
     * than 0 as forced.
     */
    private int force_update;// 是否强制更新 1:强制更新
    /**
     * Local store holding the cached home index under key "-10000"; it must exist before initView,
     * because the first initData call reads that cache.
     */
    private SceneDao sceneDao;
    private TabAdapter adapter;
    /**
     * These lists are handed to TabAdapter in initView and refilled in place by dataToView, so
     * equal positions pair each tab title with its fragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> tabName = new ArrayList<>();
    private List<String> images = new ArrayList<>();
    /**
     * Last parsed home index; banner clicks and load-more read it and do nothing while it is null.
     */
    private IndexBean bean;
    private Map<String, String> params = new HashMap<>();

    /**
     * 界面首页 小icon，自定义GIF效果
     */
    private void initHomeTopGIFItem(){
        //第一个
        GifImageView imageViewGif1 = findViewById(R.id.showCodeViewImage1);
        // FIT_XY stretches each animation to fill its slot without keeping the aspect ratio.
        imageViewGif1.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each slot loads a fixed asset, and the same view ids are the click targets routed in
        // onClick.
        GifUtils.setGifPathImageAssets(getAssets(),"3dxiuchang.gif",imageViewGif1);

        //第二个
        GifImageView imageViewGif2 = findViewById(R.id.showCodeViewImage2);
        imageViewGif2.setScaleType(ImageView.ScaleType.FIT_XY);
        GifUtils.setGifPathImageAssets(getAssets(),"gifzhizuo.gif",imageViewGif2);

        //第三个
        GifImageView imageViewGif3 = findViewById(R.id.showCodeViewImage3);
        imageViewGif3.setScaleType(ImageView.ScaleType.FIT_XY);
        GifUtils.setGifPathImageAssets(getAssets(),"tupmoban.gif",imageViewGif3);

        //第四个
        GifImageView imageViewGif4 = findViewById(R.id.showCodeViewImage4);
        imageViewGif4.setScaleType(ImageView.ScaleType.FIT_XY);
        GifUtils.setGifPathImageAssets(getAssets(),"3dtext.gif",imageViewGif4);

        //第五个
        GifImageView imageViewGif5 = findViewById(R.id.showCodeViewImage5);
        imageViewGif5.setScaleType(ImageView.ScaleType.FIT_XY);
        GifUtils.setGifPathImageAssets(getAssets(),"liugwenz.gif",imageViewGif5);
    }

    protected void setStatusBarTransparent() {
        // The window insets and status bar colour calls used here exist from Lollipop on, so older
        // versions keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets the default inset handling run, then replaces only the top system inset with 0
            // while keeping left, right and bottom, so content lays out underneath the status bar.
            decorView.setOnApplyWindowInsetsListener((view, windowInsets) -> {
                WindowInsets defaultInsets = view.onApplyWindowInsets(windowInsets);
                return defaultInsets.replaceSystemWindowInsets(defaultInsets.getSystemWindowInsetLeft(),
                        0,
                        defaultInsets.getSystemWindowInsetRight(),
                        defaultInsets.getSystemWindowInsetBottom());
            });
            // Asks the framework to dispatch insets again, so the listener applies to the current
            // layout and not only to the next inset change.
            ViewCompat.requestApplyInsets(decorView);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            StateBarUtil.setCommonUI(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initHomeTopGIFItem, which looks its views up with
        // findViewById.
        setContentView(R.layout.activity_main);
        setStatusBarTransparent();
        initHomeTopGIFItem();
        sceneDao = new SceneDao(this);
        // Seeds the local tables only when they hold no data, so a restart keeps the cached home
        // index.
        if (!sceneDao.isDataExist()) {
            sceneDao.initTable();
        }
        // Binding comes before initView, which uses the bound tab, pager, toolbar and banner
        // fields.
        ButterKnife.bind(this);
        initView();
        initPrivacy();
        initUmen();
        checkLocalTemplate();
        // A click position indexes bean.getBannerList(), the same list dataToView took the banner
        // images from, so positions line up as long as bean is not replaced between rendering and
        // the click.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (bean != null && bean.getBannerList() != null) {
                    // The target depends on the value's text. A value containing one specific
                    // download host starts a package download. A value with no "http" is a
                    // template id. Anything else opens as a web page. Example: the value "152"
                    // opens the template detail screen with id "152".
                    if (bean.getBannerList().get(position).getValue().indexOf("http://openbox.mobilem.360.cn") > -1) {
                        // The progress dialog is shown before the download starts, and
                        // downLoadApk's success and error callbacks dismiss it.
                        progressDialog.show();
                        downLoadApk(bean.getBannerList().get(position).getValue());
                    } else if (bean.getBannerList().get(position).getValue().indexOf("http") < 0) {
                        Intent intent = new Intent(MainActivity.this, TemplatePageStyleDetailActivity.class);
                        intent.putExtra("id", bean.getBannerList().get(position).getValue());
                        // Collects every banner value that is a template id, so the detail screen
                        // receives the whole set. A non-numeric value without "http" makes
                        // Integer.valueOf throw here.
                        ArrayList<Integer> ids = new ArrayList<>();
                        for (IndexBean.BannerListBean bannerListBean : bean.getBannerList()) {
                            if (bannerListBean.getValue().indexOf("http") < 0) ids.add(Integer.valueOf(bannerListBean.getValue()));
                        }
                        intent.putIntegerArrayListExtra("ids", ids);
                        startActivity(intent);
                    } else {
                        // Values that contain "http" but not the download host open in the in-app
                        // web screen, passed as the "url" extra.
                        Intent intent = new Intent(MainActivity.this, WebDetailActivity.class);
                        intent.putExtra("url", bean.getBannerList().get(position).getValue());
                        startActivity(intent);
                    }
                }
                // Logged on every click, even when bean is null and no screen opens, with the
                // position appended to the event name, for example "banner_2".
                MobclickAgent.onEvent(MainActivity.this, "banner_" + position);
            }
        });
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reruns the whole home load; dataToView or the error callback
                // ends the refresh animation.
                initData();
            }
        });

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more is forwarded to the fragment of the current page. The cast holds
                // because dataToView adds only ListStroryFragment instances. The spinner is
                // finished right away instead of waiting for the fragment's load.
                int index = viewpager.getCurrentItem();
                if (bean != null) {
                    ListStroryFragment listStroryFragment;
                    listStroryFragment = (ListStroryFragment) fragments.get(index);
                    listStroryFragment.loadMore(MainActivity.this);
                    refresh.finishLoadMore();
                }
            }
        });
        // Both requests run after initView, so their callbacks find popupWindow and progressDialog
        // already created.
        checkUpdate();
        getServerConfiger();
    }

    private void checkAndRequestPermission() {
        // Collects only the storage permissions not yet granted and requests them together; when
        // both are granted no dialog appears.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (lackedPermission.size() > 0) {
            // 请求所缺少的权限，结果在onRequestPermissionsResult中处理
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Code 0x400 matches none of the branches in onActivityResult, so answering this
            // request opens no editor.
            requestPermissions(requestPermissions, 0x400);
        }
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Returns false at the first denied entry. An empty result array, which Android delivers
        // when a request is interrupted, counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Warns when any permission was denied, but forwards the request code either way.
        // onActivityResult checks storage access again itself, so after a denial nothing opens,
        // and codes outside its branches do nothing.
        if (!hasAllPermissionsGranted(grantResults)) {
            ToastUtils.showToast(this,"应用缺少必要的权限,某些功能您可能无法正常使用.");
        }
        // 授权后打开所选功能（1001-1003，见onActivityResult）
        onActivityResult(requestCode, RESULT_OK, null);
    }

    private void initPrivacy() {
        // The dialog appears only until the user agrees once; the stored flag suppresses it on
        // every later start.
        boolean is_privacy_agree = PreferencesMgr.getBoolean("is_privacy_agree", false);
        if (!is_privacy_agree) {
            SpannableString span = new SpannableString("1.我们如何收集和使用个人信息\n" +
                    "2.我们对Cookie和同类技术的使用\n" +
                    "3.我们如何存储个人信息\n" +
                    "4.您的权利\n" +
                    "5.我们如何保护个人信息的安全\n" +
                    "6.我们如何共享 转让 公开披露个人信息\n" +
                    "7.未成年人使用条款\n" +
                    "8.隐私政策的修订和通知\n" +
                    "9.如何与我们联系\n" +
                    "您可以通过阅读完整版" + "《用户协议》" + "和" + "《隐私政策》" + "，了解详细信息。如您同意，请点击\"同意\"接受我们的服务。");

            // Each span covers a fixed character range of the text above and opens a bundled HTML
            // page from assets. Any edit to that text shifts the ranges, so these offsets must be
            // recounted with it.
            span.setSpan(new CustomUrlSpanUser(this, "file:///android_asset/registerAgreement.html"), 137, 143, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new CustomUrlSpan(this, "file:///android_asset/privacyagreement.html"), 144, 150, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // A custom-themed dialog with its own layout; its cancel and confirm views are wired
            // below before it is shown.
            final Dialog dialog = new Dialog(MainActivity.this, R.style.DialogThemehome);
            View viewmore = View.inflate(MainActivity.this, R.layout.primitviewlayout, null);

            TextView textview = viewmore.findViewById(R.id.centertextview);
            TextView cancel = viewmore.findViewById(R.id.cancel);
            TextView confirm = viewmore.findViewById(R.id.confirm);

            textview.setText(span);
            // LinkMovementMethod lets taps reach the spans' click handlers; without it the links
            // render but do nothing.
            textview.setMovementMethod(LinkMovementMethod.getInstance());

            // Declining finishes this activity, so the home screen cannot be used without consent.
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                finish();
            });

            confirm.setOnClickListener(v -> {
                dialog.dismiss();
                // The consent flag is saved first. The analytics SDK then receives the grant
                // result, preInit and init in that order. In this class, UMConfigure.init runs
                // only here.
                PreferencesMgr.setBoolean("is_privacy_agree", true);

                UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
                // 传入初始化参数，初始化UM analytics基础组件
                UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APPKEY", "简影");
                UMConfigure.init(MainActivity.this, "YOUR_UMENG_APPKEY", "简影",
                        UMConfigure.DEVICE_TYPE_PHONE, "");
            });

            dialog.setContentView(viewmore);
            dialog.setCanceledOnTouchOutside(false); //Prevent outside touch
            dialog.setCancelable(false); //Prevent dismiss by back key
            dialog.show();
        }
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 动态权限
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Static helper that checks only write access. When write access is missing, it requests
        // both read and write with code 1. Any exception is printed and swallowed.
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause; together they mark the start and end of each foreground
        // period for the analytics SDK.
        MobclickAgent.onResume(getApplicationContext());
    }

    /**
     * 检查版本更新
     * 版本格式：X.X.X
     * 比较规则：
     * 如 3.1.3 和 3.1.2
     * 先比较第一个版本号 3 == 3 继续
     * 比较第二个版本号 1 == 1 继续
     * 比较第三个版本号 3 > 2 所以 3.1.3 大于 3.1.2 其他可以依次类推
     */
    private void checkUpdate() {
        //检查更新
        OkGo.<String>post("https://api.jianmovie.com/version")
                .upJson(NetworkOper.buildQueryParam(this, null))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String version = jsonObject.optString("version");
                            String remark = jsonObject.optString("remark");
                            // Stored in the field before the comparison, so the popup's update
                            // button and onBackPressed can read it later.
                            force_update = jsonObject.optInt("force_update");
                            String dowload = jsonObject.optString("dowload");
                            String oldVersion = DeviceUtils.getVersionName(MainActivity.this);
                            // Splits both versions on dots and compares them part by part as
                            // numbers, stopping at the first difference. Example: local "3.2.0"
                            // against server "3.1.9" stops at 2 > 1 and shows no popup.
                            String[] oldVer = oldVersion.split("\\.");
                            String[] updateVer = version.split("\\.");
                            // Only the parts both strings have are compared, so "3.1" against
                            // "3.1.1" never shows the popup; equal versions also fall through with
                            // no popup.
                            for (int i = 0; i < updateVer.length && i < oldVer.length; i++) {
                                float oldVerNum = Float.valueOf(oldVer[i]);
                                float newVerNum = Float.valueOf(updateVer[i]);
                                if (newVerNum > oldVerNum) {//有更新
                                    showUpdatePop(remark, dowload, force_update);
                                    break;
                                } else if (newVerNum < oldVerNum) {//无更新
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a version part that is not a number, is
                            // printed here and no popup is shown.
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
     * 显示版本更新弹窗
     */
    private void showUpdatePop(String remark, final String downLoad, final int forceUpdate) {
        // Inflates a fresh content view on each call and installs it into the shared popupWindow,
        // replacing any earlier content.
        View popupWindow_view = LayoutInflater.from(MainActivity.this).inflate(R.layout.check_update_layout, null);
        TextView mStory = popupWindow_view.findViewById(R.id.story);
        Button mUpdate = popupWindow_view.findViewById(R.id.update);
        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the download and shows the progress dialog. A forced update leaves the
                // popup on screen behind the dialog, so the user cannot return to the app
                // meanwhile.
                downLoadApk(downLoad);
                if (force_update != 1) popupWindow.dismiss();
                progressDialog.show();
            }
        });

        Button cancleUpdate = popupWindow_view.findViewById(R.id.cancleUpdate);
        cancleUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Forced updates hide the cancel button, leaving download as the only choice.
        if (forceUpdate == 1) {
            cancleUpdate.setVisibility(View.GONE);
        } else {
            cancleUpdate.setVisibility(View.VISIBLE);
        }

        mStory.setText(remark);
        popupWindow.setContentView(popupWindow_view);
        // Not focusable, so key events still reach the activity; onKeyDown and onBackPressed then
        // decide what back does while the popup is up.
        popupWindow.setFocusable(false);
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.activity_main, null);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void downLoadApk(String url) {
        // FileCallback saves the response to a file. On success the progress display is reset and
        // the saved file's path goes to the installer.
        OkGo.<File>get(url)
                .execute(new FileCallback() {
                    @Override
                    public void onSuccess(Response<File> response) {
                        // Resetting to 0 before installing means the next download's progress
                        // starts from zero.
                        UIUtils.setProgress(0);
                        progressDialog.dismiss();
                        getContentIntent(response.body().getPath());
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // On failure the dialog closes, progress resets and a toast reports it;
                        // nothing is installed or retried.
                        progressDialog.dismiss();
                        UIUtils.setProgress(0);
                        ToastUtils.showToast(MainActivity.this, "文件下载失败");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // The fraction runs from 0 to 1 and is scaled to a whole percent by
                        // truncation; for example 0.375 becomes 37.
                        int cur_progress = (int) (progress.fraction * 100);
                        UIUtils.setProgress(cur_progress);
                    }
                });
    }


    private void installAPK(String filePath) {
        // success becomes true as soon as the intent exists, so only a thrown error reaches the
        // fallback at the end. The permission redirect and an intent no app resolves both leave it
        // true.
        boolean success = false;
        File apkFile = new File(filePath);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            success = true;
            //版本在7.0以上是不能直接通过uri访问的
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = getPackageName();
                Uri uri = null;
                try {
                    // Tries the authority with the ".fileProvider" suffix first and retries with
                    // the bare package name if that throws; if the retry also throws, the outer
                    // catch handles it.
                    uri = FileProvider.getUriForFile(this,
                            packageName + ".fileProvider", apkFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    uri = FileProvider.getUriForFile(this,
                            packageName + "", apkFile);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");

                // From Android 8 on, installing needs this app's unknown-sources grant. Without it
                // the user is sent to that settings screen and the install is not retried from
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (!haveInstallPermission) {
                        //弹窗，并去设置页面授权
                        startInstallPermissionSettingActivity();
                        return;
                    }
                }
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Starts the installer only when at least one activity can handle the intent.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            success = false;
        }

        // On failure, shows a toast and opens a fixed store page for this app with an ACTION_VIEW
        // intent.
        if (!success) {
            Toast.makeText(this, "安装失败", Toast.LENGTH_SHORT).show();
            Uri uri = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.android.ralvarex");
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(openLinkIntent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user can allow this app to install packages;
        // RequiresApi limits it to Android 8 and later, which installAPK checks before calling.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void getContentIntent(String filePath) {
        // Thin wrapper: the download callback hands the saved file path straight to installAPK.
        installAPK(filePath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * Time of the last first back press, read by exitApp to detect a second press within one
     * second.
     */
    private long exitTime;

    @Override
    public void onBackPressed() {
        // While the update popup is showing, an optional update (0) just dismisses it and keeps
        // the app open; any other force_update value dismisses it and then runs the default back
        // handling.
        if (popupWindow != null && popupWindow.isShowing()) {
            if (force_update == 0) {//非强制更新
                popupWindow.dismiss();//直接进入APP
            } else {//强制更新
                popupWindow.dismiss();
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any window still showing when the activity is destroyed, so it does not
        // outlive the activity.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void initView() {
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their fragments.
        viewpager.setOffscreenPageLimit(3);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change is logged with its index appended, for example "title_1", and
                // the tab styling follows the swipe.
                MobclickAgent.onEvent(MainActivity.this, "title_" + position);
                changeTabTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        toolbarLayout.setTitleEnabled(false);
        // The adapter shares the fragment and title lists that dataToView refills, so it starts
        // empty and fills after the first data arrives.
        adapter = new TabAdapter(getSupportFragmentManager(), fragments, tabName);
        viewpager.setAdapter(adapter);
        // Tapping a tab restyles the titles; the pager listener above covers swipes, and both use
        // the same styling method.
        tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                changeTabTextSize(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        //设置按钮弹出框的宽高
        popupWindow = new PopupWindow(MainActivity.this);
        // Full-screen and unclipped, so the update layout can cover the whole window, including
        // the status bar area.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(false);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Must exist before initData, since a banner download or an update can show it once data
        // has arrived.
        progressDialog = UIUtils.initProgrssDialog(this);
        // Resets the remembered tab index to the first tab before the first load.
        adapter.positionthis = 0;
        // initData runs last, so the adapter, popup and progress dialog are in place before any
        // response renders or shows a dialog.
        initData();
    }

    /**
     * 更改tab 文字大小
     */
    private void changeTabTextSize(int index) {
        // The selected tab title gets 16sp bold and every other title 13sp regular, all in black.
        // The index comes from the pager position or the tab strip's current tab.
        int tabCount = tab.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TextView textView = tab.getTitleView(i);
            if (i == index) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner autoplay runs only while the activity is visible, between onStart and onStop.
        banner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    private void initData() {
        //获取首页数据
        if (fragments.size() < 1) {
            // "-10000" is the same row key the success callback below updates or inserts.
            String data = sceneDao.getHomeDate("-10000");
            if (data != null && data.length() > 0) {
                dataToView(data);
            }
        }
        params.clear();
        // The server response replaces the tabs and then overwrites the cache row. If the update
        // reports no success, a new row is inserted instead.
        OkGo.<String>post("https://api.jianmovie.com/index")
                .upJson(NetworkOper.buildQueryParam(this, null))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dataToView(response.body());
                        ContentValues cv = new ContentValues();
                        cv.put("info", response.body());
                        boolean success = sceneDao.updateHomeDate("-10000", cv);
                        if (!success) {
                            // 单引号需转义，避免破坏SQL语句
                            String info = String.valueOf(response.body()).replace("'", "''");
                            // Doubling each quote turns it's into it''s, which SQL reads back as
                            // the original text inside the quoted literal.
                            sceneDao.execSQL("insert into homedate (sId, info) values('-10000' ,'" + info + "')");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure only the refresh spinner stops; tabs from the cache or from
                        // an earlier load stay on screen.
                        refresh.finishRefresh();
                    }
                });
        // Membership info is refreshed only for logged-in users, on every home load including
        // pull-to-refresh.
        if (PreferencesMgr.getBoolean("isLogin", false)) {//登录了
            initInfo();
        }
    }

    private void dataToView(String data) {
        try {
            int index = adapter.positionthis;
            // The lists are cleared before parsing. If parsing throws, the catch skips the rest of
            // the block, and finishRefresh below runs either way.
            fragments.clear();
            tabName.clear();
            images.clear();
            bean = GsonUtils.getGson().fromJson(data,
                    IndexBean.class);
            if (bean != null) {
                for (int i = 0; i < bean.getCateList().size(); i++) {
                    // Categories whose name equals the literal in this check get no tab. Each kept
                    // category adds its title and a fragment for its id at the same position.
                    if (!"测试".equals(bean.getCateList().get(i).getName())) {
                        tabName.add(bean.getCateList().get(i).getName());
                        ListStroryFragment listStroryFragment = ListStroryFragment.
                                newInstance(bean.getCateList().get(i).getId());
                        fragments.add(listStroryFragment);
                    }
                }
                // Banner images follow the banner list's order, which is what lets a click
                // position index back into bean.getBannerList().
                for (int i = 0; i < bean.getBannerList().size(); i++) {
                    images.add(bean.getBannerList().get(i).getImg());
                }
                banner.setImages(images).setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Each path given to setImages is an image string from the banner list, so
                        // the cast to String holds for images set here.
                        GlideImageLoader.loadImage(context, (String) path, imageView);
                    }
                }).start();
            }
            adapter.setFragments(fragments);
            // The tab strip is attached after the adapter has its fragments, so it builds one
            // title per page; the styling call then marks the current tab.
            tab.setViewPager(viewpager);
            changeTabTextSize(tab.getCurrentTab());
        } catch (Exception e) {
            e.printStackTrace();
        }
        refresh.finishRefresh();
    }

    private void initInfo() {
        Map<String, String> localParams = new HashMap<>();
        localParams.clear();
        // Sends the stored token and uid, which default to "" and 0 when nothing is stored.
        localParams.put("token", PreferencesMgr.getString("token", ""));
        localParams.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        OkGo.<String>post("https://api.jianmovie.com/cardinfo")
                .upJson(NetworkOper.buildQueryParam(this, localParams))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            int success = object.optInt("success");
                            int code = object.optInt("code");
                            // A success value of 1 stores the membership fields. Code -1997
                            // instead logs the user out locally and clears them. Any other failure
                            // leaves the stored values alone.
                            if (success == 1) {
                                int vip_type = object.optInt("vip_type");
                                int is_vip = object.optInt("is_vip");
                                PreferencesMgr.setInt("vip_type", vip_type);
                                PreferencesMgr.setInt("is_vip", is_vip);
                            } else {
                                if (code == -1997) {
                                    PreferencesMgr.setBoolean("isLogin", false);
                                    PreferencesMgr.setInt("is_vip", 0);
                                    PreferencesMgr.setInt("vip_type", 0);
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

    public void gotoListstoryActivity(int id, String title) {
        // Opens the list screen for one category, passing the id and the title shown there.
        Intent temintent = new Intent(this, ListStoryActivity.class);
        temintent.putExtra("id", id);
        temintent.putExtra("title", title);
        startActivity(temintent);
    }

    public void checkLocalTemplate() {
        // Runs the local template check on a plain background thread, so onCreate is not blocked;
        // nothing here waits for it to finish.
        new Thread() {
            public void run() {
                LocalTemplateManager.checkLocalTemplate(getApplicationContext());
            }
        }.start();
    }

    public void gotoTextMakeActivity(int id) {
        ProductInfoBean bean;
        Intent temintent;
        // Ids 3 and 4 open editors that need storage access. Without it, a dialog explains why
        // and, on confirm, requests read and write with code 1002 or 1003, which onActivityResult
        // maps back to the same editor. Id 5 opens without any check, and other ids do nothing.
        if (id == 3) {
            boolean hasPermission = Utils.checkStoragePermissions(this);
            if (hasPermission) {
                // Each editor receives the template's material, width, height and the whole bean
                // from LocalTemplateManager; every editor launch in this class passes these same
                // four extras.
                bean = LocalTemplateManager.get3DtextPBean();
                temintent = new Intent(this, Make3DTextActivity.class);
                temintent.putExtra("json", bean.getMaterial());
                temintent.putExtra("width", bean.getWidth());
                temintent.putExtra("height", bean.getHeight());
                temintent.putExtra("personInfo", bean);
                startActivity(temintent);
            } else {
                MessageDialog.show("提示", "1.使用该功能，需授权访问媒体权限，用于从相册中选取视频替换背景音乐 \n2.该功能需授权读写存储权限，用于生成导出的视频写入存储卡", "确认", "暂不")
                        .setMaskColor(getResources().getColor(R.color.black50))
                        .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                        .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                baseDialog.dismiss();
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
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
        } else if (id == 4) {
            boolean hasPermission = Utils.checkStoragePermissions(this);
            if (hasPermission) {
                bean = LocalTemplateManager.getLiuguangPBean();
                temintent = new Intent(this, MakeLightTextActivity.class);
                temintent.putExtra("json", bean.getMaterial());
                temintent.putExtra("width", bean.getWidth());
                temintent.putExtra("height", bean.getHeight());
                temintent.putExtra("personInfo", bean);
                startActivity(temintent);
            } else {
                MessageDialog.show("提示", "1.使用该功能，需授权访问媒体权限，用于从相册中选取视频替换背景音乐 \n2.该功能需授权读写存储权限，用于生成导出的视频写入存储卡", "确认", "暂不")
                        .setMaskColor(getResources().getColor(R.color.black50))
                        .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                        .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                baseDialog.dismiss();
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1003);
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
        } else if (id == 5) {
            // The text-talk editor opens directly, with no storage permission check.
            bean = LocalTemplateManager.gettextTalkPBean();
            temintent = new Intent(this, MakeTextTalkActivity.class);
            temintent.putExtra("json", bean.getMaterial());
            temintent.putExtra("width", bean.getWidth());
            temintent.putExtra("height", bean.getHeight());
            temintent.putExtra("personInfo", bean);
            startActivity(temintent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Codes 1001, 1002 and 1003 each map to one editor. Each branch re-checks storage access
        // because onRequestPermissionsResult calls here with RESULT_OK whether or not access was
        // granted; resultCode and data are not read.
        super.onActivityResult(requestCode, resultCode, data);
        Intent temintent;
        ProductInfoBean xyBean;
        boolean hasPermission;
        // 1001 is the code goto3DMagicActivity requests with, so this branch reopens the 3D scene
        // editor.
        if (requestCode == 1001) {
            hasPermission = Utils.checkStoragePermissions(this);
            if (hasPermission) {
                xyBean = LocalTemplateManager.get3DMagicPBean();
                temintent = new Intent(this, Make3DMagicActivity.class);
                temintent.putExtra("json", xyBean.getMaterial());
                temintent.putExtra("width", xyBean.getWidth());
                temintent.putExtra("height", xyBean.getHeight());
                temintent.putExtra("personInfo", xyBean);
                startActivity(temintent);
            }
        } else if (requestCode == 1002) {
            hasPermission = Utils.checkStoragePermissions(this);
            if (hasPermission) {
                xyBean = LocalTemplateManager.get3DtextPBean();
                temintent = new Intent(this, Make3DTextActivity.class);
                temintent.putExtra("json", xyBean.getMaterial());
                temintent.putExtra("width", xyBean.getWidth());
                temintent.putExtra("height", xyBean.getHeight());
                temintent.putExtra("personInfo", xyBean);
                startActivity(temintent);
            }
        } else if (requestCode == 1003) {
            hasPermission = Utils.checkStoragePermissions(this);
            if (hasPermission) {
                xyBean = LocalTemplateManager.getLiuguangPBean();
                temintent = new Intent(this, MakeLightTextActivity.class);
                temintent.putExtra("json", xyBean.getMaterial());
                temintent.putExtra("width", xyBean.getWidth());
                temintent.putExtra("height", xyBean.getHeight());
                temintent.putExtra("personInfo", xyBean);
                startActivity(temintent);
            }
        }
    }

    public void goto3DMagicActivity() {
        ProductInfoBean xyBean;
        Intent intent;
        // Follows the same pattern as gotoTextMakeActivity: it opens at once when access is
        // granted. Otherwise it explains and requests with code 1001, so onActivityResult can open
        // the 3D scene editor after the answer.
        boolean hasPermission = Utils.checkStoragePermissions(this);
        if (hasPermission) {
            xyBean = LocalTemplateManager.get3DMagicPBean();
            intent = new Intent(this, Make3DMagicActivity.class);
            intent.putExtra("json", xyBean.getMaterial());
            intent.putExtra("width", xyBean.getWidth());
            intent.putExtra("height", xyBean.getHeight());
            intent.putExtra("personInfo", xyBean);
            startActivity(intent);
        } else {
            MessageDialog.show("提示", "1.使用该功能，需授权访问媒体权限，用于选取照片及视频 \n2.该功能需授权读写存储权限，用于将模版资源文件保存至存储卡", "确认", "暂不")
                    .setMaskColor(getResources().getColor(R.color.black50))
                    .setCancelTextInfo(new TextInfo().setFontColor(getResources().getColor(R.color.gray_normal)))
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            baseDialog.dismiss();
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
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
     * One handler for the search and profile buttons and the five animated shortcuts. Each case
     * starts a screen directly or goes through a helper that checks permission first.
     */
    @OnClick({R.id.recharge, R.id.person, R.id.showCodeViewImage1, R.id.showCodeViewImage2,
            R.id.showCodeViewImage3, R.id.showCodeViewImage4, R.id.showCodeViewImage5})
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.recharge: //模板搜索
                intent = new Intent(MainActivity.this, TemplateSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.person:
                intent = new Intent(MainActivity.this, PersonalInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.showCodeViewImage1: //3D场景
                goto3DMagicActivity();
                break;
            case R.id.showCodeViewImage2: //GIF动图
                // 26 and 27 are passed as category ids to the list screen, each with its title.
                gotoListstoryActivity(26, "GIF动图");
                break;
            case R.id.showCodeViewImage3: //图片模板
                gotoListstoryActivity(27, "图片模板");
                break;
            case R.id.showCodeViewImage4: //3D文字
                gotoTextMakeActivity(3);
                break;
            case R.id.showCodeViewImage5: //流光文字
                gotoTextMakeActivity(4);
                break;
        }

    }

    /**
     * 集成友盟
     */
    public void initUmen() {
        // Sets the analytics scenario to normal mode; SDK initialisation in this class happens
        // only in the consent dialog's confirm handler.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

    }

    public static boolean checkApkExist(Context context, String packageName) {
        // An empty or null name returns false at once. Otherwise the lookup also matches packages
        // flagged as uninstalled, so any name the package manager knows returns true, and
        // NameNotFoundException returns false.
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 获取客户端配置
    private void getServerConfiger() {
        // A local map that shadows the params field; it adds the stored token, uid and a fixed osv
        // value to the common query.
        Map<String, String> params = new HashMap<>();
        params.clear();
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        params.put("osv", "3.1");
        OkGo.<String>post("https://api.jianmovie.com/configure")
                .upJson(NetworkOper.buildQueryParam(this, params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            int success = object.optInt("success");
                            if (success == 1) {
                                // getJSONObject throws when "configure" is absent, so the catch
                                // skips every setting below and the stored values stay as they
                                // were.
                                JSONObject confObject = object.getJSONObject("configure");
                                boolean isSharingActivity = confObject.optBoolean("sharingActivity");//分享有礼
                                boolean isRemoveWatermark = confObject.optBoolean("isRemoveWatermark");
                                boolean androidEnableTaskCenter = confObject.optBoolean("androidEnableTaskCenter");
                                PreferencesMgr.setBoolean("sharingActivity", isSharingActivity);
                                PreferencesMgr.setBoolean("isRemoveWatermark", isRemoveWatermark);
                                PreferencesMgr.setBoolean("androidEnableTaskCenter", androidEnableTaskCenter);
                                // Missing numeric keys fall back to the defaults written here: 5
                                // for openRewardVideoAdGold and 3235 for xiuchangid.
                                int openRewardVideoAdGold = confObject.optInt("openRewardVideoAdGold", 5);
                                PreferencesMgr.setInt("openRewardVideoAdGold", openRewardVideoAdGold);
                                boolean isAndroidOpenAdvertisement_vivo = confObject.optBoolean("isAndroidOpenAdvertisement_vivo", false);
                                PreferencesMgr.setBoolean("isAndroidOpenAdvertisement_vivo", isAndroidOpenAdvertisement_vivo);

                                String androidBannerAdWeight = confObject.optString("androidBannerAdWeight");
                                String androidOpenScreenAdWeight = confObject.optString("androidOpenScreenAdWeight");
                                int kaiJiaAD = confObject.optInt("kaiJiaAD");
                                PreferencesMgr.setInt("kaiJiaAD", kaiJiaAD);

                                // Ad weights arrive as "a,b" and are stored as a's share of the
                                // total on a 0 to 10 scale, truncated. Example: "3,7" gives
                                // 3/10*10 = 3. A string without a comma, including a missing key,
                                // stores 5.
                                String[] androidBannerAdWeights = androidBannerAdWeight.split(",");
                                boolean isTextCheck = confObject.optBoolean("isTextCheck", false);
                                PreferencesMgr.setBoolean("isTextCheck", isTextCheck);
                                int xiuchangid = confObject.optInt("xiuchangid", 3235);
                                PreferencesMgr.setInt("xiuchangid", xiuchangid);

                                if (androidBannerAdWeights.length > 1) {
                                    // A part that is not a number makes parseInt throw; the catch
                                    // then skips every later key in this block, including the
                                    // reward video switch.
                                    int weight1 = Integer.parseInt(androidBannerAdWeights[0]);
                                    int weight2 = Integer.parseInt(androidBannerAdWeights[1]);
                                    PreferencesMgr.setInt("androidBannerAdWeight", (int) (weight1 * 1.f / (weight1 + weight2) * 10));
                                } else {
                                    PreferencesMgr.setInt("androidBannerAdWeight", 5);
                                }
                                String[] androidOpenScreenAdWeights = androidOpenScreenAdWeight.split(",");
                                if (androidOpenScreenAdWeights.length > 1) {
                                    int weight1 = Integer.parseInt(androidOpenScreenAdWeights[0]);
                                    int weight2 = Integer.parseInt(androidOpenScreenAdWeights[1]);
                                    PreferencesMgr.setInt("androidOpenScreenAdWeight", (int) (weight1 * 1.f / (weight1 + weight2) * 10));
                                } else {
                                    PreferencesMgr.setInt("androidOpenScreenAdWeight", 5);
                                }
                                boolean isOpenRewardVideo = confObject.optBoolean("isOpenRewardVideo", false);
                                // The reward video switch is stored true only when both server
                                // flags are true, and its weight is computed only in that case, in
                                // the same "a,b" form as the other weights.
                                if (!isAndroidOpenAdvertisement_vivo || !isOpenRewardVideo) {
                                    PreferencesMgr.setBoolean("androidIsOpenRewardVideo", false);
                                } else {
                                    PreferencesMgr.setBoolean("androidIsOpenRewardVideo", true);
                                    String androidOpenRewardVideoAdWeight = confObject.optString("androidOpenRewardVideoAdWeight");
                                    String[] androidOpenRewardVideoAdWeights = androidOpenRewardVideoAdWeight.split(",");
                                    if (androidOpenRewardVideoAdWeights.length > 1) {
                                        int weight1 = Integer.valueOf(androidOpenRewardVideoAdWeights[0]);
                                        int weight2 = Integer.valueOf(androidOpenRewardVideoAdWeights[1]);
                                        PreferencesMgr.setInt("androidOpenRewardVideoWeight", (int) (weight1 * 1.f / (weight1 + weight2) * 10));
                                    } else {
                                        PreferencesMgr.setInt("androidOpenRewardVideoWeight", 5);
                                    }
                                }
                            } else {
                                // A response whose success is not 1 turns reward video off but
                                // keeps every other stored setting; a failed request changes
                                // nothing.
                                PreferencesMgr.setBoolean("androidIsOpenRewardVideo", false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here whenever the update popup is absent or hidden, and exitApp decides
        // what happens; while the popup shows, the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (popupWindow == null || !popupWindow.isShowing())) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        // A second back press within 1000 ms of the first finishes the activity; a slower press
        // shows the hint again and restarts the window. Example: presses at 0 and 800 ms exit,
        // while presses at 0 and 1500 ms show the hint twice.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Only this activity is finished; with exitTime starting at 0, the first press always
            // shows the hint instead.
            this.finish();
        }
    }
}
