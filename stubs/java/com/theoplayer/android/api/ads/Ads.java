// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: player.getAds(), where the app listens for ad events. This player renders no ads, so it
// fires none; the ads of a source stay readable through SourceDescription.getAds().
package com.theoplayer.android.api.ads;

import com.theoplayer.android.api.event.EventDispatcher;

public class Ads extends EventDispatcher {
}
