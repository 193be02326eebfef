// Stand-in for com.luck.picture.lib.config.PictureSelectionConfig of the app's PictureSelector 2.7 variant:
// the settings of the current gallery/crop session, shared by the builder, the picker and the crop screen.
package com.luck.picture.lib.config;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.PicDesign;

import java.util.List;

public final class PictureSelectionConfig {
    public int chooseMode;
    public int selectionMode = PictureConfig.MULTIPLE;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public int imageSpanCount = 4;
    public boolean enableCrop;
    public boolean isGif = true;
    public int cropQuality = 90;
    public int aspect_ratio_x;
    public int aspect_ratio_y;
    /** One entry per picture slot to fill, in slot order; null for a plain selection. */
    public List<PicDesign> items;
    public ImageEngine imageEngine;

    private static PictureSelectionConfig instance = new PictureSelectionConfig();

    public static PictureSelectionConfig getInstance() {
        return instance;
    }

    public static PictureSelectionConfig getCleanInstance() {
        instance = new PictureSelectionConfig();
        return instance;
    }
}
