/*
 * Maps integer product type codes to entries by linear search; unmatched codes resolve to UNKNOWN.
 */
package com.zenratra.battleme.v2.model.shop

enum class ShopProductType(val value: Int) {
    PREMIUM_ACCOUNT(8),
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun getTypeByIntValue(intValue: Int): ShopProductType {
            return values().find { it.value == intValue } ?: UNKNOWN
        }
    }
}
