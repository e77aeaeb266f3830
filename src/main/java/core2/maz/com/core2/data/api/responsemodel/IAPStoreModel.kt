package core2.maz.com.core2.data.api.responsemodel

import android.os.Parcel
import android.os.Parcelable

/**
 * A product in one store: its product id and its price.
 */
data class IAPStoreModel(
    var productId: String? = null,
    var price: Double? = null
) : Parcelable {
    // price is preceded by a 0/1 presence flag.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble()
    ) {
    }

    /**
     * The write order must match the Parcel constructor: productId, then price.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        val price = price
        if (price == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(price)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IAPStoreModel> {
        override fun createFromParcel(parcel: Parcel): IAPStoreModel {
            return IAPStoreModel(parcel)
        }

        override fun newArray(size: Int): Array<IAPStoreModel?> {
            return arrayOfNulls(size)
        }
    }
}
