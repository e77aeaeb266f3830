package core2.maz.com.core2.features.analytics;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.Utils;

/**
 * The app's analytics calls: screen views, events, timed events (video watch time, time in feed)
 * and purchases, sent as Measurement Protocol hits through GAMPWrapper (which mirrors them to
 * Firebase and the analytics log when those are on). Nothing is sent while the user has turned
 * analytics tracking off in the settings. Null texts are sent as "".
 */
public class GoogleAnalyaticHandler {
    private static final String CATEGORY_VIDEO = "Video";
    private static final String CATEGORY_MAZ_INTERNAL = "MAZ Internal";
    private static final String CATEGORY_TIME_IN_FEED = "Time In Feed";
    private static final String PATH_SEPARATOR = " > ";

    /** Start times (elapsed ms) of the videos being watched, by identifier. */
    private static final Map<String, Long> videoStartTimes = new HashMap<>();
    /** The time-in-feed measurement running, or null. */
    private static TimedEvent timeInFeed;

    private static final class TimedEvent {
        final String event;
        final String label;
        final String contentUrl;
        final String videoType;
        final long start = SystemClock.elapsedRealtime();

        TimedEvent(String event, String label, String contentUrl, String videoType) {
            this.event = event;
            this.label = label;
            this.contentUrl = contentUrl;
            this.videoType = videoType;
        }
    }

    /** "Amazon" on Amazon devices, else "Android"; sent as custom dimension 1 with every hit. */
    public static String getPlatformType() {
        return AppConstants.isAmazon ? "Amazon" : "Android";
    }

    /**
     * The item's place in the feed: the titles from its section down to the item, for example
     * "Movies > Drama > The Film"; "" for no item.
     */
    public static String getCompletePath(Menu menu) {
        if (menu == null) {
            return "";
        }
        LinkedList<String> titles = new LinkedList<>();
        Set<String> seen = new HashSet<>();
        Menu node = menu;
        while (node != null && (node.getIdentifier() == null || seen.add(node.getIdentifier()))) {
            titles.addFirst(Utils.getTitleForAnalytics(node));
            node = node.getIdentifier() == null ? null : AppFeedManager.getParent(node.getIdentifier());
        }
        return TextUtils.join(PATH_SEPARATOR, titles);
    }

    /** The label of an item in share events: its path in the feed. */
    public static String getItemPath(Menu item) {
        return getCompletePath(item);
    }

    public static void logEventToGA(String category, String action, String label) {
        logEventToGA(category, action, label, "");
    }

    public static void logEventToGA(String category, String action, String label, String contentUrl) {
        if (!isTrackingAllowed()) {
            return;
        }
        GAMPWrapper.getInstance().sendEventData(text(category), text(action), text(label), text(contentUrl), "");
    }

    /** A screen view; detail, when not empty, is added to the name: "Name | detail". */
    public static void logScreenView(String screenName, String detail) {
        if (!isTrackingAllowed()) {
            return;
        }
        String name = TextUtils.isEmpty(detail) ? text(screenName) : text(screenName) + " | " + detail;
        GAMPWrapper.getInstance().sendScreenData(name);
    }

    /** The screen view of an item's page, named by its feed path, with "(Locked)" when locked. */
    public static void screenNameLogEvent(Menu menu, boolean isLocked) {
        logScreenView(getCompletePath(menu) + (isLocked ? " (Locked)" : ""), "");
    }

    /** First access to a locked feed that the user can watch (sent once per feed by the caller). */
    public static void sendMazInternalEvent(Menu feed) {
        logEventToGA(CATEGORY_MAZ_INTERNAL, "Locked Feed Accessed", getCompletePath(feed), "");
    }

    /**
     * A video starts: sends "Video Start" (or "Video Autoplay Start") and starts measuring the
     * watch time that setVideoEndTimeEvent sends. The position in the list is not sent.
     */
    public static void setVideoStartTimeEvent(boolean isLocked, Menu item, int position, boolean isFromSaved,
                                              boolean isAutoPlay, boolean isFromSearch, String catalog) {
        if (item == null || item.getIdentifier() == null) {
            return;
        }
        videoStartTimes.put(item.getIdentifier(), SystemClock.elapsedRealtime());
        if (!isTrackingAllowed()) {
            return;
        }
        GAMPWrapper.getInstance().sendEventData(CATEGORY_VIDEO,
                (isAutoPlay ? "Video Autoplay Start" : "Video Start") + lockSuffix(isLocked),
                videoLabel(item, isFromSaved, isFromSearch, isLocked), text(item.getContentUrl()), text(catalog));
    }

    /**
     * A video stops: sends the time since its start as a timed "Video Watched" event (with the
     * watched seconds). Only the first call after a start sends; a video with no start sends
     * nothing.
     */
    public static void setVideoEndTimeEvent(boolean isLocked, Menu item, int position, boolean isFromSaved,
                                            boolean isAutoPlay, boolean isFromSearch, String catalog) {
        if (item == null || item.getIdentifier() == null) {
            return;
        }
        Long start = videoStartTimes.remove(item.getIdentifier());
        if (start == null || !isTrackingAllowed()) {
            return;
        }
        GAMPWrapper.getInstance().sendTimedEvent(CATEGORY_VIDEO, "Video Watched" + lockSuffix(isLocked),
                videoLabel(item, isFromSaved, isFromSearch, isLocked),
                SystemClock.elapsedRealtime() - start, text(item.getContentUrl()), text(catalog));
    }

    /** How much of a video was played, in percent. */
    public static void sendVideoPlayedInPercentageEvent(String label, int percentage, String contentUrl) {
        logEventToGA(CATEGORY_VIDEO, "Video Played " + percentage + "%", label, contentUrl);
    }

    /** Starts measuring the time spent in a feed (ending and sending one still running). */
    public static void TimeInFeedStartLogEvent(Menu feed, String eventName, String catalog) {
        startTimeInFeed(new TimedEvent(text(eventName), getCompletePath(feed),
                feed == null ? "" : text(feed.getContentUrl()), text(catalog)));
    }

    /**
     * Starts measuring the time spent in a section that plays its content in place (a live or
     * simulated-live section): labelled with the section's path, with the playing item's URL.
     */
    public static void loggedTimeInFeedEventForContentAsSection(Menu section, String eventName, Menu item, String catalog) {
        startTimeInFeed(new TimedEvent(text(eventName), getCompletePath(section),
                item == null ? "" : text(item.getContentUrl()), text(catalog)));
    }

    /** Sends the time spent in the feed being measured, if any. */
    public static void endTimeInFeedEvent() {
        TimedEvent event = timeInFeed;
        timeInFeed = null;
        if (event == null || !isTrackingAllowed()) {
            return;
        }
        GAMPWrapper.getInstance().sendTimedEvent(CATEGORY_TIME_IN_FEED, event.event, event.label,
                SystemClock.elapsedRealtime() - event.start, event.contentUrl, event.videoType);
    }

    /** A completed purchase: the transaction and its one item. */
    public static void sendPurchaseEvent(String productName, String productId, double price, String transactionId, String affiliation) {
        if (!isTrackingAllowed()) {
            return;
        }
        GAMPWrapper.getInstance().sendPurchaseTransactionEvent(text(productName), text(productId), price, text(transactionId), text(affiliation));
        GAMPWrapper.getInstance().sendPurchaseItemEvent(text(productName), text(productId), price, text(transactionId), text(affiliation));
    }

    /** The app starts: the launch event (also sent to the master property) and the session start. */
    public static void logAppLaunch() {
        if (!isTrackingAllowed()) {
            return;
        }
        GAMPWrapper.getInstance().sendAppLaunch();
        GAMPWrapper.getInstance().sendAppSession(true);
    }

    /** The app's session ends (its launcher screen is closed). */
    public static void logAppSessionEnd() {
        if (!isTrackingAllowed()) {
            return;
        }
        GAMPWrapper.getInstance().sendAppSession(false);
    }

    private static void startTimeInFeed(TimedEvent event) {
        endTimeInFeedEvent();
        timeInFeed = event;
    }

    /** "saved | Title" / "search | Title" for those lists, else the item's feed path. */
    private static String videoLabel(Menu item, boolean isFromSaved, boolean isFromSearch, boolean isLocked) {
        if (isFromSaved || isFromSearch) {
            return Utils.getSearchScreenLabel(isFromSaved, isLocked, item);
        }
        return getCompletePath(item);
    }

    private static String lockSuffix(boolean isLocked) {
        return isLocked ? " (Locked)" : " (Unlocked)";
    }

    private static boolean isTrackingAllowed() {
        return Boolean.TRUE.equals(PersistentManager.getIsUserAnalyticsTrackingEnabledForDevice());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
