package core2.maz.com.core2.data.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;

/**
 * Index of the loaded feed: every node (sections, rows, items, the settings menu and trailers)
 * by identifier, with its parent. Also holds the download progress per item and the title of
 * the section on screen.
 */
public class AppFeedManager {
    private static final Map<String, Menu> items = new HashMap<>();

    /** Download progress per item identifier: 0-100, or 404 when the download failed. */
    public static final Map<String, Integer> progressMap = new ConcurrentHashMap<>();

    /** Title of the section on screen (for analytics). */
    public static String sectionTitle;

    /** Rebuilds the index from the feed. The first place an identifier appears wins. */
    public static synchronized void indexFeed(Feed feed) {
        items.clear();
        if (feed == null) {
            return;
        }
        index(feed.getMenus(), null);
        if (feed.getSettings() != null) {
            List<Menu> settings = new ArrayList<>();
            settings.add(feed.getSettings());
            index(settings, null);
        }
    }

    private static void index(List<Menu> menus, Menu parent) {
        if (menus == null) {
            return;
        }
        for (Menu menu : menus) {
            if (menu == null) {
                continue;
            }
            menu.setParent(parent);
            if (menu.getIdentifier() != null && !items.containsKey(menu.getIdentifier())) {
                items.put(menu.getIdentifier(), menu);
            }
            Menu trailer = menu.getTrailer();
            if (trailer != null) {
                trailer.setParent(menu);
                if (trailer.getIdentifier() != null && !items.containsKey(trailer.getIdentifier())) {
                    items.put(trailer.getIdentifier(), trailer);
                }
            }
            index(menu.getMenus(), menu);
        }
    }

    /** The node with this identifier, or null. */
    public static synchronized Menu getItem(String identifier) {
        return identifier == null ? null : items.get(identifier);
    }

    /**
     * The children of the node with this identifier, as a new list (callers may change it);
     * empty when the node is unknown or has none.
     */
    public static synchronized ArrayList<Menu> getMenus(String identifier) {
        Menu menu = getItem(identifier);
        if (menu == null || menu.getMenus() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(menu.getMenus());
    }

    /** The node that holds the node with this identifier; null for a section or an unknown id. */
    public static synchronized Menu getParent(String identifier) {
        Menu menu = getItem(identifier);
        return menu == null ? null : menu.getParent();
    }
}
