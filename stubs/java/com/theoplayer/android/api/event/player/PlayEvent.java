// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: fired as PlayerEventTypes.PLAY.
package com.theoplayer.android.api.event.player;

import com.theoplayer.android.api.event.Event;

public class PlayEvent extends Event {
    public PlayEvent() {
        super(PlayerEventTypes.PLAY);
    }
}
