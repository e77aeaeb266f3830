/*
 * Mutable data holder of product, token, platform and customer fields; the customer, purchase,
 * receipt and language strings default to empty, and locale_id to Integer.MIN_VALUE.
 */
package core2.maz.com.core2.data.api.responsemodel

data class SaveEntitlementRequestModel(
    var product_id: String? = null,
    var bundle_token: String? = null,
    var platform: String? = null,
    var cid: String? = null,
    var customer_id: String = "",
    var purchase_token: String = "",
    var receipt_id: String = "",
    var locale_id: Int? = Integer.MIN_VALUE,
    var language: String = ""
)
