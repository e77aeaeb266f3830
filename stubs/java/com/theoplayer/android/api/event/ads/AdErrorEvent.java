// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: AdsEventTypes.AD_ERROR; says what went wrong.
package com.theoplayer.android.api.event.ads;

import com.theoplayer.android.api.event.Event;

public class AdErrorEvent extends Event {
    private final String error;

    public AdErrorEvent(String error) {
        super(AdsEventTypes.AD_ERROR);
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
