// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the text-track list event type the app listens for.
package com.theoplayer.android.api.event.track.texttrack.list;

import com.theoplayer.android.api.event.EventType;

public final class TextTrackListEventTypes {
    public static final EventType<AddTrackEvent> ADDTRACK = new EventType<>("addtrack");

    private TextTrackListEventTypes() {
    }
}
