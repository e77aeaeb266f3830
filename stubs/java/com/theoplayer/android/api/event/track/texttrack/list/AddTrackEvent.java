// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: TextTrackListEventTypes.ADDTRACK with the added track.
package com.theoplayer.android.api.event.track.texttrack.list;

import com.theoplayer.android.api.event.Event;
import com.theoplayer.android.api.player.track.texttrack.TextTrack;

public class AddTrackEvent extends Event {
    private final TextTrack track;

    public AddTrackEvent(TextTrack track) {
        super(TextTrackListEventTypes.ADDTRACK);
        this.track = track;
    }

    public TextTrack getTrack() {
        return track;
    }
}
