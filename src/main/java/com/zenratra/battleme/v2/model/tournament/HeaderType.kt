/*
 * Selects what a header shows; getTypeSafe returns UNKNOWN for null or unmatched names instead of
 * throwing.
 */
package com.zenratra.battleme.v2.model.tournament

enum class HeaderType {
    SUBMIT_BTN,
    RESUBMIT_BTN,
    LABEL,
    PREMIUM_BTN,
    UNKNOWN;

    companion object {
        fun getTypeSafe(name: String?): HeaderType {
            return values().find { it.name == name } ?: UNKNOWN
        }
    }
}
