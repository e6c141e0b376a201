/*
 * Carries a list of photo paths with a type, title and creation time as a Parcelable, so it can be
 * passed in intents or bundles.
 */
package com.milavan.hzsc.camera.feature.imagetools.format.bean

import android.os.Parcel
import android.os.Parcelable

data class FormatPhoto(
    var paths: MutableList<String>? = null,
    var type: String = "",
    var title: String = "",
    var creatTime: Long = 0
) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(paths)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeLong(creatTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormatPhoto> {
        override fun createFromParcel(parcel: Parcel): FormatPhoto {
            // Reads the fields back in the same order that writeToParcel writes them. A null paths
            // list comes back as null, and because type and title are never null here, the !!
            // reads succeed.
            return FormatPhoto(
                parcel.createStringArrayList(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong())
        }

        override fun newArray(size: Int): Array<FormatPhoto?> {
            return arrayOfNulls(size)
        }
    }
}
