/*
 * Serializable settings for a video input: template size, render key, an optional volume key, a
 * play time in seconds that may be fractional, and an input type code. Both constructors set the
 * size and render key. The full constructor also fills the other three fields, while the short one
 * leaves them at 0 or null.
 */
package com.android.bean;

import java.io.Serializable;

public class InputTypeVideoBean implements Serializable {
    private int width;
    private int height;
    private double time; // 填写模式为视频时播放的时间,可传小数，1.5就是1.5秒
    private String renderMapKey;
    private String volumeMapKey;
    /**
     * No meaning for its values is defined here, and it is stored exactly as passed.
     */
    private int inputType;

    public void setRenderMapKey(String renderMapKey) {
        this.renderMapKey = renderMapKey;
    }

    public String getRenderMapKey() {
        return renderMapKey;
    }

    public InputTypeVideoBean(int width, int height, String renderMapKey) {
        this.width = width;
        this.height = height;
        this.renderMapKey = renderMapKey;
    }

    /**
     * volumeMapKey comes before time, as in DesignBean's video constructor, and inputType is the
     * only extra argument.
     */
    public InputTypeVideoBean(int width, int height, String renderMapKey, String volumeMapKey, double time,int inputType) {
        this.width = width;
        this.height = height;
        this.renderMapKey = renderMapKey;
        this.time = time;
        this.volumeMapKey = volumeMapKey;
        this.inputType = inputType;

    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public String getVolumeMapKey() {
        return volumeMapKey;
    }

    public void setVolumeMapKey(String volumeMapKey) {
        this.volumeMapKey = volumeMapKey;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }
}
