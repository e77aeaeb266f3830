// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: ChromecastEventTypes.STATECHANGE with the new cast state.
package com.theoplayer.android.api.event.chromecast;

import com.theoplayer.android.api.cast.chromecast.PlayerCastState;
import com.theoplayer.android.api.event.Event;

public class CastStateChangeEvent extends Event {
    private final PlayerCastState state;

    public CastStateChangeEvent(PlayerCastState state) {
        super(ChromecastEventTypes.STATECHANGE);
        this.state = state;
    }

    public PlayerCastState getState() {
        return state;
    }
}
