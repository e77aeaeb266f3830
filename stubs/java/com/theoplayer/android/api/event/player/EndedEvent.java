// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: fired as PlayerEventTypes.ENDED.
package com.theoplayer.android.api.event.player;

import com.theoplayer.android.api.event.Event;

public class EndedEvent extends Event {
    public EndedEvent() {
        super(PlayerEventTypes.ENDED);
    }
}
