/*
 * Carries a titled group of image paths with a creation time across Android Parcel boundaries, so
 * writeToParcel and createFromParcel must handle the same fields in the same order.
 */
package com.milavan.hzsc.camera.feature.imagetools.mark.model

import android.os.Parcel
import android.os.Parcelable

data class WatermarkPhoto(
    var paths: MutableList<String>? = null,
    var title: String? = null,
    var creatTime: Long = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(paths)
        parcel.writeString(title)
        parcel.writeLong(creatTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WatermarkPhoto> {
        /**
         * Reads the fields back in the order writeToParcel wrote them: path list, title, then
         * time.
         */
        override fun createFromParcel(parcel: Parcel): WatermarkPhoto {
            return WatermarkPhoto(
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<WatermarkPhoto?> {
            return arrayOfNulls(size)
        }
    }


}
