/*
 * Three plain playback states for a user, with no attached data.
 */
package com.zenratra.battleme.v2.model

enum class UserPlaybackState {
    DEFAULT, ACTIVE, MUTE
}
