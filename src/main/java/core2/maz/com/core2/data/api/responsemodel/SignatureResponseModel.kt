package core2.maz.com.core2.data.api.responsemodel

/**
 * Where the user is, as the app API reports it: locale id, region, country code and language.
 */
data class SignatureResponseModel(
    var locale_id: Int = 0,
    var region: String? = null,
    var country: String? = null,
    var language: String? = null
)
