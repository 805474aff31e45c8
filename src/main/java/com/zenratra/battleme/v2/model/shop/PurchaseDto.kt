/*
 * A Parcelable purchase record holding amount, USD and benjis prices, store SKU, discount and
 * bought flag. It is built from a SkuProduct, copied from another PurchaseDto or rebuilt from a
 * Parcel, and subclasses append their own parcel data after these fields.
 */
package com.zenratra.battleme.v2.model.shop

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class PurchaseDto(
        val amount: Int,
        val priceUsd: Float = 0f,
        val priceBenjis: Int = 0,
        val androidSku: String?,
        val discount: Int = 0,
        @SerializedName("bought") var isBought: Boolean = false
) : Parcelable {

    /**
     * Only the prices and SKU come from the product; amount is set to 0, and discount and isBought
     * keep their defaults.
     */
    constructor(product: SkuProduct) : this(
            amount = 0,
            priceUsd = product.priceUsd,
            priceBenjis = product.priceBenjis,
            androidSku = product.sku
    )

    /**
     * Copies every field except isBought, so a copy always starts as not bought.
     */
    constructor(dto: PurchaseDto) : this(
            amount = dto.amount,
            priceUsd = dto.priceUsd,
            priceBenjis = dto.priceBenjis,
            androidSku = dto.androidSku,
            discount = dto.discount
    )

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readByte() > 0
    )

    /**
     * Write order must match the Parcel constructor's read order; isBought travels as one byte, 1
     * or 0, and reads back as true when above 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeFloat(priceUsd)
        parcel.writeInt(priceBenjis)
        parcel.writeString(androidSku)
        parcel.writeInt(discount)
        parcel.writeByte((if (isBought) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PurchaseDto> {
            override fun createFromParcel(parcel: Parcel): PurchaseDto {
                return PurchaseDto(parcel)
            }

            override fun newArray(size: Int): Array<PurchaseDto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
