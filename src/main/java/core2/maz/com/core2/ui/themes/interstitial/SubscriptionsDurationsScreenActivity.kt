/*
 * Shows the durations of the passed subscription that carry a product id for the running store. A
 * tap parks an entitlement request in AppConstants and starts a "subs" store purchase for that
 * duration's product. onCreate reads the subscription and the item and filters the durations once.
 * The adapter then reports tapped positions back to subscribe, which indexes that same filtered
 * list.
 */
package core2.maz.com.core2.ui.themes.interstitial

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core2.maz.com.core2.R
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsMetaData
import core2.maz.com.core2.data.api.responsemodel.SubscriptionsModel
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.managers.FontManger
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.BaseActivity
import core2.maz.com.core2.utills.getAppLanguage

/**
 * The durations of the "subscribe_data_list" subscription that this store sells; a tap starts the
 * store's subscription purchase. The screen returns RESULT_OK, so the interstitial redraws its
 * buttons.
 */
class SubscriptionsDurationsScreenActivity : BaseActivity() {

    private var subscription: SubscriptionsModel? = null
    private var menu: Menu? = null
    /**
     * Filtered durations. The adapter's row index points into this list, so each row it draws had
     * a product id when the list was built.
     */
    private var durations: List<SubscriptionsMetaData> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_list)
        setResult(RESULT_OK)
        subscription = intent.getParcelableExtra("subscribe_data_list")
        menu = intent.getSerializableExtra("bundle_data_list") as Menu?

        val toolbar = backToolbar(R.id.listToolbar)
        // Falls back to a generic title when the subscription extra is missing or has no title.
        toolbar.title = subscription?.title ?: getString(R.string.subscription_durations_title)

        // No subscription or no metadata gives an empty list.
        durations = subscription?.metadata?.filter { productId(it) != null } ?: emptyList()
        val recyclerView: RecyclerView = findViewById(R.id.listRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val typeface = FontManger.getTypeface(FontManger.getSecondaryFontName(this))
        recyclerView.adapter = SubscriptionDurationAdapter(durations, typeface) { position -> subscribe(position) }
    }

    /**
     * Amazon builds read the amazon product, others the google one; null when either level is
     * absent.
     */
    private fun productId(duration: SubscriptionsMetaData): String? =
        if (AppConstants.isAmazon) duration.iap?.amazon?.productId else duration.iap?.google?.productId

    private fun subscribe(position: Int) {
        // A position outside the list does nothing.
        val duration = durations.getOrNull(position) ?: return
        if (!canStartPurchase()) return
        // Locale and language come from the stored signature, which may be null; a null language
        // becomes an empty string.
        val signature = PersistentManager.getSignatureInfo()
        // Kept for the store's answer: a paid subscription records this entitlement.
        AppConstants.setEntitlementRequestModel(
            SaveEntitlementRequestModel(
                product_id = productId(duration),
                bundle_token = subscription?.identifier,
                platform = if (AppConstants.isAmazon) "amazon" else "android",
                cid = menu?.cid,
                locale_id = signature?.locale_id,
                language = getAppLanguage(signature) ?: ""
            )
        )
        mPurchaseHelper.startPurchaseProcess(this, productId(duration), "subs", false)
    }
}
