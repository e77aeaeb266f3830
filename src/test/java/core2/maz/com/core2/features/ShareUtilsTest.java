/*
 * Checks what ShareUtils hands to the system share sheet, both from the interstitial screen and
 * when called directly. It covers the chooser's inner send intent with its text and subject, the
 * dialogs shown for locked content, and the type, stream and flags of an image share. open() gives
 * the screen the extras it is started with, and each shared text ends in a blank line.
 */
package core2.maz.com.core2.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.actionitems.share.ShareUtils;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    /**
     * Text expected whenever the app rather than an item's own link is shared: the store listing
     * followed by a blank line.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=core2.maz.com.core2\n\n";

    @Before
    public void setUp() throws Exception {
        TestSupport.loadFeed();
    }

    private static Activity open(String id) {
        // The children of the item's parent. position is the item's index in this list, and
        // parentId carries the item's own id.
        ArrayList<Menu> list = AppFeedManager.getMenus(AppFeedManager.getParent(id).getIdentifier());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class).putExtra("list", list)
                .putExtra("position", list.indexOf(AppFeedManager.getItem(id))).putExtra("parentId", id);
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    }

    /** The text shared through the chooser, with its subject. */
    private static Intent shared(Intent chooser, String text, String subject) {
        // The chooser must wrap an ACTION_SEND intent. The inner intent is returned so callers can
        // go on to check its type, stream and flags.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send;
    }

    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aLockedItemIsSharedOnlyWhenMeteringCountedIt() {
        Activity city = open("vid-city");
        // Unmetered, the locked item gets a dialog and no share sheet.
        city.findViewById(R.id.relativeViewShare).performClick();
        assertEquals(city.getString(R.string.feed_locked_share_msg), alert());
        assertNull(shadowOf(city).getNextStartedActivity());

        // Counting a view through metering is what lets the same click share.
        MeteringManager.addView("vid-city");
        city.findViewById(R.id.relativeViewShare).performClick();
        // Its section is shareable without a share link: the item's own URL is shared.
        shared(shadowOf(city).getNextStartedActivityForResult().intent,
                AppFeedManager.getItem("vid-city").getContentUrl() + "\n\n", "City Lights");
    }

    @Test
    public void itemsTheAppPdfsAndImagesAreShared() {
        Menu ocean = AppFeedManager.getItem("vid-ocean");
        Activity activity = open("vid-ocean");
        String link = ocean.getShareLinkUrl() + "\n\n";
        ShareUtils.shareItem(activity, ocean, false);
        // peek leaves the intent queued, so the next line can still take it and check its
        // contents.
        assertEquals(3241, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        shared(shadowOf(activity).getNextStartedActivityForResult().intent, link, "Ocean Life");
        ShareUtils.shareItem(activity, AppFeedManager.getItem("menu-movies"), false);
        // A menu entry shares the store text under the subject "Core2 Video" instead of its own
        // title.
        shared(shadowOf(activity).getNextStartedActivityForResult().intent, STORE, "Core2 Video");

        // sharePDF starts the chooser without asking for a result, so getNextStartedActivity sees
        // it. The text is the store text even for an item that has a share link.
        ShareUtils.sharePDF(ocean, activity, PurchaseHelper.getInstance(), true);
        shared(shadowOf(activity).getNextStartedActivity(), STORE, "Ocean Life");
        // A premium entry gets the content-locked dialog instead of a share sheet.
        ShareUtils.sharePDF(AppFeedManager.getItem("menu-premium"), activity, PurchaseHelper.getInstance(), true);
        assertEquals(activity.getString(R.string.feed_content_locked_share_msg), alert());

        ShareUtils.shareImage(activity, ocean);
        Intent image = shared(shadowOf(activity).getNextStartedActivity(), link, "Core2 Video");
        assertEquals("image/*", image.getType());
        // The screenshot is offered through a content URI of the app's file provider, and read
        // permission is the intent's only flag.
        assertEquals("content://com.maz.combo4019.provider/external_files/Images/screenshot.png",
                String.valueOf(image.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, image.getFlags());
    }
}
