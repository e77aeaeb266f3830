package core2.maz.com.core2.utills;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.CaptioningManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;

/**
 * Static helpers for device settings, analytics labels and the download progress broadcast.
 */
public class Utils {

    /** Local broadcast sent on every download progress change. */
    public static final String ACTION_DOWNLOAD_PROGRESS = "download_progress";
    /** Extras of ACTION_DOWNLOAD_PROGRESS: the item and its percent (404 marks a failed download). */
    public static final String EXTRA_IDENTIFIER = "identifier";
    public static final String EXTRA_PROGRESS = "progress";

    private Utils() {
    }

    /**
     * The device's Android id, the client id of analytics hits; "" when the device has none.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        Context source = context != null ? context : MyApplication.getAppContext();
        String id = Settings.Secure.getString(source.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Captions are on in the system accessibility settings.
     */
    public static boolean isCaptionEnabled(Context context) {
        if (context == null) return false;
        CaptioningManager manager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /**
     * Auto-rotate is on in the system settings.
     */
    public static boolean isAutoRotateEnable(Activity activity) {
        Context source = activity != null ? activity : MyApplication.getAppContext();
        return Settings.System.getInt(source.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The analytics label of an item played from the saved list or from search, for example
     * "saved | Title" or "search | locked | Title".
     */
    public static String getSearchScreenLabel(boolean isSaved, boolean isLocked, Menu menu) {
        String source = (isSaved ? "Saved" : "Search").toLowerCase(Locale.ROOT);
        return source + (isLocked ? " | locked" : "") + " | " + getTitleForAnalytics(menu);
    }

    /**
     * The item's title for analytics labels; its identifier when it has no title; "" for none.
     */
    public static String getTitleForAnalytics(Menu menu) {
        if (menu == null) return "";
        if (!TextUtils.isEmpty(menu.getTitle())) return menu.getTitle();
        return menu.getIdentifier() == null ? "" : menu.getIdentifier();
    }

    /**
     * Tells the download screens that the item's progress changed; the intent carries the item and
     * its current percent from AppFeedManager.progressMap (absent once the download is dropped).
     */
    public static void fireBroadcast(String identifier) {
        Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra(EXTRA_IDENTIFIER, identifier);
        Integer progress = identifier == null ? null : AppFeedManager.progressMap.get(identifier);
        if (progress != null) {
            intent.putExtra(EXTRA_PROGRESS, progress.intValue());
        }
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
    }
}
