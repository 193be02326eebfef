// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.base.TikTokMediaContent.
package com.bytedance.sdk.open.aweme.base;

public class TikTokMediaContent {
    public IMediaObject mMediaObject;
}
