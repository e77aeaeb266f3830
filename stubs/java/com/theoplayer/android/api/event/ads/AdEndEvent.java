// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: AdsEventTypes.AD_END; names the ad.
package com.theoplayer.android.api.event.ads;

import com.theoplayer.android.api.ads.Ad;
import com.theoplayer.android.api.event.Event;

public class AdEndEvent extends Event {
    private final Ad ad;

    public AdEndEvent(Ad ad) {
        super(AdsEventTypes.AD_END);
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
