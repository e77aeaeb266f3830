package core2.maz.com.core2.constants;

/**
 * Build-time settings of the app: names, ids, analytics and player switches.
 */
public class AppConfig {
    public static final String kAppName = "Core2";
    /** Numeric app id of the platform (sent as app_id and aid). */
    public static final String AppId = "4019";
    public static final String kAndroidAppBundleId = "core2.maz.com.core2";

    /** Measurement-protocol property of this app, and the master property that counts launches. */
    public static final String GA_TRACKING_ID = "UA-4019-1";
    public static final String MASTER_TRACKING_ID = "UA-4019-2";
    /** Mirror analytics events to Firebase. */
    public static boolean IS_FIREBASE_ANALYTICS_ENABLED = true;
    /** Mirror each measurement-protocol hit to the analytics-log endpoint. */
    public static boolean isAnalyticsLogs = true;

    /** Key of this app on the TVOD API (anonymous streams). */
    public static final String TVOD_API_KEY = "core2-tvod-key";

    /** Show the play/seek controls on the inline live player. */
    public static boolean kEnableControlsLivePlayer = true;

    /** MediaMelon QoE reporting of the native (ExoPlayer) player. */
    public static final String MEDIA_MELON_CUSTOMER_ID = "core2-mm-customer";
    public static boolean IS_NATIVE_MEDIA_MELON_ENABLED = true;
    public static boolean IS_THEO_MEDIA_MELON_ENABLED = false;
}
