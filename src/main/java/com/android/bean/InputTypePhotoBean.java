/*
 * Serializable settings for a picture input: template width and height, a render key, an optional
 * time, and cutout options. Both constructors set only the size, the key and optionally the time.
 * The cutout type, the position-adjustment flag, the preview flag and both paths stay at 0, false
 * or null until their setters are called.
 */
package com.android.bean;

import java.io.Serializable;

public class InputTypePhotoBean implements Serializable {
    private int width;
    private int height;
    /**
     * A whole number, unlike DesignBean's double time, and the three-argument constructor leaves
     * it at 0.
     */
    private int time;
    /**
     * Spelled cutoutType here but cutOutType in DesignBean, so the accessor names differ:
     * getCutoutType here versus getCutOutType there.
     */
    private int cutoutType;
    private boolean isPositionAdjustment;//填写模式为图片时：   是否需要位置调整选项
    private boolean isCutout;//填写模式为图片时：是否需要显示抠像区域预览
    private String qjPath;//填写模式为图片时：抠像路径，isCutout为true有效
    private String bgPath;//填写模式为图片时：抠像背景路径，isCutout为true有效
    private String renderMapKey;

    public int getCutoutType() {
        return cutoutType;
    }

    public void setCutoutType(int cutoutType) {
        this.cutoutType = cutoutType;
    }

    public boolean isPositionAdjustment() {
        return isPositionAdjustment;
    }

    public void setPositionAdjustment(boolean positionAdjustment) {
        isPositionAdjustment = positionAdjustment;
    }

    public void setRenderMapKey(String renderMapKey) {
        this.renderMapKey = renderMapKey;
    }

    public String getRenderMapKey() {
        return renderMapKey;
    }

    public InputTypePhotoBean(int width, int height, String renderMapKey) {
        this.width = width;
        this.height = height;
        this.renderMapKey = renderMapKey;
    }

    /**
     * Same as the three-argument constructor, with time appended as the last argument.
     */
    public InputTypePhotoBean(int width, int height, String renderMapKey,int time) {
        this.width = width;
        this.height = height;
        this.renderMapKey = renderMapKey;
        this.time = time;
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isCutout() {
        return isCutout;
    }

    /**
     * The flag and the two paths are set independently, and nothing links them.
     */
    public void setCutout(boolean cutout) {
        isCutout = cutout;
    }

    public String getQjPath() {
        return qjPath;
    }

    public void setQjPath(String qjPath) {
        this.qjPath = qjPath;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }
}
