package core2.maz.com.core2.constants;

import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;

/**
 * Base URLs (all from the system property core2.backend.url), store and tier names, and the
 * process-wide state that screens hand to each other.
 */
public class AppConstants {
    private static final String BACKEND_URL_PROPERTY = "core2.backend.url";
    private static final String DEFAULT_BACKEND_URL = "http://127.0.0.1:8080";

    /** API key of this app on the app API (analytics logs). */
    public static final String MAZ_API_KEY = "core2-maz-key";

    /** Tier names, as in Entitlements.type. */
    public static final String EXTERNALS = "externals";
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String PURCHASES = "purchases";
    public static final String RENTALS = "rentals";
    public static final String EVENTS = "events";

    /** The store the app is built for: Amazon, else Google Play. */
    public static boolean isAmazon = false;

    public static boolean showAd = false;
    public static boolean isResumedFromAd = false;
    public static boolean isPauseFromAd = false;
    public static int simulatedLiveVideoNum = 0;
    public static int simulatedLiveLastVideoNum = 0;
    public static Menu currDeeplinkMenu;
    public static boolean isDeeplinkAccessed = false;
    public static String videoResolution = "";
    /** Set when Wi-Fi is up, so that a switch to cellular is announced once. */
    public static boolean sendNetworkChangeBroadcast = false;

    private static SaveEntitlementRequestModel entitlementRequestModel;

    /** The backend's root URL, without a trailing slash. */
    public static String backendUrl() {
        String url = System.getProperty(BACKEND_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            url = DEFAULT_BACKEND_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Base of the app API (Retrofit base URL). */
    public static String baseUrl() {
        return backendUrl() + "/api/";
    }

    /** Base of the TVOD API; TvodApiConstant paths are appended to it. */
    public static String getBaseUrlTvOd() {
        return backendUrl() + "/tvod";
    }

    /** Analytics-log endpoint. */
    public static String baseAnalytics() {
        return backendUrl() + "/analytics/logs";
    }

    /** Measurement-protocol collect endpoint. */
    public static String gampBaseUrl() {
        return backendUrl() + "/collect";
    }

    /** The app sells TVOD tiers when its feed has TVOD settings. */
    public static boolean isTvodApp() {
        Feed feed = CachingManager.getAppFeed();
        return feed != null && feed.getTvod() != null;
    }

    /** Holds the purchase request of the store flow in progress until the store answers. */
    public static void setEntitlementRequestModel(SaveEntitlementRequestModel requestModel) {
        entitlementRequestModel = requestModel;
    }

    public static SaveEntitlementRequestModel getEntitlementRequestModel() {
        return entitlementRequestModel;
    }

    public static void isSendNetworkChangeBroadcast(boolean send) {
        sendNetworkChangeBroadcast = send;
    }
}
