/*
 * Request body carrying a single integer level value.
 */
package com.zenratra.battleme.v2.model.rest.request

import com.zenratra.battleme.annotation.ProguardKeepClassField

data class OnboardingLevelUpRequest(
    @ProguardKeepClassField val level: Int
)
