package core2.maz.com.core2.data.api.requestmodel

/**
 * Body of an analytics-log POST: the measurement-protocol URL that was hit and the app's API key.
 */
data class AnalyticsRequestModel(
    val url: String,
    val apiKey: String
)
