/*
 * A Robolectric test of the native-player path. It switches THEOplayer off in the cached feed,
 * opens the interstitial on vid-ocean from the movies list, and starts its trailer. It confirms
 * any shown dialog, follows the started VideoActivity until it finishes, and then checks what the
 * MediaMelon session recorded: registration, asset id, media URL, asset name, one user-initiated
 * playback and the exact reported states.
 */
package core2.maz.com.core2.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.mediamelon.smartstreaming.MMSmartStreamingExo2;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.ui.activities.VideoActivity;
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerAndImageTest {
    @Test
    public void withTheoplayerOffTheTrailerPlaysToItsEndInVideoActivityReportedToMediaMelon() throws Exception {
        TestSupport.loadFeed();
        // With THEOplayer disabled in the app feed, the trailer button starts VideoActivity
        // instead of the THEOplayer screen.
        CachingManager.getAppFeed().setTheoPlayerEnabled(false);
        Menu item = AppFeedManager.getItem("vid-ocean");
        ArrayList<Menu> list = AppFeedManager.getMenus("menu-movies");
        // These extras are the ones a caller passes: the movies list, the position of vid-ocean in
        // it, and its parent id.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class)
                .putExtra("list", list).putExtra("position", 0).putExtra("parentId", "vid-ocean");
        Activity interstitial = Robolectric.buildActivity(InterstitialActivity.class, open).setup().get();
        // The condition never holds, so this idles for the whole wait idleUntil allows and lets
        // the interstitial finish loading.
        TestSupport.idleUntil(() -> false);
        interstitial.findViewById(R.id.relativeViewTrailer).performClick();
        // On cellular data (Robolectric's network) the player is preceded by the warning.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed are skipped; only a showing one is confirmed with its
            // positive button.
            if (dialog.isShowing()) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(interstitial).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());

        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, play).setup();
        // Each round advances the looper by 250 ms of clock time, up to 400 rounds or 100 s. The
        // 10 ms real sleep lets the player's own threads make progress, and the loop stops as soon
        // as the activity finishes.
        for (int i = 0; i < 400 && !video.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        assertTrue(video.get().isFinishing());
        MMSmartStreamingExo2 session = MMSmartStreamingExo2.getInstance();
        assertTrue(MMSmartStreamingExo2.getRegistrationStatus());
        // The reported asset id is the item id with a "-trailer" suffix, and the media URL is the
        // trailer's content URL from the feed.
        assertEquals("vid-ocean-trailer", session.getAssetId());
        assertEquals(item.getTrailer().getContentUrl(), session.getMediaUrl());
        JSONObject metadata = session.getContentMetadata();
        assertEquals("Ocean Life (trailer)", metadata.getString("assetName"));
        assertEquals(1, session.getUserInitiatedPlaybacks());
        assertEquals("[false/4]", session.getReportedStates().toString());
    }
}
