/*
 * Runs on its own thread, drawing frames from a RenderBridgeEngine into the encoder's input
 * surface, which it gets from a SurfaceBridge. setUp waits for that surface and lets the engine
 * create its GL state at the configured output size. run then draws frame after frame, stamping
 * each with a presentation time, until the engine reports its end or an error occurs. Either way,
 * it signals end of input to the encoder. setRenderBridgeEngine must be called before start.
 */
package com.ralvarex.videoutils.code;

import android.util.Log;

import com.ralvarex.videoutils.code.render.RenderBridgeEngine;

public class VideoDecoderWorker extends AbstractWorker {

    private static final String TAG = "VideoDecoderWorker";
    private static final boolean VERBOSE = false;
    private final VideoConfig config;
    private boolean decodeEos = false;
    private Bridge.SurfaceBridge mVideoBridge;
    private InputSurface mInputSurface;

    public void setRenderBridgeEngine(RenderBridgeEngine renderBridgeEngine) {
        this.renderBridgeEngine = renderBridgeEngine;
    }

    RenderBridgeEngine renderBridgeEngine;
    private boolean isRelease = false;

    public VideoDecoderWorker(VideoConfig config, Bridge.SurfaceBridge videoBridge) {
        super("VideoDecoderWorker");
        this.config = config;
        this.mVideoBridge = videoBridge;
    }

    @Override
    public boolean setUp() {
        if (config == null) {
            return false;
        } else {
            try {
                // Polls every 50 ms until the surface appears or the bridge is marked last; an
                // interrupt stops the wait. If the surface or engine is still null, the calls
                // below throw, and the catch turns that into false.
                while (mVideoBridge.getInputSurface() == null && !mVideoBridge.getIsLast())
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                mInputSurface = mVideoBridge.getInputSurface();
                mInputSurface.makeCurrent();
                renderBridgeEngine.surfaceCreated(config.videoOutputWith, config.videoOutputHeight);
                // The EGL context is released after each use, so it is not left bound to this
                // thread between steps.
                mInputSurface.releaseEGLContext();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public void run() {
        try {
            if (this.setUp()) {
                doDecode();
            }
        } catch (Exception e) {
            Log.d(TAG, "VideoDecoderWorker - run with Exception:" + e.getMessage());
        }
        release();
    }

    private void doDecode() {
        while (!isInterrupted() && !decodeEos) {
            try {
                mInputSurface.makeCurrent();
                renderBridgeEngine.drawSelf();
                if (!renderBridgeEngine.isEnd()) {
                    // The timestamp is set before swapBuffers so that the frame submitted by the
                    // swap carries it.
                    mInputSurface.setPresentationTime(renderBridgeEngine.getDrawTime() * 1000);
                    mInputSurface.swapBuffers();
                    mInputSurface.releaseEGLContext();
                } else {
                    mInputSurface.releaseEGLContext();
                    decodeEos = true;
                    // Once the engine reports its end, no frame is swapped. The encoder is told
                    // its surface input is over, and the loop stops.
                    mVideoBridge.getEncoder().signalEndOfInputStream();
                    break;
                }
            } catch (Throwable t) {
                Log.d(TAG, "VideoDecoderWorker - doDecode with Exception: " + t.getMessage());
                decodeEos = true;
                mVideoBridge.getEncoder().signalEndOfInputStream();
            }
        }
    }

    private void release() {
        // The flag turns later calls into no-ops; if a step throws, it stays false.
        if (!isRelease) {
            try {
                if (mediaCodec != null) {
                    mediaCodec.release();
                    mediaCodec = null;
                }

                if (mInputSurface != null && mInputSurface.isContextAvaiable()) {
                    mInputSurface.makeCurrent();
                    mInputSurface.releaseEGLContext();
                    mInputSurface.release();
                    mInputSurface = null;
                }

                isRelease = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
