/*
 * Request body pairing a purchase's order, product, token and consume flag with optional price
 * data.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.v2.model.shop.SkuDetailsCompact
import com.google.gson.annotations.SerializedName
import unnamed.PurchaseInfo
import unnamed.SkuDetailsManager

data class ValidatePurchaseRequest(
        val orderId: String?,
        val productId: String?,
        val token: String?,
        @field:SerializedName("consume") val isConsume: Boolean,
        val priceAmountMicros: Long?,
        val priceCurrencyCode: String?
) {

    @JvmOverloads
    constructor(
            purchase: PurchaseInfo,
            skuDetailsCompact: SkuDetailsCompact? = SkuDetailsManager.getCachedSkuDetails(purchase.productId)
    ) : this(
            orderId = purchase.orderId,
            productId = purchase.productId,
            token = purchase.purchaseToken,
            isConsume = purchase.isConsumable,
            priceAmountMicros = skuDetailsCompact?.priceAmountMicros,
            priceCurrencyCode = skuDetailsCompact?.priceCurrencyCode
    )
}
