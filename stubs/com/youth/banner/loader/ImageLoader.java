// Stand-in for Banner 1.4's com.youth.banner.loader.ImageLoader: the caller's way of putting one image
// (whatever object was given to Banner.setImages) into a page's ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
