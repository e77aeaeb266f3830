/*
 * Shows a TVOD purchase hint. The hint text is picked by whether the build targets Amazon and
 * whether a TVOD user is logged in: the feed's per-store text is used when present, and a local
 * string resource otherwise. onCreate styles the toolbar and background first, then
 * getMoreWaysToWatchTextData fills one of two cached text fields, and setMoreWaysToWatchTextData
 * puts the matching one on screen. Settings opens through an activity result launcher, and a
 * RESULT_OK from it reruns the lookup so a login made there shows up. Back always returns
 * RESULT_OK with an extra naming this class.
 */
package core2.maz.com.core2.ui.themes.interstitial

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.maz.customLayouts.image.MazImageView
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.responsemodel.TVOD
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Feed
import core2.maz.com.core2.ui.activities.BaseActivity
import core2.maz.com.core2.ui.activities.SearchActivity
import core2.maz.com.core2.ui.activities.SettingActivity
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.ColorUtils
import core2.maz.com.core2.utills.getBackgroundColor
import core2.maz.com.core2.utills.getPrimaryFontColor
import core2.maz.com.core2.utills.hideShowSearchMenuIcon
import core2.maz.com.core2.utills.hideShowSettingsIcon
import core2.maz.com.core2.utills.showToolbarShadow

class MoreWaysToWatchActivity : BaseActivity() {

    private val moreWaysToPurchaseText: AppCompatTextView by lazy { findViewById(R.id.moreWaysToPurchaseText) }
    private val toolBarBackArrow: ImageButton by lazy { findViewById(R.id.backArrow) }
    private val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) }
    private val constraintLayout: ConstraintLayout by lazy { findViewById(R.id.constraintLayout) }
    private val tabBarShadowView: View by lazy { findViewById(R.id.tabBarShadowView) }

    /**
     * Only one of these two fields is written per lookup; the other keeps whatever it held before,
     * which is null until its login state has been seen once.
     */
    private var beforeLoginText: String? = null
    private var afterLoginText: String? = null

    /**
     * Resolved on first access, which happens inside setUpToolBarAndStatusBar during onCreate, so
     * the toolbar colour and the TVOD text read the same Feed instance.
     */
    private val feedData: Feed by lazy {
        moreWaysToWatchFeedData()
    }
    private val tvodData: TVOD? by lazy {
        feedData.tvod
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is STARTED. Only the settings menu action launches it.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            if (result.resultCode == RESULT_OK) {
                // There are no request codes
                getMoreWaysToWatchTextData()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_ways_to_watch)
        // Runs before the text lookup, so feedData is already resolved by the toolbar colour call.
        setUpToolBarAndStatusBar()
        getMoreWaysToWatchTextData()

        toolBarBackArrow.setOnClickListener { onBackPressed() }
        showToolbarShadow(tabBarShadowView)
    }

    private fun setUpToolBarAndStatusBar() {
        AppUtils.setStatusBarColor(this)
        ColorUtils.setLightThemeColors(null, toolBarBackArrow, null, null)
        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        toolbar.elevation = 0F
        toolbar.setBackgroundColor(CachingManager.getPrimaryColor(feedData,this))
        constraintLayout.setBackgroundColor(CachingManager.getColor(getBackgroundColor()))
    }

    private fun getMoreWaysToWatchTextData() {
        // With no platforms block, neither field changes, and the text view is set from the
        // current fields, which means an empty hint on first launch.
        if (tvodData?.platforms != null) {
            if (AppConstants.isAmazon) {
                if (AppUtils.isTvodUserLoggedIn()) {
                    // An empty feed value counts like a missing one. For example, on an Amazon
                    // build with a logged-in user and loggedInUserExternalPurchaseText set to "",
                    // the after-login string resource is shown.
                    afterLoginText = if(tvodData?.platforms?.amazon?.loggedInUserExternalPurchaseText.isNullOrEmpty()){
                       getString(R.string.more_ways_to_watch_hint_after_logged_in_text)
                    }else{
                        tvodData?.platforms?.amazon?.loggedInUserExternalPurchaseText
                    }
                } else if (!AppUtils.isTvodUserLoggedIn()) {
                    beforeLoginText = if(tvodData?.platforms?.amazon?.loggedOutUserExternalPurchaseText.isNullOrEmpty()) getString(R.string.more_ways_to_watch_hint_before_logged_in_text) else tvodData?.platforms?.amazon?.loggedOutUserExternalPurchaseText
                }
            } else {
                if (AppUtils.isTvodUserLoggedIn()) {
                    afterLoginText = if(tvodData?.platforms?.google?.loggedInUserExternalPurchaseText.isNullOrEmpty()){
                        getString(R.string.more_ways_to_watch_hint_after_logged_in_text)
                    }else{
                        tvodData?.platforms?.google?.loggedInUserExternalPurchaseText
                    }
                } else if (!AppUtils.isTvodUserLoggedIn()) {
                    beforeLoginText = if(tvodData?.platforms?.google?.loggedOutUserExternalPurchaseText.isNullOrEmpty()) getString(R.string.more_ways_to_watch_hint_before_logged_in_text) else tvodData?.platforms?.google?.loggedOutUserExternalPurchaseText
                }
            }
        }
        setMoreWaysToWatchTextData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val mediaMenuItem = menu?.findItem(R.id.media_route_menu_item)
        mediaMenuItem?.isVisible = false
        val refreshMenuItem = menu?.findItem(R.id.action_refresh)
        refreshMenuItem?.isVisible = false
        val searchItemMenu = menu?.findItem(R.id.action_search)
        val settingMenu = menu?.findItem(R.id.action_settings)
        hideShowSearchMenuIcon(searchItemMenu)
        // Only the accessibility labels are guarded, so a failure here is printed and icon setup
        // below still runs.
        try {
            settingMenu?.actionView?.let {
                it.findViewById<View>(R.id._inner_setting_icon).contentDescription =
                    getString(R.string.accessibility_setting)
            }
            searchItemMenu?.actionView?.let {
                it.findViewById<View>(R.id._inner_search_icon).contentDescription =
                    getString(R.string.accessibility_search)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Both items are read as LinearLayout action views, and the icon views inside them are the
        // ones that get click handling and remote images.
        val searchLayout = searchItemMenu!!.actionView as LinearLayout
        val searchIcon = searchLayout.findViewById<MazImageView>(R.id._inner_search_icon)
        val settingLayout = settingMenu!!.actionView as LinearLayout
        val settingIcon = settingLayout.findViewById<MazImageView>(R.id._inner_setting_icon)
        // An action view replaces the item's own click handling, so taps on the inner icons are
        // forwarded to onOptionsItemSelected by hand.
        searchIcon!!.setOnClickListener { onOptionsItemSelected(searchItemMenu) }
        settingIcon!!.setOnClickListener { onOptionsItemSelected(settingMenu) }
        feedData?.let {
            // A remote icon replaces the default drawable only when the feed gives a non-empty
            // URL.
            if (!TextUtils.isEmpty(feedData.searchIconUrl)) {
                searchIcon.loadImage(prepareTabUrl(feedData.searchIconUrl))
            }
            if (!TextUtils.isEmpty(feedData.settingIconUrl)) {
                settingIcon.loadImage(prepareTabUrl(feedData.settingIconUrl))
            }
        }
        // Theme colours are applied to both icons whether or not a remote image was loaded.
        ColorUtils.setLightThemeColors(null, searchIcon, null, null)
        ColorUtils.setLightThemeColors(null, settingIcon, null, null)
        hideShowSettingsIcon(settingMenu);
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                val queryIntent = Intent(this, SearchActivity::class.java)
                startActivity(queryIntent)
            }
            R.id.action_settings -> {
                // Settings goes through the launcher so that returning with RESULT_OK refreshes
                // the hint. Search is started without waiting for a result.
                resultLauncher.launch(Intent(this, SettingActivity::class.java))
            }
        }
        // The superclass is still called for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val intent = Intent()
        // The "BackFrom" extra carries the simple class name "MoreWaysToWatchActivity", so the
        // calling screen can tell which screen it is returning from.
        intent.putExtra("BackFrom",MoreWaysToWatchActivity::class.simpleName)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Shows the purchase hint text that matches the current TVOD login state.
     */
    private fun setMoreWaysToWatchTextData() {
        // Read separately from the lookup, so the shown field always matches the login state at
        // this moment.
        if (AppUtils.isTvodUserLoggedIn()) {
            moreWaysToPurchaseText.text = afterLoginText
        } else {
            moreWaysToPurchaseText.text = beforeLoginText
        }
        moreWaysToPurchaseText.setTextColor(CachingManager.getColor(getPrimaryFontColor()))
    }
}
