/*
 * Reads the Invite stored under EXTRA_INVITE_ID in the fragment's arguments, or null.
 */
package com.zenratra.battleme.section.draft

import com.zenratra.battleme.v2.model.Invite

class InviteArgument(val fragment: DraftsFragment) : (() -> Invite?) {
    override fun invoke() = fragment.arguments?.getParcelable<Invite?>("EXTRA_INVITE_ID")
}
