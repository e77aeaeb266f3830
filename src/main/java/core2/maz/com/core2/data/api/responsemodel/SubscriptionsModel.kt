/*
 * Holds a subscription's identifier, title, default flag and list of SubscriptionsMetaData, and
 * implements Parcelable by hand. Writing puts the strings, the flag, then the list as a presence
 * flag, a size and each element in turn; the constructor reads them back in that exact order.
 */
package core2.maz.com.core2.data.api.responsemodel

import android.os.Parcel
import android.os.Parcelable

data class SubscriptionsModel(
    var identifier: String? = null,
    var title: String? = null,
    var isDefault: Boolean = false,
    var metadata: List<SubscriptionsMetaData>? = null
) : Parcelable {
    // The metadata list is preceded by a 0/1 presence flag and its size.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else List(parcel.readInt()) {
            // Elements are read back-to-back from one parcel, so each SubscriptionsMetaData must
            // consume exactly the values it wrote.
            SubscriptionsMetaData.CREATOR.createFromParcel(parcel)
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The strings get no presence flag because Parcel.writeString accepts null and readString
        // returns it.
        parcel.writeString(identifier)
        parcel.writeString(title)
        parcel.writeInt(if (isDefault) 1 else 0)
        val metadata = metadata
        if (metadata == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size lets the reader build a List of exactly that many entries; an empty list
            // writes flag 1 and size 0 and comes back empty, not null.
            parcel.writeInt(metadata.size)
            for (data in metadata) {
                data.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubscriptionsModel> {
        override fun createFromParcel(parcel: Parcel): SubscriptionsModel {
            return SubscriptionsModel(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionsModel?> {
            return arrayOfNulls(size)
        }
    }
}
