/*
 * Mutable data holder for a rental with IAP data and start and finish longs defaulting to 0.
 */
package core2.maz.com.core2.data.api.responsemodel

data class RentalsModel(
    var identifier: String? = null,
    var title: String? = null,
    var iap: IAPDataModel? = null,
    var start: Long? = 0,
    var finish: Long? = 0
)
