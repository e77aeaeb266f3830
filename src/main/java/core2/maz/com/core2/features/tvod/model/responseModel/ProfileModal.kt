package core2.maz.com.core2.features.tvod.model.responseModel

/**
 * A profile of a TVOD account.
 */
data class ProfileModal(
    val id: String? = null,
    val name: String? = null
)
