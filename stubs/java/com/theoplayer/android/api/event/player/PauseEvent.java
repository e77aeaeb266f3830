// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: fired as PlayerEventTypes.PAUSE.
package com.theoplayer.android.api.event.player;

import com.theoplayer.android.api.event.Event;

public class PauseEvent extends Event {
    public PauseEvent() {
        super(PlayerEventTypes.PAUSE);
    }
}
