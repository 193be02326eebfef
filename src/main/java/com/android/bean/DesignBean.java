/*
 * Serializable holder for one fillable item of a design, mixing text, picture and video settings
 * in a single object. The notes on each field say which settings apply in which fill mode. The
 * four constructors all fill title, type and story, and three of them add the fields for one mode.
 * Everything left out stays at zero, null or false until a setter is called. A picked LocalMedia
 * can also be attached.
 */
package com.android.bean;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;

public class DesignBean implements Serializable {
    private String title;
    private String chinesePlaceholder;
    /**
     * No constants for this code are defined in this class, and any int is stored as given.
     */
    private int type;
    private int maxLine;//填写模式为文字时
    private int maxSize;//填写模式为文字时
    private String story;

    private int width;//填写模式为图片或视频时-模板的宽度
    private int height;//填写模式为图片或视频时-模板的高度
    private double time; // 填写模式为视频时播放的时间,可传小数，1.5就是1.5秒

    /**
     * No constructor sets this field, so it stays 0 unless setCutOutType is called, and the note
     * above reads 0 as no cutout.
     */
    private int cutOutType; // 填写模式为图片时：是否需要填抠色选项 以及 0 === 无抠色  1==== 手动抠色  2===AI抠色
    private boolean isPositionAdjustment;//填写模式为图片时：   是否需要位置调整选项
    private boolean isCutout;//填写模式为图片时：是否需要显示抠像区域预览
    private String qjPath;//填写模式为图片时：抠像路径，isCutout为true有效
    private String bgPath;//填写模式为图片时：抠像背景路径，isCutout为true有效
    /**
     * Every constructor except the three-argument one sets this key; that one leaves it null.
     */
    private String renderMapKey;
    private String volumeMapKey;
    private int audioValue;
    private String textFontPath;
    private String videoInfo;
    private boolean isClearColorHave;//非定制区：是否有清底

    /**
     * Java serialization writes this field as well, so serializing the bean succeeds only if the
     * attached object is serializable or the field is null.
     */
    private LocalMedia localMedia;
    public LocalMedia getLocalMedia() {
        return localMedia;
    }
    public void setLocalMedia(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    public void setRenderMapKey(String renderMapKey) {
        this.renderMapKey = renderMapKey;
    }

    public String getRenderMapKey() {
        return renderMapKey;
    }

    public void setTextFontPath(String textFontPath) {
        this.textFontPath = textFontPath;
    }

    public String getTextFontPath() {
        return textFontPath;
    }

    /**
     * Sets only title, type and story, and every mode-specific field keeps its default.
     */
    public DesignBean(String title, int type, String story) {
        this.title = title;
        this.type = type;
        this.story = story;
    }

    /**
     * Text-mode constructor that takes maxSize before maxLine, the reverse of InputTypeTextBean.
     * Both are ints, so swapped arguments compile and silently exchange the two limits.
     */
    public DesignBean(String title, int type, String story, String chinesePlaceholder, int maxSize, int maxLine, String renderMapKey) {
        this.title = title;
        this.type = type;
        this.story = story;
        this.chinesePlaceholder = chinesePlaceholder;
        this.maxSize = maxSize;
        this.maxLine = maxLine;
        this.renderMapKey = renderMapKey;
    }

    /**
     * Picture-mode constructor in which width and height give the template area, while time and
     * volumeMapKey stay unset.
     */
    public DesignBean(String title, int type, String story,int width,int height, String renderMapKey) {
        this.title = title;
        this.type = type;
        this.story = story;
        this.width = width;
        this.height = height;
        this.renderMapKey = renderMapKey;
    }

    /**
     * Video-mode constructor whose arguments follow the same order as InputTypeVideoBean's full
     * constructor but without inputType, which this class does not hold.
     */
    public DesignBean(String title, int type, String story,int width,int height, String renderMapKey,String volumeMapKey,double time) {
        this.title = title;
        this.type = type;
        this.story = story;
        this.width = width;
        this.height = height;
        this.renderMapKey = renderMapKey;
        this.volumeMapKey = volumeMapKey;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getChinesePlaceholder() {
        return chinesePlaceholder;
    }

    public void setChinesePlaceholder(String chinesePlaceholder) {
        this.chinesePlaceholder = chinesePlaceholder;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    /**
     * This time is a double, unlike InputTypePhotoBean's int time, so moving 1.5 across needs a
     * cast, and the cast yields 1.
     */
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

    public int getAudioValue() {
        return audioValue;
    }

    public void setAudioValue(int audioValue) {
        this.audioValue = audioValue;
    }

    public String getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    public boolean isClearColorHave() {
        return isClearColorHave;
    }

    public void setClearColorHave(boolean clearColorHave) {
        isClearColorHave = clearColorHave;
    }

    public int getCutOutType() {
        return cutOutType;
    }

    public void setCutOutType(int cutOutType) {
        this.cutOutType = cutOutType;
    }

    public boolean isPositionAdjustment() {
        return isPositionAdjustment;
    }

    public void setPositionAdjustment(boolean positionAdjustment) {
        isPositionAdjustment = positionAdjustment;
    }

    /**
     * The notes tie qjPath and bgPath to this flag, but nothing here enforces that, and both paths
     * are stored whatever the flag holds.
     */
    public boolean isCutout() {
        return isCutout;
    }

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
