package com.zenratra.battleme.v2.base

import android.app.Activity
import android.os.Bundle

/**
 * An activity with no screen that finishes as soon as it is created. The main screen starts it
 * as it closes on the second back press, so the task ends on an empty activity instead of
 * returning to one left below.
 */
class DummyFinishActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
