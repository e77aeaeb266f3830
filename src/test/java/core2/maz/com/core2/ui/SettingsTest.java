/*
 * Opens SettingActivity on a loaded feed before each test and checks what each row of its list
 * shows and does. The tall screen qualifier keeps every row laid out, since row only finds
 * attached rows. One test uses a short screen to force rows to be recycled. login and
 * confirmLogout drive the login screen and the logout confirmation, and controller is paused and
 * resumed so the list can rebuild after a change in sign-in state.
 */
package core2.maz.com.core2.ui;

import static core2.maz.com.core2.ui.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core2.maz.com.core2.R;
import core2.maz.com.core2.TestSupport;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.onboarding.view.OnBoardingReactActivity;
import core2.maz.com.core2.features.support.uidesign.SubscriptionAppHelpActivity;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.LoginActivity;
import core2.maz.com.core2.ui.activities.SettingActivity;
import core2.maz.com.core2.ui.themes.more.MoreAdapter;
import stubserver.BackendServer;

/** The settings screen: the feed's settings menus in the More list, and what each row does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class SettingsTest {
    /**
     * Kept so tests can pause and resume the screen and have the list rebuilt.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    @Before
    public void open() throws Exception {
        TestSupport.loadFeed();
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
        // The General row appearing means the list has been built.
        TestSupport.idleUntil(() -> row(settings, "General") != null);
    }

    private SwitchCompat toggle(String title) {
        SwitchCompat toggle = row(settings, title).findViewById(R.id.settingSwitch);
        toggle.setPressed(true); // a finger on it, as the notifications row checks
        toggle.performClick();
        toggle.setPressed(false);
        return toggle;
    }

    @Test
    public void infoRowsFillTheirPlaceholdersAndClosingReturnsOk() throws Exception {
        assertNotNull(row(settings, "Core2 Video"));
        TextView version = row(settings, "Version 3.0").findViewById(R.id.textViewInfoValue);
        // The version row's value shows the app version.
        assertEquals("3.0", version.getText().toString());
        // [LOCATION_NAME] and [LANGUAGE_NAME] show what [LOCATION_CODE] and [LANGUAGE_CODE] show.
        assertNotNull(row(settings, "Location 1"));
        // The Location and Country rows show the same code.
        assertNotNull(row(settings, "Country 1"));
        RecyclerView list = settings.findViewById(R.id.recyclerViewSettings);
        int languages = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textViewInfoTitle);
            if (title != null && "Language en".contentEquals(title.getText())) languages++;
        }
        // Two rows read "Language en", so the language name and code rows match.
        assertEquals(2, languages);

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back press finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void switchRowsPersistTheirSettingAndNotificationsReRegisterPush() throws Exception {
        int pushes = BackendServer.hits("/api/push/register").size();
        // Notifications starts on, and one toggle turns it off. The device setting is then off
        // while the user setting stays true.
        assertFalse(toggle("Notifications").isChecked());
        assertFalse(PersistentManager.getIsNotificationEnabledForDevice());
        assertTrue(PersistentManager.getIsUserNotificationEnabledForDevice());
        // Turning notifications off sends a push registration, whose last body has enabled false.
        TestSupport.idleUntil(() -> BackendServer.hits("/api/push/register").size() > pushes);
        java.util.List<String> sent = BackendServer.hits("/api/push/register");
        assertTrue(sent.get(sent.size() - 1).contains("\"enabled\":false"));

        toggle("Analytics tracking");
        assertFalse(PersistentManager.getIsUserAnalyticsTrackingEnabledForDevice());
        toggle("Autoplay");
        assertFalse(PersistentManager.getIsAutoPlayEnabledForDevice());
        // Only the notifications switch sent a registration. The other two switches did not.
        assertEquals(pushes + 1, BackendServer.hits("/api/push/register").size());
    }

    @Test
    @Config(qualifiers = "w411dp-h470dp")
    public void switchSettingsSurviveScrollingTheListAway() throws Exception {
        // On the 470dp-high screen, scrolling to the end recycles the Autoplay row. When it is
        // bound again, it must show the saved setting, not whatever state the reused view held.
        toggle("Autoplay");
        RecyclerView list = settings.findViewById(R.id.recyclerViewSettings);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.idleUntil(() -> row(settings, "Autoplay") == null);
        list.scrollToPosition(0);
        TestSupport.idleUntil(() -> row(settings, "Autoplay") != null);
        assertFalse(PersistentManager.getIsAutoPlayEnabledForDevice());
        assertFalse(((SwitchCompat) row(settings, "Autoplay").findViewById(R.id.settingSwitch)).isChecked());
        // The Notifications switch, left alone, is still on after rebinding.
        assertTrue(((SwitchCompat) row(settings, "Notifications").findViewById(R.id.settingSwitch)).isChecked());
    }

    @Test
    public void restoreShowsItsToast() {
        row(settings, "Restore purchases").performClick();
        assertEquals("Restore finished", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowRecycledFromRestoreDoesNotRestore() {
        RecyclerView list = settings.findViewById(R.id.recyclerViewSettings);
        // Binds the Restore row's holder to the Location row's position. A tap must then act for
        // Location, so no restore toast appears.
        MoreAdapter.MainViewHolder holder = (MoreAdapter.MainViewHolder) list.getChildViewHolder(row(settings, "Restore purchases"));
        ((MoreAdapter) list.getAdapter()).onBindViewHolder(holder, list.getChildAdapterPosition(row(settings, "Location")));
        holder.itemView.findViewById(R.id.mainConstraintLayout).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private LoginActivity login(String email, String password) {
        row(settings, "Log in").performClick();
        // The login screen is built from the recorded intent, because Robolectric does not launch
        // it.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    private void confirmLogout() {
        row(settings, "Log Out").performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.text_sure_log_out), shadowOf(confirm).getMessage().toString());
        // Confirming with the positive button starts the logout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void authenticateRowSignsInAgainstTvodThenLogsOut() throws Exception {
        int signIns = BackendServer.hits("/tvod/app_users/sign_in").size();
        // An empty password shows the empty-field message and sends no sign-in request.
        LoginActivity empty = login("ann@example.com", "");
        TextView message = empty.findViewById(R.id.loginMessage);
        assertEquals(empty.getString(R.string.login_empty_field), message.getText().toString());
        assertEquals(signIns, BackendServer.hits("/tvod/app_users/sign_in").size());

        LoginActivity wrong = login("ann@example.com", "wrong-pass");
        TextView refused = wrong.findViewById(R.id.loginMessage);
        // The refusal message arrives after the backend answers, so the test waits for it.
        TestSupport.idleUntil(() -> refused.getText().length() > 0);
        assertEquals(wrong.getString(R.string.invalid_login_unauthorized_access), refused.getText().toString());
        assertFalse(wrong.isFinishing());

        LoginActivity right = login("ann@example.com", "ann-pass-1");
        TestSupport.idleUntil(right::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertTrue(PersistentManager.isUserAuthenticationDone());

        // Pause and resume rebuild the list, so Log Out replaces Log in.
        controller.pause().resume();
        TestSupport.idleUntil(() -> row(settings, "Log Out") != null);
        int logouts = BackendServer.hits("/tvod/app_users/logout").size();
        confirmLogout();
        TestSupport.idleUntil(() -> row(settings, "Log in") != null);
        // Logout makes exactly one backend call, clears authentication, and shows a success
        // dialog.
        assertEquals(logouts + 1, BackendServer.hits("/tvod/app_users/logout").size());
        assertFalse(PersistentManager.isUserAuthenticationDone());
        assertEquals(settings.getString(R.string.txt_logout_success),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void logoutBehindAnOnboardingWallOpensOnboarding() throws Exception {
        // The method reference is bound to the LoginActivity returned by login.
        TestSupport.idleUntil(login("bob@example.com", "bob-pass-1")::isFinishing);
        // The onboarding wall is set on the shared feed. The finally block turns it off again even
        // if an assertion fails.
        CachingManager.getAppFeed().getOnboardingMetadata().setOnboardingWall(true);
        try {
            controller.pause().resume();
            TestSupport.idleUntil(() -> row(settings, "Log Out") != null);
            confirmLogout();
            TestSupport.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(OnBoardingReactActivity.class.getName(), next.getComponent().getClassName());
            // Onboarding opens with FLAG_ACTIVITY_CLEAR_TASK set, and settings finishes.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(settings.isFinishing());
        } finally {
            CachingManager.getAppFeed().getOnboardingMetadata().setOnboardingWall(false);
        }
    }

    /** Installs a mail app, so that mailto: intents resolve. */
    static void installMailApp() throws Exception {
        // Adds an activity with a SENDTO filter for the mailto scheme and the default category.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, mailto);
    }

    @Test
    public void getHelpWritesToTheHelpAddressOrOpensTheAppHelpScreen() throws Exception {
        installMailApp();
        row(settings, "Get help").performClick();
        // With a help address in the feed, Get help starts a mailto intent with the "App Help"
        // subject and finishes settings.
        Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("help@core2.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(settings.isFinishing());

        String address = CachingManager.getAppFeed().getAppHelpEmail();
        // With no help address, Get help opens the help screen with subscriptionHelp false
        // instead.
        CachingManager.getAppFeed().setAppHelpEmail(null);
        try {
            row(settings, "Get help").performClick();
            Intent help = shadowOf(settings).getNextStartedActivity();
            assertEquals(SubscriptionAppHelpActivity.class.getName(), help.getComponent().getClassName());
            assertFalse(help.getBooleanExtra("subscriptionHelp", true));
        } finally {
            // Puts the feed's original address back even if the checks above fail.
            CachingManager.getAppFeed().setAppHelpEmail(address);
        }
    }
}
