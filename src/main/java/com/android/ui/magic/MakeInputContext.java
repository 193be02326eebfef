/*
 * Runs the input panel of the 3D magic screen: it turns a product's material JSON into text, image
 * and video input slots, shows each kind as a tab with a horizontal list of cells, and records
 * what the user supplies for each slot. Tapping a cell stores the cell's list position in index
 * and its kind in currentType, then opens a text popup, a media picker, a crop screen, the trimmer
 * or PhotoAIEditActivity. The host activity routes the returned results into onActivityResult,
 * which reads index and currentType again to choose the slot to update, so those two fields must
 * not change while a screen is open. Images are decoded and resized on worker threads, saved as
 * JPEG files, and their paths stored as each slot's story. Refreshes go back to the UI thread
 * through mHandler, and the host is told to rebuild or replay its renderer. initView must run
 * before initInputData, because the parse fills the tab strip and the pager created there.
 */
package com.android.ui.magic;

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
import android.media.ExifInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.bean.DesignBean;
import com.android.bean.GlideEngine;
import com.android.bean.InputTypePhotoBean;
import com.android.bean.InputTypeTextBean;
import com.android.bean.InputTypeVideoBean;
import com.android.bean.ProductInfoBean;
import com.android.bean.TabEntity;
import com.android.bean.TextFontBean;
import com.android.ralvarex.R;
import com.android.ui.Make3DMagicActivity;
import com.android.ui.PhotoAIEditActivity;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.utils.GlideImageLoader;
import com.android.utils.GsonUtils;
import com.android.ui.MakeNormalActivity;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;
import com.android.utils.SystemUtil;
import com.android.utils.ToastUtils;
import com.android.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.file.FileUtil;
import com.kongzue.dialogx.dialogs.MessageDialog;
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
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works on the inherited rootView field: initView assigns it and setVisibility toggles it.
 */
public class MakeInputContext extends MakeContext {
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that builds this
     * object. Worker threads below post adapter refreshes through it, so the object has to be
     * built on the UI thread for those posts to touch views safely.
     */
    private Handler mHandler = new Handler();

    private CommonTabLayout menu_tab;
    private ViewPager menu_view_page;
    private MenuPagerAdapter menuPagerAdapter;
    Make3DMagicActivity mContext;
    private SceneDao sceneDao;
    private Dialog progressDialog;

    private int width;
    private int height;

    /**
     * data is the merged list that getData returns; the three lists after it hold one category
     * each, and initInputData fills all four.
     */
    private List<DesignBean> data = new ArrayList<>();
    private List<DesignBean> dataText = new ArrayList<>();
    private List<DesignBean> dataImage = new ArrayList<>();
    private List<DesignBean> dataVideo = new ArrayList<>();

    /**
     * These are tab ids stored in each TabEntity. They differ from the DesignBean type codes,
     * which are 1 for text, 3 for image, and 2 or 100 for video.
     */
    private int TEXT_TYPE = 1;
    private int IMAGE_TYPE = 2;
    private int VIDEO_TYPE = 3;
    private int MUSIC_TYPE = 5;
    private ArrayList<CustomTabEntity> menus = new ArrayList<>();
    private MaterialsAdapter adapter;
    /**
     * Position of the last tapped cell inside its own category list, not inside data; every result
     * handler indexes dataText, dataImage, dataVideo or dataSelect with it.
     */
    private int index;

    /**
     * The font entry the user last tapped in the font list, set from TextFontAdapter.
     */
    TextFontBean.ListBean bean;

    /**
     * Request code for the multi-image picker; onActivityResult sends its result to cutImage.
     */
    public static final int selectMoreImageResult=189;
    /**
     * Image slots covered by the current multi-image pick, in dataImage order; selectMoreImage
     * rebuilds it and cutImage and cutSimpleImage write into it.
     */
    private List<DesignBean> dataSelect=new ArrayList<>();
    /**
     * One shared popup owned by the host; showPop replaces its content view each time it opens.
     */
    private PopupWindow popupWindow;

    /**
     * Holds TEXT_TYPE, IMAGE_TYPE or VIDEO_TYPE from the last cell tap; result handlers use it to
     * choose between dataImage and dataVideo.
     */
    private int currentType;//记录当前 文字、图片、视频


    /**
     * Request code for the single photo pick that leads into the cutout editor.
     */
    public static final int selectAIPHOTO=199;//图片选择（模型）


    //预览图数据
    private ProductInfoBean productInfoBean;



    /**
     * Only stores the collaborators and touches no views. If initInputData runs before initView,
     * its use of menu_tab throws a NullPointerException inside its own try, the exception is only
     * printed, and no tabs appear.
     */
    public MakeInputContext(Make3DMagicActivity mContext, SceneDao sceneDao, PopupWindow popupWindow, Dialog progressDialog) {
        this.mContext = mContext;
        this.sceneDao = sceneDao;
        this.popupWindow = popupWindow;
        this.progressDialog=progressDialog;
    }

    @Override
    public void setVisibility(int visibility) {
        // rootView stays null until initView runs, so calls made earlier are ignored.
        if (rootView != null) rootView.setVisibility(visibility);
    }

    public void initView() {
        rootView = mContext.findViewById(R.id.magic3d_input_view);
        mContext.findViewById(R.id.colse_mine_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the panel but keeps its layout space.
                rootView.setVisibility(View.INVISIBLE);
            }
        });

        menu_view_page = mContext.findViewById(R.id.menu_view_page);
        menu_tab = mContext.findViewById(R.id.menu_tab);
        menuPagerAdapter = new MenuPagerAdapter();
        menu_view_page.setAdapter(menuPagerAdapter);
        // There are at most three tabs, so a limit of 8 keeps every page alive while the user
        // switches between them.
        menu_view_page.setOffscreenPageLimit(8);
        menu_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Passing false jumps straight to the page without the swipe animation.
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
                // Asks for a new measure and layout pass each time the page changes.
                menu_view_page.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The parameters shadow the width and height fields. With a positive size, the height becomes
     * the shorter screen side and the width follows the slot ratio. For example, a 1080x1920 slot
     * on a 1080x2340 screen gives ratio 0.5625, height 1080 and width 607.
     */
    private void openPhotoAndVideo(double time,int width,int height) {
        if (width > 0 && height > 0) {
            float ratio = (float) width / height;
            height = Math.min(SystemUtil.getScreenWidth(mContext), SystemUtil.getScreenHeight(mContext));
            width = (int) (height * ratio);
        }
        // Opens a single-choice gallery of images and videos with crop and compression off. The
        // result comes back under CHOOSE_REQUEST. The time value is cast to int, so 15.7 seconds
        // becomes a 15-second limit.
        PictureSelector.create(mContext)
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
                .recordVideoSecond((int)time)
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
                .videoMinSecond(0)//视频最小时长
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Rebuilds data in text, image, video order from the category lists. It returns the same list
     * instance each time, so a caller's reference is emptied and refilled by the next call.
     */
    public List<DesignBean> getData() {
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
        return data;
    }

    /**
     * Parses material in two passes. The first pass collects InputType* beans by userInputType.
     * The second pass wraps them into DesignBeans with empty stories, then rebuilds the tabs and
     * pages.
     */
    public void initInputData(ProductInfoBean productInfoBean) {
        this.productInfoBean=productInfoBean;
        this.width=productInfoBean.getWidth();
        this.height=productInfoBean.getHeight();
        // Scene folder for this product; it replaces the root placeholder inside foreground and
        // background image paths.
        String sceneRoot = MakeNormalActivity.getsceneResourceFolderPath(sceneDao, productInfoBean.getId());
        String material = productInfoBean.getMaterial();
        List<InputTypeTextBean> dataTextA = new ArrayList<>();
        List<InputTypePhotoBean> dataPhotoA = new ArrayList<>();
        List<InputTypeVideoBean> dataVideoA = new ArrayList<>();

        // The lists are cleared before the early returns, so a null or empty material, or one
        // without userInputArray, leaves no slots.
        data.clear();
        dataText.clear();
        dataImage.clear();
        dataVideo.clear();

        if (material == null) return;
        if (material.equals("")) return;
        try {
            JSONObject jsonObject = new JSONObject(material);
            JSONArray jsonArray = jsonObject.optJSONArray("userInputArray");
            if (jsonArray == null) return;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                // optInt returns 0 when the key is missing, so an entry without userInputType is
                // parsed as a text slot.
                int inputType = obj.optInt("userInputType");
                //决定 使用那个贴图
                String renderMapKey = obj.optString("renderMapKey");
                //是否抠图
                boolean isCutout=obj.optBoolean("isCutout");
                //是否定位调节
                boolean isPositionAdjustment=obj.optBoolean("isPositionAdjustment");
                //0=文本 1=图片 2=视频 100=视频/图片
                if (inputType == 0) {
                    // optString returns an empty string for a missing key. Integer.valueOf then
                    // throws NumberFormatException, and the outer catch stops the whole parse,
                    // leaving the tabs unchanged.
                    String maxLine = obj.optString("maxLine");
                    String maxLenght = obj.optString("maxLenght");
                    String chinesePlaceholder = obj.optString("chinesePlaceholder");
                    InputTypeTextBean textBean = new InputTypeTextBean(Integer.valueOf(maxLine), Integer.valueOf(maxLenght), chinesePlaceholder, renderMapKey);
                    dataTextA.add(textBean);
                } else if (inputType == 1) {


                    // A missing aspect key yields 0. Later, scaleAndCutBitmap would divide by zero
                    // if both aspect values are 0.
                    InputTypePhotoBean photoBean = new InputTypePhotoBean(obj.optInt("aspectWidth"), obj.optInt("aspectHeight"), renderMapKey);


                    dataPhotoA.add(photoBean);

                    //定位调节：拼接前景图、后景图路径
                    if (isPositionAdjustment){
                        photoBean.setCutout(isCutout);
                        photoBean.setPositionAdjustment(isPositionAdjustment);


                        try {
                            String afterImg = obj.optString("afterImg");//前景图
                            String beforeImg = obj.optString("beforeImg");//后景图
                            // An absent key gives an empty string, so the stored path is empty
                            // rather than null.
                            String nAterImgPath = afterImg.replace("$(multiSceneSceneROOT)", sceneRoot);
                            String nBeforeImgPath = beforeImg.replace("$(multiSceneSceneROOT)", sceneRoot);
                            photoBean.setBgPath(nAterImgPath);
                            photoBean.setQjPath(nBeforeImgPath);

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                } else if (inputType == 2) {
                    // getString throws when volumeMapKey is missing, so a video entry without it
                    // stops the parse through the outer catch.
                    String volumeMapKey = obj.getString("volumeMapKey");
                    InputTypeVideoBean videoBean =
                            new InputTypeVideoBean(obj.optInt("aspectWidth"), obj.optInt("aspectHeight"),
                            renderMapKey, volumeMapKey,obj.optDouble("duration",0),inputType);
                    dataVideoA.add(videoBean);
                }else if(inputType==100){
                    // Type 100 slots accept video or image. They go into dataVideo like type 2,
                    // but keep 100 as their DesignBean type.
                    String volumeMapKey = obj.getString("volumeMapKey");
                    InputTypeVideoBean videoBean =
                            new InputTypeVideoBean(obj.optInt("aspectWidth"), obj.optInt("aspectHeight"),
                            renderMapKey, volumeMapKey,obj.optDouble("duration",0),100);
                    dataVideoA.add(videoBean);
                }
            }

            // Text slots get DesignBean type 1, the placeholder, and the character and line limits
            // that showPop enforces.
            for (int i = 0; i < dataTextA.size(); i++) {
                DesignBean designBean = new DesignBean("文字", 1, "", dataTextA.get(i).getChinesePlaceholder(),dataTextA.get(i).getMaxLenght(),dataTextA.get(i).getMaxLine(),dataTextA.get(i).getRenderMapKey());
                data.add(designBean);
                dataText.add(designBean);
            }
            for (int i = 0; i < dataPhotoA.size(); i++) {
                // Image slots get DesignBean type 3 with the slot's aspect width and height. The
                // position-adjustment fields are copied only when the source bean has them set.
                DesignBean designBean = new DesignBean("图片",3, "",dataPhotoA.get(i).getWidth(),dataPhotoA.get(i).getHeight(),dataPhotoA.get(i).getRenderMapKey());
                if (dataPhotoA.get(i).isPositionAdjustment()){

                    designBean.setPositionAdjustment(dataPhotoA.get(i).isPositionAdjustment());
                    designBean.setCutout(dataPhotoA.get(i).isCutout());

                    designBean.setBgPath(dataPhotoA.get(i).getBgPath());
                    designBean.setQjPath(dataPhotoA.get(i).getQjPath());

                    designBean.setCutOutType(dataPhotoA.get(i).getCutoutType());
                }
                data.add(designBean);
                dataImage.add(designBean);
            }
            for (int i = 0; i < dataVideoA.size(); i++) {
                // Video slots carry their type (2 or 100), the volume map key and the duration
                // that the picker and trimmer use later.
                DesignBean designBean = new DesignBean("视频/图片",dataVideoA.get(i).getInputType(), "",dataVideoA.get(i).getWidth(),dataVideoA.get(i).getHeight(),dataVideoA.get(i).getRenderMapKey(),dataVideoA.get(i).getVolumeMapKey(),dataVideoA.get(i).getTime());
                data.add(designBean);
                dataVideo.add(designBean);
            }

            // Adds one tab per non-empty category in text, image, video order. Positions therefore
            // shift when a category is missing, which is why pages look up the tab id rather than
            // trusting their position.
            menus.clear();
            if (dataTextA.size() > 0) {
                TabEntity textEntity = new TabEntity(TEXT_TYPE, "文字", R.mipmap.btn_text, R.mipmap.btn_text_press);
                menus.add(textEntity);
            }
            if (dataPhotoA.size() > 0) {
                // Only the first photo slot decides the image tab's label and icon: cutout type 1
                // gets the head-cutout tab, any other cutout type gets the portrait-cutout tab,
                // and no position adjustment gives the plain image tab.
                if (dataPhotoA.get(0).isPositionAdjustment()){
                    if (dataPhotoA.get(0).getCutoutType()==1){
                        TabEntity imageEntity = new TabEntity(IMAGE_TYPE, "抠头", R.mipmap.koutou_press, R.mipmap.koutou);
                        menus.add(imageEntity);
                    }else {
                        TabEntity imageEntity = new TabEntity(IMAGE_TYPE, "抠像", R.mipmap.kouxiang_normal, R.mipmap.kouxiang);
                        menus.add(imageEntity);
                    }
                }else {
                    TabEntity imageEntity = new TabEntity(IMAGE_TYPE, "图片", R.mipmap.btn_image, R.mipmap.btn_image_press);
                    menus.add(imageEntity);
                }
            }
            if (dataVideoA.size() > 0) {
                TabEntity videoEntity = new TabEntity(VIDEO_TYPE, "视频/图片", R.mipmap.btn_video, R.mipmap.btn_video_press);
                menus.add(videoEntity);
            }

            // getItemPosition returns POSITION_NONE, so this notify destroys and rebuilds every
            // page from the new lists.
            menu_tab.setTabData(menus);
            menuPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * These four helpers only forward to the host activity, which owns the GL engine; showPop and
     * the image handlers use them to restart or replay rendering after a slot changes.
     */
    private void distoryEngine(){
        mContext.distoryEngine();
    }

    private void requestRenderGL(){
        mContext.requestRenderGL();
    }

    private void reInitOnResume(){
        mContext.reInitOnResume();
    }

    private void checkIsNeadPlayGL(){
        mContext.checkIsNeadPlayGL();
    }

    /**
     * Builds the text-editing popup for dataText[index]: it applies the slot's line and character
     * limits, offers a font list, and on confirm writes the text and font path back and restarts
     * rendering when needed.
     */
    private void showPop(final int index) {
        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.layout_key_pop, null);
        final EditText story = bottomView.findViewById(R.id.story);
        // LengthFilter caps the character count at maxSize; setMaxLines limits the visible lines,
        // and the editor-action listener below handles the line limit on input.
        story.setMaxLines(dataText.get(index).getMaxLine());
        story.setText(dataText.get(index).getStory());
        story.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dataText.get(index).getMaxSize())});

        TextView cancle = bottomView.findViewById(R.id.cancle);
        TextView confirm = bottomView.findViewById(R.id.confirm);

        // The hint shows the same line and character limits that are enforced below.
        story.setHint("请输入文字(不超过"+dataText.get(index).getMaxLine()+"行，"+dataText.get(index).getMaxSize()+"字)");

        //选择字体
        final ListView listView =  bottomView.findViewById(R.id.listview_font);
        // The font list starts hidden. The font row toggles it, and each opening rebuilds its
        // adapter and asks the server again.
        listView.setVisibility(View.GONE);
        final TextView textviewSelect = bottomView.findViewById(R.id.ziti);//显示字体名字
        View layout_textfont = bottomView.findViewById(R.id.fontselect_layout);
        layout_textfont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//显示字体列表
                if (listView.getVisibility()==View.VISIBLE){
                    listView.setVisibility(View.GONE);
                }else {
                    //显示列表
                    listView.setVisibility(View.VISIBLE);
                    // Fills the list with built-in fonts and then appends the server's fonts; the
                    // chosen path comes back as the tag of textviewSelect.
                    showEditTextListView(listView,textviewSelect);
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
                //确认，
                    if (textviewSelect.getTag()!=null){//选择字体
                        // donloadTextFont keeps the loaded font path in the tag; a null tag means
                        // the default typeface, so the slot's font path is cleared.
                        dataText.get(index).setTextFontPath((String) textviewSelect.getTag());
                    }else {//字体为空，恢复默认字体
                        dataText.get(index).setTextFontPath(null);
                    }
                    // Non-empty input replaces the slot text; empty input clears it, and the host
                    // engine restarts only if the slot had text before.
                    if (story.getText() != null && !story.getText().toString().isEmpty()) {

                        // When the condition holds, the host engine is destroyed, a render is
                        // requested and it is re-initialised, in that order, so the next frame
                        // uses the new text.
                        if (story.getText() != null && !story.getText().equals(dataText.get(index).getStory())) {
                            distoryEngine();
                            requestRenderGL();
                            reInitOnResume();
                        }
                        // Stores the text on the same DesignBean object that the cell list and
                        // getData hand out.
                        dataText.get(index).setStory(story.getText().toString());
                        dataText.get(index).setStory(story.getText().toString());

                        menuPagerAdapter.notifyDataSetChanged();
                    } else {
                        // Clearing a slot that was already empty skips the engine restart.
                        if (!"".equals(dataText.get(index).getStory())){
                            distoryEngine();
                            requestRenderGL();
                            reInitOnResume();
                        }
                        dataText.get(index).setStory("");
                        dataText.get(index).setStory("");


                        menuPagerAdapter.notifyDataSetChanged();
                    }
                    popupWindow.dismiss();
                }

        });


        // Returning true consumes the keyboard action once the line count equals maxLine, so that
        // action has no further effect at the limit.
        story.setOnEditorActionListener((v, actionId, event) -> {
            if (dataText.get(index).getMaxLine() == story.getLineCount()) {
                return true;
            }
            return false;
        });


        story.setLongClickable(true);
        story.setTextIsSelectable(true);

        popupWindow.setContentView(bottomView);
        // The popup must be focusable for its EditText to receive keyboard input; ADJUST_RESIZE
        // lets the window shrink so the keyboard does not cover the field.
        popupWindow.setFocusable(true);
        // 设置软键盘的模式:  SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View activityView = LayoutInflater.from(mContext).inflate(R.layout.activity_make_3dmagic, null);
        // Skips showing the popup on a finishing activity, where attaching a window can fail.
        if (!mContext.isFinishing())
            popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);

        // Focuses the field now; the caller then runs openKeyboard, which shows the keyboard after
        // a 300 ms delay.
        story.requestFocus();

    }


    /**
     * Opens a multi-choice image gallery preset with one PicDesign per slot. The maximum is the
     * number of slots and selectMoreImage passes the same count as the minimum, so the user must
     * pick exactly one image per slot. The result returns under selectMoreImageResult.
     */
    private void openPhotoSelectNum(List<PicDesign> datas,int minNum) {
        PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(datas.size())
                .items(datas)
                .hideBottomControls(true)
                .minSelectNum(minNum)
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
                .videoMinSecond(0)//视频最小时长
                .forResult(selectMoreImageResult);
    }



    /**
     * Single photo pick with camera and compression, used for cutout slots; the result returns
     * under selectAIPHOTO and opens PhotoAIEditActivity.
     */
    private void openPhotoSelectNumOne() {
        PictureSelector.create(mContext)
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
                .videoMinSecond(0)//视频最小时长
                .forResult(selectAIPHOTO);
    }
    /**
     * Aspect is taken from the parameters. isImageOrVideo selects the gallery: 1 opens images with
     * compression, 0 opens videos, 2 opens both; any other value opens nothing. Every branch turns
     * crop on and returns under CHOOSE_REQUEST.
     */
    private void openPhoto(int width,int height,int isImageOrVideo) {
        if (isImageOrVideo==1){
            PictureSelector.create(mContext)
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
                    .isCamera(true)
                    .isZoomAnim(true)
                    .sizeMultiplier(0.5f)
                    .setOutputCameraPath("/CustomPath")
                    .enableCrop(true)
                    .compress(true)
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
                    .videoMinSecond(0)//视频最小时长
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }else if (isImageOrVideo==0){
            PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofVideo())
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
                    .videoMinSecond(0)//视频最小时长
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }else if (isImageOrVideo==2){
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
                    .videoMinSecond(0)//视频最小时长
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }


    }

    /**
     * Supplies one page per entry in menus, each holding a horizontal RecyclerView of the matching
     * category's cells.
     */
    class MenuPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menus.get(position).getTabTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {

           // Reads the tab id, not the position, to choose the category; an id other than text or
           // image falls through to the video list.
           int id=((TabEntity)menus.get(position)).getId();
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_vp_list_layout, null);
            RecyclerView rcyView = itemView.findViewById(R.id.rcy_view);
            rcyView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

            // Each page gets its own MaterialsAdapter over the live category list; the adapter
            // field is overwritten, so it ends up holding the page built most recently.
            if (id==TEXT_TYPE){
                adapter = new MaterialsAdapter(R.layout.item_make_text_layout, dataText);
            }else if (id==IMAGE_TYPE){
                adapter = new MaterialsAdapter(R.layout.item_make_image_layout, dataImage);
            }else {
                adapter = new MaterialsAdapter(R.layout.item_make_video_layout, dataVideo);
            }

            // The click handler sets index and currentType before opening anything, because the
            // later results read those fields to find the slot.
            adapter.setOnItemClickListener((adapter, clickedView, position1) -> {
                if (adapter.getItem(position1) instanceof DesignBean) {
                    // position1 is the position within this page's category list, so index is
                    // always read against dataText, dataImage or dataVideo.
                    index=position1;
                    if (id==TEXT_TYPE){
                        currentType=TEXT_TYPE;
                        showPop(position1);
                        openKeyboard();
                    }else if (id==IMAGE_TYPE){
                        currentType=IMAGE_TYPE;
                        // Without storage permission, the handler only shows the explanation
                        // dialog and may request permission with code 7. The picker is not opened
                        // on this tap, so the user has to tap the cell again.
                        if (ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不")
                                    .setMaskColor(mContext.getResources().getColor(R.color.black50))
                                    .setCancelTextInfo(new TextInfo().setFontColor(mContext.getResources().getColor(R.color.gray_normal)))
                                    .setOkButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(
                                                mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                                        return false;
                                    })
                                    .setCancelButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        return false;
                                    });
                        } else {
                         // Cutout slots either pick a first photo through openPhotoSelectNumOne
                         // or, once filled, reopen PhotoAIEditActivity with the current image,
                         // both layer paths and the cutout flags. Both paths return under request
                         // code 300.
                         if (dataImage.get(position1).isPositionAdjustment()){
                             //抠头像、抠图

                             if (TextUtils.isEmpty(dataImage.get(position1).getStory())){
                                 //选择图片（一个）
                                 openPhotoSelectNumOne();
                             }else {
                                 Intent intent=new Intent();
                                 intent.setClass(mContext, PhotoAIEditActivity.class);
                                 intent.putExtra("width",dataImage.get(position1).getWidth());
                                 intent.putExtra("height",dataImage.get(position1).getHeight());
                                 intent.putExtra("AI_PHOTO_CENTER",dataImage.get(position1).getStory());

                                 intent.putExtra("AI_PHOTO_QJ",dataImage.get(position1).getQjPath());
                                 intent.putExtra("AI_PHOTO_BG",dataImage.get(position1).getBgPath());
                                 // index was set to position1 just above, so this reads the same
                                 // slot as the other extras.
                                 intent.putExtra("KEY_CUT_OUT_TYPE",dataImage.get(index).getCutOutType());
                                 intent.putExtra("isClearColor",dataImage.get(position1).isCutout());
                                 intent.putExtra("isClearColorHave",dataImage.get(position1).isClearColorHave());
                                 mContext.startActivityForResult(intent,300);
                             }
                         }else {
                             // An empty plain image slot starts a pick covering every image slot;
                             // a filled one is cropped again on its own through UCrop under
                             // request code 609.
                             if (TextUtils.isEmpty(dataImage.get(position1).getStory())){
                                 //选择多张图片
                                 selectMoreImage(position1);
                             }else {
                                 //编辑（一张图片）
                                 List<LocalMedia> temp = new ArrayList<>();
                                 temp.add(dataImage.get(position1).getLocalMedia());

                                 // Writes the slot aspect into the shared PictureSelectionConfig
                                 // instance, so the crop screen uses this slot's ratio and the
                                 // values stay there for later pickers.
                                 PictureSelectionConfig config = PictureSelectionConfig.getInstance();
                                 config.aspect_ratio_x= dataImage.get(position1).getWidth();
                                 config.aspect_ratio_y=dataImage.get(position1).getHeight();
                                 // UCropManager receives a one-element list holding the slot's
                                 // previous LocalMedia; the cropped result is handled under case
                                 // 609.
                                 UCropManager.ofCrop(mContext, (ArrayList<LocalMedia>) temp, 609, true);
                             }

                         }


                        }
                    }else if (id==VIDEO_TYPE){
                        currentType=VIDEO_TYPE;
                        if (ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            MessageDialog.show("提示", "打开相册需要申请访问相册权限，请确认是否进行授权？", "确认", "暂不")
                                    .setMaskColor(mContext.getResources().getColor(R.color.black50))
                                    .setCancelTextInfo(new TextInfo().setFontColor(mContext.getResources().getColor(R.color.gray_normal)))
                                    .setOkButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        ActivityCompat.requestPermissions(
                                                mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                                        return false;
                                    })
                                    .setCancelButtonClickListener((baseDialog, v) -> {
                                        baseDialog.dismiss();
                                        return false;
                                    });
                        } else {
                            // Video slots open the combined picker with the slot's duration and
                            // aspect.
                            DesignBean designBean= dataVideo.get(position1);
                            openPhotoAndVideo(designBean.getTime(),designBean.getWidth(), designBean.getHeight());
                        }
                    }
                }
            });

            rcyView.setAdapter(adapter);
            view.addView(itemView);
            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is how new
            // stories appear in the cells.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Forces the soft keyboard after 300 ms from a Timer thread; the delay gives the popup time to
     * show and the EditText time to take focus.
     */
    private void openKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }

    /**
     * Binds a category's DesignBeans to cells; mitems is the same live list that is passed to the
     * base adapter, kept here to number the cells.
     */
    private class MaterialsAdapter extends BaseQuickAdapter<DesignBean, BaseViewHolder> {
        private final List<DesignBean> mitems;

        public MaterialsAdapter(int layoutResId, List<DesignBean> data) {
            super(layoutResId, data);
            this.mitems = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, final DesignBean item) {
            TextView tilePosition = helper.getView(R.id.tile_position);
            if (mitems != null) {
                // indexOf returns the first matching element, so cells are labelled 1, 2, 3 in
                // list order.
                tilePosition.setText(String.valueOf(mitems.indexOf(item) + 1));
            }

            // Text cells show a prompt at 11sp while empty and the entered text at 14sp once set.
            if (item.getType() == 1) {
                TextView textMessage = helper.getView(R.id.text_message);
                if (item.getStory().isEmpty()) {
                    textMessage.setText("点击编辑");
                    textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    textMessage.setText(item.getStory());
                    textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            } else if (item.getType() == 3) {
                LinearLayout layoutCover = helper.getView(R.id.cover_layout);
                RoundedImageView imageView = helper.getView(R.id.image);


                String desctext;

                // Position-adjusted image cells are labelled as head cutout for cutout type 1 and
                // as portrait cutout otherwise; other image cells get the plain add-image label.
                if (item.isPositionAdjustment()){
                    if (item.getCutOutType() == 1){
                        desctext = "添加抠头";
                    }else {
                        desctext = "添加抠像";
                    }
                }else {
                    desctext = "添加图片";
                }

                helper.setText(R.id.type, desctext);

                // story holds a file path; while it is empty, the cover prompt shows and the image
                // view is hidden.
                if (item.getStory().isEmpty()) {
                    layoutCover.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                } else {
                    GlideImageLoader.loadImage(mContext.getApplicationContext(),item.getStory(), imageView);
                    imageView.setVisibility(View.VISIBLE);
                    layoutCover.setVisibility(View.GONE);
                }
            } else if (item.getType() == 2||item.getType() == 100) {
                LinearLayout layoutCover = helper.getView(R.id.cover_layout);
                RoundedImageView imageView = helper.getView(R.id.image);
                if (item.getStory().isEmpty()) {
                    layoutCover.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                } else {
                    GlideImageLoader.loadImage(mContext.getApplicationContext(),item.getStory(), imageView);
                    imageView.setVisibility(View.VISIBLE);
                    layoutCover.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Builds dataSelect and the matching PicDesign list over dataImage, marking slot i as the
     * current one. initInputData puts only type 3 beans into dataImage, so every image slot
     * qualifies.
     */
    private void selectMoreImage(int i) {
        dataSelect.clear();
        List<PicDesign> listPhoto=new ArrayList<>();
        for (int k=0;k<dataImage.size();k++){
            if (dataImage.get(k).getType()==3||dataImage.get(k).getType()==2||dataImage.get(k).getType()==100){
                dataSelect.add(dataImage.get(k));

                PicDesign picDesign=new PicDesign();
                picDesign.setWidth(dataImage.get(k).getWidth());
                picDesign.setHeight(dataImage.get(k).getHeight());
                picDesign.setLocalMedia(dataImage.get(k).getLocalMedia());
                // The PicDesign for the tapped slot is flagged as selected; the others are passed
                // as preset entries.
                picDesign.setSelect(i==k);
                listPhoto.add(picDesign);
            }
        }
        // With no slots to fill, only a toast is shown and no picker opens.
        if (dataSelect.size()==0){
            //没有需要选图
            ToastUtils.showToast(mContext,mContext.getString(R.string.tips_no_nead_photo));
            return;
        }
        // The minimum equals the slot count, and openPhotoSelectNum sets the maximum to the list
        // size, so both bounds match.
        openPhotoSelectNum(listPhoto,dataSelect.size());
    }

    /**
     * The data field is assigned by the caller after construction, and getCount reads it, so it
     * must be set before the adapter is attached to the list.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the cover and click listener are set again on every bind.
            if (convertView == null) convertView = mInflater.inflate(R.layout.layout_textfont_listitme, null);
            final TextFontBean.ListBean bean = data.get(position);
            TextView nameview = convertView.findViewById(R.id.name_textView);
            final ImageView imageView = convertView.findViewById(R.id.img_view);
            nameview.setText(bean.getName());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Entries without a cover URL show a bundled drawable; server entries load their cover
            // through GlideImageLoader.
            if (bean.getCover() == null) {
                imageView.setImageResource(bean.getResId());
            } else {
                GlideImageLoader.loadImage(mContext.getApplicationContext(),bean.getCover(), imageView);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the chosen entry on the outer object before the font is resolved.
                    MakeInputContext.this.bean = bean;

                    //id=199999 默认字体；id=299999 本地已有字体文件；其他 id 为可下载字体
                    int bean_id=bean.getId();
                    listView.setVisibility(View.GONE);
                    String path=null;
                    // The computed path decides which branch donloadTextFont takes: null for the
                    // default font, a file path for local or downloaded fonts.
                    if (bean_id==199999){
                        path=null;//表示系统内置，
                    }else if (bean_id==299999){
                        path=bean.getFileLocalPath();//绝对路径

                    }else {
                         path=ZZGLRender._multiSceneRootROOT+bean.getId()+".ttf";//可下载字体
                    }
                    // Fonts under id 299999 are read from their stored local path, and other ids
                    // are saved under the scene root as <id>.ttf. donloadTextFont only downloads
                    // when the path check fails.
                    donloadTextFont(bean.getFile(),path,textviewSelect);
                }
            });

            return convertView;
        }


        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Resolves a font path into a typeface on textviewSelect and stores the path in its tag for
     * showPop's confirm button. It follows one of three branches: the default font, a file that is
     * already present, or a download with a progress dialog.
     */
    private void donloadTextFont(String url, final String path,final TextView textviewSelect) {
        // A null path means the system default: the tag is cleared so confirm stores no font path.
        if (path==null){//表示内置字体
            textviewSelect.setTypeface(Typeface.DEFAULT) ;
            textviewSelect.setTag(null);
            progressDialog.dismiss();
            return;
        }
        // When FileUtil.isCheckFileIsHaveNoCreat(path) returns true, the font is loaded straight
        // from path and nothing is downloaded.
        if (FileUtil.isCheckFileIsHaveNoCreat(path)) {
            Typeface tf = Typeface.createFromFile(path);
            textviewSelect.setTypeface(tf) ;
            textviewSelect.setTag(path);
            progressDialog.dismiss();
            return;
        }
        // The dialog stays up until the download succeeds or fails; both callbacks dismiss it and
        // reset UIUtils progress to 0.
        progressDialog.show();
        OkGo.<File>get(url).execute(new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                UIUtils.setProgress(0);
                File file = response.body();
                // The downloaded file is copied to path and the typeface is built from that copy,
                // so the next pick of this font finds it locally.
                FileUtil.copyFile(file.getPath(), path);
                Typeface tf = Typeface.createFromFile(path);
                textviewSelect.setTypeface(tf) ;
                textviewSelect.setTag(path);

                progressDialog.dismiss();
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                progressDialog.dismiss();
                UIUtils.setProgress(0);
                ToastUtils.showToast(mContext, "文件下载失败");
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                // fraction runs from 0 to 1, so 0.42 becomes 42 percent after the int cast.
                float tempJd = progress.fraction * 100;
                UIUtils.setProgress((int) tempJd);
            }
        });
    }

    /**
     * 显示字体列表
     */
    public void showEditTextListView(ListView listview, TextView textviewSelect) {
        //内置字体
        List<TextFontBean.ListBean> data = new ArrayList<>();
        // The default entry uses id 199999, so its click yields a null path and the system
        // typeface.
        TextFontBean.ListBean bean = new TextFontBean.ListBean();
        bean.setName("默认字体");
        bean.setId(199999);
        bean.setResId(R.mipmap.mobanmorenziti);
        data.add(bean);

        // The six local entries all share id 299999; their stored file path, not the id, tells
        // them apart.
        TextFontBean.ListBean bean1 = new TextFontBean.ListBean();
        bean1.setName("粗毛笔字");
        bean1.setId(299999);
        //使用原始路径
        bean1.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"ygytFont.ttf");
        bean1.setResId(R.mipmap.morenziti2);
        bean1.setFile("ygytFont.ttf");

        data.add(bean1);

        TextFontBean.ListBean bean2 = new TextFontBean.ListBean();
        bean2.setName("圆粗体");
        bean2.setId(299999);//使用原始路径
        bean2.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"fzcyFont.ttf");
        bean2.setResId(R.mipmap.morenwenzi3);
        bean2.setFile("fzcyFont.ttf");

        data.add(bean2);

        TextFontBean.ListBean bean3 = new TextFontBean.ListBean();
        bean3.setName("可爱粗体");
        bean3.setId(299999);//使用原始路径
        bean3.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"keai.ttc");
        bean3.setResId(R.mipmap.keai_ttc);
        bean3.setFile("keai.ttc");
        data.add(bean3);

        TextFontBean.ListBean bean4 = new TextFontBean.ListBean();
        bean4.setName("汉体细");
        bean4.setId(299999);
        //使用原始路径
        bean4.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti1.TTF");
        bean4.setResId(R.mipmap.morenwenzi3);
        bean4.setFile("hanti1.TTF");

        data.add(bean4);
        TextFontBean.ListBean bean5 = new TextFontBean.ListBean();
        bean5.setName("汉体中");
        bean5.setId(299999);
        //使用原始路径
        bean5.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti2.TTF");
        bean5.setResId(R.mipmap.morenwenzi3);
        bean5.setFile("hanti2.TTF");
        data.add(bean5);

        TextFontBean.ListBean bean6 = new TextFontBean.ListBean();
        bean6.setName("汉体粗");
        bean6.setId(299999);//使用原始路径
        bean6.setFileLocalPath(ZZGLRender._multiSceneRootROOT+"hanti3.TTF");
        bean6.setResId(R.mipmap.morenwenzi3);
        bean6.setFile("hanti3.TTF");

        data.add(bean6);
        // The list shows built-in fonts at once; server fonts are appended to the same
        // adapter.data list when the request succeeds.
        TextFontAdapter adapter = new TextFontAdapter(mContext.getApplicationContext(), listview, textviewSelect);
        adapter.data = data;
        listview.setAdapter(adapter);


        //下一步获取后台数据
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        if (stringObjectHashMap.size() > 0) stringObjectHashMap.clear();
        stringObjectHashMap.clear();
        // The request carries the stored token and uid, with uid defaulting to 0, wrapped by
        // NetworkOper.buildQueryParam.
        stringObjectHashMap.put("token", PreferencesMgr.getString("token", ""));
        stringObjectHashMap.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        // Tagged with this object so the request can be cancelled by tag. On a bad body or an
        // error, the exception is swallowed and the list keeps only the built-in fonts.
        OkGo.<String>post("https://api.fontserver.example/fontlist")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(mContext, stringObjectHashMap))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            TextFontBean textFontBean = GsonUtils.getGson().fromJson(response.body(), TextFontBean.class);
                            //结果
                            if (textFontBean != null && textFontBean.getList().size() > 0) {
                                // Server entries are appended after the built-in ones; a null list
                                // in the response throws inside the try and is ignored.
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
     * Takes results forwarded by the host. RESULT_OK results are dispatched by request code. The
     * trimmer's RESULT_CODE is matched under both CHOOSE_REQUEST and its own REQUEST_CODE. Request
     * 300 is only reached when the result code is not RESULT_OK and data is present.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every RESULT_OK branch writes to the slot chosen by index and currentType, as set on the
        // last cell tap.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // The photo picked for a cutout slot goes to PhotoAIEditActivity with that slot's
                // size, layer paths and cutout settings; the edited image returns under request
                // code 300.
                case selectAIPHOTO://抠头像 制作更换图片
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        progressDialog.dismiss();
                        // An empty selection throws inside the try and is only printed, so nothing
                        // opens.
                        if (selectList.get(0).getPath() != null && selectList.get(0).getPath().length() > 0) {
                            //进入抠图页面
                            Intent intent=new Intent();
                            intent.setClass(mContext, PhotoAIEditActivity.class);
                            intent.putExtra("width", dataImage.get(index).getWidth());
                            intent.putExtra("height",dataImage.get(index).getHeight());
                            intent.putExtra("AI_PHOTO_CENTER", selectList.get(0).getPath());

                            intent.putExtra("AI_PHOTO_QJ",dataImage.get(index).getQjPath());
                            intent.putExtra("AI_PHOTO_BG",dataImage.get(index).getBgPath());

                            intent.putExtra("KEY_CUT_OUT_TYPE",dataImage.get(index).getCutOutType());
                            intent.putExtra("isClearColor",dataImage.get(index).isCutout());
                            mContext.startActivityForResult(intent,300);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                // Re-crop result: the PictureSelector list is preferred and UCrop's multiple
                // output is the fallback; the first item is resized and stored by cutSimpleImage.
                case 609:
                    if(data==null)return;
                    List<LocalMedia> selectList1 = PictureSelector.obtainMultipleResult(data);
                    ArrayList<LocalMedia> temp = UCrop.getMultipleOutput(data);
                    if (selectList1.size() > 0) {
                        cutSimpleImage(selectList1.get(0));
                    } else if (temp != null && temp.size() > 0) {
                        cutSimpleImage(temp.get(0));
                    }
                    break;
                // The multi-image pick is processed in order, item i filling slot i.
                case selectMoreImageResult:
                    List<LocalMedia> selectList2 = PictureSelector.obtainMultipleResult(data);
                    if (selectList2.size()>0){
                        cutImage(selectList2);
                    }

                    break;
                // A null cut path sends the picked file to TrimmerActivity after one second, with
                // the video slot's size and duration. The trimmer's output comes back through the
                // RESULT_CODE branches below.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList3 = PictureSelector.obtainMultipleResult(data);
                    if (selectList3.get(0).getCutPath() == null) {
                        mHandler.postDelayed(() -> {
                                TrimmerActivity.go(mContext, selectList3.get(0).getPath(),
                                dataVideo.get(index).getWidth(),
                                dataVideo.get(index).getHeight(),
                                dataVideo.get(index).getTime());
                        }, 1000);
                    } else {

                        // A cropped pick is decoded on a worker thread. It is capped at 960 pixels
                        // wide, or else at 960 high, saved as JPEG, and then stored in the slot
                        // for the current category.
                        new Thread() {
                            @Override
                            public void run() {
                                // The resized copy is saved next to the crop output, with .jpg
                                // appended to its path.
                                String newPath = selectList3.get(0).getCutPath()+ ".jpg";

                                Bitmap bitmap = BitmapFactory.decodeFile(selectList3.get(0).getCutPath());
                                if (bitmap == null) return;
                                // Width is checked first, so 1920x1080 becomes 960x540, 800x1200
                                // becomes 640x960, and 1500x2000 becomes 960x1280.
                                if (bitmap.getWidth() > 960) {
                                    float ratio = ((float) 960) / bitmap.getWidth();
                                    bitmap = scaleBitmap(bitmap, ratio);
                                    saveBitmap(bitmap, newPath);
                                    bitmap.recycle();

                                    // Video slots drop their LocalMedia, while image slots keep
                                    // the picked one so a later re-crop can start from it.
                                    if (currentType == VIDEO_TYPE) {
                                        dataVideo.get(index).setStory(newPath);
                                        dataVideo.get(index).setVideoInfo(null);
                                        dataVideo.get(index).setLocalMedia(null);
                                    } else {
                                        dataImage.get(index).setStory(newPath);
                                        dataImage.get(index).setVideoInfo(null);
                                        dataImage.get(index).setLocalMedia(selectList3.get(0));
                                    }

                                    // Only the adapter refresh is posted to the UI thread through
                                    // mHandler.
                                    mHandler.post(() -> {
                                        menuPagerAdapter.notifyDataSetChanged();
                                        checkIsNeadPlayGL();
                                    });

                                } else if (bitmap.getHeight() > 960){
                                    float ratio = ((float) 960) / bitmap.getHeight();
                                    Bitmap bitmap1 = scaleBitmap(bitmap, ratio);
                                    saveBitmap(bitmap1, newPath);
                                    bitmap1.recycle();

                                    if (currentType == VIDEO_TYPE) {
                                        dataVideo.get(index).setStory(newPath);
                                        dataVideo.get(index).setVideoInfo(null);
                                        dataVideo.get(index).setLocalMedia(null);
                                    } else {
                                        dataImage.get(index).setStory(newPath);
                                        dataImage.get(index).setVideoInfo(null);
                                        dataImage.get(index).setLocalMedia(selectList3.get(0));
                                    }

                                    mHandler.post(() -> {
                                        menuPagerAdapter.notifyDataSetChanged();
                                    });

                                    checkIsNeadPlayGL();

                                } else {
                                    // Images within 960 on both sides are not re-encoded; the crop
                                    // output path itself becomes the story.
                                    bitmap.recycle();

                                    if (currentType == VIDEO_TYPE) {
                                        dataVideo.get(index).setStory(selectList3.get(0).getCutPath());
                                        dataVideo.get(index).setVideoInfo(null);
                                        dataVideo.get(index).setLocalMedia(null);
                                    } else {
                                        dataImage.get(index).setStory(selectList3.get(0).getCutPath());
                                        dataImage.get(index).setVideoInfo(null);
                                        dataImage.get(index).setLocalMedia(selectList3.get(0));
                                    }

                                    mHandler.post(() -> {
                                        menuPagerAdapter.notifyDataSetChanged();
                                    });

                                    checkIsNeadPlayGL();

                                }
                            }
                        }.start();
                    }
                    break;
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == TrimmerActivity.RESULT_CODE) {
            // Trimmer output: the trimmed file path becomes the video slot's story. The audio
            // value defaults to 100 when absent.
            String videoPath = (String) data.getSerializableExtra("cut_video_path");
            int audioValue = data.getIntExtra("audio",100);
            try {
                // videoinfo is optional; a missing or non-String extra is ignored and the previous
                // value is kept.
                String videoInfo = (String) data.getSerializableExtra("videoinfo");
                dataVideo.get(index).setVideoInfo(videoInfo);
            } catch (Exception e) {
            }

            dataVideo.get(index).setStory(videoPath);
            dataVideo.get(index).setAudioValue(audioValue);
            dataVideo.get(index).setLocalMedia(null);


            mHandler.post(() -> {
                try {
                    menuPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (requestCode == TrimmerActivity.REQUEST_CODE && resultCode == TrimmerActivity.RESULT_CODE) {
            // Same handling as the branch above, for trimmer results that come back under the
            // trimmer's own request code.
            String videoPath = (String) data.getSerializableExtra("cut_video_path");
            int audioValue = data.getIntExtra("audio",100);
            try {
                String videoInfo = (String) data.getSerializableExtra("videoinfo");
                dataVideo.get(index).setVideoInfo(videoInfo);
            } catch (Exception e) {
            }

            dataVideo.get(index).setStory(videoPath);
            dataVideo.get(index).setAudioValue(audioValue);
            dataVideo.get(index).setLocalMedia(null);

            mHandler.post(() -> {
                try {
                    menuPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }else if (requestCode==300&&data!=null){
            //是否透明
            String aiPhotoPath = (String)data.getSerializableExtra("path");
            // The isClearColorHave extra must be present, because unboxing a null Boolean throws;
            // it is stored so the next edit of the slot can pass it back.
            boolean isClearColorHave=(Boolean)data.getSerializableExtra("isClearColorHave");
            // The edited image path becomes the story of dataImage[index], the slot whose tap
            // opened the editor.
            dataImage.get(index).setStory(aiPhotoPath);
            dataImage.get(index).setClearColorHave(isClearColorHave);
            dataImage.get(index).setVideoInfo(null);
            mHandler.post(() -> menuPagerAdapter.notifyDataSetChanged());
        }
    }

    /**
     * Processes a multi-pick on a worker thread, one selected image per slot in order. Uncropped
     * images are turned upright by EXIF and cut to the slot aspect; cropped ones are capped at
     * 960. Each result is written to a new JPEG in the cache folder.
     */
    private void cutImage(final List<LocalMedia> selectList3) {
        new Thread() {
            @Override
            public void run() {
                for(int i=0;i<selectList3.size();i++){
                    // The file name is the current time in milliseconds, under the app cache
                    // folder.
                    String newPath = mContext.getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                    // Uncropped picks are cut to the slot's aspect, using slot i of the current
                    // category for the target size.
                    if (selectList3.get(i).getCutPath()==null){
                       Bitmap bitmap = BitmapFactory.decodeFile(selectList3.get(i).getPath());
                        int widthCup=0;
                        int heightCup=0;
                        // If currentType is neither IMAGE_TYPE nor VIDEO_TYPE, both sizes stay 0
                        // and the cut divides by zero.
                        if (currentType == IMAGE_TYPE){
                            widthCup=dataImage.get(i).getWidth();
                            heightCup=dataImage.get(i).getHeight();
                        }else if (currentType == VIDEO_TYPE){
                            widthCup=dataVideo.get(i).getWidth();
                            heightCup=dataVideo.get(i).getHeight();
                        }

                        // Markers 2 and 4 from getBitmapDegree mean mirroring, which rotateBitmap
                        // applies as a flip.
                        int degree = getBitmapDegree(selectList3.get(i).getPath());
                        if (degree != 0) bitmap = rotateBitmap(bitmap,degree);
                        // The target's longer side becomes 960, with the other side following the
                        // slot ratio.
                        Bitmap bitmap1 = scaleAndCutBitmap(bitmap,widthCup,heightCup);
                        saveBitmap(bitmap1, newPath);

                    }else {
                        // Cropped picks keep their crop and are only capped, width first; a file
                        // that fails to decode is skipped, though the slot still receives the new
                        // path.
                        Bitmap bitmap = BitmapFactory.decodeFile(selectList3.get(i).getCutPath());
                        if (bitmap != null) {
                            if (bitmap.getWidth() > 960) {
                                float ratio = ((float) 960) / bitmap.getWidth();
                                bitmap = scaleBitmap(bitmap, ratio);
                            } else if (bitmap.getHeight() > 960) {
                                float ratio = ((float) 960) / bitmap.getHeight();
                                bitmap = scaleBitmap(bitmap, ratio);
                            }
                            saveBitmap(bitmap, newPath);
                            bitmap.recycle();
                        }
                    }

                    // dataSelect and the category list share the same beans for image slots, so
                    // both lists see the new story.
                    dataSelect.get(i).setStory(newPath);
                    dataSelect.get(i).setVideoInfo(null);

                    // Image slots keep the picked LocalMedia; unlike the other handlers, video
                    // slots keep it here too.
                    if (currentType == IMAGE_TYPE) {
                        dataImage.get(i).setStory(newPath);
                        dataImage.get(i).setVideoInfo(null);
                        dataImage.get(i).setLocalMedia(selectList3.get(i));
                    }else if (currentType == VIDEO_TYPE){
                        dataVideo.get(i).setStory(newPath);
                        dataVideo.get(i).setVideoInfo(null);
                        dataVideo.get(i).setLocalMedia(selectList3.get(i));
                    }

                    // The adapter refresh runs on the UI thread once per image, each time after
                    // that image's slot has been updated.
                    mHandler.post(() -> {
                        try {
                            menuPagerAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    checkIsNeadPlayGL();
                }

            }
        }.start();
    }

    /**
     * The target size keeps the slot ratio with 960 on its longer side. For example, 1920x1080
     * becomes 960x540, 1080x1920 becomes 540x960, and a square stays 960x960. The bitmap and
     * target size are passed to GlideImageLoader.cupBmpToWH.
     */
    private Bitmap scaleAndCutBitmap(Bitmap bitmap, int widthCup, int heightCup) {
        int width=960;
        int height=960;
        // Equal sides take the else branch; if heightCup is 0 there, the integer division throws
        // ArithmeticException.
        if (widthCup>heightCup){//cut height
            height=(heightCup*960)/widthCup;
        }else {
            width=(widthCup*960)/heightCup;
        }
        bitmap = GlideImageLoader.cupBmpToWH(bitmap, width,height);
        return bitmap;
    }
    /**
     * Reads the EXIF orientation and returns 90, 180 or 270 for rotations, the markers 2 and 4 for
     * horizontal and vertical flips, and 0 for anything else or when the file cannot be read.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Transpose and transverse orientations are not matched and fall back to 0, so such
            // images are left as stored.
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
                // 2 and 4 are not angles but markers for rotateBitmap's mirror branches.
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
     * Applies the value from getBitmapDegree. Mirror markers become a negative scale on one axis;
     * other values rotate about the image centre, with filtering.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if ((degrees == 0) || (bitmap == null)) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        // Scale -1 on x mirrors left to right; marker 4 uses -1 on y to mirror top to bottom.
        if (degrees == 2) {
            matrix.setScale(-1, 1);
        } else if (degrees == 4) {
            matrix.setScale(1, -1);
        } else {
            matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        Bitmap tempBitmap = bitmap;
        bitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true
        );
        // The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
        tempBitmap.recycle();
        return bitmap;
    }

    /**
     * Resizes a single picked image on a worker thread, using the crop output when there is one
     * and the original file otherwise. It caps the image at 960, width first, saves a cache JPEG,
     * and stores it in slot index of dataSelect and of the current category.
     */
    private void cutSimpleImage(LocalMedia localMedia) {
        new Thread() {
            @Override
            public void run() {
                String newPath = mContext.getCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
                // A file that fails to decode ends the thread with no slot change.
                Bitmap bitmap = BitmapFactory.decodeFile(localMedia.getCutPath()==null?localMedia.getPath():localMedia.getCutPath());
                if (bitmap == null) return;
                if (bitmap.getWidth() > 960) {
                    float ratio = ((float) 960) / bitmap.getWidth();
                    bitmap = scaleBitmap(bitmap, ratio);
                } else if (bitmap.getHeight() > 960) {
                    float ratio = ((float) 960) / bitmap.getHeight();
                    bitmap = scaleBitmap(bitmap, ratio);
                }
                saveBitmap(bitmap, newPath);
                bitmap.recycle();

                // This writes to dataSelect at index, so that list must already cover the slot, as
                // it does after selectMoreImage.
                dataSelect.get(index).setStory(newPath);
                dataSelect.get(index).setVideoInfo(null);

                if (currentType == VIDEO_TYPE) {
                    dataVideo.get(index).setStory(newPath);
                    dataVideo.get(index).setVideoInfo(null);
                    dataVideo.get(index).setLocalMedia(null);
                }else{
                    dataImage.get(index).setStory(newPath);
                    dataImage.get(index).setVideoInfo(null);
                    dataImage.get(index).setLocalMedia(localMedia);
                }

                mHandler.post(() -> {
                    try {
                        menuPagerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                checkIsNeadPlayGL();

            }
        }.start();
    }

    /**
     * Scales both sides by ratio without filtering; a null input returns null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // preScale on an identity matrix is a plain uniform scale; a ratio of 0.5 halves a
        // 1920x1080 bitmap to 960x540.
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // createBitmap can return the source object itself, for example when nothing changes; in
        // that case it must not be recycled, so it is returned as is.
        if (newBM.equals(bitmap)) {
            return newBM;
        }
        bitmap.recycle();
        return newBM;
    }

    public static void saveBitmap(Bitmap mBitmap, String bitName) {
        FileOutputStream fOut;
        try {
            // Writes JPEG at quality 100 and overwrites any file at bitName; exceptions are
            // printed and the method returns without reporting them.
            fOut = new FileOutputStream(bitName);
            // 把位图输出到指定的文件中
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
