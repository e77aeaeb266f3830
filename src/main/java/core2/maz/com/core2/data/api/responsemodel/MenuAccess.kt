package core2.maz.com.core2.data.api.responsemodel

import java.io.Serializable

/**
 * Access to a TVOD item: the tiers that unlock it and, for events, its UTC start and end
 * (ISO 8601).
 */
data class MenuAccess(
    var startsAt: String? = null,
    var endsAt: String? = null,
    var menuAccessBundleModel: ArrayList<MenuAccessBundleModel>? = null
) : Serializable
