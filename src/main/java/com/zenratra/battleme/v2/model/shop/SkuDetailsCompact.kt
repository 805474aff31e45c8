/*
 * Copies the type, display price, subscription and trial period strings, price micros and currency
 * code out of a SkuDetails into plain fields.
 */
package com.zenratra.battleme.v2.model.shop

import unnamed.SkuDetails

class SkuDetailsCompact(
        val type: String,
        val price: String,
        val subscriptionPeriod: String?,
        val freeTrialPeriod: String?,
        priceAmountMicros: Long?,
        priceCurrencyCode: String?
) : SkuDetailsBase(priceAmountMicros, priceCurrencyCode) {

    /**
     * Takes each value straight from the matching getter.
     */
    constructor(details: SkuDetails) : this(
            details.getType(),
            details.getPrice(),
            details.getSubscriptionPeriod(),
            details.getFreeTrialPeriod(),
            details.getPriceAmountMicros(),
            details.getPriceCurrencyCode()
    )

}
