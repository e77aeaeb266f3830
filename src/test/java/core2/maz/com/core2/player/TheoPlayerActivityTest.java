/*
 * Robolectric tests of TheoPlayerActivity. Each test opens the player through open() with the
 * extras its callers use, and content is served by the stub BackendServer. The fields hold the
 * controller, activity and player of the one screen currently open. Both open() and the @After
 * close() tear the previous screen down, so its listeners and timers cannot reach the next one.
 * Results are read from observable effects: the player's source and state, view text and
 * visibility, requests the stub recorded (hits), analytics URLs logged under "makeApiCall" (sent),
 * and the latest dialog. tvod() calls the stub TVOD API directly to create sessions, purchases and
 * streams outside the app.
 */
package core2.maz.com.core2.player;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.material.slider.Slider;
import com.spotxchange.v4.SpotXAdPlayer;
import com.theoplayer.android.api.THEOplayerView;
import com.theoplayer.android.api.event.Event;
import com.theoplayer.android.api.event.EventDispatcher;
import com.theoplayer.android.api.event.ads.AdBeginEvent;
import com.theoplayer.android.api.event.ads.AdEndEvent;
import com.theoplayer.android.api.player.Player;
import com.theoplayer.android.api.player.track.texttrack.TextTrackMode;
import com.theoplayer.android.api.source.SourceDescription;
import com.theoplayer.android.api.source.SourceType;
import com.theoplayer.android.api.source.TypedSource;
import com.theoplayer.android.api.source.addescription.GoogleImaAdDescription;
import com.theoplayer.android.api.source.drm.preintegration.KeyOSDRMConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.TheoPlayerActivity;
import core2.maz.com.core2.utills.OnApiSuccessListener;
import stubserver.BackendServer;

/** The full-screen player, started with a feed item as its callers start it. */
@RunWith(RobolectricTestRunner.class)
public class TheoPlayerActivityTest {
    /**
     * The application context, used for system services, broadcasts, files and intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<TheoPlayerActivity> controller;
    private TheoPlayerActivity activity;
    private Player player;

    @Before
    public void loadFeed() throws Exception {
        TestSupport.loadFeed();
    }

    @After
    public void close() {
        // Pausing, stopping and destroying in lifecycle order runs onDestroy. The cast-listener
        // test relies on destroy removing the activity's listener. The null check covers tests
        // that never opened a screen.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Opens the player on the item at position of its caller's list; extras are key, value. */
    private void open(String id, int position, Object... extras) {
        // Closing first keeps at most one player alive, so a second open in the same test does not
        // leave the earlier screen playing or registered.
        close();
        Intent intent = new Intent(context, TheoPlayerActivity.class).putExtra("menu", item(id))
                .putExtra("identifier", id).putExtra("position", position);
        // Extras are read in pairs, key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException. Each value must be Serializable; for example, "isSave",
        // true puts a Boolean.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        controller = Robolectric.buildActivity(TheoPlayerActivity.class, intent).setup();
        activity = controller.get();
        // The Player is taken from the layout's THEOplayerView, so assertions query the same
        // player the activity drives.
        player = ((THEOplayerView) activity.findViewById(R.id.theoPlayerView)).getPlayer();
    }

    private boolean playing(String title) throws InterruptedException {
        // Playing means a known duration, not paused, and the expected title on screen. The title
        // check stops the previous item from counting while autoplay is switching.
        return TestSupport.idleUntil(() -> player.getDuration() > 0 && !player.isPaused() && title.equals(text(R.id.videoTitle)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Menu item(String id) {
        return AppFeedManager.getItem(id);
    }

    /**
     * A private Menu field is written by reflection on the item AppFeedManager returns, so later
     * lookups of that id in the same test see the change. The feed is reloaded before each test.
     */
    private static void set(String id, String field, Object value) throws Exception {
        Field f = Menu.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(item(id), value);
    }

    private static ArrayList<Menu> items(String... ids) {
        ArrayList<Menu> list = new ArrayList<>();
        for (String id : ids) list.add(item(id));
        return list;
    }

    private static List<String> ids(List<Menu> menus) {
        List<String> ids = new ArrayList<>();
        for (Menu menu : menus) ids.add(menu.getIdentifier());
        return ids;
    }

    /**
     * Counts requests to the path whose recorded text contains the given text, such as a content
     * id like "c-vid-ocean".
     */
    private static long hits(String path, String text) {
        return BackendServer.hits(path).stream().filter(h -> h.contains(text)).count();
    }

    /** Analytics hits the app sent (GAMPWrapper logs each URL, whose values may be unencoded). */
    private static long sent(String text) {
        // URLDecoder throws on a % without two hex digits after it, so such a % is first escaped
        // to %25. For example, a raw "Played 100%" becomes "100%25" and decodes back to "100%".
        return ShadowLog.getLogsForTag("makeApiCall").stream().filter(log -> URLDecoder.decode(
                log.msg.replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), StandardCharsets.UTF_8).contains(text)).count();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog exists or the latest one is dismissed, so tests can assert
        // that nothing is shown.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private static void fire(EventDispatcher target, Event event) throws Exception {
        // dispatchEvent is not public, so reflection pushes an ad event through the player's own
        // dispatcher as if the SDK had fired it. The idle that follows runs the listeners' posted
        // work.
        Method dispatch = EventDispatcher.class.getDeclaredMethod("dispatchEvent", Event.class);
        dispatch.setAccessible(true);
        dispatch.invoke(target, event);
        idle();
    }

    private static String tvod(String path, String body, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + "/tvod" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("Authorization", "Bearer " + token);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // The regex pulls the "token" value out of a one-line JSON reply; if the reply has no
        // token field it is returned unchanged. A null token is sent as "Bearer null".
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"token\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void playsTheParentsListWithEndAnalyticsAutoplayAndFinishAfterTheLast() throws Exception {
        open("vid-ocean", 0);
        // The playlist is the parent menu's list, with vid-ocean first and vid-desert second.
        assertEquals(asList("vid-ocean", "vid-desert"), ids(activity.getMenus()));
        assertTrue(playing("Ocean Life"));
        // Playing past the first item's end autoplays the next and sends exactly one "100%" hit.
        // Running past the last item finishes the activity.
        TestSupport.play(43);
        assertTrue(playing("Desert Nights"));
        assertEquals(1, sent("Video Played 100%"));
        TestSupport.play(37);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sourceComesAfterStreamAccessWithMacroUrlDrmCaptionsAndPreRoll() throws Exception {
        shadowOf(context.getSystemService(CaptioningManager.class)).setEnabled(true);
        item("menu-movies").setShowVideoAd(true);
        open("vid-ocean", 0);
        // The source stays null right after opening; it is set only once the stream-access request
        // to the stub has been answered.
        assertNull(player.getSource());
        assertTrue(playing("Ocean Life"));
        assertTrue(hits("/tvod/v1/streams/anonymous", "c-vid-ocean") > 0);
        SourceDescription source = player.getSource();
        TypedSource typed = source.getSources().get(0);
        String base = BackendServer.start();
        assertEquals(SourceType.HLS, typed.getType());
        // The HLS URL must point at the item's media path with a query carrying the
        // "core2-playback" value. The assertion message prints the URL on failure.
        assertTrue(typed.getSrc(), typed.getSrc().startsWith(base + "/media/vid-ocean.m3u8?") && typed.getSrc().contains("core2-playback"));
        assertEquals(base + "/drm/widevine", ((KeyOSDRMConfiguration) typed.getDrm()).getWidevineLicenseUrl());
        assertEquals(base + "/captions/vid-ocean.vtt", source.getTextTracks().get(0).getSrc());
        // Captions are enabled in CaptioningManager before opening, so the first text track shows.
        assertEquals(TextTrackMode.SHOWING, player.getTextTracks().getItem(0).getMode());
        // Turning on showVideoAd for the parent menu adds one IMA pre-roll, placed at "start".
        GoogleImaAdDescription ad = (GoogleImaAdDescription) source.getAds().get(0);
        assertTrue(ad.getSource().startsWith(base + "/ads/vast.xml"));
        assertEquals("start", ad.getTimeOffset());
    }

    @Test
    public void trailerPlaysWithoutDrmOrAdsAndClosesAtItsEnd() throws Exception {
        item("menu-movies").setShowVideoAd(true);
        // Trailer extras override the parent's ad setting: the source has no DRM and no ads, and
        // the screen closes at the trailer's end.
        open("vid-ocean", 0, "is_trailer", true, "isComingFromExtra", true);
        assertTrue(playing("Ocean Life (trailer)"));
        assertNull(player.getSource().getSources().get(0).getDrm());
        assertTrue(player.getSource().getAds().isEmpty());
        TestSupport.play(13);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSourceThatFailsShowsItsErrorOverTheVideo() throws Exception {
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        // Replacing the source with a path the stub does not serve gives a 404. The error text is
        // shown over the video and the tap overlay is hidden.
        player.setSource(new SourceDescription.Builder().sources(new TypedSource.Builder().src(BackendServer.start() + "/media/gone.m3u8").build()).build());
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.errorMessageTV).getVisibility() == View.VISIBLE));
        assertTrue(text(R.id.errorMessageTV).contains("HTTP 404"));
        assertEquals(View.GONE, activity.findViewById(R.id.playerClickableOverlay).getVisibility());
    }

    @Test
    public void tvodAutoplayStopsBeforeAnItemNotBoughtAndPlaysOneBought() throws Exception {
        // Not signed in and nothing bought: a stream request for the feature is sent, but no
        // source is ever set, even after time passes.
        open("tvod-feature", 0);
        assertTrue(TestSupport.idleUntil(() -> hits("/tvod/v1/streams/anonymous", "c-tvod-feature") > 0));
        TestSupport.play(3);
        assertNull(player.getSource());

        // paid store purchases, recorded as the app records them
        String token = tvod("/app_users/sign_in", "{\"email\":\"cal@example.com\",\"password\":\"cal-pass-1\"}", null);
        tvod("/v1/entitlements", "{\"bundle_token\":\"buy-feature\",\"purchase_token\":\"paid-1\"}", token);
        PersistentManager.setTvodToken(token);
        // This baseline of concert stream requests is compared after the feature ends, to show
        // autoplay never asked for the unbought concert.
        long concert = hits("/tvod/v1/streams", "c-tvod-concert");
        open("tvod-feature", 0);
        assertTrue(playing("The Feature"));
        TestSupport.play(51);
        assertTrue(activity.isFinishing());
        // Idling two more real seconds gives any late autoplay request time to appear before the
        // count is compared.
        long later = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(concert, hits("/tvod/v1/streams", "c-tvod-concert"));

        tvod("/v1/entitlements", "{\"bundle_token\":\"event-concert\",\"purchase_token\":\"paid-2\"}", token);
        boolean[] fetched = {false};
        // After buying the concert, entitlements are refetched and awaited before reopening, so
        // autoplay moves on to the concert.
        TvodApiManager.getEntitlement(new OnApiSuccessListener() {
            @Override
            public void onSuccess() {
                fetched[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(TestSupport.idleUntil(() -> fetched[0]));
        open("tvod-feature", 0);
        assertTrue(playing("The Feature"));
        TestSupport.play(51);
        assertTrue(playing("Live Concert"));
    }

    @Test
    public void anEmptyCaptionListPlaysAndEpgAutoplayAsksNoStreamForAFutureProgram() throws Exception {
        set("vid-desert", "closedCaptions", new ArrayList<>());
        set("vid-desert", "epgStartTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        // Autoplay from vid-ocean reaches the future vid-desert and finishes without requesting
        // its stream. Opening vid-desert directly still plays, despite its empty caption list.
        open("vid-ocean", 0, "epgVideoPlayTime", "0");
        assertTrue(playing("Ocean Life"));
        long desert = hits("/tvod/v1/streams/anonymous", "c-vid-desert");
        TestSupport.play(43);
        assertTrue(activity.isFinishing());
        long later = System.currentTimeMillis() + 2000;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(desert, hits("/tvod/v1/streams/anonymous", "c-vid-desert"));
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
    }

    @Test
    public void simulatedLiveListStartsOverAfterItsLastItem() throws Exception {
        // Position 2 is the last item of the simulated-live list; when it ends, playback wraps to
        // the first item and the screen stays open.
        open("fake-evening", 2);
        assertEquals(asList("fake-morning", "fake-noon", "fake-evening"), ids(activity.getMenus()));
        assertTrue(playing("Evening Stories"));
        TestSupport.play(26);
        assertTrue(playing("Morning Show"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedSearchAndOfflineListsBecomeThePlaylist() throws Exception {
        CachingManager.setSaveItemList(items("vid-forest", "vid-desert"));
        // With isSave set, the playlist is the saved list held in CachingManager; with isSearch
        // set, it is the cached search results.
        open("vid-desert", 1, "isSave", true);
        assertEquals(asList("vid-forest", "vid-desert"), ids(activity.getMenus()));
        assertTrue(playing("Desert Nights"));

        CachingManager.setSearchResult(items("vid-city", "live-news", "vid-desert"));
        open("vid-desert", 2, "isSearch", true);
        assertEquals(asList("vid-city", "live-news", "vid-desert"), ids(activity.getMenus()));
        assertTrue(playing("Desert Nights"));

        // With no active network, the playlist holds only items with a file under .Videos named
        // after their id. vid-city has no file, so its list is empty.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        File download = new File(context.getExternalFilesDir(null), ".Videos/vid-desert.m3u8");
        assertTrue(download.getParentFile().mkdirs() && download.createNewFile());
        open("vid-desert", 1);
        assertEquals(asList("vid-desert"), ids(activity.getMenus()));
        assertTrue(playing("Desert Nights"));
        open("vid-city", 0);
        assertTrue(activity.getMenus().isEmpty());
        activity.onBackPressed();
    }

    @Test
    public void aFullStreamLimitShowsTheMaxStreamsAlertAndLoadsNothing() throws Exception {
        // Two sign-ins as the same user give two sessions. The other session's stream fills the
        // limit, formatted here as 1, so opening shows the max-streams alert and sets no source.
        // The finally block logs both sessions out, so the open stream does not carry into other
        // tests.
        String other = tvod("/app_users/sign_in", "{\"email\":\"bob@example.com\",\"password\":\"bob-pass-1\"}", null);
        String mine = tvod("/app_users/sign_in", "{\"email\":\"bob@example.com\",\"password\":\"bob-pass-1\"}", null);
        try {
            tvod("/v1/streams", "{\"cid\":\"c-vid-ocean\"}", other);
            PersistentManager.setTvodToken(mine);
            open("vid-desert", 1);
            String message = activity.getString(R.string.max_stream_message, "1");
            assertTrue(TestSupport.idleUntil(() -> message.equals(dialogMessage())));
            assertNull(player.getSource());
        } finally {
            tvod("/app_users/logout", "", other);
            tvod("/app_users/logout", "", mine);
        }
    }

    @Test
    public void backSavesTheWatchedShareAndResumePointThatTheNextOpenStartsFrom() throws Exception {
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        // Nine seconds in, back sends one "Video Played 25%" and no other "Video Played " hit.
        // Reopening resumes within one second of that point.
        TestSupport.play(9);
        activity.onBackPressed();
        close();
        assertEquals(1, sent("Video Played 25%"));
        assertEquals(1, sent("Video Played "));
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        assertEquals(9, player.getCurrentTime(), 1);
    }

    @Test
    public void controlsPlayPauseSkipSeekAndShowTheTimes() throws Exception {
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        View controls = activity.findViewById(R.id.player_controller_view);
        // Tapping the overlay shows the controls. The total time reads 00:36, so a tap at
        // mid-slider seeks to about 18 s, allowing 3 s either way.
        click(R.id.playerClickableOverlay);
        assertEquals(View.VISIBLE, controls.getVisibility());
        TestSupport.play(2);
        assertEquals("00:36", text(R.id.totalVideoDurationTextView));
        Slider slider = activity.findViewById(R.id.progressSlider);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
        }
        idle();
        double at = player.getCurrentTime();
        assertEquals(18, at, 3);
        // Skip forward adds 15 s. Skip backward takes off 15 s and also resumes from pause,
        // landing back at the seek point.
        click(R.id.skipForwardButton);
        assertEquals(at + 15, player.getCurrentTime(), 0.5);
        click(R.id.playPauseButton);
        assertTrue(player.isPaused());
        click(R.id.skipBackwardButton);
        assertFalse(player.isPaused());
        assertEquals(at, player.getCurrentTime(), 0.5);
        TestSupport.play(1);
        assertEquals(DateUtils.formatElapsedTime((long) player.getCurrentTime()), text(R.id.playingTimeTextView));
        TestSupport.play(5);
        // After five more seconds without input the controls hide again.
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void continueWatchingDialogPausesAfterIdleMinutesAndStartsOver() throws Exception {
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        TestSupport.play(4);
        click(R.id.playPauseButton);
        // Thirty minutes paused brings up the continue-watching dialog. Confirming it resumes
        // playback from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(activity.getString(R.string.txt_continue_watching), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(player.isPaused());
        assertTrue(player.getCurrentTime() < 1);
        activity.onBackPressed();
        close();
        // After the screen is destroyed, another idle thirty minutes shows no dialog, so the idle
        // timer does not outlive the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("", dialogMessage());
    }

    @Test
    public void lockedItemsCountMeteredViewsAndStayLockedPastTheMeter() throws Exception {
        // Opening locked vid-city uses the last metered view and sends one "Video Start (Locked)".
        // vid-forest then finishes with the limit toast, while vid-city, already counted, still
        // plays.
        open("vid-city", 0);
        assertTrue(playing("City Lights"));
        assertEquals(0, MeteringManager.getRemainingViews());
        assertEquals(1, sent("Video Start (Locked)"));
        open("vid-forest", 1);
        String limit = activity.getString(R.string.metering_limit_reached);
        assertTrue(TestSupport.idleUntil(() -> activity.isFinishing()));
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        assertFalse(MeteringManager.isViewAllowed("vid-forest"));
        assertTrue(activity.mPurchaseHelper.isLocked(item("menu-premium")));
        open("vid-city", 0);
        assertTrue(playing("City Lights"));
    }

    @Test
    public void adEventsHideTheOverlayAndSpotXPausesUntilItsAdCompletes() throws Exception {
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        // An ad start hides the tap overlay, its end shows the overlay again, and exactly one
        // "Video Ad Play" hit is sent.
        fire(player.getAds(), new AdBeginEvent(null));
        assertEquals(View.GONE, activity.findViewById(R.id.playerClickableOverlay).getVisibility());
        fire(player.getAds(), new AdEndEvent(null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerClickableOverlay).getVisibility());
        assertEquals(1, sent("Video Ad Play"));

        SpotXAdPlayer spotX = new SpotXAdPlayer();
        // A loaded SpotX ad is started while THEOplayer pauses; onComplete resumes the main video.
        activity.onLoadedAds(spotX, null);
        TestSupport.idleUntil(() -> player.isPaused());
        assertTrue(spotX.isStarted() && player.isPaused());
        activity.onComplete();
        assertTrue(playing("Desert Nights"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void castButtonShowsTheCastState() throws Exception {
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        ImageView button = activity.findViewById(R.id.chromeCastButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        Field field = CastContext.class.getDeclaredField("listeners");
        field.setAccessible(true);
        // CastContext keeps its listeners in a private list, and the last one added belongs to
        // this activity. Calling it with CONNECTED switches the button's icon.
        List<CastStateListener> listeners = (List<CastStateListener>) field.get(CastContext.getSharedInstance(context));
        listeners.get(listeners.size() - 1).onCastStateChanged(CastState.CONNECTED);
        assertEquals(R.drawable.ic_cast_connected, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void autoplayedItemsAddNoListenersAgainAndAClosedPlayerHearsNoMore() throws Exception {
        Field field = CastContext.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<CastStateListener> listeners = (List<CastStateListener>) field.get(CastContext.getSharedInstance(context));
        // The listener count before opening shows autoplay adds one cast listener once, not once
        // per item. Closing removes it.
        int before = listeners.size();
        open("vid-ocean", 0);
        assertTrue(playing("Ocean Life"));
        TestSupport.play(43);
        assertTrue(playing("Desert Nights"));
        fire(player.getAds(), new AdBeginEvent(null));
        assertEquals(1, sent("Video Ad Play"));
        assertEquals(before + 1, listeners.size());
        close();
        assertEquals(before, listeners.size());
        // A close_pip broadcast after destroy does not finish the old activity, so its receiver is
        // gone.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("close_pip"));
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pictureInPictureActionsPauseAndCloseWithTheWatchedShareSent() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // PiP is enabled as a system feature and the device is turned landscape, so leaving enters
        // PiP with an aspect ratio above 1.
        RuntimeEnvironment.setQualifiers("+land");
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        TestSupport.play(9);
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        Field ratio = TheoPlayerActivity.class.getDeclaredField("rational");
        ratio.setAccessible(true);
        assertTrue(((Rational) ratio.get(activity)).floatValue() > 1);
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        // play_pause arrives as a global broadcast, while close_pip goes through
        // LocalBroadcastManager. Closing from PiP still sends the 25% hit.
        context.sendBroadcast(new Intent("play_pause"));
        idle();
        assertTrue(player.isPaused());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("close_pip"));
        idle();
        assertTrue(activity.isFinishing());
        close();
        assertEquals(1, sent("Video Played 25%"));
    }

    @Test
    public void switchFromWifiToCellularPausesWithAWarningAndPlaysAfterIt() throws Exception {
        open("vid-desert", 1);
        assertTrue(playing("Desert Nights"));
        for (int transport : new int[] {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR}) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(transport);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(context.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
                // Every registered network callback hears Wi-Fi and then cellular on network 7.
                // The move to cellular pauses playback behind the cost warning, and confirming it
                // resumes.
                callback.onCapabilitiesChanged(ShadowNetwork.newInstance(7), caps);
            }
        }
        idle();
        assertTrue(player.isPaused());
        assertEquals("Playing video over cellular data may cost money.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(playing("Desert Nights"));
    }
}
