package core2.maz.com.core2.features.usersync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import core2.maz.com.core2.data.model.Menu;

/**
 * Resume points ("remember spot"): for an item (or a list kept under its parent or first item),
 * the time reached in seconds, the duration, and the identifier of the child item that was
 * playing. Kept in SharedPreferences, so they survive a restart.
 */
public class RememberSpot {
    private static final String PREFS_NAME = "remember_spot";
    private static final String TIME = ".time";
    private static final String DURATION = ".duration";
    private static final String CHILD = ".child";

    private static RememberSpot instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private RememberSpot(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized RememberSpot getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new RememberSpot(appContext);
        }
        return instance;
    }

    /**
     * Stores the spot of item: currentTime and duration in seconds and, for a list, the identifier
     * of the child playing (null for a single item).
     */
    public void setRememberSpotForItem(Menu item, float currentTime, float duration, String childIdentifier) {
        String key = key(item);
        if (key == null) {
            return;
        }
        prefs.edit()
                .putFloat(key + TIME, currentTime)
                .putFloat(key + DURATION, duration)
                .putString(key + CHILD, childIdentifier)
                .apply();
    }

    /** The stored time in seconds; 0 when nothing is stored. */
    public float getCurrentTimeInSeconds(Menu item) {
        String key = key(item);
        return key == null ? 0f : prefs.getFloat(key + TIME, 0f);
    }

    /** The stored time as a share of the duration: 1 means watched to the end; 0 when unknown. */
    public float getPercentage(Menu item) {
        String key = key(item);
        if (key == null) {
            return 0f;
        }
        float duration = prefs.getFloat(key + DURATION, 0f);
        return duration > 0f ? prefs.getFloat(key + TIME, 0f) / duration : 0f;
    }

    /** The index in menus of the child stored for item; 0 when none is stored or it is gone. */
    public int getCurrentItemPosition(ArrayList<Menu> menus, Menu item) {
        String key = key(item);
        if (key == null || menus == null) {
            return 0;
        }
        String child = prefs.getString(key + CHILD, null);
        if (child == null) {
            return 0;
        }
        for (int i = 0; i < menus.size(); i++) {
            Menu menu = menus.get(i);
            if (menu != null && child.equals(menu.getIdentifier())) {
                return i;
            }
        }
        return 0;
    }

    public void clearRememeberedData(Menu item) {
        String key = key(item);
        if (key == null) {
            return;
        }
        prefs.edit().remove(key + TIME).remove(key + DURATION).remove(key + CHILD).apply();
    }

    private static String key(Menu item) {
        return item == null ? null : item.getIdentifier();
    }
}
