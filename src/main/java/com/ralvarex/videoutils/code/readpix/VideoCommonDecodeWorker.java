/*
 * Renders frames offscreen on an EGL pbuffer and queues the read-back pixels into an EncodeBridge,
 * as PicCommonDecodeWorker does. Here, whether the conversion path runs comes from
 * EncoderUtils.isUserRgbToYuv, and the converted image is read back smaller. On the conversion
 * path, onRenderDone reads a width/4 by height*3/2 RGBA image, which comes to width*height*3/2
 * bytes per frame. Otherwise it reads the full width*height RGBA frame. The run, setUp and release
 * order is the same: make the context current, wait for start, draw and read back until the engine
 * ends, then free the framebuffers and EGL.
 */
package com.ralvarex.videoutils.code.readpix;

import android.opengl.GLES20;
import android.util.Log;

import com.ralvarex.videoutils.EncoderUtils;
import com.ralvarex.videoutils.code.Bridge;
import com.ralvarex.videoutils.code.VideoConfig;
import com.ralvarex.videoutils.code.render.RGBToYUVRender;
import com.ralvarex.videoutils.code.render.RenderBridgeEngine;
import com.ralvarex.videoutils.code.render.SZFrameBufferToTexture;

import java.nio.ByteBuffer;

public class VideoCommonDecodeWorker extends Thread {
    private static final String TAG = "EglOfflineRenderer";
    private EglBase eglBase;
    private Bridge.EncodeBridge bridge;
    private int mWidth, mHeight;
    private VideoConfig mConfig;
    private long renderRelativeTimeStamp = 0;
    private int currentRenderIndex;
    private int renderListCount;
    private boolean canRender = false;

    RenderBridgeEngine renderBridgeEngine;
    SZFrameBufferToTexture szFrameBufferToTexture = null;//渲染好的bitmap
    SZFrameBufferToTexture szFrameBufferRenderYuv = null;
    RGBToYUVRender rgbToYuvRender = null;
    /**
     * Read once when the object is built; it picks both the framebuffers made in the constructor
     * and the read-back path.
     */
    public boolean isUserRgbToYuv = EncoderUtils.isUserRgbToYuv;

    public VideoCommonDecodeWorker(VideoConfig config, Bridge.EncodeBridge bridge) {
        super(TAG);

        if (eglBase == null) {
            eglBase = EglBase.create();
        }

        this.bridge = bridge;
        this.mConfig = config;
        mWidth = config.videoOutputWith;
        mHeight = mConfig.videoOutputHeight;
        // 创建离屏buffer
        eglBase.createPbufferSurface(mWidth, mHeight);

        if (isUserRgbToYuv) {
            szFrameBufferToTexture = new SZFrameBufferToTexture(true);
            szFrameBufferToTexture.setFboSize(mWidth, mHeight);

            szFrameBufferRenderYuv = new SZFrameBufferToTexture();
            // Integer division cuts the width: 640x480 gives 160x720, while a width of 642 also
            // gives 160.
            szFrameBufferRenderYuv.setFboSize(mWidth / 4, mHeight * 3 / 2);

            rgbToYuvRender = new RGBToYUVRender();
            // The starting format comes from the bridge and is refreshed on every pass of run.
            rgbToYuvRender.setColorformat(bridge.getColorformat());
        }
    }

    public void setRenderBridgeEngine(RenderBridgeEngine bridgeEngine)
    {
        this.renderBridgeEngine=bridgeEngine;
    }
    @Override
    public void run() {

        // GL calls work only on the thread where the context is current, so all GL work happens
        // inside run.
        eglBase.makeCurrent();

        if (setUp()) {
            GLES20.glViewport(0, 0, mWidth, mHeight);
            while (canRender) {
                try {
                    if (isUserRgbToYuv) {
                        rgbToYuvRender.setColorformat(bridge.getColorformat());
                        szFrameBufferToTexture.bindRenderToTextureFramebuffer();
                    }

                    long rendertimeStampUs = renderBridgeEngine.getDrawTime();

                    renderBridgeEngine.drawSelf();
                    if (isUserRgbToYuv) {
                        szFrameBufferToTexture.unBindRenderToTextureFramebuffer();
                    }

                    // The end is checked after drawing, so the final drawn frame is never read
                    // back.
                    if (renderBridgeEngine.isEnd()) {
                        bridge.setDone();
                        break;
                    }

                    onRenderDone(rendertimeStampUs);
                } catch (Exception exception) {
                    // Any error also marks the bridge done and ends the loop.
                    Log.d(TAG, "EglOfflineRenderer onDrawFrame with Exception:" + exception.getMessage());
                    bridge.setDone();
                    break;
                }
            }
        }
        release();
    }

    private boolean setUp() {
        // The buffers are sized for a full RGBA frame (640x480 gives 1,228,800 bytes), so the
        // smaller converted read of 460,800 bytes fits.
        bridge.initCycleBuffers(mWidth * mHeight * 4);
        // If waitToStart returns false, canRender stays false and the loop and framebuffer
        // teardown are skipped; setUp itself always returns true.
        if (bridge.waitToStart()) {
            canRender = true;
            if (mConfig != null) {
                if (isUserRgbToYuv) {
                    // The converter is given the full output size for both its input and its
                    // output dimensions.
                    rgbToYuvRender.surfaceCreated(mWidth, mHeight, mWidth, mHeight);
                }
                renderBridgeEngine.surfaceCreated(mWidth, mHeight);
            }
        }
        return true;
    }

    private void release() {
        if (canRender) {//正常启动的worker才需要释放
            if (isUserRgbToYuv && rgbToYuvRender != null) {
                szFrameBufferRenderYuv.destroyFramebuffer();
                szFrameBufferToTexture.destroyFramebuffer();
                rgbToYuvRender.release();
            }
        }
        // The EGL context and surface are released on every path.
        eglBase.release();
    }


    /**
     * 渲染后回调方法，通知我可以读取了
     */
    public void onRenderDone(long rendertimeStamp) {
        if (isUserRgbToYuv) {
            szFrameBufferRenderYuv.bindRenderToTextureFramebuffer();
            rgbToYuvRender.drawFrame(szFrameBufferToTexture.getTextureId(), rendertimeStamp);
            ByteBuffer byteBuffer = bridge.getEmpytBuffer();
            // Reads from the small framebuffer that is still bound: 160x720 RGBA is 460,800 bytes,
            // which is 640*480*3/2.
            GLES20.glReadPixels(0, 0, mWidth / 4, mHeight * 3 / 2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);

            szFrameBufferRenderYuv.unBindRenderToTextureFramebuffer();
            // 队列解析
            bridge.addDecodedFrame(byteBuffer, rendertimeStamp + renderRelativeTimeStamp);
        } else {
            ByteBuffer byteBuffer = bridge.getEmpytBuffer();
            GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            bridge.addDecodedFrame(byteBuffer, rendertimeStamp + renderRelativeTimeStamp);
            // Only the direct path swaps the pbuffer after reading the full-size default
            // framebuffer.
            eglBase.swapBuffers(-1L);
        }

    }

}
