// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the Chromecast event types the app listens for.
package com.theoplayer.android.api.event.chromecast;

import com.theoplayer.android.api.event.EventType;

public final class ChromecastEventTypes {
    public static final EventType<CastStateChangeEvent> STATECHANGE = new EventType<>("statechange");
    public static final EventType<CastErrorEvent> ERROR = new EventType<>("error");

    private ChromecastEventTypes() {
    }
}
