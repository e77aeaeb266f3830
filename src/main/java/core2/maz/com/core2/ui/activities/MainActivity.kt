package core2.maz.com.core2.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import core2.maz.com.core2.R
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.mazapiclient.ApiManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Feed
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.fragments.BaseFragment
import core2.maz.com.core2.ui.themes.interstitial.InterstitialFragment
import core2.maz.com.core2.utills.OnApiSuccessListener

/**
 * The launcher: loads the app feed and shows one tab per top-level section. Each page is a
 * [BaseFragment] holding the section's list or its live player; items open inside the section.
 */
class MainActivity : BaseActivity() {

    companion object {
        /** Size of the screen the players fill, in pixels. */
        @JvmField
        var widthparent: Int = 0

        @JvmField
        var heightParent: Int = 0

        /** Identifier of the audio item that is playing, if any. */
        @JvmField
        var audioIdentifier: String? = null

        private const val PLAY_REQUEST = 30
        private const val PREFS_PLAYER = "playerTime"
        private const val KEY_PAUSED_AT = "pausedAt"
    }

    lateinit var tabLayout: TabLayout

    @JvmField
    var search: MenuItem? = null

    private lateinit var toolbar: Toolbar
    private lateinit var appBarLayout: View
    private lateinit var viewPager: ViewPager2
    private lateinit var bannerText: TextView
    private lateinit var ctaButton: TextView
    private lateinit var statusText: TextView
    private var sections: List<Menu> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.toolbar)
        appBarLayout = findViewById(R.id.appBarLayout)
        tabLayout = findViewById(R.id.tabs)
        viewPager = findViewById(R.id.viewPager)
        bannerText = findViewById(R.id.bannerText)
        ctaButton = findViewById(R.id.ctaButton)
        statusText = findViewById(R.id.mainStatusText)

        val metrics = resources.displayMetrics
        widthparent = metrics.widthPixels
        heightParent = metrics.heightPixels

        toolbar.title = getString(R.string.kAppName)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setUpToolbarMenu()

        if (savedInstanceState != null) showSections(CachingManager.getAppFeed()) else loadFeed()
        if (savedInstanceState == null) GoogleAnalyaticHandler.logAppLaunch()
    }

    override fun onDestroy() {
        if (isFinishing) GoogleAnalyaticHandler.logAppSessionEnd()
        super.onDestroy()
    }

    private fun setUpToolbarMenu() {
        toolbar.inflateMenu(R.menu.menu_main)
        val menu = toolbar.menu
        menu.findItem(R.id.media_route_menu_item)?.isVisible = false
        menu.findItem(R.id.action_refresh)?.isVisible = false
        search = menu.findItem(R.id.action_search)
        val settings = menu.findItem(R.id.action_settings)
        // Taps on an item's action view do not reach the menu listener, so the icons forward them.
        search?.actionView?.findViewById<View>(R.id._inner_search_icon)?.setOnClickListener { openSearch() }
        settings?.actionView?.findViewById<View>(R.id._inner_setting_icon)?.setOnClickListener { openSettings() }
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_search -> { openSearch(); true }
                R.id.action_settings -> { openSettings(); true }
                else -> false
            }
        }
    }

    private fun openSearch() = startActivity(Intent(this, SearchActivity::class.java))

    private fun openSettings() = startActivity(Intent(this, SettingActivity::class.java))

    private fun loadFeed() {
        statusText.visibility = View.VISIBLE
        statusText.text = getString(R.string.main_feed_loading)
        // On an error the feed kept from before (or none: "could not load") is shown.
        ApiManager.fetchAppFeed(object : OnApiSuccessListener {
            override fun onSuccess() {
                if (!isDestroyed) showSections(CachingManager.getAppFeed())
            }

            override fun onError() = onSuccess()
        })
    }

    private fun showSections(feed: Feed) {
        sections = feed.menus?.filterNotNull() ?: emptyList()
        statusText.visibility = if (sections.isEmpty()) View.VISIBLE else View.GONE
        if (sections.isEmpty()) statusText.text = getString(R.string.main_feed_load_failed)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = sections.size
            override fun createFragment(position: Int): Fragment =
                BaseFragment.newInstance(position, sections[position])
        }
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = sections[position].title
        }.attach()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The page's fragments show their own banner and CTA again when they resume.
                bannerText.visibility = View.GONE
                ctaButton.visibility = View.GONE
                restoreSectionTop(position)
            }
        })
        if (sections.isNotEmpty()) restoreSectionTop(viewPager.currentItem)
    }

    override fun currentSectionIdentifier(): Int = if (::viewPager.isInitialized) viewPager.currentItem else 0

    private fun baseFragmentFor(sectionIdentifier: Int): BaseFragment? =
        supportFragmentManager.fragments.filterIsInstance<BaseFragment>()
            .firstOrNull { it.sectionIdentifier == sectionIdentifier && it.isAdded }

    /** Title, tabs and back arrow of a section after a change of page or level. */
    private fun restoreSectionTop(sectionIdentifier: Int) {
        AppFeedManager.sectionTitle = sections.getOrNull(sectionIdentifier)?.title
        val levels = baseFragmentFor(sectionIdentifier)?.childFragmentManager
        val count = levels?.backStackEntryCount ?: 0
        if (count == 0) {
            tabLayout.visibility = View.VISIBLE
            toolbar.title = sections.getOrNull(sectionIdentifier)?.title ?: getString(R.string.kAppName)
        } else {
            // Each level is pushed with its title as the back stack entry's name.
            toolbar.title = levels?.getBackStackEntryAt(count - 1)?.name ?: ""
        }
        handleBackButton(sectionIdentifier, null)
    }

    fun showTop() {
        appBarLayout.visibility = View.VISIBLE
    }

    fun hideTop(sectionIdentifier: Int) {
        if (sectionIdentifier == currentSectionIdentifier()) appBarLayout.visibility = View.GONE
    }

    fun expandToolbar(sectionIdentifier: Int) {
        if (sectionIdentifier == currentSectionIdentifier()) toolbar.visibility = View.VISIBLE
    }

    fun collapseToolBar() {
        toolbar.visibility = View.GONE
    }

    /** Shows the back arrow while the section has a level to go back to. */
    fun handleBackButton(sectionIdentifier: Int, menus: ArrayList<Menu>?) {
        if (sectionIdentifier != currentSectionIdentifier()) return
        val levels = baseFragmentFor(sectionIdentifier)?.childFragmentManager?.backStackEntryCount ?: 0
        toolbar.navigationIcon =
            if (levels > 0) AppCompatResources.getDrawable(toolbar.context, R.drawable.abc_ic_ab_back_material) else null
    }

    fun hideBanner(sectionIdentifier: Int) {
        if (sectionIdentifier == currentSectionIdentifier()) bannerText.visibility = View.GONE
    }

    fun hideCta(sectionIdentifier: Int) {
        if (sectionIdentifier == currentSectionIdentifier()) ctaButton.visibility = View.GONE
    }

    /**
     * The call to action of a section: shown while [cta] is locked (or when the global CTA is on),
     * a tap starts the store purchase of it.
     */
    fun handleCta(cta: Menu?, sectionIdentifier: Int, fromList: Boolean, showGlobalCta: Boolean) {
        if (sectionIdentifier != currentSectionIdentifier()) return
        val locked = cta != null && mPurchaseHelper.isLocked(cta)
        if (cta != null && (locked || showGlobalCta)) {
            ctaButton.visibility = View.VISIBLE
            ctaButton.setOnClickListener {
                mPurchaseHelper.startPurchaseProcess(this, cta.identifier, "subs", false)
            }
        } else {
            ctaButton.visibility = View.GONE
        }
    }

    /** Shows how long the locked live feed stays open ("Locked" / "Expired" once it is over). */
    fun showCounterForLiveFeed(cta: Menu?, sectionIdentifier: Int, firstItem: Menu?) {
        if (cta == null || sectionIdentifier != currentSectionIdentifier()) return
        val timer = PersistentManager.getFeedUnLockedTime(cta.identifier)
        bannerText.text = if (timer.isNullOrEmpty()) cta.title else "${cta.title}: $timer"
        bannerText.visibility = View.VISIBLE
    }

    fun setTitle(title: String?, sectionIdentifier: Int) {
        if (sectionIdentifier == currentSectionIdentifier()) toolbar.title = title ?: ""
    }

    fun setToolbarAndAppBarLayout(title: String, sectionIdentifier: Int) {
        appBarLayout.visibility = View.VISIBLE
        toolbar.visibility = View.VISIBLE
        toolbar.title = title
    }

    /** Remembers when the visible player was left. */
    fun persistTimeOnSharedPreference() {
        getSharedPreferences(PREFS_PLAYER, Context.MODE_PRIVATE).edit()
            .putLong(KEY_PAUSED_AT, System.currentTimeMillis()).apply()
    }

    /** Play from the interstitial shown inside a section: the item plays within its parent's list. */
    fun handleInterstitialPlay(identifier: String, position: Int) {
        val parent = AppFeedManager.getParent(identifier)
        val menus = if (parent != null) AppFeedManager.getMenus(parent.identifier) else null
        handleClickEvent(identifier, this, menus, position, PLAY_REQUEST, "", false, false, true, null,
            "row_click", false, identifier, false, null, null, false)
    }

    /** On the main screen an item's interstitial opens inside the current section. */
    override fun openInterstitial(
        activity: Activity, item: Menu, menus: ArrayList<Menu>?, position: Int, requestCode: Int,
        eventType: String?, isComingFromDeepLink: Boolean, isSave: Boolean, isComingFromSearch: Boolean
    ) {
        val base = baseFragmentFor(currentSectionIdentifier())
        if (base == null) {
            super.openInterstitial(activity, item, menus, position, requestCode, eventType, isComingFromDeepLink, isSave, isComingFromSearch)
            return
        }
        val fragment = InterstitialFragment()
        fragment.arguments = interstitialArguments(item, menus, position, eventType, isComingFromDeepLink, isSave, isComingFromSearch)
        base.pushChild(fragment, item.title)
        handleBackButton(base.sectionIdentifier, menus)
    }

    /**
     * An interstitial shown in a section starts its purchase and login screens from this activity,
     * so their results are handed on to it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val top = baseFragmentFor(currentSectionIdentifier())?.childFragmentManager
            ?.findFragmentById(R.id.baseFragmentContainer)
        (top as? InterstitialFragment)?.onActivityResult(requestCode, resultCode, data)
    }

    /** Back goes up one level inside the current section before it leaves the app. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val section = currentSectionIdentifier()
        val base = baseFragmentFor(section)
        if (base != null && base.childFragmentManager.backStackEntryCount > 0) {
            base.childFragmentManager.popBackStackImmediate()
            appBarLayout.visibility = View.VISIBLE
            toolbar.visibility = View.VISIBLE
            restoreSectionTop(section)
        } else {
            super.onBackPressed()
        }
    }
}
