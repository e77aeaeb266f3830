// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the cast state of the player. With no cast devices it stays UNAVAILABLE.
package com.theoplayer.android.api.cast.chromecast;

public enum PlayerCastState {
    UNAVAILABLE,
    CONNECTED
}
