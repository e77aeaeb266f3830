package core2.maz.com.core2.data.api.responsemodel

/**
 * Something the TVOD user owns: bundle_token names the tier, type is its kind (one of the
 * AppConstants tier names: externals, subscriptions, purchases, rentals, events).
 * starts_at/expires_at are UTC ISO 8601 times; expires_at is null when it never ends.
 */
data class Entitlements(
    var bundle_token: String? = null,
    var type: String? = null,
    var product_id: String? = null,
    var platform: String? = null,
    var cid: String? = null,
    var starts_at: String? = null,
    var expires_at: String? = null
)
