package core2.maz.com.core2.ui;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.ui.activities.MainActivity;
import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheFeedSectionsAsTabs() throws Exception {
        BackendServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        TestSupport.idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals("Home", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Live", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals("Channel", String.valueOf(tabs.getTabAt(2).getText()));
    }
}
