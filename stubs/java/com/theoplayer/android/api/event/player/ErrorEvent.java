// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: fired as PlayerEventTypes.ERROR when the source cannot be played.
package com.theoplayer.android.api.event.player;

import com.theoplayer.android.api.error.ErrorObject;
import com.theoplayer.android.api.event.Event;

public class ErrorEvent extends Event {
    private final ErrorObject errorObject;

    public ErrorEvent(ErrorObject errorObject) {
        super(PlayerEventTypes.ERROR);
        this.errorObject = errorObject;
    }

    public ErrorObject getErrorObject() {
        return errorObject;
    }
}
