/*
 * Abstract per-frame render source; subclasses define setup, drawing, recording start, last draw
 * time and end state.
 */
package com.ralvarex.videoutils.code.render;

/**
 * 离屏导出时的渲染源：工作线程建好 GL 环境后调用 surfaceCreated，每帧调用 drawSelf
 */
public abstract class RenderBridgeEngine {

    public abstract void surfaceCreated(int width, int height);

    public abstract void drawSelf();

    public abstract void startRecording();

    /** 最近画出的一帧的时间，微秒 */
    public abstract long getDrawTime();

    public abstract boolean isEnd();
}
