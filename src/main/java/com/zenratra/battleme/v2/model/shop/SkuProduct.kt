/*
 * Mutable SKU with USD and benjis prices, used to construct a PurchaseDto.
 */
package com.zenratra.battleme.v2.model.shop

class SkuProduct(var sku: String? = null,
                 var priceUsd: Float = 0f,
                 var priceBenjis: Int = 0)
