/*
 * Loads the feed and opens SubscriptionAppHelpActivity with or without the boolean
 * "subscriptionHelp" extra. It then checks which title and fragment appear, and how the send
 * button builds and starts a mailto intent from the typed message.
 */
package core2.maz.com.core2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.features.support.uidesign.AppHelpFragment;
import core2.maz.com.core2.features.support.uidesign.SubscriptionAppHelpActivity;
import core2.maz.com.core2.features.support.uidesign.SubscriptionHelpFragment;

/** The help screen: subscription or app help by its extra, and the support email it sends. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
    private static SubscriptionAppHelpActivity open(Boolean subscriptionHelp) throws Exception {
        TestSupport.loadFeed();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionAppHelpActivity.class);
        // null leaves the extra out entirely, which tests the default case.
        if (subscriptionHelp != null) intent.putExtra("subscriptionHelp", subscriptionHelp);
        // setup() brings the screen to resumed, so its fragment is already in fragmentContainer.
        return Robolectric.buildActivity(SubscriptionAppHelpActivity.class, intent).setup().get();
    }

    private static String title(SubscriptionAppHelpActivity help) {
        return ((TextView) help.findViewById(R.id.tvToolbarTitle)).getText().toString();
    }

    @Test
    public void showsSubscriptionHelpUnlessTheExtraAsksForAppHelp() throws Exception {
        SubscriptionAppHelpActivity subscription = open(null);
        // With no extra, the screen shows subscription help.
        assertEquals("Subscription Help", title(subscription));
        assertTrue(subscription.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof SubscriptionHelpFragment);

        SubscriptionAppHelpActivity app = open(false);
        assertEquals("App Help", title(app));
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof AppHelpFragment);
    }

    @Test
    public void sendIsDisabledUntilThereIsAMessageThenMailsItWithDeviceAndPurchases() throws Exception {
        // Without an activity that accepts mailto, the send intent would not resolve.
        SettingsTest.installMailApp();
        SubscriptionAppHelpActivity help = open(false);
        EditText message = help.findViewById(R.id.helpMessageEditText);
        Button send = help.findViewById(R.id.btnSendEmail);
        assertFalse(send.isEnabled());
        // A message of only spaces still leaves the button disabled.
        message.setText("   ");
        assertFalse(send.isEnabled());
        message.setText("The video stutters");
        assertTrue(send.isEnabled());

        send.performClick();
        // Robolectric records the started intent instead of launching it, so the email can be
        // inspected.
        Intent email = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("help@core2.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the message, a newline, then device details, and it ends with the purchases
        // line.
        assertTrue(body, body.startsWith("The video stutters\n"));
        assertTrue(body, body.contains("Device Details:\nOS:Android-"));
        assertTrue(body, body.contains("AppName:Core2 Video"));
        assertTrue(body, body.endsWith("No purchases found"));
        // Sending also finishes the help screen.
        assertTrue(help.isFinishing());
    }
}
