/*
 * Shows either subscription help or general app help in one container, chosen by the boolean extra
 * "subscriptionHelp". onCreate binds the views first, then reads that flag. The toolbar title, the
 * analytics screen name and the fragment type all read the flag, so they run after it. The close
 * icon finishes the activity.
 */
package core2.maz.com.core2.features.support.uidesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.maz.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.ColorUtils;
import core2.maz.com.core2.utills.GenericUtilsKt;

public class SubscriptionAppHelpActivity extends AppCompatActivity {


    @BindView(R.id.toolbarContainer)
    Toolbar toolbarContainer;
    @BindView(R.id.toolBarClose)
    MazImageView toolBarClose;
    @BindView(R.id.tvToolbarTitle)
    TextView tvToolbarTitle;
    @BindView(R.id.tabBarShadowView)
    View tabBarShadowView;

    /**
     * Defaults to true, so an intent without the extra opens subscription help.
     */
    private boolean isSubscription = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard from appearing on entry; it is set before super.onCreate so it
        // applies when the window is created.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_app_help);
        // The toolbar and shadow views are null until binding, so this must precede setToolbar and
        // showToolbarShadow.
        ButterKnife.bind(this);
        // Must run before setToolbar, logGAScreenEvent and init, because all three branch on
        // isSubscription.
        getArguments();
        setToolbar();
        logGAScreenEvent();
        init();
        GenericUtilsKt.showToolbarShadow(tabBarShadowView);
    }

    private void logGAScreenEvent() {
        // The screen is logged under the same string that setToolbar shows as its title.
        String eventName = isSubscription ? getString(R.string.kSubscriptionsHelp) : getString(R.string.kAppHelp);
        GoogleAnalyaticHandler.logScreenView(eventName, "");
    }

    private void getArguments() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("subscriptionHelp")) {
            isSubscription = intent.getBooleanExtra("subscriptionHelp", false);
        }
    }

    private void setToolbar() {
        AppUtils.setToolBarAndStatusBarColor(toolbarContainer, this);
        setSupportActionBar(toolbarContainer);
        if (getSupportActionBar() != null) {
            // The built-in title is blanked because the title is drawn in tvToolbarTitle instead.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tvToolbarTitle.setText(getString(isSubscription ? R.string.kSubscriptionsHelp : R.string.kAppHelp));
        ColorUtils.setLightThemeColors(tvToolbarTitle, toolBarClose,null,null);
    }

    private void init() {
        Fragment helpFragment = isSubscription ? new SubscriptionHelpFragment() : new AppHelpFragment();
        loadHelpFragment(helpFragment);
    }

    private void loadHelpFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // replace keeps at most one help fragment in the container. commitAllowingStateLoss lets
        // the commit proceed even after state has been saved, where commit would throw.
        manager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Emptying the bundle after super drops the saved fragment state, so a recreated activity
        // restores nothing and init supplies the fragment again.
        outState.clear();
    }


    @OnClick({R.id.toolBarClose})
    public void onClick(View view) {
        if (view.getId() == R.id.toolBarClose) {
            finish();
        }
    }

}
