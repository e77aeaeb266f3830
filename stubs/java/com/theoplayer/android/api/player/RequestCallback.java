// Stand-in for the THEOplayer Android SDK (not served by any reachable registry), written from the
// callers in this app: the callback of Player.requestCurrentTime.
package com.theoplayer.android.api.player;

public interface RequestCallback<T> {
    void handleResult(T result);
}
