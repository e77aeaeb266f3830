package core2.maz.com.core2.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Feed
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.purchases.PurchaseHelper
import core2.maz.com.core2.managers.MeteringManager
import core2.maz.com.core2.ui.themes.interstitial.InterstitialActivity
import core2.maz.com.core2.utills.AppUtils
import core2.maz.com.core2.utills.UiUtil
import core2.maz.com.core2.utills.isTheoPlayerEnabled

/**
 * Base of the app's screens: the purchase helper, the metering view counter, and the row click
 * that opens an item's interstitial or plays it.
 */
open class BaseActivity : AppCompatActivity() {

    lateinit var mPurchaseHelper: PurchaseHelper

    /** The list and origin of the last interstitial opened for a result, to play from its answer. */
    private var interstitialMenus: ArrayList<Menu>? = null
    private var interstitialFromSearch: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPurchaseHelper = PurchaseHelper.getInstance()
    }

    /** The screen's toolbar with a back arrow that closes the screen. */
    fun backToolbar(id: Int): Toolbar {
        val toolbar: Toolbar = findViewById(id)
        toolbar.navigationIcon = AppCompatResources.getDrawable(toolbar.context, R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { finish() }
        return toolbar
    }

    /**
     * Whether a purchase may start: online, and signed in to the TVOD API. Offline a toast says
     * so; signed out, the login screen opens (result 10003).
     */
    fun canStartPurchase(): Boolean {
        if (!AppUtils.isInternetAvailableOnDevice()) {
            AppUtils.showToast(getString(R.string.no_internet_msg))
            return false
        }
        if (!AppUtils.isTvodUserLoggedIn()) {
            AppUtils.launchRegisterActivity(this, false, true)
            return false
        }
        return true
    }

    /** Counts one metered view of the item (each item counts once per metering period). */
    fun updateViewCounter(identifier: String?) {
        if (!identifier.isNullOrEmpty()) MeteringManager.addView(identifier)
    }

    /**
     * Whether a locked item may be watched under metering: it was already counted in this period,
     * or free views are left. When none are left the user is told so in a toast, the screen is
     * finished and false is returned.
     */
    fun isMeteringConditionVerify(
        menu: Menu?, identifier: String?, position: Int, type: String?,
        source: String = "row_click", catalog: String = "", isComeFromSaved: Boolean
    ): Boolean {
        if (!MeteringManager.isMeteringExist()) return true
        MeteringManager.resetDate(this)
        if (MeteringManager.isViewAllowed(identifier ?: menu?.identifier)) return true
        UiUtil.showAlertDialog(applicationContext, getString(R.string.metering_limit_reached), false, "")
        finish()
        return false
    }

    fun moreWaysToWatchFeedData(): Feed = CachingManager.getAppFeed()

    /** A tab icon URL from the feed: absolute URLs stay, paths are resolved against the backend. */
    fun prepareTabUrl(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        if (url.startsWith("http://") || url.startsWith("https://")) return url
        return AppConstants.backendUrl() + (if (url.startsWith("/")) url else "/$url")
    }

    /**
     * A tap on an item. Unless it comes from the item's interstitial, the interstitial is opened
     * (for a result, answered by [onActivityResult]); from the interstitial, the item is played:
     * a live item in the live player, audio in the native player, anything else in the THEOplayer
     * player when it is enabled, else in the native player. [requestCode] is the code the screen is
     * started with; [saveSource] "isSave" marks an item opened from the saved list. The callers pass
     * false/null for [flag1], [flag2], [extra1], [flag3], [extra2] and [extra3]; they are not read.
     */
    open fun handleClickEvent(
        identifier: String?, activity: Activity, menus: ArrayList<Menu>?, position: Int,
        requestCode: Int, saveSource: String?, flag1: Boolean, flag2: Boolean,
        isFromInterstitial: Boolean, extra1: Any?, eventType: String?, isComingFromDeepLink: Boolean,
        mazIdIdentifier: String?, flag3: Boolean, extra2: Any?, extra3: Any?,
        isComingFromSearch: Boolean
    ) {
        val item = AppFeedManager.getItem(identifier)
            ?: menus?.getOrNull(position)?.takeIf { identifier == null || identifier == it.identifier }
            ?: return
        // Search results come first: an item replayed from search is not a saved one.
        val isSave = "isSave" == saveSource && !isComingFromSearch
        if (!isFromInterstitial) {
            openInterstitial(activity, item, menus, position, requestCode, eventType, isComingFromDeepLink, isSave, isComingFromSearch)
        } else {
            playItem(activity, item, menus, position, requestCode, mazIdIdentifier, isSave, isComingFromSearch)
        }
    }

    /** The arguments InterstitialFragment reads, for [item] at [position] of [menus]. */
    protected fun interstitialArguments(
        item: Menu, menus: ArrayList<Menu>?, position: Int, eventType: String?,
        isComingFromDeepLink: Boolean, isSave: Boolean, isComingFromSearch: Boolean
    ): Bundle = Bundle().apply {
        putSerializable("list", menus ?: arrayListOf(item))
        putInt("position", position)
        putString("parentId", item.identifier)
        putString("event_type", eventType)
        putBoolean("is_coming_from_search", isComingFromSearch)
        putBoolean("is_comimg_from_save_fragment", isSave)
        putBoolean("isComingFromDeepLink", isComingFromDeepLink)
    }

    protected open fun openInterstitial(
        activity: Activity, item: Menu, menus: ArrayList<Menu>?, position: Int, requestCode: Int,
        eventType: String?, isComingFromDeepLink: Boolean, isSave: Boolean, isComingFromSearch: Boolean
    ) {
        interstitialMenus = menus
        interstitialFromSearch = isComingFromSearch
        val intent = Intent(activity, InterstitialActivity::class.java)
        intent.putExtras(interstitialArguments(item, menus, position, eventType, isComingFromDeepLink, isSave, isComingFromSearch))
        activity.startActivityForResult(intent, requestCode)
    }

    /** Section of the screen the item is played from; the main screen overrides it. */
    protected open fun currentSectionIdentifier(): Int = 0

    protected fun playItem(
        activity: Activity, item: Menu, menus: ArrayList<Menu>?, position: Int, requestCode: Int,
        mazIdIdentifier: String?, isSave: Boolean, isComingFromSearch: Boolean
    ) {
        val intent: Intent
        if ("live".equals(item.type, ignoreCase = true)) {
            intent = Intent(activity, LiveVideoPlayActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("menus", menus ?: arrayListOf(item))
            bundle.putSerializable("menu", item)
            bundle.putInt("position", position)
            bundle.putInt("section_identifier", currentSectionIdentifier())
            bundle.putBoolean("is_coming_from_search", isComingFromSearch)
            bundle.putBoolean("isSave", isSave)
            intent.putExtra("live_video_bundle", bundle)
        } else {
            val isAudio = "audio".equals(item.type, ignoreCase = true)
            if (isAudio) MainActivity.audioIdentifier = item.identifier
            intent = Intent(activity, if (!isAudio && isTheoPlayerEnabled()) TheoPlayerActivity::class.java else VideoActivity::class.java)
            intent.putExtra("menu", item)
            intent.putExtra("identifier", item.identifier)
            intent.putExtra("position", position)
            intent.putExtra("mazIdFeedIdentifier", mazIdIdentifier)
            intent.putExtra("isSave", isSave)
            intent.putExtra("isSearch", isComingFromSearch)
        }
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The interstitial answers a play tap with RESULT_OK and the item ("identifier", "position"):
     * the item is then played from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val identifier = data?.getStringExtra("identifier")
        if (resultCode == RESULT_OK && identifier != null && data.hasExtra("position")) {
            val item = AppFeedManager.getItem(identifier) ?: data.getSerializableExtra("menu") as Menu? ?: return
            playItem(
                this, item, interstitialMenus, data.getIntExtra("position", 0), requestCode,
                data.getStringExtra("parentId") ?: identifier, data.getBooleanExtra("isSave", false),
                interstitialFromSearch
            )
        }
    }
}
