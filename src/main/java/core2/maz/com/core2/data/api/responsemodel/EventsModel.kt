package core2.maz.com.core2.data.api.responsemodel

/**
 * An event ticket tier. The event's times are the item's menuAccess startsAt/endsAt.
 */
data class EventsModel(
    var identifier: String? = null,
    var title: String? = null,
    var iap: IAPDataModel? = null
)
