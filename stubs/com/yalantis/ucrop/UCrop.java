// Stand-in for com.yalantis.ucrop.UCrop as bundled in the app's PictureSelector 2.7 variant:
// reads the cropped pictures back from UCropActivity's result intent.
package com.yalantis.ucrop;

import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public final class UCrop {
    private UCrop() {
    }

    static final String EXTRA_INPUT = "com.yalantis.ucrop.InputMedia";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_QUALITY = "com.yalantis.ucrop.CompressionQuality";
    static final String EXTRA_OUTPUT_URI_LIST = "com.yalantis.ucrop.OutputUriList";

    /** The cropped pictures (LocalMedia with cutPath set), or null when the intent carries none. */
    public static ArrayList<LocalMedia> getMultipleOutput(Intent intent) {
        return intent.getParcelableArrayListExtra(EXTRA_OUTPUT_URI_LIST);
    }

    /** The intent that opens UCropActivity on these pictures (for UCropManager). */
    public static Intent newIntent(android.content.Context context, ArrayList<LocalMedia> list,
                                   int aspectRatioX, int aspectRatioY, int quality) {
        return new Intent(context, UCropActivity.class)
                .putParcelableArrayListExtra(EXTRA_INPUT, list)
                .putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX)
                .putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY)
                .putExtra(EXTRA_QUALITY, quality);
    }
}
