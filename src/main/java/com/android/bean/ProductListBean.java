/*
 * Parses the product list and search responses: Gson maps the "list" key to entries carrying
 * template id, types, names, image urls, price, vip flag, size and use count. Only id has a
 * setter, and the public no-arg constructor lets callers build an entry by hand with every other
 * field left at zero or null.
 */
package com.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//productlist / productsearch 接口
public class ProductListBean {
    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Any key absent from an item's JSON keeps the Java default, so a missing price or use_num
     * reads as 0 and a missing cover or gif reads as null.
     */
    public static class ListBean {
        @SerializedName("id")
        private int id;
        @SerializedName("gg_type")
        private int ggType; //1000 为广告位
        @SerializedName("type")
        private int type;
        @SerializedName("name")
        private String name;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("cover")
        private String cover;
        @SerializedName("gif")
        private String gif;
        @SerializedName("price")
        private int price;
        @SerializedName("vip")
        private int vip;
        @SerializedName("width")
        private int width;
        @SerializedName("height")
        private int height;
        @SerializedName("use_num")
        private int useNum;

        /**
         * An entry made here has ggType 0 and type 0 until Gson or setId fills it.
         */
        public ListBean() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getGgType() {
            return ggType;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCover() {
            return cover;
        }

        public String getGif() {
            return gif;
        }

        public int getPrice() {
            return price;
        }

        public int getVip() {
            return vip;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getUseNum() {
            return useNum;
        }
    }
}
