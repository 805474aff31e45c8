/*
 * Models a skin pack that Gson fills from JSON and that Android can pass through a Parcel. The
 * JSON keys "free", "bought" and "new" are mapped onto the three boolean flags by their
 * annotations. writeToParcel and the Parcel constructor must handle fields in the same order: id,
 * name, icon, productIds, then the bought, new and free flags. CREATOR sends unparceling to that
 * constructor.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SkinPack() : Parcelable {
    var icon: String? = null
    @SerializedName("free")
    var isFree: Boolean = false
    @SerializedName("bought")
    var isBought: Boolean = false
    @SerializedName("new")
    var isNew: Boolean = false
    var name: String? = null
    var productIds: List<String>? = null
    var id: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let {
            it.writeInt(id)
            it.writeString(name)
            it.writeString(icon)
            it.writeStringList(productIds)
            // Each flag takes one byte, 1 for true and 0 for false. The reader treats any nonzero
            // byte as true.
            it.writeByte(if (isBought) 1.toByte() else 0.toByte())
            it.writeByte(if (isNew) 1.toByte() else 0.toByte())
            it.writeByte(if (isFree) 1.toByte() else 0.toByte())
        }
    }

    /**
     * A null name gives the text "null", because toString is called on the nullable value.
     */
    override fun toString() = name.toString()

    override fun describeContents(): Int {
        return 0
    }

    constructor(source: Parcel) : this() {
        with(source) {
            id = readInt()
            name = readString()
            icon = readString()
            // A null list that writeStringList wrote comes back as null here, not as an empty
            // list.
            productIds = createStringArrayList()
            isBought = readByte() != 0.toByte()
            isNew = readByte() != 0.toByte()
            isFree = readByte() != 0.toByte()
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SkinPack> = object : Parcelable.Creator<SkinPack> {
            override fun createFromParcel(source: Parcel): SkinPack = SkinPack(source)
            override fun newArray(size: Int): Array<SkinPack?> = arrayOfNulls(size)
        }
    }
}
