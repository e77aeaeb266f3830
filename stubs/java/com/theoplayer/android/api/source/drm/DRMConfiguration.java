// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the DRM settings of a TypedSource.
package com.theoplayer.android.api.source.drm;

public abstract class DRMConfiguration {
}
