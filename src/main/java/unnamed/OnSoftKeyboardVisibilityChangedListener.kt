package unnamed

/**
 * Told by the layouts that watch their height whether the soft keyboard is shown.
 */
fun interface OnSoftKeyboardVisibilityChangedListener {
    fun onSoftKeyboardVisibilityChanged(visible: Boolean)
}
