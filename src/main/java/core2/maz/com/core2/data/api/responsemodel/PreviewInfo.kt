package core2.maz.com.core2.data.api.responsemodel

import core2.maz.com.core2.data.model.Sizes
import java.io.Serializable

/**
 * The preview of an item shown on its interstitial: a cover image and a short clip.
 */
data class PreviewInfo(
    var image: String? = null,
    var sizes: ArrayList<Sizes>? = null,
    var imageAltTag: String? = null,
    var contentUrl: String? = null,
    var cid: String? = null
) : Serializable
