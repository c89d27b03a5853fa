package com.ds.video.jiasu.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ds.video.jiasu.App;

/**
 * Initialises the ad SDK on first use and hands out its manager.
 */
public class AdSdkHolder {
    private static boolean initialized;

    private AdSdkHolder() {
    }

    public static synchronized TTAdManager getAdManager() {
        if (!initialized) {
            TTAdSdk.init(App.getContext(), new TTAdConfig.Builder().appId(AdConfig.getAppId()).build());
            initialized = true;
        }
        return TTAdSdk.getAdManager();
    }
}
