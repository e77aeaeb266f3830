// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: casting of the player's source. This host has no cast devices (no Google Play
// services), so the state stays UNAVAILABLE and start() fails with ChromecastEventTypes.ERROR.
package com.theoplayer.android.api.cast.chromecast;

import com.theoplayer.android.api.event.EventDispatcher;
import com.theoplayer.android.api.event.chromecast.CastErrorEvent;

public class Chromecast extends EventDispatcher {
    public PlayerCastState getState() {
        return PlayerCastState.UNAVAILABLE;
    }

    public void start() {
        dispatchEvent(new CastErrorEvent("No cast device found"));
    }

    public void stop() {
        // Nothing is being cast, so there is no session to end.
    }
}
