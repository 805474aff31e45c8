/*
 * On agreement with the updated-privacy dialog, clears the flag that makes MainTabActivity show
 * it, then posts the agreement to the server.
 */
package com.zenratra.battleme.section.main

import com.zenratra.battleme.v2.rest.WebApiManager
import unnamed.DialogCallback
import unnamed.SettingsManager

class PrivacyAgreeListener : DialogCallback() {

    override fun onPositive(checked: Boolean) {
        SettingsManager.setPrivacyPopupShown(false)
        WebApiManager.getApi().privacyPostAgree(PrivacyPostCallback())
    }

}
