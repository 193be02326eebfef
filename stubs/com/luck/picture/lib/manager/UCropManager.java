// Stand-in for com.luck.picture.lib.manager.UCropManager of the app's PictureSelector 2.7 variant:
// opens the crop screen on already-chosen pictures, at PictureSelectionConfig's aspect_ratio_x:aspect_ratio_y.
package com.luck.picture.lib.manager;

import android.app.Activity;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;

public final class UCropManager {
    private UCropManager() {
    }

    /**
     * The result (RESULT_OK, for requestCode) is read with UCrop.getMultipleOutput.
     * @param isEdit true when re-cropping pictures the user already placed (every caller); the crop is the same
     *               either way: always from each picture's original path.
     */
    public static void ofCrop(Activity activity, ArrayList<LocalMedia> list, int requestCode, boolean isEdit) {
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        activity.startActivityForResult(UCrop.newIntent(activity, list, config.aspect_ratio_x,
                config.aspect_ratio_y, config.cropQuality), requestCode);
    }
}
