// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: whether a text track is shown. Tracks start DISABLED; the app turns them on.
package com.theoplayer.android.api.player.track.texttrack;

public enum TextTrackMode {
    DISABLED,
    SHOWING
}
