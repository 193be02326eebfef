// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.api.TiktokOpenApi. Sharing goes through the
// Douyin app, which this build has no way to reach, so share answers false.
package com.bytedance.sdk.open.aweme.api;

import com.bytedance.sdk.open.aweme.share.Share;

public class TiktokOpenApi {

    /** False: the request was not handed to Douyin. */
    public boolean share(Share.Request request) {
        return false;
    }
}
