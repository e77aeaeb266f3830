/*
 * Carries a progress value for an optional cid with app, locale, platform and key fields.
 */
package core2.maz.com.core2.features.tvod.model.requestModel

data class SaveAnonymousStreamRequestModel(
    val app_id: Int,
    val cid: String? = null,
    val progress: Int,
    var locale_id: Int,
    var language: String? = null,
    var platform: String? = null,
    val key: String
) {
}
