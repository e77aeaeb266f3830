package core2.maz.com.core2.features.tvod.model.requestModel

/**
 * Body of a saved-item POST: the content id of the item.
 */
data class SaveItemRequestModel(
    val cid: String
)
