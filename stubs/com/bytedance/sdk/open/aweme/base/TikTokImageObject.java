// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.base.TikTokImageObject: paths of the images.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class TikTokImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
