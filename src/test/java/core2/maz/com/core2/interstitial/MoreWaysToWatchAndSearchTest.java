/*
 * Robolectric tests for two screens: the more-ways-to-watch screen and the search flow that leads
 * to the player, both run against the feed that TestSupport loads. Before each test the feed is
 * loaded and the TVOD session is cleared. After each test the static store flag is reset. The
 * first test checks three things: the hint text follows the store flag and the login state, the
 * toolbar icons start search and settings, and back returns a tagged result. The second test types
 * a query, opens the single result in the interstitial, and checks that play hands the player a
 * position into the cached search results.
 */
package core2.maz.com.core2.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.tvod.TvodApiManager;
import core2.maz.com.core2.ui.activities.SearchActivity;
import core2.maz.com.core2.ui.activities.SettingActivity;
import core2.maz.com.core2.ui.activities.TheoPlayerActivity;
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity;
import core2.maz.com.core2.ui.themes.interstitial.MoreWaysToWatchActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreWaysToWatchAndSearchTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.loadFeed();
        // The hint depends on login state, so each test starts from a cleared TVOD session and
        // signs in only where it needs to.
        TvodApiManager.clearSession();
    }

    @After
    public void tearDown() {
        // isAmazon is static and would otherwise carry into later tests if the first test fails
        // before it resets the flag.
        AppConstants.isAmazon = false;
    }

    private static MoreWaysToWatchActivity moreWays() {
        MoreWaysToWatchActivity activity = Robolectric.buildActivity(MoreWaysToWatchActivity.class).setup().get();
        // Idling the main looper runs whatever the activity posted during setup, so the hint has
        // been set before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.moreWaysToPurchaseText)).getText().toString();
    }

    /**
     * The icons live inside each menu item's action view, so the click goes to the inner view
     * found by id, not to the menu item.
     */
    private static void tapIcon(Activity activity, int item, int icon) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).getActionView().findViewById(icon).performClick();
    }

    @Test
    public void hintFollowsStoreAndLoginAndIconsOpenSearchAndSettings() throws Exception {
        // The flag is set before the activity is built so the hint reflects it, and a second
        // activity is built after clearing it.
        AppConstants.isAmazon = true;
        assertEquals("Sign in to watch on Fire TV what you bought on our website.", hint(moreWays()));
        AppConstants.isAmazon = false;
        MoreWaysToWatchActivity activity = moreWays();
        assertEquals("Sign in to watch what you bought on our website.", hint(activity));

        tapIcon(activity, R.id.action_search, R.id._inner_search_icon);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapIcon(activity, R.id.action_settings, R.id._inner_setting_icon);
        // Settings is started for a result, so its intent comes from the for-result queue and is
        // passed back unchanged to receiveResult.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // signed in from the settings screen: coming back shows the signed-in hint
        InterstitialFragmentTest.signIn();
        // A RESULT_OK from settings after signing in makes the screen show the signed-in hint
        // instead of the sign-in one.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("Buy on our website, then watch here.", hint(activity));

        // Back finishes with RESULT_OK and a BackFrom extra naming this screen, which the caller
        // can read to tell where it returned from.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("MoreWaysToWatchActivity", shadowOf(activity).getResultIntent().getStringExtra("BackFrom"));
    }

    @Test
    public void searchFindsAnItemOpensItAndPlaysWithinTheResults() throws Exception {
        InterstitialFragmentTest.wifi();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchEditText)).setText("ocean");
        RecyclerView results = InterstitialFragmentTest.list(search, R.id.searchRecyclerView);
        // Exactly one feed item matches the query "ocean".
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Ocean Life", ((TextView) results.getChildAt(0).findViewById(R.id.searchResultTitle)).getText().toString());

        results.getChildAt(0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), open.getComponent().getClassName());
        // The intent the search screen started is replayed into a real InterstitialActivity, so
        // the interstitial receives exactly the extras that search passed.
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ocean Life", ((TextView) interstitial.findViewById(R.id.tvTitle)).getText().toString());

        interstitial.findViewById(R.id.relLayPlay).performClick();
        Intent play = shadowOf(interstitial).getNextStartedActivity();
        assertEquals(TheoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // With isSearch set, position indexes the cached search results; here it resolves to
        // vid-ocean. The interstitial finishes once the player is started.
        assertTrue(play.getBooleanExtra("isSearch", false));
        assertEquals("vid-ocean", CachingManager.getSearchResult().get(play.getIntExtra("position", -1)).getIdentifier());
        assertTrue(interstitial.isFinishing());
    }
}
