/*
 * Holds the benjis amount read from the JSON key benjis, which defaults to zero.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.google.gson.annotations.SerializedName

class OnboardingLevelUpResponse {
    @SerializedName("benjis") var benjis = 0
}
