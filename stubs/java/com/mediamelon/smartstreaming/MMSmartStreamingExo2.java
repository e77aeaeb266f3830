// Stand-in for the MediaMelon SmartStreaming SDK for ExoPlayer (not served by any reachable
// registry), written from the callers in this app. Nothing is sent anywhere: the registration, the
// session and every reported playback state are kept in memory so they can be read back.
package com.mediamelon.smartstreaming;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MMSmartStreamingExo2 {
    private static final MMSmartStreamingExo2 INSTANCE = new MMSmartStreamingExo2();

    private static boolean registered;

    private Context context;
    private ExoPlayer player;
    private String mediaUrl;
    private String assetId;
    private String assetName;
    private String videoId;
    private JSONObject contentMetadata;
    private int userInitiatedPlaybacks;
    private final List<String> reportedStates = new ArrayList<>();

    private MMSmartStreamingExo2() {
    }

    public static MMSmartStreamingExo2 getInstance() {
        return INSTANCE;
    }

    public static void enableLogTrace(boolean enable) {
        // No trace is written.
    }

    public static boolean getRegistrationStatus() {
        return registered;
    }

    /** Registers the player; a registration without a customer id does not count. */
    public static void registerMMSmartStreaming(String player, String customer, String subscriber,
                                                String domain, String type, String tag) {
        registered = customer != null && !customer.isEmpty();
    }

    public static void reportPlayerInfo(String brand, String model, String version) {
        // The player info is not kept.
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Starts a new session; the states reported for the previous one are dropped. */
    public void initializeSession(ExoPlayer player, MMQBRMode mode, String mediaUrl, String metaUrl,
                                  String assetId, String assetName, String videoId, String customTags,
                                  JSONObject contentMetadata) {
        this.player = player;
        this.mediaUrl = mediaUrl;
        this.assetId = assetId;
        this.assetName = assetName;
        this.videoId = videoId;
        this.contentMetadata = contentMetadata;
        this.userInitiatedPlaybacks = 0;
        this.reportedStates.clear();
    }

    public void reportUserInitiatedPlayback() {
        userInitiatedPlaybacks++;
    }

    /** Keeps "playWhenReady/state", e.g. "false/4" for an ended ExoPlayer. */
    public void reportPlayerState(boolean playWhenReady, int state) {
        reportedStates.add(playWhenReady + "/" + state);
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getVideoId() {
        return videoId;
    }

    public JSONObject getContentMetadata() {
        return contentMetadata;
    }

    public int getUserInitiatedPlaybacks() {
        return userInitiatedPlaybacks;
    }

    public List<String> getReportedStates() {
        return Collections.unmodifiableList(reportedStates);
    }
}
