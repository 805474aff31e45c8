package com.zenratra.battleme.v2.model.rest.response

import unnamed.JsonKey

class OnboardingLevelUpResponse {
    /**
     * Read from the benjis key and stays 0 until assigned.
     */
    @JsonKey("benjis") var benjis = 0
}
