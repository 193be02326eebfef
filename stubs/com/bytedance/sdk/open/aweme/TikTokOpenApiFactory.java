// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.TikTokOpenApiFactory: keeps the config and
// hands out the share API.
package com.bytedance.sdk.open.aweme;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public class TikTokOpenApiFactory {
    private static TikTokOpenConfig sConfig;

    public static boolean init(TikTokOpenConfig config) {
        sConfig = config;
        return config != null && config.clientKey != null;
    }

    /** target: 1 = Douyin. */
    public static TiktokOpenApi create(Activity activity, int target) {
        return new TiktokOpenApi();
    }
}
