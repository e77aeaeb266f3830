package core2.maz.com.core2.features.ads;

import com.spotxchange.v4.SpotXAdPlayer;

/**
 * Callbacks of the SpotX ad player that SpotxManager drives.
 */
public interface AdHelper {
    void onLoadedAds(SpotXAdPlayer adPlayer, Exception exception);

    void onComplete();

    void onSkip();

    void onError(Exception exception);

    void onGroupComplete();
}
