package core2.maz.com.core2.data.api.responsemodel

/**
 * confirmAfter: minutes without interaction after which the player asks to continue watching.
 */
data class ContinueWatching(
    var confirmAfter: Int? = null
)
