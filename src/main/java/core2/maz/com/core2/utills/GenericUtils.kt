package core2.maz.com.core2.utills

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.maz.customLayouts.image.MazImageView
import com.theoplayer.android.api.source.addescription.AdDescription
import com.theoplayer.android.api.source.addescription.GoogleImaAdDescription
import core2.maz.com.core2.R
import core2.maz.com.core2.application.MyApplication
import core2.maz.com.core2.constants.AppConstants
import core2.maz.com.core2.data.api.AppFeedManager
import core2.maz.com.core2.data.api.responsemodel.Entitlements
import core2.maz.com.core2.data.api.responsemodel.EventsModel
import core2.maz.com.core2.data.api.responsemodel.IAPDataModel
import core2.maz.com.core2.data.api.responsemodel.MenuAccessBundleModel
import core2.maz.com.core2.data.api.responsemodel.PurchasesModel
import core2.maz.com.core2.data.api.responsemodel.RentalsModel
import core2.maz.com.core2.data.api.responsemodel.SaveEntitlementRequestModel
import core2.maz.com.core2.data.api.responsemodel.SignatureResponseModel
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.data.model.Feed
import core2.maz.com.core2.data.model.Menu
import core2.maz.com.core2.features.ads.GoogleAdParam
import core2.maz.com.core2.features.ads.ParamBuilder
import core2.maz.com.core2.features.tvod.TvodApiConstant
import core2.maz.com.core2.managers.PersistentManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.Executors

// Shared helpers (file class GenericUtilsKt): the feed's look, TVOD entitlement checks, event and
// rental times, network state, player sources and ads.

private const val TAG = "GenericUtils"

private val feed: Feed
    get() = CachingManager.getAppFeed()

private fun String?.orIfEmpty(fallback: () -> String): String = if (this.isNullOrBlank()) fallback() else this

// ---------------------------------------------------------------- colours of the feed

/** Background of primary buttons (play, buy); the primary colour when the feed sets none. */
fun getPrimaryButtonColor(): String = feed.primaryButtonColor.orIfEmpty { feed.primaryColor.orIfEmpty { "#000000" } }

/** Text and icons on primary buttons. */
fun getPrimaryButtonTitleColor(): String = feed.primaryButtonTitleColor.orIfEmpty { "#FFFFFF" }

/** Background of secondary buttons (more purchase options). */
fun getSecondaryButtonColor(): String = feed.secondaryButtonColor.orIfEmpty { "#808080" }

/** Text on secondary buttons. */
fun getSecondaryButtonTitleColor(): String = feed.secondaryButtonTitleColor.orIfEmpty { "#FFFFFF" }

/** Text on the screen background. */
fun getPrimaryFontColor(): String = feed.primaryFontColor.orIfEmpty { "#FFFFFF" }

/** Screen background. */
fun getBackgroundColor(): String = feed.backgroundColor.orIfEmpty { "#000000" }

/** Square button corners: the feed's extras do not ask for rounded ones. */
fun shouldDisableCornerRadius(): Boolean {
    val extras = feed.extras ?: return false
    return !extras.shouldShowCornerRadius
}

fun setColorFilterForImageView(imageView: ImageView?, color: Int, mode: Mode) {
    imageView?.setColorFilter(color, mode.porterDuffMode)
}

// ---------------------------------------------------------------- images

private val imageLoader by lazy {
    Executors.newFixedThreadPool(2) { runnable -> Thread(runnable, "image-loader").apply { isDaemon = true } }
}

/**
 * Shows the image at url in the view, downloaded off the main thread. The view keeps the URL as
 * its tag, so a later call wins over an earlier download still running.
 */
fun loadImage(imageView: ImageView?, url: String?) {
    if (imageView == null) return
    if (imageView is MazImageView) {
        imageView.loadImage(url)
        return
    }
    imageView.tag = url
    if (url.isNullOrEmpty()) {
        imageView.setImageDrawable(null)
        return
    }
    val main = Handler(Looper.getMainLooper())
    imageLoader.execute {
        var connection: HttpURLConnection? = null
        val bitmap = try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode in 200..299) {
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } else {
                Log.w(TAG, "image $url: HTTP ${connection.responseCode}")
                null
            }
        } catch (e: IOException) {
            Log.w(TAG, "image $url: ${e.message}")
            null
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "image $url: ${e.message}")
            null
        } finally {
            connection?.disconnect()
        }
        main.post {
            if (bitmap != null && url == imageView.tag) imageView.setImageBitmap(bitmap)
        }
    }
}

/**
 * Adds the item's badges (one label per badge id, in the primary font colour with an outline) to
 * the layout's badge row: the view with id badgesLayout inside it, else a row pinned to its
 * bottom start. Earlier badges in that row are replaced.
 */
fun setBadgeOnInterstitial(badgeIds: List<String>?, layout: ConstraintLayout?, activity: Activity?) {
    if (layout == null || activity == null) return
    var row: LinearLayout? = layout.findViewById(R.id.badgesLayout)
    if (row == null) {
        row = layout.findViewWithTag(BADGE_ROW_TAG)
    }
    if (row == null) {
        if (badgeIds.isNullOrEmpty()) return
        row = LinearLayout(activity).apply {
            tag = BADGE_ROW_TAG
            orientation = LinearLayout.HORIZONTAL
        }
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        layout.addView(row, params)
    }
    row.removeAllViews()
    if (badgeIds.isNullOrEmpty()) {
        row.visibility = View.GONE
        return
    }
    val color = CachingManager.getColor(getPrimaryFontColor())
    val density = activity.resources.displayMetrics.density
    for (badgeId in badgeIds) {
        if (badgeId.isBlank()) continue
        val badge = TextView(activity).apply {
            text = badgeId
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            val padH = (8 * density).toInt()
            val padV = (2 * density).toInt()
            setPadding(padH, padV, padH, padV)
            background = GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                setStroke((1 * density).toInt().coerceAtLeast(1), color)
                cornerRadius = 4 * density
            }
        }
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { marginEnd = (6 * density).toInt() }
        row.addView(badge, params)
    }
    row.visibility = View.VISIBLE
}

private const val BADGE_ROW_TAG = "interstitial_badges"

// ---------------------------------------------------------------- texts of the feed

/**
 * The item's text rating in the user's country (from the signature info), else its general
 * rating.
 */
fun getContentCountryRating(menu: Menu?): String? {
    if (menu == null) return null
    val country = PersistentManager.getSignatureInfo()?.country
    val countryRating = if (country.isNullOrEmpty()) null else menu.countryRatings?.get(country)
    return if (countryRating.isNullOrEmpty()) menu.rating else countryRating
}

/**
 * The "included with subscription" badge text in the app language (extras.badgeText.en/es/pt),
 * else the feed's default badge text.
 */
fun getSubscriptionBadgeText(): String {
    val badgeText = feed.extras?.badgeText
    val localized = when (getAppLanguage(PersistentManager.getSignatureInfo())?.lowercase()?.take(2)) {
        "es" -> badgeText?.es?.subscription
        "pt" -> badgeText?.pt?.subscription
        else -> badgeText?.en?.subscription
    }
    return localized.orIfEmpty { feed.subscriptionBadgeText ?: "" }
}

/** The language the backend reported for the user (a code such as "en"), or null. */
fun getAppLanguage(signatureResponseModel: SignatureResponseModel?): String? {
    val language = signatureResponseModel?.language
    return if (language.isNullOrBlank()) null else language
}

/** The title and message of the feed's cellular playback warning (nulls when it has none). */
fun getCellularPlaybackWarningTitleAndMessage(): Pair<String?, String?> {
    val warning = feed.extras?.cellularPlaybackWarning
    return Pair(warning?.title, warning?.message)
}

/** Help goes by email: the feed names a help address. */
fun isAppHelpEmail(): Boolean = !feed.appHelpEmail.isNullOrBlank()

fun getAppHelpEmail(): String = feed.appHelpEmail ?: ""

fun isTheoPlayerEnabled(): Boolean = feed.isTheoPlayerEnabled

fun shouldShowPlayerInLandscape(): Boolean = feed.extras?.showPlayerInLandscape ?: false

// ---------------------------------------------------------------- toolbar

/** The toolbar's shadow strip shows (the toolbar itself draws no elevation). */
fun showToolbarShadow(view: View?) {
    view?.visibility = View.VISIBLE
}

/** Search shows once the feed has content to search. */
fun hideShowSearchMenuIcon(menuItem: MenuItem?) {
    menuItem?.isVisible = !feed.menus.isNullOrEmpty()
}

/** Settings shows when the feed has settings menus. */
fun hideShowSettingsIcon(menuItem: MenuItem?) {
    menuItem?.isVisible = !feed.settings?.menus.isNullOrEmpty()
}

// ---------------------------------------------------------------- TVOD entitlements

/** The user's entitlements as last fetched from the TVOD API (a new list each call). */
fun getEntitlementDataFromPreference(): ArrayList<Entitlements> = PersistentManager.getEntitlements()

/** In force now: started (or no start) and not yet expired (or no expiry). */
private fun Entitlements.isActive(now: Date = Date()): Boolean {
    val start = AppUtils.parseDate(starts_at)
    val end = AppUtils.parseDate(expires_at)
    return (start == null || !start.after(now)) && (end == null || end.after(now))
}

private fun activeEntitlement(bundleId: String?, entitlements: List<Entitlements>?, type: String? = null): Entitlements? {
    if (bundleId.isNullOrEmpty() || entitlements == null) return null
    return entitlements.firstOrNull {
        it.bundle_token == bundleId && (type == null || type.equals(it.type, true)) && it.isActive()
    }
}

/** A TVOD item no tier gates: it has no access bundles. */
fun isItemFreeToWatch(menu: Menu?): Boolean = menu?.menuAccess?.menuAccessBundleModel.isNullOrEmpty()

/** The user holds an entitlement in force for one of the item's bundles. */
fun isTvodItemPurchased(bundles: List<MenuAccessBundleModel>?): Boolean {
    if (bundles.isNullOrEmpty()) return false
    val entitlements = getEntitlementDataFromPreference()
    return bundles.any { activeEntitlement(it.identifier, entitlements) != null }
}

private fun purchasedEntitlement(entitlements: ArrayList<Entitlements>?, bundles: List<MenuAccessBundleModel>?): Entitlements? =
    bundles?.firstNotNullOfOrNull { activeEntitlement(it.identifier, entitlements) }

/** The tier kind (an AppConstants tier name) of the first of the item's bundles the user holds; "" for none. */
fun getBundlePurchasedType(entitlements: ArrayList<Entitlements>?, bundles: List<MenuAccessBundleModel>?): String =
    purchasedEntitlement(entitlements, bundles)?.type ?: ""

/** The bundle identifier of the first of the item's bundles the user holds; "" for none. */
fun getBundlePurchasedToken(entitlements: ArrayList<Entitlements>?, bundles: List<MenuAccessBundleModel>?): String =
    purchasedEntitlement(entitlements, bundles)?.bundle_token ?: ""

fun isExternalsOnFromEntitlements(bundleId: String?, entitlements: ArrayList<Entitlements>?): Boolean =
    activeEntitlement(bundleId, entitlements, AppConstants.EXTERNALS) != null

fun isSubscriptionOnFromEntitlements(bundleId: String?, entitlements: ArrayList<Entitlements>?): Boolean =
    activeEntitlement(bundleId, entitlements, AppConstants.SUBSCRIPTIONS) != null

fun isPurchaseOnFromEntitlements(bundleId: String?, entitlements: ArrayList<Entitlements>?): Boolean =
    activeEntitlement(bundleId, entitlements, AppConstants.PURCHASES) != null

fun isRentalOnFromEntitlements(bundleId: String?, entitlements: ArrayList<Entitlements>?): Boolean =
    activeEntitlement(bundleId, entitlements, AppConstants.RENTALS) != null

/** When the user's rental of this bundle runs out, in local time; "" when it has no end. */
fun rentalUTCToLocalTime(bundleId: String?, entitlements: ArrayList<Entitlements>?): String {
    val expires = activeEntitlement(bundleId, entitlements, AppConstants.RENTALS)?.expires_at
    return if (expires.isNullOrEmpty()) "" else AppUtils.convertIntoLocalTime(expires)
}

/** The user has a ticket for this event and the event has not ended. */
fun isEventOnFromEntitlements(bundleId: String?, entitlements: ArrayList<Entitlements>?, startsAt: String?, endsAt: String?): Boolean {
    if (bundleId.isNullOrEmpty() || entitlements == null) return false
    val ticket = entitlements.any { it.bundle_token == bundleId && AppConstants.EVENTS.equals(it.type, true) }
    return ticket && eventStartEndTimeValidation(startsAt, endsAt) != 0
}

/** The user already holds an entitlement in force for this bundle. */
fun isItemAlreadyPurchased(bundleToken: String?): Boolean =
    activeEntitlement(bundleToken, getEntitlementDataFromPreference()) != null

// ---------------------------------------------------------------- event and rental times

/**
 * Where now lies against an event's UTC window: 0 ended, 1 running, 2 upcoming. A time that is
 * missing or unreadable does not bound the window.
 */
fun eventStartEndTimeValidation(startsAt: String?, endsAt: String?): Int {
    val now = Date()
    val start = AppUtils.parseDate(startsAt)
    val end = AppUtils.parseDate(endsAt)
    return when {
        end != null && !now.before(end) -> 0
        start != null && now.before(start) -> 2
        else -> 1
    }
}

/** An event's UTC start in local time; null when there is none. */
fun convertEventUTCTimeToLocalRegionTime(utcTime: String?): String? =
    if (utcTime.isNullOrBlank()) null else AppUtils.convertIntoLocalTime(utcTime)

/**
 * The rental window of a rental tier, for example "30 days to start watching, 48 hours to finish
 * once started". start and finish are hours; null when neither is set.
 */
fun getRentalTimes(start: Long, finish: Long): String? {
    if (start <= 0L && finish <= 0L) return null
    val context = MyApplication.getAppContext()
    val never = context.getString(R.string.h3_rental_expires_never)
    val startText = if (start > 0L) hoursText(start) else never
    val finishText = if (finish > 0L) hoursText(finish) else never
    return context.getString(R.string.h3_rental_window, startText, finishText)
}

private fun hoursText(hours: Long): String {
    val context = MyApplication.getAppContext()
    return when {
        hours % 24L == 0L && hours >= 24L -> {
            val days = (hours / 24L).toInt()
            if (days == 1) context.getString(R.string.h3_time_day) else context.getString(R.string.h3_time_days, days)
        }
        hours == 1L -> context.getString(R.string.h3_time_hour)
        else -> context.getString(R.string.h3_time_hours, hours.toInt())
    }
}

// ---------------------------------------------------------------- entitlement requests

private fun IAPDataModel?.storeProductId(): String? =
    if (AppConstants.isAmazon) this?.amazon?.productId else this?.google?.productId

private fun entitlementRequest(productId: String?, bundleToken: String?, menu: Menu?): SaveEntitlementRequestModel {
    val signature = PersistentManager.getSignatureInfo()
    return SaveEntitlementRequestModel(
        product_id = productId,
        bundle_token = bundleToken,
        platform = if (AppConstants.isAmazon) "amazon" else "android",
        cid = menu?.cid,
        locale_id = signature?.locale_id,
        language = getAppLanguage(signature) ?: ""
    )
}

/** The entitlement to record once the store sells the first matched purchase tier for the item. */
fun getPurchaseEntitlementRequest(purchases: ArrayList<PurchasesModel>?, menu: Menu?): SaveEntitlementRequestModel {
    val tier = purchases?.firstOrNull()
    return entitlementRequest(tier?.iap.storeProductId(), tier?.identifier, menu)
}

fun getEventEntitlementRequest(events: ArrayList<EventsModel>?, menu: Menu?): SaveEntitlementRequestModel {
    val tier = events?.firstOrNull()
    return entitlementRequest(tier?.iap.storeProductId(), tier?.identifier, menu)
}

fun getRentalEntitlementRequest(rentals: ArrayList<RentalsModel>?, menu: Menu?): SaveEntitlementRequestModel {
    val tier = rentals?.firstOrNull()
    return entitlementRequest(tier?.iap.storeProductId(), tier?.identifier, menu)
}

/**
 * The registration (externals) entitlement of the item: its first bundle that is an externals
 * tier of the feed. Nothing is sold, so there is no product id.
 */
fun getRegistrationsEntitlementRequest(menu: Menu?): SaveEntitlementRequestModel {
    val externals = feed.tvod?.tiers?.externals.orEmpty()
    val bundle = menu?.menuAccess?.menuAccessBundleModel?.firstOrNull { bundle ->
        externals.any { it.identifier == bundle.identifier }
    }
    return entitlementRequest(null, bundle?.identifier, menu)
}

// ---------------------------------------------------------------- network

/** The active network is cellular (a network with Wi-Fi too counts as Wi-Fi). */
fun isConnectedToCellular(context: Context?): Boolean {
    val manager = (context ?: MyApplication.getAppContext())
        .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val network = manager.activeNetwork ?: return false
    val capabilities = manager.getNetworkCapabilities(network) ?: return false
    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
}

/**
 * The network carries traffic: the app's backend answers within three seconds. Blocking; call it
 * off the main thread.
 */
fun checkNetworkStrength(): Boolean {
    var connection: HttpURLConnection? = null
    return try {
        connection = URL(AppConstants.backendUrl()).openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        connection.requestMethod = "HEAD"
        connection.responseCode > 0
    } catch (e: IOException) {
        false
    } finally {
        connection?.disconnect()
    }
}

/** This network has internet access that the system has validated. */
fun Network.checkInternetAccessOnMain(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val capabilities = manager.getNetworkCapabilities(this) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

/**
 * A TVOD account endpoint (sign-in, sign-up, password, logout): a POST to it may answer with no
 * body, and a 401 from it means wrong credentials.
 */
fun isAPIEndPointContainsInUrl(encodedPath: String?): Boolean {
    if (encodedPath.isNullOrEmpty()) return false
    return listOf(
        TvodApiConstant.SIGN_IN_CALL_API_TVOD,
        TvodApiConstant.NEW_SIGN_UP_CALL_API_TVOD,
        TvodApiConstant.FORGOT_PASSWORD_EMAIL_API_TVOD,
        TvodApiConstant.SIGN_OUT_API_TVOD
    ).any { encodedPath.endsWith(it) }
}

/** Pending intents must state their mutability from Android 12; these are immutable. */
fun getFlagForPendingIntents(flag: Int): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flag or PendingIntent.FLAG_IMMUTABLE else flag

// ---------------------------------------------------------------- player source and ads

/** The URL without its query, for example "https://h/v.mp4?t=1" gives "https://h/v.mp4". */
fun getQueryRemovedURL(url: String): String {
    val cut = url.indexOf('?')
    return if (cut >= 0) url.substring(0, cut) else url
}

private fun hasVideoAds(): Boolean = !feed.videoAds?.adTagUrl.isNullOrBlank()

/** A pre-roll plays on this launch: the feed has an ad tag and the item's section allows ads. */
fun checkTheoAdPlayFrequency(): Boolean = hasVideoAds() && AppConstants.showAd

/** A pre-roll plays on this live item: the feed has an ad tag and the item allows ads. */
fun checkTheoAdPlayFrequencyLive(menu: Menu?): Boolean =
    menu != null && hasVideoAds() && (menu.isShowVideoAd || AppConstants.showAd)

/**
 * The item's ad tag: the feed's tag with its macros filled (third-party tags), the ad parameters
 * of its type and the key-values; null when the feed has no ad tag.
 */
fun getPlayerAdUrl(menu: Menu?): String? {
    val videoAds = feed.videoAds ?: return null
    val adTag = videoAds.adTagUrl
    if (menu == null || adTag.isNullOrBlank()) return null
    val builder = ParamBuilder()
    val type = videoAds.videoAdtype ?: ""
    var url = if (type == "thirdPartyAd") builder.getThirdPartyAdTagUrl(menu, videoAds, adTag) else adTag
    if (type.isNotEmpty()) {
        url += builder.getAuxiliaryParam(menu, videoAds, adTag)
    }
    if (type == "googleAd") {
        GoogleAdParam.adParams?.let { params ->
            url += "&" + MyApplication.getAppContext().getString(
                R.string.ad_google_param, params.rdId, params.isLat.toString(), params.idType
            )
        }
    }
    // The parameters are written as "&name=value"; a tag without a query starts it with "?".
    if (!url.contains('?') && url.contains('&')) {
        url = url.replaceFirst('&', '?')
    }
    return builder.buildIFAMacro(url)
}

/**
 * The playable URL of the item: the feed's playback token added and the playback macros filled.
 * In EPG mode the channel is the item's parent (its title); "" for an empty URL.
 */
fun getPlaybackMacroUrl(menu: Menu?, url: String?, isEPG: Boolean): String {
    val channel = if (isEPG) AppFeedManager.getParent(menu?.identifier)?.title ?: "" else ""
    return ParamBuilder().buildPlaybackMacroUrl(menu, url, channel) ?: ""
}

/**
 * The ad breaks of a source: one IMA pre-roll of the ad tag. An extra (fromExtra) takes its ads
 * from the extra (trailerMenu) when no tag was given; no tag gives no breaks.
 */
fun setCuePoints(adUrl: String?, fromExtra: Boolean, trailerMenu: Menu?, item: Menu?): List<AdDescription> {
    val target = if (fromExtra) trailerMenu else item
    val tag = if (adUrl.isNullOrBlank()) getPlayerAdUrl(target) else adUrl
    if (tag.isNullOrBlank()) return emptyList()
    return listOf(GoogleImaAdDescription.Builder().source(tag).timeOffset("start").build())
}
