/*
 * Runs TheoPlayerFragment under Robolectric against the BackendServer, inside MainActivity's tabs
 * and inside LiveVideoPlayActivity. Tests open screens through start, which keeps every controller
 * in started so that closeScreens can tear each one down after the test. record hooks the player's
 * events into the events log, which tests compare as an exact sequence. Play time moves only when
 * run advances the main looper's clock, while waitReal lets wall-clock time pass for work on real
 * timers. Stream grants and beacons are checked by counting BackendServer hits on a path, taking
 * the count before an action and reading only the hits added after it.
 */
package core2.maz.com.core2.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.theoplayer.android.api.THEOplayerView;
import com.theoplayer.android.api.event.player.PlayerEventTypes;
import com.theoplayer.android.api.player.Player;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.tvod.TvodConnectAPICallback;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.features.tvod.model.responseModel.LoginResponse;
import core2.maz.com.core2.ui.activities.LiveVideoPlayActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.NetworkStatusHelper;
import stubserver.BackendServer;

/** TheoPlayerFragment in MainActivity's live (tab 1) and channel (tab 2) sections and in LiveVideoPlayActivity. */
@RunWith(RobolectricTestRunner.class)
public class TheoPlayerFragmentTest {
    /**
     * Backend path whose hits count stream requests made without a signed-in user. Tests that sign
     * in count /tvod/v1/streams instead.
     */
    private static final String ANONYMOUS = "/tvod/v1/streams/anonymous";
    private Activity activity;
    private TabLayout tabs;
    private Player player;
    /**
     * Ordered log filled by record's listeners. JUnit makes a new test instance per test, so each
     * test starts with an empty log.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Controllers in the order start opened them. A test that removes one takes over its teardown,
     * and closeScreens then skips it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Closes the screens, so no player, beacon or receiver of this test runs into the next. */
    @After
    public void closeScreens() {
        // Pause, stop, destroy follows the lifecycle order. Only controllers still in the list are
        // closed here.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    private void start(Class<? extends Activity> type, Intent intent) {
        // setup() drives the screen through create, start and resume, so it is live on return.
        // activity always refers to the screen started last, which record and text then read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        activity = controller.get();
    }

    /** Plays (advances the looper clock) while network answers and the beacon timer arrive. */
    static boolean run(BooleanSupplier until, double maxSeconds) throws InterruptedException {
        // Each step advances the looper clock by 250 ms, so maxSeconds * 4 steps cover maxSeconds
        // of play. For example, 120 allows up to 480 steps. The 20 ms real sleep gives background
        // threads time to post network answers onto the looper. With a condition of () -> false,
        // the loop simply advances the full time.
        for (int i = 0; i < maxSeconds * 4 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a condition that became true on the last step
        // still counts. Callers that only want time to pass ignore the result.
        return until.getAsBoolean();
    }

    /** Lets real time pass (the TVOD beacon runs on a timer) without playing. */
    static void waitReal(long millis) throws InterruptedException {
        // The deadline is fixed once. The idle condition depends only on the wall clock, not on
        // any app state.
        long end = System.currentTimeMillis() + millis;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * beforeTab runs after the feed has produced its three tabs but before the tab is selected.
     * Feed changes made there, such as locking a section, are therefore in place when the section
     * loads. Tab 0 has no player, so only tabs 1 and 2 wait for the player view, hook the
     * listeners and require playback to start.
     */
    private void openMain(Runnable beforeTab, int tab) throws Exception {
        BackendServer.start();
        start(MainActivity.class, null);
        tabs = activity.findViewById(R.id.tabs);
        TestSupport.idleUntil(() -> tabs.getTabCount() == 3);
        beforeTab.run();
        tabs.getTabAt(tab).select();
        if (tab > 0) {
            // The result is ignored. If the player view does not appear within 1 s of looper time,
            // record fails when it reads the view.
            run(() -> activity.findViewById(R.id.theoPlayerView) != null, 1);
            record();
            assertTrue(TestSupport.idleUntil(() -> !player.isPaused()));
        }
    }

    private void record() {
        // The listeners are attached before the test waits for playback, so the first PLAY of the
        // item is captured.
        player = ((THEOplayerView) activity.findViewById(R.id.theoPlayerView)).getPlayer();
        // PLAY and ENDED entries carry the title shown at the moment of the event, so the log
        // tells which item started or ended.
        player.addEventListener(PlayerEventTypes.PLAY, e -> events.add("PLAY " + text(R.id.videoTitle)));
        player.addEventListener(PlayerEventTypes.PLAYING, e -> events.add("PLAYING"));
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, e -> {
            // A TIMEUPDATE is added only when the last entry is not already one. A stretch of
            // updates therefore shows up as a single entry, and the log does not depend on how
            // often updates fire.
            if (events.isEmpty() || !events.get(events.size() - 1).equals("TIMEUPDATE")) events.add("TIMEUPDATE");
        });
        player.addEventListener(PlayerEventTypes.PAUSE, e -> events.add("PAUSE"));
        player.addEventListener(PlayerEventTypes.ENDED, e -> events.add("ENDED " + text(R.id.videoTitle)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean playing(String title, double from) {
        // True only when the player is not paused, the shown title matches, and the position has
        // reached at least from seconds.
        return !player.isPaused() && text(R.id.videoTitle).equals(title) && player.getCurrentTime() >= from;
    }

    private List<String> streamsSince(int from) {
        // Hits are kept in arrival order. Slicing from a count taken earlier leaves only the
        // requests made since then.
        List<String> hits = BackendServer.hits(ANONYMOUS);
        return hits.subList(from, hits.size());
    }

    @Test
    public void channelPlaysEachItemToItsEndInOrderAfterItsStreamIsGranted() throws Exception {
        // Baseline taken before MainActivity opens, so the channel's own grant requests are all
        // counted.
        int before = BackendServer.hits(ANONYMOUS).size();
        openMain(() -> { }, 2);
        // Up to 120 s of play time for all three items to finish.
        run(() -> events.contains("ENDED Evening Stories"), 120);
        // Ten more seconds of play show that nothing further happens after the last item, such as
        // a restart or another PLAY.
        run(() -> false, 10);
        List<String> expected = new ArrayList<>();
        for (String title : new String[]{"Morning Show", "Noon Report", "Evening Stories"}) {
            // Expected log for each item in channel order: PLAY, PLAYING, one collapsed
            // TIMEUPDATE, PAUSE, then ENDED with its title.
            expected.addAll(Arrays.asList("PLAY " + title, "PLAYING", "TIMEUPDATE", "PAUSE", "ENDED " + title));
        }
        assertEquals(expected, events);
        List<String> streams = streamsSince(before);
        // Exactly one stream grant per item. The first grant is for the morning item and the last
        // for the evening item.
        assertEquals(3, streams.size());
        assertTrue(streams.get(0).contains("c-fake-morning") && streams.get(2).contains("c-fake-evening"));
        // After the last item ends, the player is left with no source.
        assertNull(player.getSource());
    }

    @Test
    public void liveItemPlaysInLiveVideoPlayActivityWithABeaconThatStopsOnPause() throws Exception {
        openMain(() -> { }, 0);
        ((MainActivity) activity).handleInterstitialPlay("live-news", 0);
        // The intent is taken from the shadow rather than launched, so this test can start the
        // live screen itself through start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        int before = BackendServer.hits(ANONYMOUS).size();
        // Baseline taken before the live screen registers anything on the cast context.
        int castListeners = castListeners();
        start(LiveVideoPlayActivity.class, intent);
        record();
        assertTrue(TestSupport.idleUntil(() -> !player.isPaused()));
        // Up to 2 s of play to pass the 1 s mark of the live item.
        assertTrue(run(() -> playing("News Live", 1), 2));
        // 11.5 s of real time leaves room for at least one repeat request after the first grant.
        // Hit index 1 is that repeat for c-live-news.
        waitReal(11_500);
        List<String> streams = streamsSince(before);
        assertTrue(streams.size() >= 2 && streams.get(1).contains("c-live-news"));
        // Index 0 is MainActivity and index 1 is the live screen. Taking it out of started keeps
        // closeScreens from tearing it down a second time.
        ActivityController<?> live = started.remove(1);
        live.pause();
        waitReal(11_000);
        // Another 11 s of real time after pause with no new hits shows the repeats stopped with
        // the pause.
        assertEquals(streams.size(), streamsSince(before).size());
        live.stop().destroy();
        // After destroy, the listener count is back to the baseline, so every cast listener the
        // screen added was removed.
        assertEquals(castListeners, castListeners());
    }

    /** The cast state listeners on the shared cast context (kept in the stand-in's list). */
    private int castListeners() throws ReflectiveOperationException {
        // Reads the private field named listeners on CastContext. getDeclaredField throws
        // NoSuchFieldException if the class has no such field.
        Field listeners = CastContext.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(CastContext.getSharedInstance(activity))).size();
    }

    @Test
    public void aStreamAnswerThatArrivesAfterThePlayerClosedIsDropped() throws Exception {
        // Opening on tab 0 keeps any player from running while the live intent is captured.
        openMain(() -> { }, 0);
        ((MainActivity) activity).handleInterstitialPlay("live-news", 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // First round: the live screen closes while its anonymous stream request is pending.
        closeBeforeTheStreamAnswer(intent, ANONYMOUS);
        signIn("bob@example.com", "bob-pass-1");
        int before = BackendServer.hits("/tvod/v1/streams").size();
        tabs.getTabAt(1).select();
        // Selecting the live tab while signed in makes a stream request on the signed-in path.
        // This waits until it reaches the backend.
        assertTrue(TestSupport.idleUntil(() -> BackendServer.hits("/tvod/v1/streams").size() > before));
        signIn("bob@example.com", "bob-pass-1");
        // Second round: the same close-before-answer check for a signed-in stream request.
        closeBeforeTheStreamAnswer(intent, "/tvod/v1/streams");
    }

    private static void closeBeforeTheStreamAnswer(Intent intent, String path) throws InterruptedException {
        int before = BackendServer.hits(path).size();
        // Built directly rather than through start, because this helper tears the screen down
        // itself.
        ActivityController<?> live = Robolectric.buildActivity(LiveVideoPlayActivity.class, intent).setup();
        // 1.3 s of real time lets the stream request go out. One idle then runs whatever the
        // looper holds before the screen closes.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        live.pause().stop().destroy();
        // Confirms the request did reach the backend. The answer then arrives, if at all, for a
        // screen that is already destroyed.
        assertTrue(TestSupport.idleUntil(() -> BackendServer.hits(path).size() > before));
        // One second of real time gives that late answer time to be handled while the test is
        // still running.
        waitReal(1000);
    }

    @Test
    public void anItemWithAnEmptyCaptionListPlays() throws Exception {
        TestSupport.loadFeed();
        Menu ocean = AppFeedManager.getItem("vid-ocean");
        // The caption list is emptied before the item goes into the bundle, so the screen opens
        // with zero captions.
        ocean.getClosedCaptions().clear();
        Bundle bundle = new Bundle();
        bundle.putSerializable("menu", ocean);
        // The extras carry the item as "menu" inside a bundle stored under "live_video_bundle".
        start(LiveVideoPlayActivity.class, new Intent().putExtra("live_video_bundle", bundle));
        record();
        assertTrue(TestSupport.idleUntil(() -> !player.isPaused()));
        assertEquals("Ocean Life", text(R.id.videoTitle));
    }

    @Test
    public void leavingTheChannelRemembersTheSpotAndComingBackResumesThere() throws Exception {
        openMain(() -> { }, 2);
        // Up to 7 s of play to pass 6 s into the first item, which gives a position worth
        // remembering.
        assertTrue(run(() -> playing("Morning Show", 6), 7));
        tabs.getTabAt(0).select();
        run(() -> false, 1);
        // One second after switching to tab 0, the player has no source.
        assertNull(player.getSource());
        tabs.getTabAt(2).select();
        assertTrue(TestSupport.idleUntil(() -> !player.isPaused()));
        assertEquals("Morning Show", text(R.id.videoTitle));
        // Back on the channel, playback continues at or past 6 s instead of restarting.
        assertTrue(player.getCurrentTime() >= 6);
    }

    @Test
    public void aNewFirstItemInTheChannelIsPlayedFromItsStart() throws Exception {
        openMain(() -> { }, 2);
        assertTrue(run(() -> playing("Morning Show", 6), 7));
        tabs.getTabAt(0).select();
        run(() -> false, 1);
        // Rotating by 1 moves the last item to the front: Morning Show, Noon Report, Evening
        // Stories becomes Evening Stories, Morning Show, Noon Report.
        Collections.rotate(AppFeedManager.getItem("sec-channel").getMenus(), 1);
        tabs.getTabAt(2).select();
        assertTrue(TestSupport.idleUntil(() -> !player.isPaused()));
        assertEquals("Evening Stories", text(R.id.videoTitle));
        // Under 2 s means the new first item started from its beginning, not from the 6 s
        // remembered for another item.
        assertTrue(player.getCurrentTime() < 2);
    }

    @Test
    public void controlsPauseAndPlaySkip15SecondsAndSeekWithTheSlider() throws Exception {
        openMain(() -> { }, 1);
        // Reaching 20 s keeps the 15 s skip backward well above zero.
        assertTrue(run(() -> playing("News Live", 20), 21));
        // Tapping the overlay makes the control bar visible, which the buttons below rely on.
        activity.findViewById(R.id.playerClickableOverlay).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_controller_view).getVisibility());
        activity.findViewById(R.id.playPauseButton).performClick();
        run(() -> false, 2);
        // Position taken after 2 s paused. The next check compares against it.
        double pausedAt = player.getCurrentTime();
        assertTrue(player.isPaused());
        activity.findViewById(R.id.playPauseButton).performClick();
        run(() -> false, 0.5);
        // After 0.5 s of play, the resumed position is less than 1 s past the pause point, so
        // resuming did not jump ahead.
        assertTrue(!player.isPaused() && player.getCurrentTime() - pausedAt < 1);
        double at = player.getCurrentTime();
        activity.findViewById(R.id.skipBackwardButton).performClick();
        // Tolerance of 0.3 s allows for play time between the click and the read.
        assertEquals(at - 15, player.getCurrentTime(), 0.3);
        activity.findViewById(R.id.skipForwardButton).performClick();
        activity.findViewById(R.id.skipForwardButton).performClick();
        // Two forward skips from at - 15 land at at + 15.
        assertEquals(at + 15, player.getCurrentTime(), 0.3);
        Slider slider = activity.findViewById(R.id.progressSlider);
        run(() -> false, 0.5);
        // A press and release near the slider's right end. The value passing 50 shows a far jump,
        // and the player's position matches the slider.
        touch(slider, MotionEvent.ACTION_DOWN);
        touch(slider, MotionEvent.ACTION_UP);
        assertTrue(slider.getValue() > 50);
        assertEquals(slider.getValue(), player.getCurrentTime(), 0.3);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // x is two pixels in from the right edge and y is half the height, so the touch hits the
        // far end of the track. Down time and event time are both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() - 2, view.getHeight() / 2f, 0));
    }

    @Test
    public void aLockedChannelShowsItsCtaBannerAndTitleThroughMainActivity() throws Exception {
        openMain(() -> {
            // The section is locked and metered views are reset to zero before the tab is
            // selected.
            AppFeedManager.getItem("sec-channel").setLocked(true);
            CachingManager.getAppFeed().getMetering().setViews(0);
        }, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctaButton).getVisibility());
        assertEquals("Channel", text(R.id.bannerText));
        // The channel's title shows both in the banner and in the toolbar.
        assertEquals("Channel", String.valueOf(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));
    }

    @Test
    public void aSwitchFromWifiToCellularPausesWithOneWarningAndPlaysOnWhenDismissed() throws Exception {
        openMain(() -> { }, 2);
        // Up to 3 s of play to pass 2 s in the first channel item.
        assertTrue(run(() -> playing("Morning Show", 2), 3));
        activity.findViewById(R.id.playPauseButton).performClick();
        run(() -> false, 1);
        activity.findViewById(R.id.playPauseButton).performClick();
        run(() -> false, 1);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is the one given cellular capabilities below.
        Network cellular = manager.getActiveNetwork();
        shadowOf(manager).setNetworkCapabilities(cellular, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR));
        // The callback list is copied first, so callbacks that register or unregister while being
        // called cannot disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(manager).getNetworkCallbacks())) {
            // Each callback sees a Wi-Fi network with id 7 and then the active network as
            // cellular, which is a switch from Wi-Fi to cellular.
            callback.onCapabilitiesChanged(ShadowNetwork.newInstance(7), capabilities(NetworkCapabilities.TRANSPORT_WIFI));
            callback.onCapabilitiesChanged(cellular, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR));
        }
        run(() -> false, 1);
        assertTrue(player.isPaused());
        String warning = CachingManager.getAppFeed().getExtras().getCellularPlaybackWarning().getMessage();
        int warnings = 0;
        // Counts shown dialogs whose message matches the feed's cellular warning. Although every
        // callback saw the switch, exactly one warning must have been shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && warning.equals(message.getText().toString())) warnings++;
        }
        assertEquals(1, warnings);
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the warning resumes playback within 2 s of looper time.
        assertTrue(run(() -> !player.isPaused(), 2));
    }

    @Test
    public void aCellularNetworkReportingWhileWifiIsInUseLeavesWifiTracked() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Callbacks are enabled, and Wi-Fi is reported as the active connected network before the
        // helper registers.
        shadowOf(manager).setNetworkCallbacksEnabled(true);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkStatusHelper helper = new NetworkStatusHelper(context);
        helper.registerCallbacks();
        NetworkCapabilities wifi = capabilities(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkCapabilities cellular = capabilities(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Both networks have all that an internet request asks for.
        for (int capability : new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build().getCapabilities()) {
            // Each capability that an internet request requires is added to both networks, so
            // either one would match the request.
            shadowOf(wifi).addCapability(capability);
            shadowOf(cellular).addCapability(capability);
        }
        // The active network becomes Wi-Fi, and a second network with id 100 reports cellular.
        // After idling, the helper must still not report cellular.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
        shadowOf(manager).setNetworkCapabilities(ShadowNetwork.newInstance(100), cellular);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(helper.isConnectedToCellular());
        helper.unregisterCallbacks();
    }

    private static NetworkCapabilities capabilities(int transport) {
        // Capabilities with only the given transport and INTERNET, for tests that need a network
        // of one transport type.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        return capabilities;
    }

    @Test
    public void aUserAtTheStreamLimitGetsTheMaxStreamDialog() throws Exception {
        TestSupport.loadFeed();
        // Signing in before MainActivity opens makes its stream requests go to the signed-in path.
        signIn("bob@example.com", "bob-pass-1");
        int before = BackendServer.hits("/tvod/v1/streams").size();
        start(MainActivity.class, null);
        tabs = activity.findViewById(R.id.tabs);
        TestSupport.idleUntil(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        // The live tab's stream request counts toward the user's limit.
        assertTrue(TestSupport.idleUntil(() -> BackendServer.hits("/tvod/v1/streams").size() > before));
        // After a second sign-in, opening the channel tab ends in a dialog whose message is the
        // max-stream text with "1" filled in.
        signIn("bob@example.com", "bob-pass-1");
        tabs.getTabAt(2).select();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.max_stream_message, "1"), message.getText().toString());
    }

    private static void signIn(String email, String password) throws InterruptedException {
        // A one-element array lets the anonymous callback set the flag from inside, since a
        // captured local cannot be reassigned. Success, error and authorization failure all end
        // the wait, so this helper does not report whether sign-in worked.
        boolean[] done = {false};
        TvodApiManager.signIn(email, password, new TvodConnectAPICallback<LoginResponse>() {
            @Override public void onSuccess(LoginResponse response) { done[0] = true; }
            @Override public void onError(String error) { done[0] = true; }
            @Override public void onAuthorizationFailed() { done[0] = true; }
        });
        TestSupport.idleUntil(() -> done[0]);
    }
}
