package core2.maz.com.core2.features.tvod.model.responseModel

/**
 * The identity provider a TVOD user signed in with.
 */
data class IDP(
    val name: String? = null,
    val description: String? = null
)
