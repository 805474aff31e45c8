package unnamed

/**
 * An input dialog answer that only wants the text entered: onTextEntered.
 */
abstract class TextInputCallback : InputCallback {

    abstract fun onTextEntered(text: String)

    override fun onInput(text: String?) = onTextEntered(text ?: "")
}
