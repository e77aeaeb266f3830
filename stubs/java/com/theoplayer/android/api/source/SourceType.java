// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the media types a TypedSource names.
package com.theoplayer.android.api.source;

public enum SourceType {
    HLS,
    DASH,
    MP4
}
