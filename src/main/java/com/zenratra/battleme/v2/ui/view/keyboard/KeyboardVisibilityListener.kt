/*
 * Calls back with true or false each time the activity's keyboard-open state changes, and ties
 * itself to the activity lifecycle. Construction registers it as a lifecycle observer. ON_RESUME
 * adds a global layout listener on the activity root view and ON_PAUSE removes it, so checks run
 * only while the activity is resumed. On each layout pass, the listener compares isKeyboardOpen
 * with the last state it saw and calls back only when they differ.
 */
package com.zenratra.battleme.v2.ui.view.keyboard

import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import unnamed.getActivityRootView
import unnamed.isKeyboardOpen

/**
 * With a null activity, nothing is registered and the callback never fires.
 */
class KeyboardVisibilityListener(private val activity: FragmentActivity?, private val callback: (isKeyboardVisible: Boolean) -> Any) :
        LifecycleObserver {

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

        // Set once at construction, so a keyboard that is already open then triggers no callback
        // until its state changes.
        private var keyboardShown = activity?.isKeyboardOpen() ?: false

        override fun onGlobalLayout() {
            val isShown = activity?.isKeyboardOpen() ?: false
            if (isShown == keyboardShown) {
                return
            }

            onKeyboardVisibilityChanged(isShown)
            keyboardShown = isShown
        }
    }

    init {
        activity?.lifecycle?.addObserver(this)
    }

    private fun onKeyboardVisibilityChanged(visible: Boolean) = when {
        visible -> callback(true)
        !visible -> callback(false)
        else -> Unit
    }

    private fun startListening() {
        activity?.getActivityRootView()?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    private fun stopListening() {
        activity?.getActivityRootView()?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onLifecyclePause() {
        stopListening()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onLifecycleResume() {
        startListening()
    }
}
