/*
 * Describes a dialog button with a title, a subtitle, an optional purchase and badge, a premium
 * flag, and a type stored as raw text. The type is held under the JSON key "type" and exposed
 * through buttonType, which maps any missing or unrecognised value to UNKNOWN. Parcel writing and
 * reading follow one shared order, ending with the type string.
 */
package com.zenratra.battleme.v2.model.dialog

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import com.google.gson.annotations.SerializedName

class Button(
        var title: String?,
        var subtitle: String?,
        val purchase: PurchaseItem?,
        var badge: Badge? = null,
        val isPremium: Boolean = false
) : Parcelable {

    /**
     * Only the secondary constructors, the Parcel constructor or Gson deserialisation set this;
     * the primary constructor leaves it null, so buttonType then reports UNKNOWN.
     */
    @SerializedName("type")
    private var _type: String? = null

    constructor(title: String?, subtitle: String?, buttonType: Type, purchase: PurchaseItem?, badge: Badge? = null, isPremium: Boolean = false) : this(title, subtitle, purchase, badge, isPremium) {
        this._type = buttonType.name
    }

    constructor(title: String, buttonType: Type, purchase: PurchaseItem? = null, badge: Badge? = null, isPremium: Boolean = false) : this(title, null, buttonType, purchase, badge, isPremium)

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readParcelable<PurchaseItem>(PurchaseItem::class.java.classLoader),
            source.readParcelable<Badge>(Badge::class.java.classLoader),
            1 == source.readByte().toInt()
    ) {
        // Read last because writeToParcel writes it after the premium byte; changing the order on
        // either side would misalign every field after the change.
        this._type = source.readString()
    }

    /**
     * Computed on each access and matched by case-sensitive name, so "GOLD" gives GOLD while
     * "gold" or null gives UNKNOWN.
     */
    val buttonType: Type
        get() = Type.values().firstOrNull { it.name == _type } ?: Type.UNKNOWN

    enum class Type {
        COMMON,
        GOLD,
        UNKNOWN
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(subtitle)
        writeParcelable(purchase, flags)
        writeParcelable(badge, flags)
        writeByte((if (isPremium) 1 else 0).toByte())
        writeString(_type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Button> = object : Parcelable.Creator<Button> {
            override fun createFromParcel(source: Parcel): Button = Button(source)
            override fun newArray(size: Int): Array<Button?> = arrayOfNulls(size)
        }
    }
}
