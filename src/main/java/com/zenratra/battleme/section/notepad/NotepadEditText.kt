/*
 * An EditText that attaches a NotepadTouchListener in every constructor and exposes a lazily
 * created handler and gesture detector for it. reportCursorPosition forwards the caret offset to
 * the registered callback. Any work still queued on the handler is dropped when the view is
 * detached.
 */
package com.zenratra.battleme.section.notepad

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.ViewConfiguration
import android.widget.EditText

import unnamed.MainHandlerProvider
import unnamed.NotepadGestureProvider
import unnamed.NotepadTouchListener

class NotepadEditText : EditText {

    val uiHandler: Handler by lazy(MainHandlerProvider)
    val gestureDetector: GestureDetector by lazy(NotepadGestureProvider(this))
    private var textClickListener: ((Int) -> Any)? = null

    constructor(context: Context?) : super(context) {
        setOnTouchListener(NotepadTouchListener(this))
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setOnTouchListener(NotepadTouchListener(this))
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setOnTouchListener(NotepadTouchListener(this))
    }

    /**
     * Reports only when the selection is collapsed. A caret at 5 with nothing selected reports 5,
     * a selection from 2 to 7 reports nothing, and with no listener set nothing happens.
     */
    fun reportCursorPosition() {
        val cursorPosition = selectionStart
        if(cursorPosition == selectionEnd)
            textClickListener?.invoke(cursorPosition)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passing null matches every token, so all pending callbacks and messages are removed and
        // none run after the view leaves its window.
        uiHandler.removeCallbacksAndMessages(null)
    }

    fun setOnTextClickListener(listener: ((Int) -> Any)?) {
        textClickListener = listener
    }

    companion object {
        val doubleTapTimeout: Int by lazy { ViewConfiguration.getDoubleTapTimeout() }
    }
}
