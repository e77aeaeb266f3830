/*
 * Polling login result with token, success and expiry flags, an error, a mutable profile list and
 * a nullable idp.
 */
package core2.maz.com.core2.features.tvod.model.responseModel

data class TvodPollingLoginResponse(
    val token: String,
    val polling_success: Boolean,
    val session_expires: Boolean,
    val error: String,
    var profile: MutableList<ProfileModal>,
    var idp: IDP?
)
