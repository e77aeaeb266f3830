package core2.maz.com.core2.features.tvod.model.requestModel

/**
 * Body of an app-usage report: which app, on which platform and installation, did what.
 */
data class AppUsageRequestModel(
    val app_id: Int,
    val platform: String,
    val device_id: String,
    val event: String
)
