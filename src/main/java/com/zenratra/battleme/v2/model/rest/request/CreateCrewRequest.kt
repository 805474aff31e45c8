/*
 * Crew request body with a required name and an optional description defaulting to null.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

data class CreateCrewRequest(
    @ProguardKeepClassField val name: String,
    @ProguardKeepClassField val description: String? = null
)
