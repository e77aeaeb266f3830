/*
 * Keeps settings and session state as key–value pairs in one private SharedPreferences file, read
 * and written through four small helpers so every getter and setter touches the same file. Objects
 * and lists (signature info, entitlements) are stored as Gson JSON strings and parsed again on
 * each read. Each getter supplies its own default for a missing key: notifications, analytics and
 * autoplay read as on, and the other flags read here as off. Writes use apply(), so a read right
 * after a set already sees the new value.
 */
package core2.maz.com.core2.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.responsemodel.Entitlements;
import core2.maz.com.core2.data.api.responsemodel.SignatureResponseModel;

/**
 * The app's stored settings and session state, in one SharedPreferences file.
 */
public class PersistentManager {
    private static final String PREFS_NAME = "core2_prefs";

    /**
     * These are the names the values are stored under; renaming one leaves the old entry behind,
     * and the getter then returns its default.
     */
    private static final String KEY_USER_NOTIFICATION_CHOICE = "isUserNotificationEnabledForDevice";
    private static final String KEY_NOTIFICATION_ENABLED = "isNotificationEnabledForDevice";
    private static final String KEY_ANALYTICS_TRACKING = "isUserAnalyticsTrackingEnabledForDevice";
    private static final String KEY_AUTOPLAY = "isAutoPlayEnabledForDevice";
    private static final String KEY_USER_AUTHENTICATION_DONE = "isUserAuthenticationDone";
    private static final String KEY_ONBOARDING_SHOWN = "isOnBoardingFlowShown";
    private static final String KEY_SIGNATURE_INFO = "signatureInfo";
    private static final String KEY_IDP_DESCRIPTION = "idpDescription";
    private static final String KEY_LOCATION_PERMISSION = "isLocationPermissionEnabled";
    private static final String KEY_LATITUDE = "savedLatitude";
    private static final String KEY_LONGITUDE = "savedLongitude";
    private static final String KEY_GDPR_CONSENT = "isGdprConsent";
    private static final String KEY_CCPA_ENABLED = "isCcpaEnabled";
    private static final String KEY_APP_UNIQUE_ID = "appUniqueId";
    private static final String KEY_CONSUMED_FEED = "consumedFeed";
    private static final String KEY_METERING_CATEGORY = "mparticleMeteringCategoryInfo";
    /**
     * This is a prefix, not a whole key: the item identifier is appended, so item "abc" is kept
     * under "feedUnLockedTime_abc", one entry per item.
     */
    private static final String KEY_FEED_UNLOCKED_TIME = "feedUnLockedTime_";
    private static final String KEY_EVENT_LABEL = "eventLabel";
    private static final String KEY_EVENT_ACTION = "eventAction";
    private static final String KEY_CONTENT_URL = "contentUrl";
    private static final String KEY_CONTENT_ID = "contentId";
    private static final String KEY_ITEM_TITLE = "itemTitle";
    /**
     * TvodApiManager writes the token and e-mail at sign-in and writes "" to both when the session
     * is cleared; isLoggedIn reads an empty token as signed out.
     */
    private static final String KEY_TVOD_TOKEN = "tvodToken";
    private static final String KEY_TVOD_USER_EMAIL = "tvodUserEmail";
    private static final String KEY_ENTITLEMENTS = "entitlements";

    /**
     * The file is looked up on every call; Android returns the same SharedPreferences instance for
     * one name within a process, so these lookups share one in-memory copy.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /**
     * apply() changes the in-memory copy at once and writes the file in the background without
     * reporting a failure.
     */
    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** True once the user has set the notification switch themselves. */
    public static Boolean getIsUserNotificationEnabledForDevice() {
        return getBoolean(KEY_USER_NOTIFICATION_CHOICE, false);
    }

    /**
     * The Boolean setters hand their value to putBoolean's primitive parameter, so they need a
     * non-null value.
     */
    public static void setIsUserNotificationEnabledForDevice(Boolean value) {
        putBoolean(KEY_USER_NOTIFICATION_CHOICE, value);
    }

    /** The notification setting sent with the push registration. */
    public static Boolean getIsNotificationEnabledForDevice() {
        return getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public static void setIsNotificationEnabledForDevice(Boolean value) {
        putBoolean(KEY_NOTIFICATION_ENABLED, value);
    }

    public static Boolean getIsUserAnalyticsTrackingEnabledForDevice() {
        return getBoolean(KEY_ANALYTICS_TRACKING, true);
    }

    public static void setIsUserAnalyticsTrackingEnabledForDevice(Boolean value) {
        putBoolean(KEY_ANALYTICS_TRACKING, value);
    }

    public static Boolean getIsAutoPlayEnabledForDevice() {
        return getBoolean(KEY_AUTOPLAY, true);
    }

    public static void setIsAutoPlayEnabledForDevice(Boolean value) {
        putBoolean(KEY_AUTOPLAY, value);
    }

    /** True while a user is signed in. */
    public static Boolean isUserAuthenticationDone() {
        return getBoolean(KEY_USER_AUTHENTICATION_DONE, false);
    }

    public static void setUserAuthenticationDone(Boolean value) {
        putBoolean(KEY_USER_AUTHENTICATION_DONE, value);
    }

    public static void UnsetOnBoardingFlowShown() {
        putBoolean(KEY_ONBOARDING_SHOWN, false);
    }

    /**
     * Where the user is, as the backend last reported it; before any report, the device locale
     * (locale_id 0).
     */
    public static SignatureResponseModel getSignatureInfo() {
        // A missing key reads as null here, and the parse is skipped.
        String json = getString(KEY_SIGNATURE_INFO, null);
        if (json != null) {
            SignatureResponseModel stored = new Gson().fromJson(json, SignatureResponseModel.class);
            // Gson can return null, for instance for an empty string, and the locale fallback
            // below is then used.
            if (stored != null) {
                return stored;
            }
        }
        // The fallback is built on each call and never stored; on an en-US device it carries "US"
        // and "en" with an empty second field.
        Locale locale = Locale.getDefault();
        return new SignatureResponseModel(0, "", locale.getCountry(), locale.getLanguage());
    }

    public static void setSignatureInfo(SignatureResponseModel signatureInfo) {
        // Storing null makes SharedPreferences remove the key, so getSignatureInfo falls back to
        // the device locale again.
        putString(KEY_SIGNATURE_INFO, signatureInfo == null ? null : new Gson().toJson(signatureInfo));
    }

    /** Description of the identity provider the user signed in with ("" when none). */
    public static String getIDPDescription() {
        return getString(KEY_IDP_DESCRIPTION, "");
    }

    public static Boolean isLocationPermissionEnabled() {
        return getBoolean(KEY_LOCATION_PERMISSION, false);
    }

    public static String getSavedLatitude() {
        return getString(KEY_LATITUDE, "");
    }

    public static String getSavedLongitude() {
        return getString(KEY_LONGITUDE, "");
    }

    public static Boolean isGdprConsent() {
        return getBoolean(KEY_GDPR_CONSENT, false);
    }

    public static Boolean isCcpaEnabled() {
        return getBoolean(KEY_CCPA_ENABLED, false);
    }

    /** A random id of this installation, made on first use. */
    public static String getAppUniqueId() {
        // The id is kept until the app's data is cleared; TvodApiManager sends it as device_id in
        // app-usage reports.
        String id = getString(KEY_APP_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            putString(KEY_APP_UNIQUE_ID, id);
        }
        return id;
    }

    /** Comma-separated identifiers of the items already opened (metering). */
    public static String getConsumedFeed() {
        return getString(KEY_CONSUMED_FEED, "");
    }

    public static void setConsumedFeed(String consumedFeed) {
        putString(KEY_CONSUMED_FEED, consumedFeed);
    }

    public static String getMparticleMeteringCategoryInfo() {
        // Unlike the other string getters, this one defaults to null, so callers get null when
        // nothing was stored.
        return getString(KEY_METERING_CATEGORY, null);
    }

    /** Unlock state of a feed item: an unlock time, "Locked" or "Expired"; null when never set. */
    public static String getFeedUnLockedTime(String identifier) {
        // The key is the prefix plus the identifier, so a null identifier reads the key
        // "feedUnLockedTime_null".
        return getString(KEY_FEED_UNLOCKED_TIME + identifier, null);
    }

    public static String getEventLabel() {
        return getString(KEY_EVENT_LABEL, "");
    }

    public static void setEventLabel(String eventLabel) {
        putString(KEY_EVENT_LABEL, eventLabel);
    }

    public static String getEventAction() {
        return getString(KEY_EVENT_ACTION, "");
    }

    public static void setEventAction(String eventAction) {
        putString(KEY_EVENT_ACTION, eventAction);
    }

    public static String getContentUrl() {
        return getString(KEY_CONTENT_URL, "");
    }

    public static void setContentUrl(String contentUrl) {
        putString(KEY_CONTENT_URL, contentUrl);
    }

    public static void setContentId(String contentId) {
        putString(KEY_CONTENT_ID, contentId);
    }

    public static void setItemTitle(String itemTitle) {
        putString(KEY_ITEM_TITLE, itemTitle);
    }

    /** Session token of the signed-in TVOD user ("" when nobody is signed in). */
    public static String getTvodToken() {
        return getString(KEY_TVOD_TOKEN, "");
    }

    public static void setTvodToken(String token) {
        putString(KEY_TVOD_TOKEN, token);
    }

    public static String getTvodUserEmail() {
        return getString(KEY_TVOD_USER_EMAIL, "");
    }

    public static void setTvodUserEmail(String email) {
        putString(KEY_TVOD_USER_EMAIL, email);
    }

    /** The signed-in user's entitlements, as last fetched from the TVOD API. */
    public static ArrayList<Entitlements> getEntitlements() {
        String json = getString(KEY_ENTITLEMENTS, null);
        // A missing key gives null without parsing, and Gson also returns null for a stored JSON
        // null.
        ArrayList<Entitlements> list = json == null ? null
                : new Gson().fromJson(json, new TypeToken<ArrayList<Entitlements>>() { }.getType());
        // Returns a new, modifiable list each time, empty when nothing usable is stored; changes
        // to it are not stored unless it is passed to setEntitlements.
        return list == null ? new ArrayList<>() : list;
    }

    public static void setEntitlements(List<Entitlements> entitlements) {
        // Storing null removes the key, which getEntitlements reads as an empty list;
        // TvodApiManager stores an empty list when the session ends, with the same result.
        putString(KEY_ENTITLEMENTS, entitlements == null ? null : new Gson().toJson(entitlements));
    }
}
