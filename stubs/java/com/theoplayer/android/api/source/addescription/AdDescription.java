// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: an ad (break) attached to a source.
package com.theoplayer.android.api.source.addescription;

public interface AdDescription {
}
