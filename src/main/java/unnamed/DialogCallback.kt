package unnamed

/**
 * Buttons of the alerts built by DialogHelper. DialogHelper reports the button pressed through
 * onPositive, onNegative and onNeutral (with the state of the "don't show again" box, false when
 * the dialog has none) and a back press or outside touch through onCanceled.
 *
 * Screens override the handler under the name that reads best at their call site; each of the
 * names below is a no-op until overridden and is called from the button it belongs to:
 * positive: onResult, onConfirm, onConfirmed, onPositiveClicked, onPositiveClick, onAccepted,
 * onDialogResult, onUseCurrentBeat; negative: onNegativeClicked, onDenied; neutral: onSelectAnother.
 */
open class DialogCallback {

    open fun onPositive(checked: Boolean) {
        onResult(checked)
        onConfirm(checked)
        onConfirmed(checked)
        onPositiveClicked(checked)
        onPositiveClick(checked)
        onAccepted(checked)
        onDialogResult(checked)
        onUseCurrentBeat(checked)
    }

    open fun onNegative(checked: Boolean) {
        onNegativeClicked(checked)
        onDenied(checked)
    }

    open fun onNeutral(checked: Boolean) {
        onSelectAnother(checked)
    }

    open fun onCanceled() {}

    open fun onResult(checked: Boolean) {}

    open fun onConfirm(checked: Boolean) {}

    open fun onConfirmed(checked: Boolean) {}

    open fun onPositiveClicked(checked: Boolean) {}

    open fun onPositiveClick(checked: Boolean) {}

    open fun onAccepted(checked: Boolean) {}

    open fun onDialogResult(checked: Boolean) {}

    open fun onUseCurrentBeat(checked: Boolean) {}

    open fun onNegativeClicked(checked: Boolean) {}

    open fun onDenied(checked: Boolean) {}

    open fun onSelectAnother(checked: Boolean) {}
}
