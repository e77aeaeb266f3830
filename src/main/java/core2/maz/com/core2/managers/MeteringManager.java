package core2.maz.com.core2.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.responsemodel.Metering;
import core2.maz.com.core2.data.cache.CachingManager;

/**
 * Metering: the feed's rule (Feed.getMetering) lets a user watch a number of locked items per
 * period (for example 3 items every 30 days) before the lock applies again. Each locked item counts
 * once per period; when the period has run out, resetDate starts a new one with no views counted.
 * Without a rule metering does not exist and locked items simply stay locked.
 */
public class MeteringManager {
    private static final String PREFS_NAME = "metering";
    private static final String KEY_PERIOD_START = "periodStart";
    private static final String KEY_VIEWED = "viewedIdentifiers";

    public static boolean isMeteringExist() {
        return maxViews() > 0;
    }

    /**
     * Starts a new metering period, with no views counted, when none has started yet or the
     * current one is over.
     */
    public static void resetDate(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        long start = prefs.getLong(KEY_PERIOD_START, 0);
        Metering rule = CachingManager.getAppFeed().getMetering();
        long period = TimeUnit.DAYS.toMillis(rule == null ? 0 : rule.getDays());
        if (start == 0 || now - start >= period) {
            prefs.edit()
                    .putLong(KEY_PERIOD_START, now)
                    .putStringSet(KEY_VIEWED, new HashSet<String>())
                    .apply();
        }
    }

    /** Whether the locked item may be watched: it was counted this period, or views are left. */
    public static boolean isViewAllowed(String identifier) {
        Set<String> viewed = viewed();
        return viewed.contains(identifier) || viewed.size() < maxViews();
    }

    /**
     * Counts a view of the locked item for this period (once per item). Returns false, counting
     * nothing, when no views are left.
     */
    public static boolean addView(String identifier) {
        Set<String> viewed = viewed();
        if (viewed.contains(identifier)) {
            return true;
        }
        if (identifier == null || viewed.size() >= maxViews()) {
            return false;
        }
        viewed.add(identifier);
        prefs(MyApplication.getAppContext()).edit().putStringSet(KEY_VIEWED, viewed).apply();
        return true;
    }

    /** Views left in this period. */
    public static int getRemainingViews() {
        return Math.max(0, maxViews() - viewed().size());
    }

    /**
     * Whether a locked item may be saved (isShare false) or shared (isShare true) under metering:
     * only an item already counted this period, so saving or sharing never unlocks a new one.
     */
    public static boolean isAllowedSavedAndSharingInCaseOfMetereing(boolean isShare, String identifier) {
        return isMeteringExist() && identifier != null && viewed().contains(identifier);
    }

    private static int maxViews() {
        Metering rule = CachingManager.getAppFeed().getMetering();
        return rule == null ? 0 : rule.getViews();
    }

    private static Set<String> viewed() {
        return new HashSet<>(prefs(MyApplication.getAppContext()).getStringSet(KEY_VIEWED, new HashSet<String>()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
