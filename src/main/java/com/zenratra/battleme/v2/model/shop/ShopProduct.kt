/*
 * A shop product as parsed from JSON by Gson using the SerializedName keys, and carried between
 * components as a Parcelable. Products nest through subproducts, which are parcelled with the same
 * CREATOR, so each child is written in full inside its parent. The raw type int is kept in _type
 * and exposed as a ShopProductType through productType.
 */
package com.zenratra.battleme.v2.model.shop

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ShopProduct() : Parcelable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("subproducts")
    var subproducts: ArrayList<ShopProduct>? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("previewImageUrl")
    var previewImageUrl: String? = null

    @SerializedName("androidSku")
    var androidSku: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("amount")
    var amount: Int = 0

    @SerializedName("priceBenjis")
    var priceBenjis: Int = 0

    @SerializedName("priceUsd")
    var priceUsd: Float = 0f

    @SerializedName("discount")
    var discount: Int = 0

    /**
     * Raw server value that keeps numbers with no matching enum entry, which productType then
     * reports as UNKNOWN; for example, the default 0 reads as UNKNOWN and 8 reads as
     * PREMIUM_ACCOUNT.
     */
    @SerializedName("type")
    var _type: Int = 0
    var productType: ShopProductType
        get() = ShopProductType.getTypeByIntValue(_type)
        set(value) {
            // Setting UNKNOWN stores -1, not the previous raw value.
            _type = value.value
        }

    @SerializedName("bought")
    var isBought: Boolean = false

    @SerializedName("haveSubproducts")
    var isHaveSubproducts: Boolean = false

    @SerializedName("expiration")
    var expiration: Long = 0L

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        subproducts = parcel.createTypedArrayList(CREATOR)
        description = parcel.readString()
        previewImageUrl = parcel.readString()
        androidSku = parcel.readString()
        name = parcel.readString()
        amount = parcel.readInt()
        priceBenjis = parcel.readInt()
        priceUsd = parcel.readFloat()
        discount = parcel.readInt()
        _type = parcel.readInt()
        isBought = parcel.readInt() != 0
        isHaveSubproducts = parcel.readInt() != 0
        expiration = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // A null list is written as empty, so after a parcel round trip subproducts is an empty
        // list rather than null.
        parcel.writeTypedList(subproducts ?: arrayListOf())
        parcel.writeString(description)
        parcel.writeString(previewImageUrl)
        parcel.writeString(androidSku)
        parcel.writeString(name)
        parcel.writeInt(amount)
        parcel.writeInt(priceBenjis)
        parcel.writeFloat(priceUsd)
        parcel.writeInt(discount)
        parcel.writeInt(_type)
        // Booleans go out as ints, 1 or 0, and read back true for any non-zero value.
        parcel.writeInt(if (isBought) 1 else 0)
        parcel.writeInt(if (isHaveSubproducts) 1 else 0)
        parcel.writeLong(expiration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShopProduct> {
            override fun createFromParcel(parcel: Parcel): ShopProduct {
                return ShopProduct(parcel)
            }

            override fun newArray(size: Int): Array<ShopProduct?> {
                return arrayOfNulls(size)
            }
        }
    }
}
