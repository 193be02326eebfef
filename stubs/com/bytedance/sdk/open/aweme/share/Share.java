// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.share.Share: the share request.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;

public class Share {
    public static class Request {
        public String mHashTag;
        public TikTokMediaContent mMediaContent;
        public String mState;
    }
}
