/*
 * Represents one saved template in the user's collection, built by hand through the all-field
 * constructor rather than through Gson annotations. Only isShow and isChoose have setters, so a
 * list screen can toggle checkbox visibility and selection in place while every other field keeps
 * its constructed value.
 */
package com.android.bean;

//我的收藏一项；equals 保持对象同一性（列表按对象删除）
public class MyCollectBean {
    private int id;
    private int designerId;
    private int pid;
    private String cover;
    private String name;
    private String addtime;
    private int price;
    private int useNum;
    private int height;
    private int width;
    private String avatar;
    private String nickname;
    private int isShow;   //0 显示勾选框，1 隐藏
    private int isChoose; //1 已勾选
    private int vip;
    private String minVersion;

    /**
     * Takes sixteen values in a fixed order; several neighbours share a type (price, useNum,
     * height, width are all int; cover, name, addtime are all String), so swapping two of them
     * still compiles and silently mislabels data.
     */
    public MyCollectBean(int id, int designerId, int pid, String cover, String name, String addtime, int price, int useNum,
                         int height, int width, String avatar, String nickname, int isShow, int isChoose, int vip, String minVersion) {
        this.id = id;
        this.designerId = designerId;
        this.pid = pid;
        this.cover = cover;
        this.name = name;
        this.addtime = addtime;
        this.price = price;
        this.useNum = useNum;
        this.height = height;
        this.width = width;
        this.avatar = avatar;
        this.nickname = nickname;
        this.isShow = isShow;
        this.isChoose = isChoose;
        this.vip = vip;
        this.minVersion = minVersion;
    }

    public int getId() {
        return id;
    }

    public int getDesignerId() {
        return designerId;
    }

    public int getPid() {
        return pid;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getAddtime() {
        return addtime;
    }

    public int getPrice() {
        return price;
    }

    public int getUseNum() {
        return useNum;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIsShow() {
        return isShow;
    }

    /**
     * Mutates this instance, so every list holding the same object sees the new checkbox state
     * without rebuilding the list.
     */
    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(int isChoose) {
        this.isChoose = isChoose;
    }

    public int getVip() {
        return vip;
    }

    public String getMinVersion() {
        return minVersion;
    }
}
