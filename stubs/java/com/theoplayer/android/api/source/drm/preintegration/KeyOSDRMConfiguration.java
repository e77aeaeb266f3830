// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: KeyOS Widevine DRM: the licence URL and the custom data (token) sent with
// the licence request. This player decrypts nothing; it keeps the settings on the source.
package com.theoplayer.android.api.source.drm.preintegration;

import com.theoplayer.android.api.source.drm.DRMConfiguration;

public class KeyOSDRMConfiguration extends DRMConfiguration {
    private final String customData;
    private final String widevineLicenseUrl;

    private KeyOSDRMConfiguration(String customData, String widevineLicenseUrl) {
        this.customData = customData;
        this.widevineLicenseUrl = widevineLicenseUrl;
    }

    public String getWidevineLicenseUrl() {
        return widevineLicenseUrl;
    }

    public static class Builder {
        private String customData;
        private String widevineLicenseUrl;

        private Builder() {
        }

        public static Builder keyOsDrm() {
            return new Builder();
        }

        public Builder customdata(String customData) {
            this.customData = customData;
            return this;
        }

        public Builder widevine(String licenseUrl) {
            this.widevineLicenseUrl = licenseUrl;
            return this;
        }

        public KeyOSDRMConfiguration build() {
            return new KeyOSDRMConfiguration(customData, widevineLicenseUrl);
        }
    }
}
