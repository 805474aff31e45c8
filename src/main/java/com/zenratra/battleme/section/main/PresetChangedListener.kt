package com.zenratra.battleme.section.main

import unnamed.DialogCallback
import unnamed.EventTracker

class PresetChangedListener : DialogCallback() {

    /**
     * Records whether the user said the preset change helped.
     */
    override fun onPositive(checked: Boolean) {
        EventTracker.trackPresetHelped(true)
    }

    override fun onNegative(checked: Boolean) {
        EventTracker.trackPresetHelped(false)
    }

}
