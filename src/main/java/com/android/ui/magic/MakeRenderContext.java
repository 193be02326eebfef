/*
 * Owns the GL surface and the UiAndEngineCenter that renders the template, and mirrors its
 * progress onto the time labels and progress bar. The constructor finds the views and builds the
 * engine. Engine callbacks arrive through proosEncode and renderEnd and are posted to the handler,
 * so views are touched only on the thread that created this object. Other contexts reach the
 * renderer through getmRender to queue GL work, and distoryRender must be called from there.
 */
package com.android.ui.magic;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.R;
import com.android.ui.Make3DMagicActivity;
import com.android.utils.SceneDao;
import com.ralvarex.video.ZZGLRender;

import java.util.List;

public class MakeRenderContext{


    TextView totleTimeView;
    TextView playTimeView;
    GLSurfaceView glview;
    ProgressBar seekBar;
    private UiAndEngineCenter mEngineCenter;//引擎控制
    /**
     * Bound to the Looper of the constructing thread, the same one that runs the findViewById
     * calls.
     */
    private Handler mHandler = new Handler();
    /**
     * Last total and play time seen; -1 means nothing has been shown yet.
     */
    private int oldZtime = -1;
    private int oldPlayTime = -1;

    private ProductInfoBean productInfoBean;
    private Make3DMagicActivity mContext;

    private SceneDao sceneDao;

    public MakeRenderContext(Make3DMagicActivity mContext,SceneDao sceneDao) {
        this.mContext = mContext;
        this.sceneDao = sceneDao;
        glview = mContext.findViewById(R.id.glview);
        playTimeView = mContext.findViewById(R.id.play_time);
        totleTimeView = mContext.findViewById(R.id.totle_time);
        seekBar = mContext.findViewById(R.id.play_process);
        initRender();
    }

    //同步渲染引擎信息
    public void updateProducinfoBean(ProductInfoBean productInfoBean){
        // Stored even when null; forwarded to the engine only when both exist.
        this.productInfoBean = productInfoBean;
        if(mEngineCenter!=null&&productInfoBean!=null){
            mEngineCenter.setProductInfo(productInfoBean);
        }

    }


    /**
     * Callers use this to queue OpenGL render events.
     */
    public ZZGLRender getmRender(){
       return mEngineCenter.getmRender();
    }

    public void distoryRender(){
        //保证调用该方法在gl线程
        mEngineCenter.distory();
    }

    //渲染
    public void requestRender(){
        glview.requestRender();
    }

    //是否显示
    public void setVisibility(int visibility){
        glview.setVisibility(visibility);
    }

    public int getVisibility(){
       return glview.getVisibility();
    }


    /**
     * 播放列表
     *
     * @param renderModel 渲染的类型
     */
    public void play(List<DesignBean> listBean, int renderModel, String sceneBackgroundAudioFilePath, float bgmusicvolume) {
        mEngineCenter.play(listBean, renderModel, sceneBackgroundAudioFilePath, bgmusicvolume);
    }

    /**
     * Runs from the constructor, so productInfoBean is still null on that first pass and the bean
     * reaches the engine later through updateProducinfoBean.
     */
    public void initRender(){
        //引擎
        mEngineCenter = new UiAndEngineCenter(sceneDao,false);
        mEngineCenter.setCallBack(new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            @Override
            public void proosEncode(final float proces,int playteTime, int Ztime) {
                //总时长变化时才刷新
                if(oldZtime!=Ztime){
                    final String zTime = getTimeStr(Ztime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            totleTimeView.setText(zTime);
                        }
                    });
                }

                oldZtime = Ztime;
                // Updates only when the value moves into a higher block of 10: from 23, 29 stays
                // in block 2 and is skipped, 31 reaches block 3 and is shown. Since -1/10
                // truncates to 0, the first update comes at 10. A value that goes back stays
                // silent until it passes the old block, unless clearoldPlayTime resets it.
                if((oldPlayTime/10)<(playteTime/10)){
                    final String playTimeStr = getTimeStr(playteTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(playTimeStr);
                            // proces is a fraction, so 0.42 becomes 42.
                            seekBar.setProgress((int) (proces * 100));
                        }
                    });
                    // Recorded only when shown, so the block test compares with the last displayed
                    // value.
                    oldPlayTime = playteTime;
                }

            }


            @Override
            public void renderEnd() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rendering has ended; the activity reinitialises on the handler's thread.
                        mContext.reInitOnResume();
                    }
                });
            }

            @Override
            public void encodeEnd() {
            }
        });
        if(productInfoBean!=null){
            mEngineCenter.setProductInfo(productInfoBean);
        }


        // GLSurfaceView needs the client version set before setRenderer, which may be called only
        // once per view.
        glview.setEGLContextClientVersion(2);
        //设置拍摄的结果渲染
        glview.setRenderer(mEngineCenter.getmRender());
    }



    /**
     * Milliseconds to mm:ss with truncation: 125000 gives 125 s, "02:05". Minutes do not wrap, so
     * 3700000 gives "61:40".
     */
    public String getTimeStr(int time){
        int totalSeconds = time/1000;
        int second = totalSeconds %60;
        int minute = totalSeconds/60;
        return (minute<10?("0"+minute):minute)+":"+(second <10?("0"+second):second);
    }

    /**
     * Resets to 0 rather than -1; both fall in block 0, so the next label update comes once play
     * time reaches 10.
     */
    public void clearoldPlayTime(){
        oldPlayTime = 0;
    }

}
