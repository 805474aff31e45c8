/*
 * Base class holding a nullable price in micros and a currency code.
 */
package com.zenratra.battleme.v2.model.shop

open class SkuDetailsBase(val priceAmountMicros: Long?, val priceCurrencyCode: String?)
