package core2.maz.com.core2.features.mazidfeeds;

import java.util.ArrayList;

import core2.maz.com.core2.data.model.Menu;

/**
 * MazId feeds: feed items of type "mazIdFeed" whose child items form a list of their own (played
 * as a playlist when the player is opened on such an item).
 */
public class MazIdUtils {
    public static final String MAZ_ID_FEED_TYPE = "mazIdFeed";

    /**
     * Whether the item is a MazId feed; with allowEmpty false, one without items does not count.
     */
    public static boolean isMazIdFeedType(Menu item, boolean allowEmpty) {
        if (item == null || !MAZ_ID_FEED_TYPE.equalsIgnoreCase(item.getType())) {
            return false;
        }
        return allowEmpty || (item.getMenus() != null && !item.getMenus().isEmpty());
    }

    /**
     * The items of a MazId feed, as a new list (callers filter it in place); null for no item.
     */
    public static ArrayList<Menu> getMazIdFeedItems(Menu item) {
        if (item == null) {
            return null;
        }
        return item.getMenus() == null ? new ArrayList<>() : new ArrayList<>(item.getMenus());
    }
}
