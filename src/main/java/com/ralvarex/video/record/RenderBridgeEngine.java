/*
 * Connects UiAndEngineCenter to the render-bridge base class used by the decode worker. The
 * constructor reads the product, design list, watermark choice and background music from the
 * activity's intent, builds the engine center with the scene database and the activity's callback,
 * and then starts playback at once. Surface, draw, time and end queries are passed on to the
 * center's renderer.
 */
package com.ralvarex.video.record;

import android.app.Activity;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.utils.PreferencesMgr;
import com.android.utils.SceneDao;

import java.util.List;

public class RenderBridgeEngine extends com.ralvarex.videoutils.code.render.RenderBridgeEngine {
    public int videoW;
    public int videoH;
    public int photoindex;
    UiAndEngineCenter mEngineCenter = null;

    //数据源
    private ProductInfoBean productInfoBean;
    private List<DesignBean> mDesignBeanList = null;
    /**
     * Forced to true when the isRemoveWatermark preference is set; otherwise taken from the
     * clearshuiying extra. The value goes to the engine center's constructor.
     */
    private Boolean isSelectClearShuiying = false;

    // 加入背景音乐
    private String bgMusicPath;
    private float bgMusicVolume;

    public RenderBridgeEngine(Activity activity, UiAndEngineCenter.CenterRenderAndEncodeCallBack callBack, String outputPath) {
        initIntent(activity, callBack, outputPath);
        startRecording();
    }

    private void initIntent(Activity activity, UiAndEngineCenter.CenterRenderAndEncodeCallBack callBack, String outputPath) {
        // The guard builds the engine center only once; the constructor calls this method a single
        // time.
        if (mEngineCenter == null) {
            //数据
            productInfoBean = (ProductInfoBean) activity.getIntent().getSerializableExtra("personInfo");
            mDesignBeanList = (List<DesignBean>) activity.getIntent().getSerializableExtra("list_design_bean");

            if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
                isSelectClearShuiying = true;

            } else {
                isSelectClearShuiying = activity.getIntent().getBooleanExtra("clearshuiying", false); //默认false //带水印

            }
            // 加入背景音乐
            bgMusicPath = activity.getIntent().getStringExtra("BGMUSIC_SWITCH");
            bgMusicVolume = activity.getIntent().getFloatExtra("BGMUSIC_volume", 1f);

            //数据库封装为对象
            SceneDao mSceneDao = new SceneDao(activity);
            // The scene table is created when no data exists yet, before the center gets the DAO.
            if (!mSceneDao.isDataExist()) {
                mSceneDao.initTable();
            }
            mEngineCenter = new UiAndEngineCenter(mSceneDao, isSelectClearShuiying);

            mEngineCenter.setCallBack(callBack);
            mEngineCenter.setProductInfo(productInfoBean);
            //用于告知资料输出到哪里
            mEngineCenter.setVideoPath(outputPath);
        }
        // Read from the product on every call, with 960 by 540 used when a side is zero. These
        // values are not aligned to 16 as they are in the activity.
        videoW = productInfoBean.getWidth();
        videoH = productInfoBean.getHeight();
        if (videoW == 0) {
            videoW = 960;
        }
        if (videoH == 0) {
            videoH = 540;
        }
    }

    @Override
    public void surfaceCreated(int width, int height) {
        mEngineCenter.getmRender().onSurfaceChanged(null, width, height);
    }

    @Override
    public void drawSelf() {
        mEngineCenter.getmRender().onDrawFrame(null);
    }

    /**
     * 按设计数据和背景音乐开始播放渲染
     */
    @Override
    public void startRecording() {
        // The literal 1 is passed as given. bgMusicPath is null when the intent has no
        // BGMUSIC_SWITCH extra, and the volume defaults to 1.
        mEngineCenter.play(mDesignBeanList, 1, bgMusicPath, bgMusicVolume);
    }


    @Override
    public long getDrawTime() {
        return mEngineCenter.getThisRenderVideoTime();
    }

    @Override
    public boolean isEnd() {

        return mEngineCenter.getmRender().isEnd;
    }
}
