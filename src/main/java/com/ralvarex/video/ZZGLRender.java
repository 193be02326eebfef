/*
 * Drives a native video engine from a GLSurfaceView. Every VideoNative call takes the handle ptr,
 * which the first applied user config creates on the GL thread and distoryRender frees. Other
 * threads hand work to the GL thread through addRenderEvent. onDrawFrame runs that queue first,
 * then either clears to black (no handle or no config yet) or advances the engine one frame and
 * passes the frame result to the callback. Frame rate, render model, total frames and
 * isClearShuiying are read only when a config is applied, so changes to them take effect at the
 * next setUserConfig.
 */
package com.ralvarex.video;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.android.utils.Global;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.nativejni.VideoNative;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染引擎的 GL 入口：GLSurfaceView.Renderer，转调 VideoNative 的实例方法
 */
public class ZZGLRender implements GLSurfaceView.Renderer {
    // 资源根目录（都以 "/" 结尾，调用方用它替换 "$(…)/"）
    public static String _multiSceneRootROOT = rootPath();
    public static String MultiSceneSceneROOT = _multiSceneRootROOT + "multiScene/";
    public static String MultiSceneTemplateROOT = _multiSceneRootROOT + "multiTemplate/";
    public static String morenFilePath = _multiSceneRootROOT + "moren.png";
    public static String outputCenterMp3Fromcut = _multiSceneRootROOT + "cutmusic.mp3";

    public boolean isClearShuiying = false;
    public boolean isEnd = false;

    private final VideoNative videoNative = new VideoNative();
    private final ConcurrentLinkedQueue<OpenGLRenderEvent> events = new ConcurrentLinkedQueue<>();
    private VideoNative.NativeCallBack mNativeCallBack;
    /**
     * Native engine handle, where 0 means no instance; set in startRender and reset to 0 in
     * distoryRender.
     */
    private long ptr = 0;
    /**
     * Surface size, 0 until onSurfaceChanged. startRender calls initGLView only when both are
     * positive; otherwise onSurfaceChanged does it once the size arrives.
     */
    private int width, height;
    private int frameRate = 25, renderModel = 0, totalFrames = 0;
    /**
     * Non-null once a config has been applied; together with ptr it decides whether onDrawFrame
     * renders or only clears.
     */
    private String userConfig = null;

    /**
     * Falls back to a fixed app-files path when Global.sContext is not set; the result always ends
     * in "/jianying/", so the derived roots above end in "/" too.
     */
    private static String rootPath() {
        File files = Global.sContext != null ? Global.sContext.getFilesDir()
                : new File("/data/data/com.android.ralvarex/files");
        return files.getAbsolutePath() + "/jianying/";
    }

    public interface OpenGLRenderEvent {
        void run();
    }

    /** 下一帧在 GL 线程执行 */
    public void addRenderEvent(OpenGLRenderEvent event) {
        events.add(event);
    }

    public void setNativeCallBack(VideoNative.NativeCallBack callBack) {
        mNativeCallBack = callBack;
        videoNative.setNativeCallBack(callBack);
    }

    public void setFrameRateAndRenderModel(int frameRate, int renderModel, int totalFrames) {
        this.frameRate = frameRate;
        this.renderModel = renderModel;
        this.totalFrames = totalFrames;
        isEnd = false;
    }

    /** 用户素材配置，下一帧在 GL 线程交给引擎开始渲染 */
    public void setUserConfig(final String json) {
        addRenderEvent(new OpenGLRenderEvent() {
            @Override
            public void run() {
                startRender(json);
            }
        });
    }

    private void startRender(String json) {
        // The first config creates the engine instance; later configs reuse it and only resend the
        // settings.
        if (ptr == 0) {
            ptr = videoNative.getInstance();
            if (width > 0 && height > 0) {
                videoNative.initGLView(ptr, width, height);
            }
        }
        // Settings are built from the fields as they are when this event runs, so later changes
        // need another setUserConfig.
        JSONObject config = new JSONObject();
        try {
            config.put("frameRate", frameRate);
            config.put("isClearShuiying", isClearShuiying);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoNative.setRenderModelAndFrame(ptr, renderModel, 0, totalFrames, config.toString());
        videoNative.setUserMapConifg(ptr, json);
        userConfig = json;
    }

    public void distoryRender() {
        if (ptr != 0) {
            videoNative.deleteRender(ptr);
            ptr = 0;
        }
        userConfig = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        if (ptr != 0) {
            videoNative.initGLView(ptr, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Only the events queued when the frame starts are run; events added by a running event
        // wait for the next frame. A failing event is logged and does not stop the rest.
        for (int n = events.size(); n > 0; n--) {
            OpenGLRenderEvent event = events.poll();
            if (event == null) {
                break;
            }
            try {
                event.run();
            } catch (Exception e) {
                LogUtil.e("ZZGLRender", "render event " + e);
            }
        }
        if (ptr == 0 || userConfig == null) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        // ptr is checked again after updateRender, so the callback is skipped if the handle was
        // replaced or cleared meanwhile.
        long thisPtr = ptr;
        videoNative.updateRender(thisPtr);
        if (mNativeCallBack != null && ptr == thisPtr) {
            mNativeCallBack.updateRender(videoNative.getRenderFram(thisPtr));
        }
    }
}
