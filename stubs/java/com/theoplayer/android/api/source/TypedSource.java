// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: one media URL with its type and optional DRM, built with TypedSource.Builder.
package com.theoplayer.android.api.source;

import com.theoplayer.android.api.source.drm.DRMConfiguration;

public class TypedSource {
    private final String src;
    private final SourceType type;
    private final DRMConfiguration drm;

    private TypedSource(String src, SourceType type, DRMConfiguration drm) {
        this.src = src;
        this.type = type;
        this.drm = drm;
    }

    public String getSrc() {
        return src;
    }

    public SourceType getType() {
        return type;
    }

    public DRMConfiguration getDrm() {
        return drm;
    }

    public static class Builder {
        private String src;
        private SourceType type;
        private DRMConfiguration drm;

        public Builder() {
        }

        public Builder src(String src) {
            this.src = src;
            return this;
        }

        public Builder type(SourceType type) {
            this.type = type;
            return this;
        }

        public Builder drm(DRMConfiguration drm) {
            this.drm = drm;
            return this;
        }

        public TypedSource build() {
            return new TypedSource(src, type, drm);
        }
    }
}
