// Stand-in for the Pangle ad SDK's TTAdConfig.
package com.bytedance.sdk.openadsdk;

/** Carries nothing: the stand-in SDK needs no app id. */
public final class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
