// Stand-in for com.luck.picture.lib.entity.LocalMedia of the app's PictureSelector 2.7 variant: one chosen file.
// Parcelable to travel in result intents; also Serializable because the app keeps it inside its Serializable DesignBean.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Holds one chosen file's path, crop result, type, duration and size. writeToParcel and CREATOR
 * write and read the same seven values in one order, so a field added to one must be added to the
 * other at the same place.
 */
public class LocalMedia implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String cutPath;
    private boolean isCut;
    private String mimeType;
    private long duration;
    private int width;
    private int height;

    public LocalMedia() {
    }

    public LocalMedia(String path, long duration, String mimeType) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** Milliseconds, for videos and audio. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(cutPath);
        dest.writeInt(isCut ? 1 : 0);
        dest.writeString(mimeType);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            LocalMedia media = new LocalMedia(in.readString(), 0, null);
            media.cutPath = in.readString();
            media.isCut = in.readInt() != 0;
            media.mimeType = in.readString();
            media.duration = in.readLong();
            media.width = in.readInt();
            media.height = in.readInt();
            return media;
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
