// Stand-in for the Douyin open SDK's com.bytedance.sdk.open.aweme.TikTokOpenConfig: the app's client key.
package com.bytedance.sdk.open.aweme;

public class TikTokOpenConfig {
    public String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
