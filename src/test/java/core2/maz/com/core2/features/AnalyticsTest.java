/*
 * Checks the measurement-protocol hits the app sends to the stub backend's /collect endpoint.
 * setUp loads the feed, fixes the Android id that becomes each hit's cid, and notes how many hits
 * already exist. assertHits waits for a given number of new hits, moves that mark forward and
 * checks the expected prefixes against the new hits only, so a test must call it in the order the
 * hits are sent. tearDown clears the store a test put in and fetches purchases again.
 */
package core2.maz.com.core2.features;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.support.uidesign.SubscriptionAppHelpActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.Utils;
import stubserver.BackendServer;

/**
 * Measurement-protocol hits (and their analytics-log and Firebase copies) reach the server as the
 * app sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Prefix shared by hits: protocol version, tracking id and the client id set in setUp; the hit
     * type follows t=.
     */
    private static final String HIT = "v=1&tid=UA-4019-1&cid=device-7&t=";
    private int seen;

    @Before
    public void setUp() throws Exception {
        TestSupport.loadFeed();
        // Utils.getAndroidId returns this setting, which is why HIT expects cid=device-7.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // Hits from earlier tests and from the feed load count as already seen.
        seen = BackendServer.hits("/collect").size();
    }

    @After
    public void tearDown() {
        PurchaseHelper.setStore(null);
        PurchaseHelper.getInstance().fetchAllPurchases("test", false);
    }

    /** Waits for count new hits and checks that one of them starts with each of the given texts. */
    private void assertHits(int count, String... starts) throws InterruptedException {
        // The wait ends at idleUntil's ten-second cap even if fewer hits came; a missing hit then
        // fails the prefix check below.
        TestSupport.idleUntil(() -> BackendServer.hits("/collect").size() >= seen + count);
        List<String> hits = BackendServer.hits("/collect");
        // Only hits after the previous mark are searched; seen moves to the current size, so the
        // next call looks only at later ones.
        List<String> fresh = hits.subList(seen, hits.size());
        seen = hits.size();
        for (String start : starts) {
            // A prefix passes when any new hit starts with it and also carries the platform, app
            // name and version parameters; one hit may satisfy several prefixes, and order within
            // the batch does not matter.
            assertTrue(start + " in " + fresh, fresh.stream().anyMatch(
                    hit -> hit.startsWith(start) && hit.contains("&cd1=Android&an=Core2&av=3.0&ua=")));
        }
    }

    @Test
    public void theAppStartIsALaunchCountedTwiceAndASessionThatEndsWithIt() throws Exception {
        // Counts the Firebase events logged before the launch, so only this launch's events are
        // searched.
        int mirrored = MyApplication.mFirebaseAnalytics.getLoggedEventNames().size();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> firebase = MyApplication.mFirebaseAnalytics.getLoggedEventNames();
        assertTrue(firebase.toString(), firebase.subList(mirrored, firebase.size()).contains("App_Launched"));
        // Three hits: the launch event, the same event on a second tracking id, and the
        // session-start screen view.
        assertHits(3, HIT + "event&ec=MAZ%20Internal&ea=App%20Launched&el=App%20Launched",
                "v=1&tid=UA-4019-2&cid=device-7&t=event&ec=MAZ%20Internal&ea=App%20Launched",
                HIT + "screenview&cd=App%20Session%20Start&sc=start");
        assertTrue(TestSupport.idleUntil(() -> BackendServer.hits("/analytics/logs").toString()
                .contains("\\u0026sc\\u003dstart\\u0026cd1\\u003dAndroid")));
        // finish() comes first so the activity is finishing when it is destroyed; the session-end
        // screen view is expected after that.
        main.get().finish();
        main.pause().stop().destroy();
        assertHits(1, HIT + "screenview&cd=App%20Session%20End&sc=end");
    }

    @Test
    public void screenViewsTimedEventsAndPaidPurchasesAreSent() throws Exception {
        Robolectric.buildActivity(SubscriptionAppHelpActivity.class, new Intent().putExtra("subscriptionHelp", false)).setup();
        assertHits(1, HIT + "screenview&cd=App%20Help");
        Menu ocean = AppFeedManager.getItem("vid-ocean");
        // getSearchScreenLabel gives "saved | Ocean Life", which the hit carries URL-encoded as
        // saved%20%7C%20Ocean%20Life.
        GoogleAnalyaticHandler.logScreenView(Utils.getSearchScreenLabel(true, false, ocean), "");
        assertHits(1, HIT + "screenview&cd=saved%20%7C%20Ocean%20Life");

        GoogleAnalyaticHandler.setVideoStartTimeEvent(false, ocean, 0, false, false, false, "");
        // Robolectric's clock moves 12 500 ms between start and end: the event hit reports whole
        // seconds, 12, and the timing hit the milliseconds, 12500.
        ShadowSystemClock.advanceBy(Duration.ofMillis(12500));
        GoogleAnalyaticHandler.setVideoEndTimeEvent(false, ocean, 0, false, false, false, "");
        // The event label is the item's path in the feed, with > encoded as %3E.
        String path = "Home%20%3E%20Movies%20%3E%20Ocean%20Life";
        assertHits(3, HIT + "event&ec=Video&ea=Video%20Start%20(Unlocked)&el=" + path + "&cd2=" + Uri.encode(ocean.getContentUrl()),
                HIT + "event&ec=Video&ea=Total%20Watched%20Time%20(In%20Seconds)&el=Video%20Watched%20(Unlocked)&ev=12",
                HIT + "timing&utc=Video&utv=Video%20Watched%20(Unlocked)&utl=" + path + "&utt=12500&cd2=");

        // An ampersand in a label and a query in a content URL stay inside their values.
        GoogleAnalyaticHandler.logEventToGA("Share", "Shared", "Salt & Sea", "http://h/v.m3u8?a=1&b=2");
        // & becomes %26 and the URL's :, /, ? and = are escaped as well, so neither value splits
        // into extra parameters.
        assertHits(1, HIT + "event&ec=Share&ea=Shared&el=Salt%20%26%20Sea&cd2=http%3A%2F%2Fh%2Fv.m3u8%3Fa%3D1%26b%3D2&cd1=");

        // The store answers unpaid: the locked section stays locked. Only a test makes it paid.
        Menu premium = AppFeedManager.getItem("menu-premium");
        // Before this test sets a store, the purchase attempt leaves the item locked.
        PurchaseHelper.getInstance().startPurchaseProcess(null, "menu-premium", "inapp", false);
        assertTrue(PurchaseHelper.getInstance().isLocked(premium));
        PurchaseHelper.PurchaseRecord paid = new PurchaseHelper.PurchaseRecord();
        paid.productId = "menu-premium";
        paid.orderId = "GPA.1";
        paid.price = 2.5;
        // The replacement store answers every purchase with the paid record and reports no
        // existing purchases.
        PurchaseHelper.setStore(new PurchaseHelper.Store() {
            public PurchaseHelper.PurchaseRecord purchase(android.app.Activity activity, String productId, String type) {
                return paid;
            }

            public List<PurchaseHelper.PurchaseRecord> queryPurchases() {
                return List.of();
            }
        });
        // The attempt through that store sends a transaction hit and an item hit, both with order
        // GPA.1, quantity 1, price 2.5 and currency USD.
        PurchaseHelper.getInstance().startPurchaseProcess(null, "menu-premium", "inapp", false);
        assertHits(2, HIT + "transaction&ti=GPA.1&ta=google&ic=menu-premium&tr=2.5&in=menu-premium&iq=1&ip=2.5&cu=USD",
                HIT + "item&ti=GPA.1&ic=menu-premium&in=menu-premium&iq=1&ip=2.5&cu=USD");
    }
}
