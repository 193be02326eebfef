/*
 * Models the home page response: Gson maps "cate_list" to category entries with an id and a name,
 * and "banner_list" to banners with an image and a value. Neither list has a setter, and either is
 * null when its key is missing from the response.
 */
package com.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//首页 index 接口
public class IndexBean {
    @SerializedName("cate_list")
    private List<CateListBean> cateList;
    @SerializedName("banner_list")
    private List<BannerListBean> bannerList;

    public List<CateListBean> getCateList() {
        return cateList;
    }

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public static class CateListBean {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class BannerListBean {
        @SerializedName("img")
        private String img;
        @SerializedName("value")
        private String value; //模板 id 或网址

        public String getImg() {
            return img;
        }

        public String getValue() {
            return value;
        }
    }
}
