/*
 * Parses the font list: Gson fills id, name, file and cover from the response, while resId and
 * fileLocalPath have setters so code can fill them after parsing. Setters on id, name and file
 * also let callers build entries that did not come from the response.
 */
package com.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//fontlist 接口：可下载的字体
public class TextFontBean {
    @SerializedName("list")
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        @SerializedName("id")
        private int id;     //199999 系统默认字体，299999 内置本地字体
        @SerializedName("name")
        private String name;
        @SerializedName("file")
        private String file;  //下载地址（内置字体为文件名）
        @SerializedName("cover")
        private String cover; //为空时显示 resId
        private int resId;
        /**
         * Null until setFileLocalPath is called.
         */
        private String fileLocalPath;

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

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getCover() {
            return cover;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getFileLocalPath() {
            return fileLocalPath;
        }

        public void setFileLocalPath(String fileLocalPath) {
            this.fileLocalPath = fileLocalPath;
        }
    }
}
