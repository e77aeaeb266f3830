package core2.maz.com.core2.data.api.responsemodel

import java.io.Serializable

/**
 * A closed-caption track of an item: its file URL and language code.
 */
data class CaptionModel(
    var url: String? = null,
    var lang: String? = null
) : Serializable
