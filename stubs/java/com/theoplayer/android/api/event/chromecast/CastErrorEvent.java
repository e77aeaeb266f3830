// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: ChromecastEventTypes.ERROR; says why casting failed.
package com.theoplayer.android.api.event.chromecast;

import com.theoplayer.android.api.event.Event;

public class CastErrorEvent extends Event {
    private final String error;

    public CastErrorEvent(String error) {
        super(ChromecastEventTypes.ERROR);
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
