package core2.maz.com.core2.data.api.responsemodel

/**
 * The feed's metering rule: a user may watch [views] locked items every [days] days.
 */
data class Metering(
    var views: Int = 0,
    var days: Int = 0
)
