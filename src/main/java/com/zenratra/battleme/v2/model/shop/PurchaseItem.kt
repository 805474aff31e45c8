/*
 * Extends PurchaseDto with flags for benjis and subscription purchases and a product type. Its
 * parcel form is the parent's fields followed by these three, so the write and read orders of both
 * classes must stay aligned.
 */
package com.zenratra.battleme.v2.model.shop

import android.os.Parcel
import android.os.Parcelable

class PurchaseItem : PurchaseDto {

    var isBenjis: Boolean = false
    var isSubscription: Boolean = false

    /**
     * Backed by a nullable field but never returns null: an unset type reads as UNKNOWN.
     */
    var benjisType: ShopProductType
        get() = _benjisType ?: ShopProductType.UNKNOWN
        set(value) {
            _benjisType = value
        }

    private var _benjisType: ShopProductType? = null

    constructor(
            purchase: PurchaseDto,
            isBenjis: Boolean = false,
            isSubscription: Boolean = false,
            benjisType: ShopProductType = ShopProductType.UNKNOWN
    ) : super(purchase) {
        this.isBenjis = isBenjis
        this.isSubscription = isSubscription
        this.benjisType = benjisType
    }

    /**
     * Goes through PurchaseDto(skuProduct), so amount is 0 and only the SKU and prices come from
     * the product.
     */
    constructor(skuProduct: SkuProduct, isBenjis: Boolean = false, isSubscription: Boolean = false, benjisType: ShopProductType = ShopProductType.UNKNOWN) : this(
            PurchaseDto(skuProduct), isBenjis, isSubscription, benjisType
    )

    constructor(parcel: Parcel) : super(parcel) {
        isBenjis = parcel.readByte() != 0.toByte()
        isSubscription = parcel.readByte() != 0.toByte()
        // The type travels as its int value, and a value with no matching entry comes back as
        // UNKNOWN; for example, 8 restores PREMIUM_ACCOUNT.
        benjisType = ShopProductType.getTypeByIntValue(parcel.readInt())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte((if (isBenjis) 1 else 0).toByte())
        parcel.writeByte((if (isSubscription) 1 else 0).toByte())
        parcel.writeInt(benjisType.value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PurchaseItem> {
            override fun createFromParcel(parcel: Parcel): PurchaseItem {
                return PurchaseItem(parcel)
            }

            override fun newArray(size: Int): Array<PurchaseItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
