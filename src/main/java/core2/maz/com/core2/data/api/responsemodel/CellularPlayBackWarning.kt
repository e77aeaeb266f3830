package core2.maz.com.core2.data.api.responsemodel

/**
 * The warning shown before playing on cellular data.
 */
data class CellularPlayBackWarning(
    var title: String? = null,
    var message: String? = null
)
