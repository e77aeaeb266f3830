// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: AdsEventTypes.AD_BEGIN; names the ad.
package com.theoplayer.android.api.event.ads;

import com.theoplayer.android.api.ads.Ad;
import com.theoplayer.android.api.event.Event;

public class AdBeginEvent extends Event {
    private final Ad ad;

    public AdBeginEvent(Ad ad) {
        super(AdsEventTypes.AD_BEGIN);
        this.ad = ad;
    }

    public Ad getAd() {
        return ad;
    }
}
