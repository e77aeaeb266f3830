// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: fired as PlayerEventTypes.TIMEUPDATE while the playhead moves or is set.
package com.theoplayer.android.api.event.player;

import com.theoplayer.android.api.event.Event;

public class TimeUpdateEvent extends Event {
    private final double currentTime;

    public TimeUpdateEvent(double currentTime) {
        super(PlayerEventTypes.TIMEUPDATE);
        this.currentTime = currentTime;
    }

    public double getCurrentTime() {
        return currentTime;
    }
}
