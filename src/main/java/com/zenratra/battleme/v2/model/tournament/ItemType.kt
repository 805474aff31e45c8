/*
 * Marks an entry as a track or battle; getTypeSafe gives UNKNOWN for null or unmatched names.
 */
package com.zenratra.battleme.v2.model.tournament

enum class ItemType {
    TRACK,
    BATTLE,
    UNKNOWN;

    companion object {
        fun getTypeSafe(name: String?): ItemType {
            return ItemType.values().find { it.name == name } ?: ItemType.UNKNOWN
        }
    }
}
