/*
 * Reads the User stored under EXTRA_OPPONENT in the fragment's arguments, or null.
 */
package com.zenratra.battleme.section.draft

import com.zenratra.battleme.v2.model.User

class OpponentArgument(val fragment: DraftsFragment) : (() -> User?) {
    override fun invoke() = fragment.arguments?.getParcelable<User?>("EXTRA_OPPONENT")
}
