package unnamed

/**
 * An alert answer given as one Boolean: false for the positive button, true for the negative one
 * (the second choice, e.g. "save to drafts" instead of sending). The neutral button and a cancel
 * give no answer.
 */
class BooleanResultCallback2(private val callback: (Boolean) -> Unit) : DialogCallback() {

    override fun onPositive(checked: Boolean) = callback(false)

    override fun onNegative(checked: Boolean) = callback(true)
}
