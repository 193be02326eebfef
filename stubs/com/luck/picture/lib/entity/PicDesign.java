// Stand-in for com.luck.picture.lib.entity.PicDesign of the app's PictureSelector 2.7 variant:
// one picture slot of a template handed to the picker by items(..): its size, its current picture, and whether
// it is the slot the user started from.
package com.luck.picture.lib.entity;

public class PicDesign {
    private int width;
    private int height;
    private LocalMedia localMedia;
    private boolean select;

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

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public void setLocalMedia(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
