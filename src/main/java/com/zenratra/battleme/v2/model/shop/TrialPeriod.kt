/*
 * Matches names case-insensitively, so "p7d" gives P7D; null or any other string gives OTHER.
 */
package com.zenratra.battleme.v2.model.shop

enum class TrialPeriod {
    P3D,
    P7D,
    OTHER;

    companion object {
        fun fromString(str: String?): TrialPeriod {
            return values().firstOrNull { it.name.equals(str, ignoreCase = true) } ?: OTHER
        }
    }
}
