/*
 * Sends analytics hits through the Google Analytics Measurement Protocol and mirrors most of them
 * as Firebase Analytics events when Firebase is enabled. Each sender builds a hit string starting
 * with the hit type. makeApiCall adds client id, platform, app name, version, user agent, base URL
 * and tracking id, then sendGAMPPayload escapes and sends it. App launches also go to a master
 * tracking id, and with analytics logs on each regular hit is copied to a separate endpoint.
 * Firebase copies share a Bundle of common app and user properties, with formatted event names and
 * labels cut to 100 characters.
 */
package core2.maz.com.core2.features.analytics;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.requestmodel.AnalyticsRequestModel;
import core2.maz.com.core2.data.model.GAMPResponseModel;
import core2.maz.com.core2.data.model.ResponseModel;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;
import core2.maz.com.core2.utills.Utils;

import java.util.Locale;

public class GAMPWrapper {

    /**
     * Measurement Protocol query parameters; each constant carries its leading "&", so values can
     * be concatenated directly after it.
     */
    private static final String kPlatformType = "&cd1=";
    private static final String kAppName = "&an=";
    private static final String kAppVersion = "&av=";
    private static final String kHitType = "&t=";
    private static final String kUserAgent = "&ua=";
    private static final String kEventCategory = "&ec=";
    private static final String kEventAction = "&ea=";
    private static final String kEventLabel = "&el=";
    private static final String kEventValue = "&ev=";
    private static final String kAppSession = "&sc=";
    private static final String kAppId = "&aid=";
    private static final String kClientId = "&cid=";
    private static final String kScreenName = "&cd=";
    private static final String kContentUrl = "&cd2=";
    /**
     * Onboarding hits set custom dimension 2, which other events fill with the content URL, to the
     * fixed text "Onboarding".
     */
    private static final String kOnBoardingType = "&cd2=" + "Onboarding";
    /**
     * Ends with "tid=", so the tracking id appended in makeApiCall becomes that parameter's value.
     */
    private static final String kGAMPBaseUrl = AppConstants.gampBaseUrl() + "?v=1&tid=";
    private static final String kTimingCategory = "&utc=";
    private static final String kTimingAction = "&utv=";
    private static final String kTimingLabel = "&utl=";
    private static final String kTimingTime = "&utt=";
    private static final String kTransactionId = "&ti=";
    private static final String kTransactionAffiliation = "&ta=";
    private static final String kTransactionRevenue = "&tr=";
    private static final String kTransactionShipping = "&ts=";
    private static final String kTransactionTax = "&tt=";
    private static final String kTransactionProductId = "&ic=";
    private static final String kTransactionProductName = "&in=";
    private static final String kTransactionProductPrice = "&ip=";
    /**
     * Quantity and currency are fixed values, so each purchase hit reports one item priced in USD.
     */
    private static final String kTransactionProductQuantity = "&iq=1";
    private static final String kTransactionProductCurrency = "&cu=USD";
    private static final String kTransactionProductAction = "&pa=purchase";
    /**
     * Bundle keys used for the Firebase copies of the hits.
     */
    private static final String kEventCategoryFA = "Category";
    private static final String kEventLabelFA = "Label";
    private static final String kEventTimeFA = "Time";
    private static final String kEventContentUrlFA = "ContentUrl";
    private static final String kEventScreenViewFA = "Screen View";
    /**
     * Hit types. Each becomes the value of "&t=" because getCommonUrlPart places the hit string
     * right after it.
     */
    private static final String kHitTypeScreenView = "screenview";
    private static final String kHitTypeEvent = "event";
    private static final String kHitTypeTiming = "timing";
    private static final String kHitTypeItem = "item";
    private static final String kHitTypeTransaction = "transaction";

    private static final String kVideoType="Video_Type";

    public static final String kUserActivityBeacon = "User Activity Beacon";
    /**
     * Both are computed once when the class loads, so the application context must already be
     * available when the class is first used.
     */
    private static final String kMobileType = GoogleAnalyaticHandler.getPlatformType();
    private static final String userAgent = WebSettings.getDefaultUserAgent(MyApplication.getAppContext());
    public static final String TAG = "GAMPWrapper";
    /**
     * Created lazily by the first getInstance call; the constructor throws if an instance already
     * exists.
     */
    private static GAMPWrapper mInstance = null;

    private GAMPWrapper() {
        if (mInstance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    public static GAMPWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new GAMPWrapper();
        }
        return mInstance;
    }

    /**
     * The argument is the whole hit string, not just its type. For "screenview&cd=Home" the result
     * starts "&cid=<android id>&t=screenview&cd=Home&cd1=" and then adds platform, app name,
     * version "3.0" and user agent, none of them URL-encoded here.
     */
    private String getCommonUrlPart(String hitType) {
        return kClientId + Utils.getAndroidId(MyApplication.getAppContext()) +
                kHitType + hitType +
                kPlatformType + kMobileType +
                kAppName + AppConfig.kAppName +
                kAppVersion + "3.0" +
                kUserAgent + userAgent;
    }

    private String getTrackingId(boolean isMasterAccount) {
        return isMasterAccount ? AppConfig.MASTER_TRACKING_ID : AppConfig.GA_TRACKING_ID;
    }

    /**
     * Session control hit carrying "start" or "end" plus a matching screen name; it goes only to
     * the regular tracking id and has no Firebase copy.
     */
    public void sendAppSession(boolean isAppStart) {
        String url = kHitTypeScreenView +
                kScreenName + (isAppStart ? "App Session Start" : "App Session End") +
                kAppSession + (isAppStart ? "start" : "end");
        makeApiCall(url);
    }

    /**
     * Launch is the only hit sent to both the regular and the master tracking id.
     */
    public void sendAppLaunch() {

        if (AppConfig.IS_FIREBASE_ANALYTICS_ENABLED)
            sendAppLaunchToFireBase();  //Google Analytics (Firebase)

        String url = kHitTypeEvent +
                kEventCategory + "MAZ Internal" +
                kEventAction + "App Launched" +
                kEventLabel + "App Launched";
        makeApiCall(url);
        makeMasterApiCall(url);
    }

    public void sendScreenData(String screenName) {

        if (AppConfig.IS_FIREBASE_ANALYTICS_ENABLED)
            sendScreenDataToFireBase(screenName);            //Google Analytics (Firebase)

        String url = kHitTypeScreenView +
                kScreenName + screenName;
        makeApiCall(url);
    }

    /**
     * Only the label and the content URL are URL-encoded, while category and action go in as
     * given. The content dimension is added only for a non-empty URL. With Firebase enabled,
     * contentUrl must be non-null because its length is read there.
     */
    void sendEventData(String category, String event, String label, String contentUrl, final String videoType) {
        boolean addContentUrl = false;
        String url = "";

        if (AppConfig.IS_FIREBASE_ANALYTICS_ENABLED)
            sendEventDataToFireBase(category, event, label, contentUrl, videoType);  //Google Analytics (Firebase)

        if (!AppUtils.isEmpty(contentUrl)) {
            addContentUrl = true;
            url = kContentUrl + Uri.encode(contentUrl);
        }
        String finalUrl = kHitTypeEvent +
                kEventCategory + category +
                kEventAction + event +
                kEventLabel + Uri.encode(label) +
                ((addContentUrl) ? url : "");
        makeApiCall(finalUrl);
    }

    void sendOnBoardingEventData(String category, String event, String label) {

        if (AppConfig.IS_FIREBASE_ANALYTICS_ENABLED)
            sendOnBoardingEventDataToFireBase(category, event, label);  //Google Analytics (Firebase)

        String url = kHitTypeEvent +
                kEventCategory + category +
                kEventAction + event +
                kEventLabel + label +
                kOnBoardingType;
        makeApiCall(url);
    }

    /**
     * Reports watched seconds as an event value: the action is fixed and the original event name
     * becomes the label, e.g. value 45 gives "&ev=45".
     */
    void sendEventDataValue(String category, String event, Integer value, String contentUrl) {
        Log.d("analytics", "duration: " + System.currentTimeMillis() + " " + value);
        String url = kHitTypeEvent +
                kEventCategory + category +
                kEventAction + "Total Watched Time (In Seconds)" +
                kEventLabel + event +
                kEventValue + value +
                kContentUrl + Uri.encode(contentUrl);
        makeApiCall(url);
    }

    void sendTimedEvent(String category, String event, String label, long time_ms, String contentUrl, String videoType) {

        if (AppConfig.IS_FIREBASE_ANALYTICS_ENABLED)
            sendTimedEventToFirebase(category, event, label, time_ms, contentUrl, videoType);  //Google Analytics (Firebase)

        Log.d("analytics", "endTimedEvent: " + System.currentTimeMillis() + " " + time_ms);
        boolean addContentUrl = false;
        String url = "";
        String finalUrl = "";
        // Video timings with a content URL also send the watched time in whole seconds as a
        // separate event; integer division truncates, so 45500 ms gives 45.
        if ("Video".equalsIgnoreCase(category)) {

            if (!AppUtils.isEmpty(contentUrl)) {

                addContentUrl = true;
                url = kContentUrl + Uri.encode(contentUrl);
                sendEventDataValue(category, event, (int) (time_ms / 1000), contentUrl);
            }
        }
        // A raw "&" would start a new query parameter, so it is spelled out as "and"; this label
        // is not URL-encoded afterwards.
        if (!AppUtils.isEmpty(label)) {
            label = label.replace("&", "and");
        }
        // The timing time stays in milliseconds, unlike the seconds of the value event.
        finalUrl =(kHitTypeTiming +
                kTimingCategory + category +
                kTimingAction + event +
                kTimingLabel + label +
                kTimingTime + time_ms + (addContentUrl ? url : ""));
        makeApiCall(finalUrl);
    }

    /**
     * Empty names are dropped; other names are reformatted before logging.
     */
    private void logEventToFirebase(String eventName, Bundle params) {
        if (!TextUtils.isEmpty(eventName)) {
            String firebaseEvent = getFormattedEventName(eventName);
            MyApplication.mFirebaseAnalytics.logEvent(firebaseEvent, params);
        }
    }

    /**
     * Trims the name, deletes the listed punctuation, turns whitespace runs into single
     * underscores and finally spells out ">". Example: "A > B" becomes "A_>_B" and then
     * "A_Greater_Than_B"; "Video Played 100%" becomes "Video_Played_100".
     */
    private String getFormattedEventName(String s) {
        return s.trim().replaceAll("[-+^!)(/@#$&*=,.%]*", "").replaceAll("\\s+", " ").replaceAll(" ", "_").replaceAll("[_]{2,}", "_")
                .replaceAll(">", "Greater_Than");
    }

    private void sendAppLaunchToFireBase() {
        Bundle params = getCommonParamsForFireBase();
        params.putString(kEventCategoryFA, "MAZ Internal");
        params.putString(kEventLabelFA, "App Launched");
        logEventToFirebase("App Launched", params);
    }

    /**
     * Every screen is logged under the one event name "Screen View", with the screen name as its
     * label.
     */
    private void sendScreenDataToFireBase(String screenName) {
        Bundle params = getCommonParamsForFireBase();
        params.putString(kEventLabelFA, getEventValueInLimit(screenName));
        logEventToFirebase(kEventScreenViewFA, params);
    }

    private void sendOnBoardingEventDataToFireBase(String category, String event, String label) {
        Bundle params = getCommonParamsForFireBase();
        params.putString(kEventCategoryFA, category);
        params.putString(kEventLabelFA, getEventValueInLimit(label));
        logEventToFirebase(event, params);
    }

    private void sendEventDataToFireBase(String category, String event, String label, String contentUrl, final String videoType) {
        Bundle params = getCommonParamsForFireBase();
        params.putString(kEventCategoryFA, category);
        if(!TextUtils.isEmpty(videoType)) {
            params.putString(kVideoType,videoType);
        }
        params.putString(kEventLabelFA, getEventValueInLimit(label));

        // URLs over 100 characters are left out entirely, not cut like labels.
        if (contentUrl.length() <= 100)
            params.putString(kEventContentUrlFA, contentUrl);

        logEventToFirebase(event, params);
    }

    private void sendTimedEventToFirebase(String category, String event, String label, long time_ms, String contentUrl, String videoType) {
        Bundle params = getCommonParamsForFireBase();
        params.putString(kEventCategoryFA, category);
        params.putString(kEventLabelFA, getEventValueInLimit(label));
        params.putString(kEventTimeFA, String.valueOf(time_ms));

        if(!TextUtils.isEmpty(videoType)) {
            params.putString(kVideoType,videoType);
        }

        if (contentUrl.length() <= 100)
            params.putString(kEventContentUrlFA, contentUrl);

        logEventToFirebase(event, params);

        // Mirrors the video value event of sendTimedEvent; here the timed event's label becomes
        // the value event's label.
        if ("Video".equalsIgnoreCase(category)) {

            if (!AppUtils.isEmpty(contentUrl)) {
                sendEventDataValueToFireBase(category, label, (int) (time_ms / 1000), contentUrl);
            }
        }
    }

    private void sendEventDataValueToFireBase(String category, String label, int value, String contentUrl) {
        Bundle params = getCommonParamsForFireBase();
        params.putString(kEventCategoryFA, category);
        params.putString(kEventLabelFA, getEventValueInLimit(label));
        params.putString(kEventTimeFA, String.valueOf(value));

        if (contentUrl.length() <= 100)
            params.putString(kEventContentUrlFA, contentUrl);

        logEventToFirebase("Total Watched Time (In Seconds)", params);
    }

    /**
     * Logged as a "transaction" event in which revenue and price both equal the single price, tax
     * and shipping are 0 and quantity is 1.
     */
    private void sendPurchaseEventToFirebase(String productName, String productId, double price, String transactionId, String affiliation) {
        Bundle params = getCommonParamsForFireBase();
        params.putString("transaction_id", transactionId);
        params.putString("affiliation", affiliation);
        params.putDouble("revenue", price);
        params.putInt("tax", 0);
        params.putInt("shipping", 0);
        params.putString("item_id", productId);
        params.putString(kEventLabelFA, getEventValueInLimit(productName));
        params.putDouble("price", price);
        params.putInt("quantity", 1);
        logEventToFirebase("transaction", params);
    }

    /**
     * Region falls back to "Global" without signature info. Language falls back to the default
     * locale string, such as "en_US", when no app language is set. Affiliate is added only for
     * authenticated users with a non-empty identity provider description.
     */
    private Bundle getCommonParamsForFireBase() {
        Bundle params = new Bundle();
        params.putString("App_Id", AppConfig.AppId);
        params.putString("Client_Id", Utils.getAndroidId(MyApplication.getAppContext()));
        params.putString("Platform_Type", GoogleAnalyaticHandler.getPlatformType());
        params.putString("App_Name", AppConfig.kAppName);
        params.putString("App_Version", "3.0");

        if (!AppUtils.isEmpty(PersistentManager.getSignatureInfo()))
            params.putString("Region", PersistentManager.getSignatureInfo().getRegion());
        else
            params.putString("Region", "Global");

        String locale = String.valueOf(Locale.getDefault());
        String language = (AppUtils.isEmpty(GenericUtilsKt.getAppLanguage(PersistentManager.getSignatureInfo()))) ? locale : GenericUtilsKt.getAppLanguage(PersistentManager.getSignatureInfo());
        params.putString("Language", language);

        String authenticationStatus = PersistentManager.isUserAuthenticationDone() ? "Authenticated" : "Not Authenticated";
        params.putString("Authentication_Status", authenticationStatus);

        if (PersistentManager.isUserAuthenticationDone() && !AppUtils.isEmpty(PersistentManager.getIDPDescription())) {
            params.putString("Affiliate", PersistentManager.getIDPDescription());
        }

        return params;
    }

    /**
     * Keeps at most the first 100 characters: a 150-character label is cut to its first 100, and
     * shorter ones pass unchanged. A null value throws.
     */
    private String getEventValueInLimit(String value) {
        String limitedValue;
        if (value.length() >= 100)
            limitedValue = value.substring(0, 100);
        else
            limitedValue = value;

        return limitedValue;
    }

    /**
     * Transaction hit in which revenue and item price carry the same price, e.g. 4.99 gives
     * "&tr=4.99" and "&ip=4.99". Values are not URL-encoded, and this hit logs no Firebase event.
     */
    void sendPurchaseTransactionEvent(String productName, String productId, double price, String transactionId, String affiliation) {
        String url = kHitTypeTransaction +
                kTransactionId + transactionId +
                kTransactionAffiliation + affiliation +
                kTransactionProductId + productId +
                kTransactionRevenue + price +
                kTransactionProductName + productName +
                kTransactionProductQuantity +
                kTransactionProductPrice + price +
                kTransactionProductCurrency;
        makeApiCall(url);
    }

    /**
     * Item hit for the same purchase, linked by the shared transaction id; the Firebase purchase
     * event is logged from here.
     */
    void sendPurchaseItemEvent(String productName, String productId, double price, String transactionId, String affiliation) {

        if (AppConfig.IS_FIREBASE_ANALYTICS_ENABLED)
            sendPurchaseEventToFirebase(productName, productId, price, transactionId, affiliation);

        String url = kHitTypeItem +
                kTransactionId + transactionId +
                kTransactionProductId + productId +
                kTransactionProductName + productName +
                kTransactionProductQuantity +
                kTransactionProductPrice + price +
                kTransactionProductCurrency;
        makeApiCall(url);
    }

    /**
     * Uses the regular tracking id. With analytics logs on, the finished URL plus "&aid=" and the
     * app id is also posted to the analytics endpoint.
     */
    private void makeApiCall(String finalUrl) {
        finalUrl = getCommonUrlPart(finalUrl);
        String url = kGAMPBaseUrl + getTrackingId(false) + finalUrl;
        Log.d("makeApiCall", url);
        sendGAMPPayload(url);

        if (AppConfig.isAnalyticsLogs) {
            sendAnalyticsData(url);
        }
    }

    /**
     * Unlike regular hits, master hits append "&aid=" with the app id and are not copied to the
     * analytics endpoint.
     */
    private void makeMasterApiCall(String finalUrl) {
        finalUrl = getCommonUrlPart(finalUrl);
        String url = kGAMPBaseUrl + getTrackingId(true) + finalUrl + kAppId + AppConfig.AppId;
        sendGAMPPayload(url);
    }

    /**
     * Success and failure are only logged, and a failed hit is not retried.
     */
    private void sendGAMPPayload(String url) {
        // "|" (in labels such as "saved | Title") and a "%" that starts no escape (as in "Video
        // Played 100%") are not allowed raw in a URL.
        MazConnectAPIClient.getRequest().sendGAMPHit(url.replace("|", "%7C").replaceAll("%(?![0-9A-Fa-f]{2})", "%25")).enqueue(new MazConnectAPICallback<GAMPResponseModel>() {
            @Override
            public void onSuccess(GAMPResponseModel gampResponseModel) {
                Log.d(TAG, "onSuccess: ");
            }

            @Override
            public void onError(String errorMessage) {
                Log.d(TAG, "onError: ");
            }
        });
    }

    private void sendAnalyticsData(String url) {

        // The hit URL goes inside a request body together with the API key, rather than being
        // requested directly.
        AnalyticsRequestModel analyticsRequestModel = new AnalyticsRequestModel(url + kAppId + AppConfig.AppId, AppConstants.MAZ_API_KEY);
        MazConnectAPIClient.getRequest().sendAnalyticsData(AppConstants.baseAnalytics(), analyticsRequestModel).enqueue(new MazConnectAPICallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                Log.d(TAG, "onSuccess: ");
            }

            @Override
            public void onError(String errorMessage) {
                Log.d(TAG, "onError: ");
            }
        });
    }
}
