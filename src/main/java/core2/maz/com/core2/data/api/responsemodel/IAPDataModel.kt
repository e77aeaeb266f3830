package core2.maz.com.core2.data.api.responsemodel

import android.os.Parcel
import android.os.Parcelable

/**
 * The in-app product of a tier for each store. A null entry means the tier is not sold there.
 */
data class IAPDataModel(
    var amazon: IAPStoreModel? = null,
    var google: IAPStoreModel? = null
) : Parcelable {
    // Each entry is preceded by a 0/1 presence flag.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) IAPStoreModel.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) IAPStoreModel.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    /**
     * The write order must match the Parcel constructor: amazon, then google.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        for (entry in arrayOf(amazon, google)) {
            if (entry == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                entry.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IAPDataModel> {
        override fun createFromParcel(parcel: Parcel): IAPDataModel {
            return IAPDataModel(parcel)
        }

        override fun newArray(size: Int): Array<IAPDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
