package core2.maz.com.core2.data.api.responsemodel

/**
 * A registration tier: unlocked for free by a logged-in user.
 */
data class ExternalsModel(
    var identifier: String? = null,
    var title: String? = null
)
