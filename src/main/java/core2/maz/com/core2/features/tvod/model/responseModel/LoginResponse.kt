/*
 * Pairs a non-null token with a non-null error string from a login reply.
 */
package core2.maz.com.core2.features.tvod.model.responseModel

data class LoginResponse(
    val token: String,
    val error: String
)
