package core2.maz.com.core2.features.tvod.model.responseModel

/**
 * DRM data of a stream: the Widevine licence URL.
 */
data class Drm(
    val license_url: String? = null
)
