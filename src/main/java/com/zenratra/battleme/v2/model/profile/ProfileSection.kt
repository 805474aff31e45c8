/*
 * Enumerates the two profile sections, BATTLES and INVITES, one of which gets selected.
 */
package com.zenratra.battleme.v2.model.profile

enum class ProfileSection {
    BATTLES,
    INVITES
}
