/*
 * Starts MainActivity against the BackendServer and checks the feed's sections as tabs, the home
 * list's styling, moving down into a menu and back, and what link rows launch. row is shared with
 * SettingsTest for finding a list row by its title.
 */
package core2.maz.com.core2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.features.debug.DebugOptionActivity;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.ui.activities.MainActivity;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheFeedSectionsAsTabs() throws Exception {
        BackendServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three tabs means the feed has loaded.
        TestSupport.idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals("Home", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Live", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals("Channel", String.valueOf(tabs.getTabAt(2).getText()));
    }

    /** The rows of the list on screen (first child of the activity's current list) titled text. */
    public static View row(android.app.Activity activity, String text) {
        // Returns null when the list is missing or no attached row has that title. Only rows
        // currently laid out are searched, so a row scrolled off screen is not found.
        RecyclerView list = activity.findViewById(R.id.recyclerViewSettings);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Settings-style rows and info rows keep their title in different views, so both ids
            // are tried.
            for (int id : new int[]{R.id.textViewSettings, R.id.textViewInfoTitle}) {
                TextView title = row.findViewById(id);
                // contentEquals compares characters, so a styled title still matches plain text.
                if (title != null && text.contentEquals(title.getText())) return row;
            }
        }
        return null;
    }

    private static MainActivity startHome() throws Exception {
        BackendServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Movies row appearing means the home list has been built from the feed.
        TestSupport.idleUntil(() -> row(activity, "Movies") != null);
        return activity;
    }

    @Test
    public void sectionListsItsMenusInTheFeedLookAndBackGoesUpOneLevel() throws Exception {
        MainActivity activity = startHome();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView movies = row(activity, "Movies").findViewById(R.id.textViewSettings);
        assertEquals(Color.parseColor("#212121"), movies.getCurrentTextColor());
        assertNotNull(movies.getTypeface());
        // assertSame requires the exact Typeface object FontManger returns, not just an equal one.
        assertSame(FontManger.getTypeface("DejaVuSans-Bold"), movies.getTypeface());
        RecyclerView list = activity.findViewById(R.id.recyclerViewSettings);
        assertEquals(Color.parseColor("#FAFAFA"), ((ColorDrawable) list.getBackground()).getColor());

        row(activity, "Movies").performClick();
        TestSupport.idleUntil(() -> row(activity, "Ocean Life") != null);
        assertNotNull(row(activity, "Desert Nights"));
        assertEquals("Movies", String.valueOf(toolbar.getTitle()));

        // Back from a submenu returns to the home list and title without finishing the activity.
        activity.onBackPressed();
        TestSupport.idleUntil(() -> row(activity, "Movies") != null);
        assertNull(row(activity, "Ocean Life"));
        assertEquals("Home", String.valueOf(toolbar.getTitle()));
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void linkRowOpensItsUrlAndTestingRowTheDebugOptions() throws Exception {
        MainActivity activity = startHome();
        row(activity, "About us").performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // start() returns the server's base URL, which is used here to build the expected link.
        assertEquals(BackendServer.start() + "/about", String.valueOf(link.getData()));

        row(activity, "Debug options").performClick();
        assertEquals(DebugOptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
