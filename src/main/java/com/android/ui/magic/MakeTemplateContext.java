/*
 * Drives the template picker panel of the 3D magic screen and the background swap for the chosen
 * template. Tapping a list item stops the engine and posts the item id to the product-info
 * service. The reply then goes one of two ways: if the local scene records and plist are present
 * it is used as is, otherwise the zip is fetched through DownLoadTemplate. Either way,
 * copyTemplate copies the template folder into the fixed working folder "magic_900010" on a worker
 * thread, and playback restarts through the activity. The parsed template JSON, its changeable
 * background node and the default texture stay in fields for later setBgPath calls, which rewrite
 * the working JSON and rebuild the render on the GL thread.
 */
package com.android.ui.magic;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.android.bean.DesignBean;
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
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.nativejni.VideoNative;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MakeTemplateContext extends MakeContext {
    private Make3DMagicActivity mContext;
    SmartRefreshLayout refreshLayout;
    ListStroryHorizontalFragment listStroryFragment;
    SceneDao sceneDao;
    public static final int MAGIC_3D_TEMPLATE_ID = 30;
    /**
     * progressDialog is shown only on the download path and handed to DownLoadTemplate; dialog
     * covers the info request, the template copy and each background re-render.
     */
    Dialog progressDialog = null;
    Dialog dialog = null;
    private MakeRenderContext makeRenderContext;
    private ProductInfoBean productInfoBean;

    /**
     * Both findViewById lookups need the activity's layout to be set already, and initView must
     * run after refreshLayout is assigned because it installs listeners on it.
     */
    public MakeTemplateContext(Make3DMagicActivity context, MakeRenderContext makeRenderContext,
                               SceneDao sceneDao, Dialog progressDialog, Dialog dialog) {
        mContext = context;
        this.sceneDao = sceneDao;
        this.makeRenderContext = makeRenderContext;
        this.progressDialog = progressDialog;
        this.dialog = dialog;

        refreshLayout = context.findViewById(R.id.refreshLayout);
        initView();
    }

    /**
     * The same key goes into designBean and into the background JSON's texture and volumeMapKey
     * when a local video is chosen, so both point at one entry.
     */
    public static final String local_bg_video_Key = "local_bg_video_Key_android";
    public static final String local_bg_video_Key_volumeMapKey = local_bg_video_Key + "_volumeMapKey";

    public DesignBean getDesignBean() {
        return designBean;
    }

    /**
     * Placeholder with zero size until updateProducinfoBean replaces it for a real product.
     */
    public DesignBean designBean = new DesignBean("", 0, "");

    public void updateProducinfoBean(ProductInfoBean productInfoBeanTmp) {
        productInfoBean = productInfoBeanTmp;
        // The duration is totalFrames / frameRate; the 1.0f factor makes the division floating
        // point, so 150 frames at 25 fps gives 6.0.
        designBean = new DesignBean("视频/图片", 4, "", productInfoBean.getWidth(),
                productInfoBean.getHeight(), local_bg_video_Key, local_bg_video_Key_volumeMapKey,
                productInfoBean.getTotalFrames() * 1.0f / productInfoBean.getFrameRate());
    }

    @Override
    public void setVisibility(int visibility) {
        // rootView is only assigned in initView, so this guards calls made before the panel
        // exists.
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public void initView() {
        rootView = mContext.findViewById(R.id.magic3d_template_view);
        // Tapping the panel backdrop or the close button hides the panel with INVISIBLE, which
        // keeps its layout space.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
        mContext.findViewById(R.id.colse_mine_zhuti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.INVISIBLE);
            }
        });
        listStroryFragment = ListStroryHorizontalFragment.newInstance(MAGIC_3D_TEMPLATE_ID);
        // commit() only schedules the add, so the listener below is set on the instance before the
        // fragment is attached.
        mContext.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container_horizontal, listStroryFragment).commit();

        listStroryFragment.setClickListenerStroryHorizontal(new ListStroryHorizontalFragment
                .OnItemClickListenerStroryHorizontal() {
            @Override
            public void onItemClick(View view, int position, ProductListBean.ListBean detailbean) {
                onItemClickTemplate(view, position, detailbean);
            }
        });

        // Both handlers end the spinner right after asking the fragment for data, without waiting
        // for the load to complete.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                listStroryFragment.initData();
                refreshlayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                listStroryFragment.loadMore(mContext);
                refreshlayout.finishLoadMore();
            }
        });
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext.getApplicationContext())
                .setSpinnerStyle(SpinnerStyle.Translate));
    }


    /**
     * The engine is stopped first; the request error and download failure paths call playeGL to
     * restart it.
     */
    private void onItemClickTemplate(View view, int position, ProductListBean.ListBean detailbean) {
        mContext.distoryEngine();
        getTemplageInfo(view, position, detailbean);
    }

    /**
     * Three outcomes: no SignScene record for the id means a download, a record whose plist file
     * is missing also means a download, and otherwise the local copy is used directly. The
     * progress dialog is shown only when downloading.
     */
    private void templateOkGoToSelect(View view, int position, ProductInfoBean productInfoBean) {
        List<SignScene> signScenes = sceneDao.getSignScene(productInfoBean.getId() + "");
        if (signScenes == null || signScenes.size() == 0) {//没有
            progressDialog.show();
            downZip(view, position, productInfoBean);
        } else {
            boolean checkRes = checkTemplateRes(productInfoBean.getId());
            if (!checkRes) {//资源文件不完整
                progressDialog.show();
                downZip(view, position, productInfoBean);
            } else {
                updateProducinfoBeanThis(view, position, productInfoBean);
            }
        }
    }

    private JSONObject jsonObject = null;
    private JSONObject jsonObjectBg = null;

    /**
     * The file copy runs on a plain thread and the UI work is posted through mHandler. A null view
     * selects the list item by template id, otherwise by view and position. Only then are the
     * activity's bean and playback updated, so copyTemplate's JSON fields are ready when rendering
     * starts.
     */
    public void updateProducinfoBeanThis(final View view, final int position,
                                         final ProductInfoBean productInfoBean) {
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                copyTemplate(productInfoBean);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            listStroryFragment.selectItemTemplateId(productInfoBean.getId());
                        } else {
                            listStroryFragment.selectItem(view, position);
                        }
                        mContext.updateProducinfoBean(productInfoBean);
                        mContext.playeGL();
                        dialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * Returns true unless a plist path is found and the file check reports it missing. The Scene
     * table is tried first and then SignScene, and the root placeholder in the stored path is
     * swapped for ZZGLRender.MultiSceneSceneROOT. An exception, such as get(0) on an empty list,
     * leaves the result true.
     */
    private boolean checkTemplateRes(int id) {
        boolean have = true;
        try {
            String scencPlistPath = null;
            List<Scene> listTmp = sceneDao.getScene(String.valueOf(id));
            if (listTmp != null) {
                scencPlistPath = listTmp.get(0).scenePlistPath;
                if (TextUtils.isEmpty(scencPlistPath)) {
                } else {
                    scencPlistPath = scencPlistPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender
                            .MultiSceneSceneROOT);
                }
            } else {
                List<SignScene> listSigin = sceneDao.getSignScene(String.valueOf(id));
                if (listSigin != null) {
                    scencPlistPath = listSigin.get(0).scenePlistPath;
                    if (TextUtils.isEmpty(scencPlistPath)) {
                    } else {
                        scencPlistPath = scencPlistPath.replace("$(multiSceneSceneROOT)/",
                                ZZGLRender.MultiSceneSceneROOT);
                    }
                }
            }
            if (scencPlistPath != null) {
                have = FileUtil.isCheckFileIsHaveNoCreat(scencPlistPath);
            }
        } catch (Exception e) {

        }
        return have;
    }

    /**
     * Only designBean is updated; the template JSON and the render are left as they are.
     */
    public void setBgVideoaudioValueAndVideoInfo(int audioValue, String videoInfo) {
        designBean.setAudioValue(audioValue);
        designBean.setVideoInfo(videoInfo);
    }

    /**
     * Does nothing until copyTemplate has found a changeable object, since jsonObjectBg stays null
     * otherwise. In org.json, putting null removes the key, so volumeMapKey is cleared first and
     * only the local-video branch sets it again. BG_DEFAULT restores the texture and type read
     * from the template. Any other type just drops volumeMapKey and rewrites the file.
     */
    public void setBgPath(final String path, final int type) {//1:图片 0：默认视频 2,本地视频，3，在线视频 4 图片
        if (jsonObjectBg == null) {
            return;
        }
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    jsonObjectBg.put("volumeMapKey", null);
                    if (type == MakeBgContext.BG_DEFAULT) {
                        jsonObjectBg.put("texture", morenBGPath);
                        jsonObjectBg.put("textureType", morenBGType);
                    } else if (type == MakeBgContext.BG_LOCAL_VIDEO) {
                        jsonObjectBg.put("texture", local_bg_video_Key);
                        jsonObjectBg.put("volumeMapKey", local_bg_video_Key_volumeMapKey);
                        designBean.setStory(path);

                        jsonObjectBg.put("textureType", "userMp4Video");
                        jsonObjectBg.put("isLoopRead", true);
                    } else if (type == MakeBgContext.BG_TEMPLATE_VIDEO) {
                        jsonObjectBg.put("texture", path);
                        jsonObjectBg.put("textureType", "mp4Video");
                        jsonObjectBg.put("volumeMapKey", null);
                        jsonObjectBg.put("isLoopRead", true);
                    } else if (type == MakeBgContext.BG_TEMPLATE_IMG) {
                        jsonObjectBg.put("texture", path);
                        jsonObjectBg.put("textureType", "image");
                        jsonObjectBg.put("isLoopRead", true);
                    } else if (type == MakeBgContext.BG_LOCAL_IMAG) {
                        jsonObjectBg.put("texture", path);
                        jsonObjectBg.put("textureType", "image");
                        jsonObjectBg.put("isLoopRead", true);
                    }
                    // jsonObjectBg is a node nested inside jsonObject, so serializing the whole
                    // object writes the edited background into the working file that the renderer
                    // reloads.
                    String text = jsonObject.toString();
                    FileUtil.writeFileSdcardFile(ZZGLRender.MultiSceneSceneROOT + "magic_900010/magic_900010.json",
                            text);

                    againRenderGL();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * The teardown runs as a render-thread event and queues the restart as a further event, so
     * playback begins only after distoryRender has returned. The dialog is closed on the main
     * thread via mHandler.
     */
    private void againRenderGL() {
        makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                makeRenderContext.distoryRender();
                playFromGLThread();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    //在渲染线程播放
    private void playFromGLThread() {
        makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                mContext.playeGL();
            }
        });
    }

    /**
     * On success the same copy-and-play path as local templates runs; on failure playback restarts
     * so the engine stopped at click time does not stay down.
     */
    private void downZip(final View view, final int position, final ProductInfoBean
            productInfoBean) {
        DownLoadTemplate.downZip(productInfoBean, mContext, sceneDao, productInfoBean.getId(),
                progressDialog, new DownLoadTemplate.DownLoadTemplateCallback() {
                    @Override
                    public void success() {
                        updateProducinfoBeanThis(view, position, productInfoBean);
                    }

                    @Override
                    public void fail() {
                        mContext.playeGL();
                    }
                });
    }

    /**
     * Reused by every request and cleared at the start of each one, so login fields from an
     * earlier call cannot leak into a logged-out request.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Default background texture and type captured from the template by copyTemplate, used by
     * setBgPath for BG_DEFAULT.
     */
    private String morenBGPath;
    private String morenBGType;
    /**
     * A no-argument Handler binds to the looper of the thread that creates this object;
     * worker-thread posts run there.
     */
    private Handler mHandler = new Handler();

    /**
     * LocalTemplateManager.checkRes runs before every request. The token and uid are added only
     * when the stored isLogin flag is true. The request is tagged with this object, and the dialog
     * is closed before the reply is parsed.
     */
    public void getTemplageInfo(final View view, final int position, ProductListBean.ListBean
            detailbean) {
        LocalTemplateManager.checkRes(mContext);
        params.clear();
        params.put("id", String.valueOf(detailbean.getId()));

        if (PreferencesMgr.getBoolean("isLogin", false)) {
            params.put("token", PreferencesMgr.getString("token", ""));
            params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        }
        dialog.show();
        OkGo.<String>post("https://api.service.example/productinfo")
                .tag(this)
                .upJson(NetworkOper.buildQueryParam(mContext, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        dialog.dismiss();
                        try {
                            ProductInfoBean productInfo = GsonUtils.getGson().fromJson(response.body(),
                                    ProductInfoBean.class);
                            // A missing body or success other than 1 is logged and dropped;
                            // playback is not restarted on this path.
                            if (productInfo == null || productInfo.getSuccess() != 1) {
                                LogUtil.w("模板详情请求出错！");
                                return;
                            }
                            templateOkGoToSelect(view, position, productInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dialog.dismiss();
                        mContext.playeGL();
                    }
                });
    }

    /**
     * The folder name is the zip URL's last segment cut at its first dot, so ".../abc.zip" yields
     * "abc": "abc/" is copied over a freshly deleted magic_900010, and "abc/abc.json" is written
     * into it as magic_900010.json.
     */
    private void copyTemplate(ProductInfoBean productInfoBean) {
        String[] split = productInfoBean.getZip().split("/");
        String[] split1 = split[split.length - 1].split("\\.");
        // A name made only of dots splits into an empty array, which this check skips.
        if (split1.length > 0) {
            String filenameNew = split1[0];
            String nowRoot = ZZGLRender.MultiSceneSceneROOT + filenameNew + "/";
            FileUtil.deleteDir(ZZGLRender.MultiSceneSceneROOT + "magic_900010");
            FileUtil.dirCopy(nowRoot, ZZGLRender.MultiSceneSceneROOT + "magic_900010");

            String text = VideoNative.stringFromFile(nowRoot + filenameNew + ".json");
            FileUtil.writeFileSdcardFile(ZZGLRender.MultiSceneSceneROOT + "magic_900010/magic_900010.json", text);
            try {
                jsonObject = new JSONObject(text);
                // Cleared before the scan so a template without a changeable object leaves
                // setBgPath a no-op instead of editing the previous template's node.
                jsonObjectBg = null;
                JSONArray jsonArray = jsonObject.optJSONArray("object3D");
                // Only the first object3D entry with isChange true is used; its TextureInfo node
                // is kept by reference so later edits change jsonObject. A missing object3D array
                // throws here and is caught below, leaving jsonObjectBg null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    boolean isChange = jsonArray.getJSONObject(i).optBoolean("isChange", false);
                    if (isChange) {
                        jsonObjectBg = jsonArray.getJSONObject(i).optJSONObject("TextureInfo");
                        morenBGType = jsonObjectBg.optString("textureType");
                        morenBGPath = jsonObjectBg.optString("texture");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
