/*
 * Extends User with a sign-in status and onboarding item type and id, both defaulting to -1.
 */
package com.zenratra.battleme.v2.model.rest.response

import com.zenratra.battleme.v2.model.User

class SignInResponse : User() {
    var signInStatus: String? = null
    var onboardingItemType = -1
    var onboardingItemId = -1
}
