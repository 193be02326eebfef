/*
 * Gson-mapped, serializable record of one product read from JSON. Each field's @SerializedName
 * gives the exact JSON key it is read from and written to. A Java field can therefore be renamed
 * without affecting parsing, but changing an annotation string breaks the mapping. Getters and
 * setters pass values through unchanged. The nested TemplateType class groups integer codes for
 * template kinds and fixed template IDs.
 */
package com.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductInfoBean implements Serializable {
    /**
     * The numeric keys here are ints. Gson throws when a JSON value has a fraction, such as 1.5,
     * or falls outside int range, rather than truncating it.
     */
    @SerializedName("success")
    private int success;
    @SerializedName("uid")
    private int uid;
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("price")
    private int price;
    @SerializedName("use_num")
    private int useNum;
    /**
     * Width and height come from JSON unchecked, and a missing key leaves 0.
     */
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("frame_rate")
    private int frameRate;
    /**
     * Stored as the raw string from JSON, and nothing here parses or compares it.
     */
    @SerializedName("min_version")
    private String min_version;

    @SerializedName("zip")
    private String zip;

    @SerializedName("preview_video")
    private String previewVideo;
    @SerializedName("cover")
    private String cover;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("material")
    private String material;
    /**
     * Also kept as a raw string rather than parsed into a date type.
     */
    @SerializedName("release_time")
    private String releaseTime;
    /**
     * An integer flag rather than a boolean, so a JSON true or false under this key fails to parse
     * into it.
     */
    @SerializedName("has_collect")
    private int hasCollect;
    @SerializedName("designer_uid")
    private int designerUid;
    @SerializedName("designer_name")
    private String designerName;
    @SerializedName("designer_avatar")
    private String designerAvatar;
    @SerializedName("designer_id")
    private int designerId;
    @SerializedName("total_frames")
    private int totalFrames;
    @SerializedName("vip")
    private int vip;
    @SerializedName("type")
    private int type;
    @SerializedName("gif")
    private String gif;
    /**
     * Unlike the snake_case keys above, these last keys are camelCase and must match the JSON
     * exactly, including the is prefix.
     */
    @SerializedName("bgMusicPath")
    private String bgMusicPath;
    @SerializedName("isRemoveWatermark")
    private boolean isRemoveWatermark;
    /**
     * The class has only the implicit no-argument constructor, so Gson builds instances through it
     * and this initializer runs. When the JSON omits userTemplateId the value stays -1, while any
     * explicit value, 0 included, replaces it.
     */
    @SerializedName("userTemplateId")
    private int userTemplateId=-1;


    /**
     * Reads the isRemoveWatermark key, and if that key is absent the value stays false.
     */
    public boolean isRemoveWatermark() {
        return isRemoveWatermark;
    }

    public void setRemoveWatermark(boolean removeWatermark) {
        isRemoveWatermark = removeWatermark;
    }

    public int getUserTemplateId() {
        return userTemplateId;
    }

    public void setUserTemplateId(int userTemplateId) {
        this.userTemplateId = userTemplateId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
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

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public void setPreviewVideo(String previewVideo) {
        this.previewVideo = previewVideo;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public int getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(int hasCollect) {
        this.hasCollect = hasCollect;
    }

    public int getDesignerUid() {
        return designerUid;
    }

    public void setDesignerUid(int designerUid) {
        this.designerUid = designerUid;
    }

    public String getDesignerName() {
        return designerName;
    }

    public void setDesignerName(String designerName) {
        this.designerName = designerName;
    }

    public String getDesignerAvatar() {
        return designerAvatar;
    }

    public void setDesignerAvatar(String designerAvatar) {
        this.designerAvatar = designerAvatar;
    }

    public int getDesignerId() {
        return designerId;
    }

    public void setDesignerId(int designerId) {
        this.designerId = designerId;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    public void setTotalFrames(int totalFrames) {
        this.totalFrames = totalFrames;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * Named with an underscore to match the field, unlike the camelCase names of the other
     * accessors.
     */
    public String getMin_version() {
        return min_version;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    public String getBgMusicPath() {
        return bgMusicPath;
    }

    public void setBgMusicPath(String bgMusicPath) {
        this.bgMusicPath = bgMusicPath;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Plain int constants rather than an enum, so setType accepts any int, and nothing in this
     * class checks a value against these codes.
     */
    public static class TemplateType {
        /**
         * Six consecutive kind codes, from VIDEO at 0 through TEXT_TALK at 5.
         */
        public static final int VIDEO = 0;
        public static final int PIC = 1;
        public static final int GIF = 2;
        public static final int COLOR_3D_TEXT = 3;
        public static final int COLOR_TEXT_RUN = 4;
        public static final int TEXT_TALK = 5;

        /**
         * 模板定义规范ID
         */
        public static final int  COLOR_TEXT_RUN_TEMPLATE_ID=900001;
        /**
         * The fixed IDs sit far from the kind codes, so an ID never equals a kind code; for
         * example, 900002 against 5.
         */
        public static final int  TEXT_TALK_TEMPLATE_ID=900002;
        public static final int  COLOR_3D_TEXT_TEMPLATE_ID=900003;

        /**
         * Not consecutive with the IDs above: 900010 follows 900003, and 900004 to 900009 are
         * unused in this class.
         */
        public static final int  MAGIC_3D_TEMPLATE_ID=900010;//3d魔法粒子



    }


}
