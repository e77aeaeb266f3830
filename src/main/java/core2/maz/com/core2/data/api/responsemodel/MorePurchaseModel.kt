package core2.maz.com.core2.data.api.responsemodel

/**
 * A row of the "more purchase options" list. typeID: 920 rental, 921 single row without price,
 * 922 event, 923 purchase. Rental times are in hours, eventStartTime is UTC (ISO 8601).
 */
data class MorePurchaseModel(
    var typeID: Int? = null,
    var typeName: String? = null,
    var title: String? = null,
    var iap: IAPDataModel? = null,
    var rentalStartTime: Long? = null,
    var rentalFinishTime: Long? = null,
    var eventStartTime: String? = null
)
