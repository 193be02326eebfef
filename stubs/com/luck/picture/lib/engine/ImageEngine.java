// Stand-in for com.luck.picture.lib.engine.ImageEngine of the app's PictureSelector 2.7 variant:
// how the picker and crop screens load pictures (the app's com.android.bean.GlideEngine implements it over Glide).
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads a picture (or a video's frame) at full view size. */
    void loadImage(Context context, String url, ImageView imageView);

    /** Loads the cover of a folder of media. */
    void loadFolderImage(Context context, String url, ImageView imageView);

    /** Loads an animated GIF. */
    void loadAsGifImage(Context context, String url, ImageView imageView);

    /** Loads a small thumbnail for the selection grid. */
    void loadGridImage(Context context, String url, ImageView imageView);
}
