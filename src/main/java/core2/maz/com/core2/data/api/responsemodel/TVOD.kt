package core2.maz.com.core2.data.api.responsemodel

/**
 * The TVOD settings of the feed: the sellable tiers and the per-store texts.
 */
data class TVOD(
    var tiers: TvodTiers? = null,
    var platforms: TvodPlatforms? = null
)

/**
 * Every tier the app offers, by kind. A bundle identifier in Menu.menuAccess names one of them.
 */
data class TvodTiers(
    var subscriptions: List<SubscriptionsModel>? = null,
    var rentals: List<RentalsModel>? = null,
    var events: List<EventsModel>? = null,
    var purchases: List<PurchasesModel>? = null,
    var externals: List<ExternalsModel>? = null
)

data class TvodPlatforms(
    var amazon: TvodPlatform? = null,
    var google: TvodPlatform? = null
)

/**
 * Texts shown on "more ways to watch" for one store, for a logged-in and a logged-out user.
 */
data class TvodPlatform(
    var loggedInUserExternalPurchaseText: String? = null,
    var loggedOutUserExternalPurchaseText: String? = null
)
