package core2.maz.com.core2.data.api.responsemodel

/**
 * A buy-to-own tier.
 */
data class PurchasesModel(
    var identifier: String? = null,
    var title: String? = null,
    var iap: IAPDataModel? = null
)
