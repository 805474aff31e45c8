/*
 * Shows each message emitted by a LiveData as a toast.
 */
package com.zenratra.battleme.section.video.recorder

import androidx.lifecycle.Observer
import unnamed.ToastHelper

internal object MessageObserver : Observer<String> {

    override fun onChanged(message: String?) {
        ToastHelper.showToast(message)
    }

}
