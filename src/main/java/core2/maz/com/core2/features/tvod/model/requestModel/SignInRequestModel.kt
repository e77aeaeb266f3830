package core2.maz.com.core2.features.tvod.model.requestModel

/**
 * Body of a TVOD sign-in.
 */
data class SignInRequestModel(
    val email: String,
    val password: String,
    val app_id: Int
)
