/*
 * Lists every tier in the cached app feed that is named by the passed item's access bundles and
 * has an in-app product on the running store, one row per tier. collectOptions fills two
 * index-aligned lists, and the adapter hands a tapped position back to onOptionClicked, which
 * picks the tier at that index. A subscription row opens the durations screen. Any other row parks
 * an entitlement request in AppConstants and starts an "inapp" store purchase, unless its bundle
 * is already owned, in which case the screen just closes.
 */
package core2.maz.com.core2.ui.themes.interstitial

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.responsemodel.EventsModel
import core2.maz.com.core2.data.api.responsemodel.IAPDataModel
import core2.maz.com.core2.data.api.responsemodel.MorePurchaseModel
import core2.maz.com.core2.data.api.responsemodel.PurchasesModel
import core2.maz.com.core2.data.api.responsemodel.RentalsModel
import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.ui.activities.BaseActivity
import core2.maz.com.core2.utills.getEventEntitlementRequest
import core2.maz.com.core2.utills.getPurchaseEntitlementRequest
import core2.maz.com.core2.utills.getRentalEntitlementRequest
import core2.maz.com.core2.utills.isItemAlreadyPurchased

/**
 * Every way to buy the "bundle_data_list" item on this store: its subscriptions, rentals, event
 * tickets and purchases. A subscription opens the durations screen; the others start the store
 * purchase. The screen returns RESULT_OK, so the interstitial redraws its buttons.
 */
class MorePurchaseOptionsActivity : BaseActivity() {

    /**
     * The item from the intent; null leaves the list empty.
     */
    private var menu: Menu? = null
    /**
     * Rows the adapter draws, in the order subscriptions, rentals, events, purchases. Only add
     * writes to it, so it stays the same length as tiers.
     */
    private val options = ArrayList<MorePurchaseModel>()
    /** The tier of each row of [options]. */
    private val tiers = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_list)
        // Set before anything else, so leaving by back or by finish alike carries it.
        setResult(RESULT_OK)
        val toolbar = backToolbar(R.id.listToolbar)
        toolbar.title = getString(R.string.purchase_options_title)

        // A missing extra gives null here, and collectOptions then adds nothing.
        menu = intent.getSerializableExtra("bundle_data_list") as Menu?
        collectOptions()
        val recyclerView: RecyclerView = findViewById(R.id.listRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val typeface = FontManger.getTypeface(FontManger.getSecondaryFontName(this))
        recyclerView.adapter = MorePurchaseOptionsAdapter(options, typeface) { position -> onOptionClicked(position) }
    }

    /**
     * False for null IAP data; otherwise only the running store's product block is checked: amazon
     * on Amazon builds, google elsewhere.
     */
    private fun IAPDataModel?.isSoldHere(): Boolean =
        this != null && (if (AppConstants.isAmazon) amazon != null else google != null)

    /** The feed's tiers named by the item's bundles and sold on this store, one row each. */
    private fun collectOptions() {
        val item = menu ?: return
        // Bundles without an identifier are dropped; no access bundles, no feed or no tvod tiers
        // mean no rows.
        val bundleIds = item.menuAccess?.menuAccessBundleModel?.mapNotNull { it.identifier }?.toSet() ?: return
        val tierList = CachingManager.getAppFeed()?.tvod?.tiers ?: return
        // A subscription counts if any of its durations is sold here, since each duration carries
        // its own iap; its row has no iap.
        tierList.subscriptions?.filter { it.identifier in bundleIds && it.metadata?.any { m -> m.iap.isSoldHere() } == true }
            ?.forEach { add(MorePurchaseModel(typeID = 921, typeName = getString(R.string.purchase_option_subscribe), title = it.title), it) }
        tierList.rentals?.filter { it.identifier in bundleIds && it.iap.isSoldHere() }?.forEach {
            add(MorePurchaseModel(typeID = 920, typeName = getString(R.string.purchase_option_rent), title = it.title,
                iap = it.iap, rentalStartTime = it.start, rentalFinishTime = it.finish), it)
        }
        tierList.events?.filter { it.identifier in bundleIds && it.iap.isSoldHere() }?.forEach {
            // The event row's start time comes from the item's access, not from the tier.
            add(MorePurchaseModel(typeID = 922, typeName = getString(R.string.purchase_option_event), title = it.title,
                iap = it.iap, eventStartTime = item.menuAccess?.startsAt), it)
        }
        tierList.purchases?.filter { it.identifier in bundleIds && it.iap.isSoldHere() }?.forEach {
            add(MorePurchaseModel(typeID = 923, typeName = getString(R.string.purchase_option_buy), title = it.title, iap = it.iap), it)
        }
    }

    private fun add(option: MorePurchaseModel, tier: Any) {
        options.add(option)
        tiers.add(tier)
    }

    private fun onOptionClicked(position: Int) {
        // A stale or out-of-range position does nothing.
        val tier = tiers.getOrNull(position) ?: return
        if (tier is SubscriptionsModel) {
            val intent = Intent(this, SubscriptionsDurationsScreenActivity::class.java)
            intent.putExtra("subscribe_data_list", tier)
            intent.putExtra("bundle_data_list", menu)
            // Request code 924; the durations screen gets the tier and the item.
            startActivityForResult(intent, 924)
            return
        }
        if (!canStartPurchase()) return
        // Each helper gets a one-tier list and the item; any other tier type does nothing.
        val request: SaveEntitlementRequestModel = when (tier) {
            is RentalsModel -> getRentalEntitlementRequest(arrayListOf(tier), menu)
            is EventsModel -> getEventEntitlementRequest(arrayListOf(tier), menu)
            is PurchasesModel -> getPurchaseEntitlementRequest(arrayListOf(tier), menu)
            else -> return
        }
        // An owned bundle is not bought again; the screen closes instead.
        if (request.bundle_token != null && isItemAlreadyPurchased(request.bundle_token)) {
            finish()
            return
        }
        // Kept for the store's answer: a paid purchase records this entitlement.
        AppConstants.setEntitlementRequestModel(request)
        mPurchaseHelper.startPurchaseProcess(this, request.product_id, "inapp", false)
    }
}
