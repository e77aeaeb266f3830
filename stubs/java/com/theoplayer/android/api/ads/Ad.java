// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: an ad that an ad event names.
package com.theoplayer.android.api.ads;

public class Ad {
    private final String id;

    public Ad(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
