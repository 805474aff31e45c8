/*
 * Reports through AnalyticsTracker3 whether the changed preset helped: true on the positive
 * answer, false on the negative one.
 */
package com.zenratra.battleme.section.main

import unnamed.DialogCallback
import unnamed.AnalyticsTracker3

class PresetChangedListener : DialogCallback() {

    override fun onPositive(checked: Boolean) {
        AnalyticsTracker3.trackPresetHelped(true)
    }

    override fun onNegative(checked: Boolean) {
        AnalyticsTracker3.trackPresetHelped(false)
    }

}
