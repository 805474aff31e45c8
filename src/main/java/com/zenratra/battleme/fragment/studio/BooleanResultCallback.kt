/*
 * Adapts a dialog's outcome to a Boolean lambda: accept gives true, deny gives false, and checked
 * is ignored.
 */
package com.zenratra.battleme.fragment.studio

import unnamed.DialogCallback

class BooleanResultCallback(private val callback: (Boolean) -> Unit) : DialogCallback() {

    override fun onAccepted(checked: Boolean) {
        callback.invoke(true)
    }

    override fun onDenied(checked: Boolean) {
        callback.invoke(false)
    }

}
