/*
 * Pairs each content kind with a fixed integer code, value.
 */
package com.zenratra.battleme.v2.model

enum class ContentType(val value: Int) {
    TRACK_SOLO(0), BATTLE(1), TOURNAMENT(2);
}
