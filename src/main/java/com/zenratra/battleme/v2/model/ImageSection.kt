/*
 * Enumerates three image section kinds: RADIO, THUMB and ICON.
 */
package com.zenratra.battleme.v2.model

@Suppress("EnumEntryName")
enum class ImageSection {
    RADIO, THUMB, ICON
}
