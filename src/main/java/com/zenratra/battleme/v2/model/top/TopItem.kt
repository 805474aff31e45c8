/*
 * Base for ranked entries with scores and a wrapped item. Equality and hashing use only the
 * subclass's id, so two entries match when they share a class and an id, whatever their scores.
 */
package com.zenratra.battleme.v2.model.top

abstract class TopItem<T>(
    val rank: Int = 0,
    val score: Int = 0,
    val prevScore: Int = 0,
    val totalScore: Int = 0,
    val prevRank: Int = 0,
    val item: T
) {
    abstract val id: Int

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TopItem<*>

        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }
}
