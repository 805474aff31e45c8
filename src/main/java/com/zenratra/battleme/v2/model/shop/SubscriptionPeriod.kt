/*
 * Parses a period string by case-insensitive name match; null or unmatched input, such as "P3M",
 * yields OTHER.
 */
package com.zenratra.battleme.v2.model.shop

enum class SubscriptionPeriod {
    P1W,
    P1M,
    P1Y,
    OTHER;

    companion object {
        fun fromString(str: String?): SubscriptionPeriod {
            return values().firstOrNull { it.name.equals(str, ignoreCase = true) } ?: OTHER
        }
    }
}
