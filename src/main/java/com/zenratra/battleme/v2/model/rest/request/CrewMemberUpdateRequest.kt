/*
 * Mutable update body whose role and title both default to null.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.v2.model.Crew

data class CrewMemberUpdateRequest(
    var role: Crew.Role? = null,
    var title: String? = null
)
