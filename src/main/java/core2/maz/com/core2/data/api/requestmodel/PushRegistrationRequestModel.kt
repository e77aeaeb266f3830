package core2.maz.com.core2.data.api.requestmodel

/**
 * Body of the push registration: this installation, its platform and whether it wants pushes.
 */
data class PushRegistrationRequestModel(
    val app_id: Int,
    val device_id: String,
    val platform: String,
    val enabled: Boolean
)
