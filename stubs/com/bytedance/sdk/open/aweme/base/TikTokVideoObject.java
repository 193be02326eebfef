// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.base.TikTokVideoObject: paths of the videos.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class TikTokVideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
