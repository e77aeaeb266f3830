package core2.maz.com.core2.data.api.responsemodel

import java.io.Serializable

/**
 * A tier (by identifier) that gives access to an item.
 */
data class MenuAccessBundleModel(
    var identifier: String? = null
) : Serializable
