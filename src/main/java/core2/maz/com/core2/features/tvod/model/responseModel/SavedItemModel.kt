package core2.maz.com.core2.features.tvod.model.responseModel

/**
 * A saved item of the TVOD user: the server's id of the entry and the item's content id.
 */
data class SavedItemModel(
    val id: Int = 0,
    val cid: String? = null
)
