// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the ad event types the app listens for on player.getAds().
package com.theoplayer.android.api.event.ads;

import com.theoplayer.android.api.event.EventType;

public final class AdsEventTypes {
    public static final EventType<AdBeginEvent> AD_BEGIN = new EventType<>("adbegin");
    public static final EventType<AdEndEvent> AD_END = new EventType<>("adend");
    public static final EventType<AdErrorEvent> AD_ERROR = new EventType<>("aderror");

    private AdsEventTypes() {
    }
}
