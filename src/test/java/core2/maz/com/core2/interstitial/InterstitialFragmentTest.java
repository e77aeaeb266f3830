/*
 * Opens the item interstitial under Robolectric with a test feed and checks what it shows and
 * where its buttons lead, for free, locked and TVOD items. A purchase store installed in setUp
 * records each product asked for and never completes a purchase, so locked items stay locked.
 * Sign-in goes through TvodApiManager, and wifi() removes the cellular warning before play. Tests
 * change shared state (the store, the isAmazon flag, the feed's player setting and feed fields),
 * which tearDown or a finally block restores.
 */
package core2.maz.com.core2.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.features.tvod.TvodConnectAPICallback;
import core2.maz.com.core2.features.tvod.model.responseModel.LoginResponse;
import core2.maz.com.core2.ui.MainActivityTest;
import core2.maz.com.core2.ui.activities.LoginActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.TheoPlayerActivity;
import core2.maz.com.core2.ui.activities.VideoActivity;
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity;
import core2.maz.com.core2.ui.themes.interstitial.MorePurchaseOptionsActivity;
import core2.maz.com.core2.ui.themes.interstitial.MoreWaysToWatchActivity;
import core2.maz.com.core2.ui.themes.interstitial.SubscriptionsDurationsScreenActivity;

/** The item interstitial, opened as its callers open it, for free, locked and TVOD items. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialFragmentTest {
    /**
     * Each purchase request as productId/type, in call order. Tests compare the list's string form
     * as a whole, so order and count both matter.
     */
    private final List<String> storeAsked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.loadFeed();
        // Each test starts signed out of the TVOD session.
        TvodApiManager.clearSession();
        // purchase records the request and returns null, so no record is ever produced.
        // queryPurchases reports nothing owned.
        PurchaseHelper.setStore(new PurchaseHelper.Store() {
            @Override
            public PurchaseHelper.PurchaseRecord purchase(Activity activity, String productId, String type) {
                storeAsked.add(productId + "/" + type);
                return null;
            }

            @Override
            public List<PurchaseHelper.PurchaseRecord> queryPurchases() {
                return new ArrayList<>();
            }
        });
    }

    @After
    public void tearDown() {
        // Undoes global settings that tests change: the store, the isAmazon flag set in
        // tvodItemsShowThePrimaryCtaOfTheStore, and the player setting switched off in
        // trailerAndExtrasOpenThePlayerOfTheSettings.
        PurchaseHelper.setStore(null);
        AppConstants.isAmazon = false;
        CachingManager.getAppFeed().setTheoPlayerEnabled(true);
    }

    /** The item's interstitial with the extras BaseActivity.handleClickEvent gives it. */
    static InterstitialActivity open(String id) {
        // The children of the item's parent. position is the item's index there, parentId is the
        // item's own id, and event_type marks the opening as a row click.
        ArrayList<Menu> list = AppFeedManager.getMenus(AppFeedManager.getParent(id).getIdentifier());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class)
                .putExtra("list", list).putExtra("position", list.indexOf(AppFeedManager.getItem(id)))
                .putExtra("parentId", id).putExtra("event_type", "row_click");
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        // Runs work posted during creation, so the views are filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Intent started(Activity a) {
        // Takes the intent off Robolectric's queue, so each call returns the next one, or null if
        // nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    static String startedClass(Activity a) {
        // Throws NullPointerException when no activity was started, which fails the calling test.
        return started(a).getComponent().getClassName();
    }

    static void signIn() throws Exception {
        // An array so the anonymous callback can set the flag.
        boolean[] done = {false};
        TvodApiManager.signIn("ann@example.com", "ann-pass-1", new TvodConnectAPICallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse responseModel) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onAuthorizationFailed() {
            }
        });
        // An error or an authorization failure leaves done false, so this assertion fails.
        assertTrue(TestSupport.idleUntil(() -> done[0]));
    }

    /** Robolectric's network is cellular. */
    static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a wifi transport is added. Play without a dialog depends on this, since on the
        // default network play first shows a warning, as
        // playWarnsOnCellularAndOfflineThenAnswersTheCaller shows.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attached to the currently active network, which is the one the app's connectivity checks
        // read.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @Test
    public void freeAndLockedItemsShowTheirDetailsExtrasAndPlay() {
        InterstitialActivity activity = open("vid-ocean");
        assertEquals("Ocean Life", text(activity, R.id.tvTitle));
        assertEquals("Episode 1", text(activity, R.id.tvodSubTitleText));
        // metadata on top (feed setting); the country rating image stands for the text rating
        assertEquals("2024 Core2 | 42s | Documentary", text(activity, R.id.tvodSubDetailDateTimeTop));
        assertTrue(shown(activity, R.id.ivCountryRatingTop));
        assertEquals("Starring: Ann Lee, Tom Ray", text(activity, R.id.tvodSubDetailStarringText));
        assertEquals("Ocean Life: a short programme about ocean life.", text(activity, R.id.tvodDetailSummary));
        assertEquals("new", ((TextView) ((ViewGroup) activity.findViewById(R.id.badgesLayout)).getChildAt(0)).getText().toString());
        assertTrue(shown(activity, R.id.ivInterstitialHeader));
        assertTrue(shown(activity, R.id.relLayPlay));
        assertTrue(shown(activity, R.id.relativeViewTrailer));
        // play icon on the feed's side, "right": after the label
        assertEquals(R.id.tvPlay, ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.ivPlay).getLayoutParams()).startToEnd);
        TabLayout tabs = activity.findViewById(R.id.extrasTabLayout);
        // The item has exactly one extra, shown as a single tab labelled with its title.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Behind the scenes", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());

        // the item of the locked row has no rating image: its text rating leads the line
        InterstitialActivity city = open("vid-city");
        assertEquals("PG-13 | 40s | Drama", text(city, R.id.tvodSubDetailDateTimeTop));
        assertTrue(shown(city, R.id.relLayPlay));
    }

    /** A feed without extras, then without TVOD settings (the feed's fields are put back). */
    @Test
    public void itemsOpenWithoutFeedExtrasAndAMissingItemLeavesTheScreenEmpty() {
        Feed feed = CachingManager.getAppFeed();
        // Kept so that finally can put both fields back for the tests that follow.
        Object extras = feed.getExtras(), tvod = feed.getTvod();
        try {
            ReflectionHelpers.setField(feed, "extras", null);
            InterstitialActivity ocean = open("vid-ocean");
            assertEquals("Ocean Life", text(ocean, R.id.tvTitle));
            // With the feed's extras gone, the rating image shows on the bottom line instead of
            // the top.
            assertTrue(shown(ocean, R.id.ivCountryRatingBottom));

            // not a TVOD app, and the item is no longer in the feed
            ReflectionHelpers.setField(feed, "tvod", null);
            // parentId names an item absent from the feed, while position 0 of the list is a real
            // item. The screen must then stay open with an empty title.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class)
                    .putExtra("list", AppFeedManager.getMenus("menu-movies")).putExtra("position", 0)
                    .putExtra("parentId", "vid-gone").putExtra("event_type", "row_click");
            InterstitialActivity gone = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(gone, R.id.tvTitle));
            assertFalse(gone.isFinishing());
        } finally {
            ReflectionHelpers.setField(feed, "extras", extras);
            ReflectionHelpers.setField(feed, "tvod", tvod);
        }
    }

    @Test
    public void tvodItemsShowThePrimaryCtaOfTheStore() {
        InterstitialActivity feature = open("tvod-feature");
        // Signed out, the TVOD item shows no Play button. Its single-tier button leads to the
        // durations screen, and the more-options button leads to the options list.
        assertFalse(shown(feature, R.id.relLayPlay));
        assertEquals("Watch with Premium", text(feature, R.id.tvodBundleTierSingleViewText));
        feature.findViewById(R.id.tvodLLBundleTierSingleView).performClick();
        assertEquals(SubscriptionsDurationsScreenActivity.class.getName(), startedClass(feature));
        feature.findViewById(R.id.tvodLLMorePurchaseOptions).performClick();
        assertEquals(MorePurchaseOptionsActivity.class.getName(), startedClass(feature));

        InterstitialActivity concert = open("tvod-concert");
        // A ticket shows its price in the two-line button, with a start time on the second line.
        assertEquals("Concert ticket $6.99", text(concert, R.id.tvodBundleTierMultipleViewText));
        assertTrue(text(concert, R.id.tvodBundleTierMultipleViewExpireText).startsWith("Starts "));
        assertEquals("Register to watch", text(open("tvod-members"), R.id.tvodBundleTierSingleViewText));

        // the ticket has no Amazon price: on Amazon the item only says how to watch
        AppConstants.isAmazon = true;
        InterstitialActivity amazon = open("tvod-concert");
        assertFalse(shown(amazon, R.id.tvodLLBundleTierMultipleView));
        // How-to-watch is still offered and opens the ways-to-watch screen.
        amazon.findViewById(R.id.tvodLLHowToWatch).performClick();
        assertEquals(MoreWaysToWatchActivity.class.getName(), startedClass(amazon));
    }

    @Test
    public void ticketGoesToTheStoreAfterSignInAndStaysLockedUnpaid() throws Exception {
        wifi();
        InterstitialActivity concert = open("tvod-concert");
        // Signed out, the ticket first sends the user to the login screen.
        concert.findViewById(R.id.tvodLLBundleTierMultipleView).performClick();
        Intent login = started(concert);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn();
        // An OK result from sign-in carries on to the store: the ticket's product is asked for as
        // an in-app product.
        shadowOf(concert).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("[core2.event.concert/inapp]", storeAsked.toString());
        // The store returns no purchase, so Play stays hidden and the ticket button stays.
        assertFalse(shown(concert, R.id.relLayPlay));
        assertTrue(shown(concert, R.id.tvodLLBundleTierMultipleView));
    }

    @Test
    public void registrationUnlocksTheItemThroughTheTvodApi() throws Exception {
        wifi();
        InterstitialActivity members = open("tvod-members");
        // The Register to watch button starts the login screen.
        members.findViewById(R.id.tvodLLBundleTierSingleView).performClick();
        Intent register = started(members);
        // The login screen is built from the exact intent the interstitial started, so it receives
        // whatever extras that intent carries.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, register).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("ann-pass-1");
        login.findViewById(R.id.loginButton).performClick();
        // The login screen only finishes after the TVOD API has answered, so the test waits for
        // it.
        assertTrue(TestSupport.idleUntil(login::isFinishing));
        // Hands back the login screen's own result code, as the system would on return.
        shadowOf(members).receiveResult(register, shadowOf(login).getResultCode(), null);
        // The unlock comes after an API round trip, so it is waited for. Afterwards the register
        // button is hidden and the included-subscription text is shown.
        assertTrue(TestSupport.idleUntil(() -> shown(members, R.id.relLayPlay)));
        assertFalse(shown(members, R.id.tvodLLBundleTierSingleView));
        assertTrue(shown(members, R.id.tvodIncludedSubscriptionText));
    }

    /** A sign-in from the save button (the user signed out elsewhere) buys nothing. */
    @Test
    public void signInFromSaveStartsNoPurchase() throws Exception {
        wifi();
        signIn();
        InterstitialActivity activity = open("tvod-feature");
        // Ends the session after the screen has opened, as a sign-out elsewhere would.
        TvodApiManager.clearSession();
        // Save while signed out asks for sign-in first.
        activity.findViewById(R.id.relativeViewFavourite).performClick();
        Intent login = started(activity);
        signIn();
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        // A sign-in started from save must not go on to ask the store for anything.
        assertTrue(storeAsked.isEmpty());
    }

    @Test
    public void playWarnsOnCellularAndOfflineThenAnswersTheCaller() {
        InterstitialActivity activity = open("vid-ocean");
        // On the default network, play shows a warning and the screen does not close.
        activity.findViewById(R.id.relLayPlay).performClick();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("vid-ocean", shadowOf(activity).getResultIntent().getStringExtra("identifier"));

        InterstitialActivity offline = open("vid-city");
        ConnectivityManager manager = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, play shows the no-internet message and the screen stays open.
        shadowOf(manager).setActiveNetworkInfo(null);
        offline.findViewById(R.id.relLayPlay).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(offline.getString(R.string.no_internet_msg), message.getText().toString());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void playInASectionOfTheMainScreenStartsThePlayer() throws Exception {
        wifi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows only appear after loading, so the test waits until a row with this text can be
        // found.
        TestSupport.idleUntil(() -> MainActivityTest.row(main, "Movies") != null);
        MainActivityTest.row(main, "Movies").performClick();
        TestSupport.idleUntil(() -> MainActivityTest.row(main, "Ocean Life") != null);
        MainActivityTest.row(main, "Ocean Life").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Inside the main screen the interstitial is shown in place, with a navigation icon on the
        // toolbar.
        assertEquals("Ocean Life", text(main, R.id.tvTitle));
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getNavigationIcon());
        // Here play starts the player itself, passing the identifier and position 0.
        main.findViewById(R.id.relLayPlay).performClick();
        Intent play = started(main);
        assertEquals(TheoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid-ocean", play.getStringExtra("identifier"));
        assertEquals(0, play.getIntExtra("position", -1));

        // Back returns to the section list. The wait ends once a sibling row, Desert Nights, is
        // showing again.
        main.onBackPressed();
        assertTrue(TestSupport.idleUntil(() -> MainActivityTest.row(main, "Desert Nights") != null));
    }

    @Test
    public void trailerAndExtrasOpenThePlayerOfTheSettings() {
        wifi();
        InterstitialActivity activity = open("vid-ocean");
        activity.findViewById(R.id.relativeViewTrailer).performClick();
        Intent trailer = started(activity);
        assertEquals(TheoPlayerActivity.class.getName(), trailer.getComponent().getClassName());
        // The trailer opens the same player as play, flagged with is_trailer.
        assertTrue(trailer.getBooleanExtra("is_trailer", false));
        // the extra's page plays the extra itself
        activity.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.relLayPlay).performClick();
        Intent extra = started(activity);
        assertEquals("vid-ocean-extra", extra.getStringExtra("identifier"));

        // With the feed's player setting off, the trailer opens VideoActivity instead.
        CachingManager.getAppFeed().setTheoPlayerEnabled(false);
        activity.findViewById(R.id.relativeViewTrailer).performClick();
        assertEquals(VideoActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void saveUnsaveAndShare() throws Exception {
        signIn();
        wifi();
        InterstitialActivity activity = open("vid-ocean");
        View save = activity.findViewById(R.id.ivTvodSave);
        // The save icon only becomes visible after a background check, so its state is read after
        // that.
        assertTrue(TestSupport.idleUntil(() -> save.getVisibility() == View.VISIBLE));
        // The starting state may be either saved or unsaved. The two clicks must flip it and then
        // flip it back.
        boolean saved = save.isSelected();
        activity.findViewById(R.id.relativeViewFavourite).performClick();
        assertTrue(TestSupport.idleUntil(() -> save.isSelected() != saved));
        activity.findViewById(R.id.relativeViewFavourite).performClick();
        assertTrue(TestSupport.idleUntil(() -> save.isSelected() == saved));

        // Both share controls must open the system chooser.
        for (int id : new int[]{R.id.relativeViewShare, R.id.ivTvodShare}) {
            activity.findViewById(id).performClick();
            assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
            }
    }

    @Test
    public void pullToRefreshReloadsTheFeedAndRedraws() throws Exception {
        InterstitialActivity activity = open("vid-ocean");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // Feed requests the backend has seen so far; the refresh must add exactly one.
        int loads = stubserver.BackendServer.hits("/api/feed").size();
        // Set by hand, as a swipe would set it, before the fragment's listener is called directly.
        // The wait ends when the fragment clears it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.activityContainer)).onRefresh();
        assertTrue(TestSupport.idleUntil(() -> !refresh.isRefreshing()));
        assertEquals(loads + 1, stubserver.BackendServer.hits("/api/feed").size());
        // After the reload, the title and the single extras tab are drawn again.
        assertEquals("Ocean Life", text(activity, R.id.tvTitle));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.extrasTabLayout)).getTabCount());
    }

    static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // measure(0, 0) passes an unspecified spec. layout then gives the list 400 by 1000 pixels,
        // so it creates and binds the rows that getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 400, 1000);
        return list;
    }

    @Test
    public void morePurchaseOptionsAndDurationsGoToTheStore() throws Exception {
        signIn();
        wifi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorePurchaseOptionsActivity.class)
                .putExtra("bundle_data_list", AppFeedManager.getItem("tvod-feature"));
        Activity options = Robolectric.buildActivity(MorePurchaseOptionsActivity.class, intent).setup().get();
        RecyclerView rows = list(options, R.id.listRecyclerView);
        // Row 1 is the two-line rent option, priced at 3.99.
        assertEquals("Rent $ 3.99", ((TextView) rows.getChildAt(1).findViewById(R.id.morePurchaseMultipleUpperTV)).getText().toString());
        // Row 1 asks the store for the rent product and row 2 for the buy product. Row 0 opens the
        // subscription durations screen and does not reach the store.
        rows.getChildAt(1).findViewById(R.id.morePurchaseLLWithMultipleView).performClick();
        rows.getChildAt(2).findViewById(R.id.morePurchaseLLWithSingleView).performClick();
        rows.getChildAt(0).findViewById(R.id.morePurchaseLLWithSingleView).performClick();
        // The durations screen is built from the intent that row 0 started.
        Activity durations = Robolectric.buildActivity(SubscriptionsDurationsScreenActivity.class, started(options)).setup().get();
        rows = list(durations, R.id.listRecyclerView);
        assertEquals("$4.99/month", ((TextView) rows.getChildAt(0).findViewById(R.id.subscribeDurationMultipleUpperTV)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.subscribeDurationLLWithMultipleView).performClick();
        // Three store requests in click order: the rent and buy in-app products, then the yearly
        // subscription from durations row 1.
        assertEquals("[core2.rent.feature/inapp, core2.buy.feature/inapp, core2.premium.yearly/subs]", storeAsked.toString());
    }
}
