package core2.maz.com.core2.features.feedrefresh;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.utills.OnApiSuccessListener;

/**
 * Pull to refresh of a section: reloads the app feed (and, for a signed-in TVOD user, the
 * entitlements), then tells the RefreshFeed the section's new node, or null when the feed could
 * not be loaded.
 */
public class PullToRefreshFeed {
    private final RefreshFeed refreshFeed;

    public PullToRefreshFeed(RefreshFeed refreshFeed) {
        this.refreshFeed = refreshFeed;
    }

    public void startPullToRefresh(final Menu parent) {
        ApiManager.fetchAppFeed(new OnApiSuccessListener() {
            @Override
            public void onSuccess() {
                if (TvodApiManager.isLoggedIn()) {
                    // The feed is already new; an entitlement error still reports the section.
                    TvodApiManager.getEntitlement(new OnApiSuccessListener() {
                        @Override
                        public void onSuccess() {
                            finish(parent);
                        }

                        @Override
                        public void onError() {
                            finish(parent);
                        }
                    });
                } else {
                    finish(parent);
                }
            }

            @Override
            public void onError() {
                if (refreshFeed != null) refreshFeed.onFeedRefreshed(null);
            }
        });
    }

    private void finish(Menu parent) {
        if (refreshFeed == null) return;
        Menu reloaded = parent == null ? null : AppFeedManager.getItem(parent.getIdentifier());
        refreshFeed.onFeedRefreshed(reloaded != null ? reloaded : parent);
    }
}
