// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the kind of a text track.
package com.theoplayer.android.api.player.track.texttrack;

public enum TextTrackKind {
    SUBTITLES
}
