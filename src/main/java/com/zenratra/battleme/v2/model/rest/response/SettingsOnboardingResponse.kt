/*
 * Holds three integer onboarding level values, each zero until deserialization sets it.
 */
package com.zenratra.battleme.v2.model.rest.response

class SettingsOnboardingResponse {
    var level1 = 0
    var level2 = 0
    var level3 = 0
}
