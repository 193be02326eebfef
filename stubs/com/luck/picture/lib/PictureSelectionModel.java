// Stand-in for com.luck.picture.lib.PictureSelectionModel of the app's PictureSelector 2.7 variant:
// the builder chain of PictureSelector.create(..).openGallery(..); forResult opens PicturePickerActivity.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.PicDesign;

import java.util.List;

/**
 * Collects gallery options into the shared PictureSelectionConfig instance, which the constructor
 * resets through getCleanInstance. forResult then starts the picker for the given request code, so
 * every option must be set before forResult is called.
 */
public class PictureSelectionModel {
    private final Activity activity;
    private final PictureSelectionConfig config;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        config = PictureSelectionConfig.getCleanInstance();
        config.chooseMode = chooseMode;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        config.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        config.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        config.minSelectNum = minSelectNum;
        return this;
    }

    /** The picture slots to fill, in order; the result list then follows the slot order. */
    public PictureSelectionModel items(List<PicDesign> items) {
        config.items = items;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        config.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        config.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        config.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        config.aspect_ratio_x = aspectRatioX;
        config.aspect_ratio_y = aspectRatioY;
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        config.isGif = isGif;
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        config.cropQuality = quality;
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        config.cropQuality = quality;
        return this;
    }

    // Options for features the stand-in has no use for (preview, camera, compression, crop-frame looks, sounds).

    public PictureSelectionModel hideBottomControls(boolean value) { return this; }
    /**
     * These options ignore their argument and change nothing in this stub, whereas the library's
     * builder records each one in its selection config.
     */
    public PictureSelectionModel isPreviewImage(boolean value) { return this; }
    public PictureSelectionModel previewImage(boolean value) { return this; }
    public PictureSelectionModel isPreviewVideo(boolean value) { return this; }
    public PictureSelectionModel previewVideo(boolean value) { return this; }
    public PictureSelectionModel isEnablePreviewAudio(boolean value) { return this; }
    public PictureSelectionModel enablePreviewAudio(boolean value) { return this; }
    public PictureSelectionModel isCamera(boolean value) { return this; }
    public PictureSelectionModel isZoomAnim(boolean value) { return this; }
    public PictureSelectionModel isCompress(boolean value) { return this; }
    public PictureSelectionModel compress(boolean value) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean value) { return this; }
    public PictureSelectionModel isDragFrame(boolean value) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean value) { return this; }
    public PictureSelectionModel showCropFrame(boolean value) { return this; }
    public PictureSelectionModel showCropGrid(boolean value) { return this; }
    public PictureSelectionModel rotateEnabled(boolean value) { return this; }
    public PictureSelectionModel isOpenClickSound(boolean value) { return this; }
    public PictureSelectionModel openClickSound(boolean value) { return this; }
    public PictureSelectionModel isPreviewEggs(boolean value) { return this; }
    public PictureSelectionModel previewEggs(boolean value) { return this; }
    public PictureSelectionModel freeStyleCropMode(int value) { return this; }
    public PictureSelectionModel recordVideoSecond(int value) { return this; }
    public PictureSelectionModel videoMinSecond(int value) { return this; }
    public PictureSelectionModel sizeMultiplier(float value) { return this; }
    public PictureSelectionModel setOutputCameraPath(String path) { return this; }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, PicturePickerActivity.class), requestCode);
    }
}
