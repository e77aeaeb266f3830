// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: THEOplayerView.getCast(), the way to the Chromecast object.
package com.theoplayer.android.api.cast;

import com.theoplayer.android.api.cast.chromecast.Chromecast;

public class Cast {
    private final Chromecast chromecast = new Chromecast();

    public Chromecast getChromecast() {
        return chromecast;
    }
}
