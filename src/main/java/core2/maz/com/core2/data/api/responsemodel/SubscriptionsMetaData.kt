/*
 * Carries duration, freeTrial, a default flag and IAP data, and implements Parcelable by hand.
 * writeToParcel and the Parcel constructor must stay in lockstep: each handles the same ints in
 * the same order, so any added or reordered field needs matching edits in both.
 */
package core2.maz.com.core2.data.api.responsemodel

import android.os.Parcel
import android.os.Parcelable

data class SubscriptionsMetaData(
    var duration: Int? = Integer.MIN_VALUE,
    var freeTrial: Int? = Integer.MIN_VALUE,
    var isDefault: Boolean = false,
    var iap: IAPDataModel?
) : Parcelable {
    // Nullable values are preceded by a 0/1 presence flag.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) IAPDataModel.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the var into a local lets the null check smart-cast it, since a mutable property
        // could change between the check and the write.
        val duration = duration
        if (duration == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(duration)
        }
        val freeTrial = freeTrial
        if (freeTrial == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(freeTrial)
        }
        // isDefault has no presence flag: it is written as 1 or 0 and read back as nonzero.
        parcel.writeInt(if (isDefault) 1 else 0)
        val iap = iap
        if (iap == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested model writes straight into this parcel, so reading it needs the same
            // parcel right after its flag.
            iap.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubscriptionsMetaData> {
        override fun createFromParcel(parcel: Parcel): SubscriptionsMetaData {
            return SubscriptionsMetaData(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionsMetaData?> {
            return arrayOfNulls(size)
        }
    }
}
