/*
 * Holds a parsed gold-coin balance log. Gson fills the entry list from the "list" key, and each
 * entry can be passed between components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle amount, tip, time and type in the same order, so a field added to one has to go into
 * the other at the same position.
 */
package com.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//balancelog 接口：金币收支记录
public class GoldLogBean {
    @SerializedName("list")
    private List<ListBean> list;

    /**
     * Null when the response had no "list" key, since Gson then leaves the field unset.
     */
    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Parcelable {
        @SerializedName("amount")
        private int amount;
        @SerializedName("tip")
        private String tip;
        @SerializedName("time")
        private String time;
        @SerializedName("type")
        private int type; //1 充值

        /**
         * Reads in exactly the order writeToParcel wrote; a mismatch shifts every later value into
         * the wrong field.
         */
        protected ListBean(Parcel in) {
            amount = in.readInt();
            tip = in.readString();
            time = in.readString();
            type = in.readInt();
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(amount);
            dest.writeString(tip);
            dest.writeString(time);
            dest.writeInt(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getAmount() {
            return amount;
        }

        public String getTip() {
            return tip;
        }

        public String getTime() {
            return time;
        }

        public int getType() {
            return type;
        }
    }
}
