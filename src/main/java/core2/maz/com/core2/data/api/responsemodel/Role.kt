package core2.maz.com.core2.data.api.responsemodel

import java.io.Serializable

/**
 * Cast and director of an item, each a comma-separated list of names.
 */
data class Role(
    var actor: String? = null,
    var director: String? = null
) : Serializable
