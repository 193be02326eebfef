/*
 * Panel for choosing a background wallpaper from a server list and applying its video as the
 * editor background. Tapping an item stops the engine, posts the item id to the product-info
 * endpoint with OkGo, parses the reply into a ProductInfoBean, then checks the scene database and
 * files. If the record or files are missing, the template zip is downloaded; otherwise the
 * background is applied at once. Applying selects the list item and hands the template's bg.mp4
 * path to MakeBgContext as BG_TEMPLATE_VIDEO, while a failed request or download restarts playback
 * through playeGL.
 */
package com.android.ui.magic;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.android.bean.ProductInfoBean;
import com.android.bean.ProductListBean;
import com.android.fragment.ListStroryHorizontalFragment;
import com.android.ralvarex.R;
import com.android.ui.Make3DMagicActivity;
import com.android.utils.DownLoadTemplate;
import com.android.utils.GsonUtils;
import com.android.utils.LocalTemplateManager;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.Scene;
import com.android.utils.SceneDao;
import com.android.utils.SignScene;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.record.file.FileUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;

public class MakeTemplateBgContext extends MakeContext{

    //背景壁纸
    public static final int MAGIC_3D_TEMPLATEBG_ID = 29;



    /**
     * progressDialog covers the download; dialog covers the info request.
     */
    Dialog progressDialog = null;
    Dialog dialog = null;
    SceneDao sceneDao;

    ListStroryHorizontalFragment listStroryFragment;
    SmartRefreshLayout refreshLayout;
    private Make3DMagicActivity mContext;


    //背景设置
    private MakeBgContext makeBgContext;
    public MakeTemplateBgContext(Make3DMagicActivity mContext, MakeBgContext makeBgContext, SceneDao sceneDao, Dialog progressDialog, Dialog dialog) {
        this.mContext = mContext;
        this.sceneDao = sceneDao;
        this.progressDialog = progressDialog;
        this.makeBgContext = makeBgContext;
        this.dialog = dialog;
        // Found before initView, which attaches listeners to it.
        this.refreshLayout = mContext.findViewById(R.id.refreshLayout_bg);
        initView();
    }


    public void setVisibility(int visibility){
        if(rootView!=null){
            rootView.setVisibility(visibility);
        }
    }


    public void initView(){
        rootView = mContext.findViewById(R.id.magic3d_templatebg_view);
        // A tap on the panel's own background closes it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });

        //隐藏该控件
        mContext.findViewById(R.id.colse_mine_bgtemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });

        // Each call to initView adds another fragment to this container.
        listStroryFragment = ListStroryHorizontalFragment.newInstance(MAGIC_3D_TEMPLATEBG_ID);//背景壁纸id
        mContext.getSupportFragmentManager().beginTransaction().
                add(R.id.fragment_container_horizontal_bg,listStroryFragment).commit();


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //刷新控件
                listStroryFragment.initData();
                // finishRefresh runs directly after initData returns.
                refreshLayout.finishRefresh();

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //加载更多控件
                listStroryFragment.loadMore(mContext);
                refreshLayout.finishLoadMore();
            }
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext.getApplicationContext()).setSpinnerStyle(SpinnerStyle.Translate));

        // Item taps are routed to onItemClickTemplate.
        listStroryFragment.setClickListenerStroryHorizontal(new ListStroryHorizontalFragment.OnItemClickListenerStroryHorizontal(){

            @Override
            public void onItemClick(View view, int position, ProductListBean.ListBean data) {
                onItemClickTemplate(view,position,data);

            }
        });

    }

    public void clearSelect(){
        listStroryFragment.clearSelect();
    }

    //点击模板列表
    private void onItemClickTemplate(View view,int position,ProductListBean.ListBean data){

        //停止渲染
        mContext.distoryEngine();

        // The engine is already stopped here; success paths apply the new background, while error
        // paths call playeGL to resume.
        getTemplageInfo(view,position,data);

    }


    //模板获取成功之后
    private void templateOkGoToSelect(View view,int position,ProductInfoBean productInfoBean){
        //1.数据库没有就下载
        //2.数据库有则检测文件是否存在，不存在也要下载
        List<SignScene> dbsign =  sceneDao.getSignScene(""+productInfoBean.getId());
        // No scene record for this id, so the template must be downloaded.
        if(dbsign == null||dbsign.size()==0){
            progressDialog.show();
            downZip(view,position,productInfoBean);
        }
        else{
            // A record exists but its files may be gone; checkTemplateRes returns false only when
            // a path was found and the file check fails.
            if(!checkTemplateRes(productInfoBean.getId())){
                progressDialog.show();
                downZip(view,position,productInfoBean);
            } else{
                //改变变量属性并且渲染引擎
                updateProducinfoBeanThis(view,position,productInfoBean);
            }
        }
    }

    /**
     * Expects at least one SignScene row for the id; an empty list throws at get(0).
     */
    public void updateProducinfoBeanThis(View view,int position,ProductInfoBean productInfoBean){
        listStroryFragment.selectItem(view,position);

        List<SignScene> signScenes = sceneDao.getSignScene(String.valueOf(productInfoBean.getId()));
        if (signScenes != null) {
            String imagePath = signScenes.get(0).sceneResourceFolderPath;
            if(!TextUtils.isEmpty(imagePath)){
                // Expands the placeholder prefix: "$(multiSceneSceneROOT)/123/" becomes
                // MultiSceneSceneROOT followed by "123/".
                imagePath = imagePath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT);
            }

            // The folder path is expected to end with a separator so the file name appends
            // directly.
            String bgPath = imagePath + "bg.mp4";
            makeBgContext.setBgPath(bgPath,MakeBgContext.BG_TEMPLATE_VIDEO);
        }
    }

    /**
     * Checks the Scene table first, then SignScene, and passes the expanded plist path to
     * FileUtil. A missing path or any exception, such as get(0) on an empty list, counts as
     * present, so no download starts.
     */
    private boolean checkTemplateRes(int id){
        try{
            String scenePlistPath = null;
            List<Scene> scenes = sceneDao.getScene(String.valueOf(id));
            if (scenes != null) {
                scenePlistPath = scenes.get(0).scenePlistPath;
                if(!TextUtils.isEmpty(scenePlistPath)){
                    // Scene rows use a different placeholder name, which maps to the same root
                    // here.
                    scenePlistPath = scenePlistPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneSceneROOT);
                }

            } else {
                List<SignScene> signScenes = sceneDao.getSignScene(String.valueOf(id));
                if (signScenes != null) {
                    scenePlistPath = signScenes.get(0).scenePlistPath;
                    if(!TextUtils.isEmpty(scenePlistPath)){
                        scenePlistPath = scenePlistPath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT);
                    }

                }
            }
            //检测模板文件是否存在
            if(scenePlistPath!=null){
                return FileUtil.isCheckFileIsHaveNoCreat(scenePlistPath);
            }else{
                return true;
            }
        }catch (Exception e){
            return true;
        }
    }


    //下载并解压模板
    private void downZip(final View view,final int position,final ProductInfoBean productInfoBean) {


        // progressDialog, shown by the caller just before, is handed over with the download.
        DownLoadTemplate.downZip(productInfoBean,mContext,sceneDao,productInfoBean.getId(),progressDialog,new DownLoadTemplate.DownLoadTemplateCallback(){

            @Override
            public void success() {
                //保证下载成功，重新置一下ui
                updateProducinfoBeanThis(view,position,productInfoBean);
            }

            @Override
            public void fail() {
                // Download failed, so playback resumes with the current setup.
                mContext.playeGL();
            }
        });

    }

    //******************获取模板信息********************//

    private HashMap<String, String> params = new HashMap<>();
    /**
     * The params map is a reused field, so it is cleared each call; token and uid are sent only
     * for logged-in users.
     */
    private void getTemplageInfo(final View view,final int position,ProductListBean.ListBean data) {
        LocalTemplateManager.checkRes(mContext);
        params.clear();
        params.put("id", String.valueOf(data.getId()));
        if(PreferencesMgr.getBoolean("isLogin", false)){
            params.put("token", PreferencesMgr.getString("token", ""));
            params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        }
        dialog.show();
        // The tag ties the request to this object for OkGo cancellation, and NetworkOper builds
        // the JSON body from params.
        OkGo.<String>post("https://api.video-app.example/productinfo").tag(this).upJson(NetworkOper.buildQueryParam(mContext, params)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dialog.dismiss();
                try {
                    // A parse failure is caught and printed; playback is not restarted on that
                    // path.
                    ProductInfoBean productInfoBean = GsonUtils.getGson().fromJson(response.body(),ProductInfoBean.class);
                    templateOkGoToSelect(view,position,productInfoBean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Base handling runs first, then the dialog closes and playback resumes with the
                // previous background.
                super.onError(response);
                dialog.dismiss();
                mContext.playeGL();
            }
        });
    }

    /**
     * No-op; this panel keeps no copy of the product info.
     */
    public void updateProducinfoBean(ProductInfoBean productInfoBean) {

    }
}
