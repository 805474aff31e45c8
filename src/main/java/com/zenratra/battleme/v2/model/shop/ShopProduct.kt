package com.zenratra.battleme.v2.model.shop

import android.os.Parcel
import android.os.Parcelable
import unnamed.JsonKey

class ShopProduct() : Parcelable {
    @JsonKey("id")
    var id: Int = 0

    @JsonKey("subproducts")
    var subproducts: ArrayList<ShopProduct>? = null

    @JsonKey("description")
    var description: String? = null

    @JsonKey("previewImageUrl")
    var previewImageUrl: String? = null

    @JsonKey("androidSku")
    var androidSku: String? = null

    @JsonKey("name")
    var name: String? = null

    @JsonKey("amount")
    var amount: Int = 0

    @JsonKey("priceBenjis")
    var priceBenjis: Int = 0

    @JsonKey("priceUsd")
    var priceUsd: Float = 0f

    @JsonKey("discount")
    var discount: Int = 0

    /**
     * Holds the raw int. productType maps every value other than 8 to UNKNOWN, and setting UNKNOWN
     * stores -1.
     */
    @JsonKey("type")
    var _type: Int = 0
    var productType: ShopProductType
        get() = ShopProductType.getTypeByIntValue(_type)
        set(value) {
            _type = value.value
        }

    @JsonKey("bought")
    var isBought: Boolean = false

    @JsonKey("haveSubproducts")
    var isHaveSubproducts: Boolean = false

    @JsonKey("expiration")
    var expiration: Long = 0L

    /**
     * Field order must match writeToParcel exactly. Booleans are written as ints here, not as
     * bytes as in PurchaseDto.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        // Nested products use this class's own CREATOR, so each one can carry its own subproducts.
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
        // A null list is written as empty, so after a round trip subproducts is an empty list, not
        // null.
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
