package core2.maz.com.core2.data.cache;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Ccpa;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;

/**
 * The loaded app feed and the lists the screens share (saved items, search results), with the
 * feed-level settings read from it.
 */
public class CachingManager {
    private static Feed appFeed;
    private static ArrayList<Menu> saveItemList = new ArrayList<>();
    private static ArrayList<Menu> searchResult = new ArrayList<>();

    /** The loaded feed; an empty feed before the first load. */
    public static Feed getAppFeed() {
        if (appFeed == null) {
            return new Feed();
        }
        return appFeed;
    }

    /** Keeps the feed and indexes it in AppFeedManager. */
    public static void setAppFeed(Feed feed) {
        appFeed = feed;
        AppFeedManager.indexFeed(feed);
    }

    /**
     * Parses a colour such as "#1A2B3C", "#801A2B3C" or "1A2B3C" (a colour name works too);
     * black when empty or unreadable.
     */
    public static int getColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return Color.BLACK;
        }
        String value = color.trim();
        if (!value.startsWith("#") && value.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /** The feed's primary colour, else the colorPrimary of the context's theme. */
    public static int getPrimaryColor(Feed feed, Context context) {
        if (feed != null && feed.getPrimaryColor() != null && !feed.getPrimaryColor().trim().isEmpty()) {
            return getColor(feed.getPrimaryColor());
        }
        TypedArray array = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        try {
            return array.getColor(0, Color.BLACK);
        } finally {
            array.recycle();
        }
    }

    public static Ccpa getCcpa() {
        return getAppFeed().getCcpa();
    }

    /** The key-value keys that may be sent with Google ad requests. */
    public static List<String> getGoogleAdsKeys() {
        List<String> keys = getAppFeed().getGoogleAdsKeys();
        return keys == null ? new ArrayList<>() : keys;
    }

    /** The key-value keys that may be sent with the other video ad requests. */
    public static List<String> getVideoAdsKeys() {
        List<String> keys = getAppFeed().getVideoAdsKeys();
        return keys == null ? new ArrayList<>() : keys;
    }

    /** The user's saved items. */
    public static ArrayList<Menu> getSaveItemList() {
        return saveItemList;
    }

    public static void setSaveItemList(ArrayList<Menu> items) {
        saveItemList = items == null ? new ArrayList<>() : items;
    }

    /** The items the last search found. */
    public static ArrayList<Menu> getSearchResult() {
        return searchResult;
    }

    public static void setSearchResult(ArrayList<Menu> result) {
        searchResult = result == null ? new ArrayList<>() : result;
    }

    /**
     * Whether the global call-to-action (subscribe) shows for this group: the feed enables it and
     * the group is locked for this user.
     */
    public static boolean showGlobalCta(Menu group) {
        return group != null && getAppFeed().isShowGlobalCta() && PurchaseHelper.getInstance().isLocked(group);
    }
}
