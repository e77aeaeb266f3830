// Stand-in for the SpotX Android SDK (not served by any reachable registry), written from the
// callers in this app: the ad player the app starts once ads are loaded and stops when it leaves.
// No ad is ever loaded or shown here; the player only records whether it was started or stopped.
package com.spotxchange.v4;

public class SpotXAdPlayer {
    private boolean started;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
