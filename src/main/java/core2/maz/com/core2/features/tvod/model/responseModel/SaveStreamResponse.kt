package core2.maz.com.core2.features.tvod.model.responseModel

/**
 * Body of a refused stream POST (403): the user's limit of concurrent streams.
 */
data class SaveStreamResponse(
    val max: Int = 0
)
