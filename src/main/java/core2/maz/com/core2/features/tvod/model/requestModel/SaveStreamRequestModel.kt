package core2.maz.com.core2.features.tvod.model.requestModel

/**
 * Body of a stream POST for a logged-in user. fetchLicense asks for the DRM data as well.
 */
data class SaveStreamRequestModel(
    val cid: String,
    val progress: Int,
    var locale_id: Int,
    var language: String,
    var platform: String,
    val fetchLicense: Boolean
) {
}
