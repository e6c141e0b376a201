/*
 * Selectable mark item that serves as a multi-type list entry and can be passed through a Parcel;
 * its list item type is its type field.
 */
package com.milavan.hzsc.camera.bean

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

data class MarkMode(val type: Int, var select:Boolean, val title:String,
                    val url:Int, var left:Int=-1, var top:Int=-1): MultiItemEntity, Parcelable {

    override val itemType: Int
        get() = type

     /**
      * Write order must match the read order in createFromParcel; select is stored as 1 or 0 and
      * read back as nonzero.
      */
     override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(if (select) 1 else 0)
        parcel.writeString(title)
        parcel.writeInt(url)
        parcel.writeInt(left)
        parcel.writeInt(top)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MarkMode> {
        override fun createFromParcel(parcel: Parcel): MarkMode {
            return MarkMode(
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MarkMode?> {
            return arrayOfNulls(size)
        }
    }
}
