package core2.maz.com.core2.features.feedrefresh;

import core2.maz.com.core2.data.model.Menu;

/**
 * Told when a pull to refresh has reloaded the feed, with the section that was refreshed.
 */
public interface RefreshFeed {
    void onFeedRefreshed(Menu parentMenu);
}
