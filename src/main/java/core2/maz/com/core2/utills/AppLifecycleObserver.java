package core2.maz.com.core2.utills;

import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.features.analytics.GAMPWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.managers.PersistentManager;

/**
 * The video-streaming beacon: while a video plays, a "User Activity Beacon" analytics event is
 * sent every 30 s with the item's label and URL (PersistentManager's event label and content URL),
 * and TVOD apps also report the use to the TVOD app-usage endpoint. Stopping the beacon sends a
 * last one whose action says how playback stopped: the event action the player set just before
 * ("video_ended", "video_exited"), else "video_stopped".
 */
public class AppLifecycleObserver {
    static final long VIDEO_BEACON_INTERVAL_MS = 30_000;
    private static final String ACTION_STREAMING = "video_streaming";
    private static final String ACTION_STOPPED = "video_stopped";

    /** The running beacon, or null when no video is streaming. */
    public static Timer videoBeacon;

    /** (Re)starts the beacon; the first one goes out after one interval. */
    public static synchronized void startVideoBeaconing() {
        stopTimer();
        PersistentManager.setEventAction("");
        videoBeacon = new Timer("video-beacon", true);
        videoBeacon.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendBeacon(ACTION_STREAMING);
            }
        }, VIDEO_BEACON_INTERVAL_MS, VIDEO_BEACON_INTERVAL_MS);
    }

    /** Stops the beacon, if running, with a last beacon. */
    public static synchronized void cancelVideoStreamingBeacon() {
        if (videoBeacon == null) {
            return;
        }
        stopTimer();
        String action = PersistentManager.getEventAction();
        sendBeacon(TextUtils.isEmpty(action) ? ACTION_STOPPED : action);
    }

    private static void stopTimer() {
        if (videoBeacon != null) {
            videoBeacon.cancel();
            videoBeacon = null;
        }
    }

    private static void sendBeacon(String action) {
        GoogleAnalyaticHandler.logEventToGA(GAMPWrapper.kUserActivityBeacon, action,
                PersistentManager.getEventLabel(), PersistentManager.getContentUrl());
        if (AppConstants.isTvodApp()) {
            TvodApiManager.postAppUsage(action);
        }
    }
}
