package unnamed

import android.view.GestureDetector
import android.view.MotionEvent
import com.zenratra.battleme.section.notepad.NotepadEditText

/**
 * Builds a gesture detector for a NotepadEditText. A double tap makes the editor report its cursor
 * position and consumes the event. A single tap first clears all pending uiHandler callbacks, so
 * only the latest tap's timers remain. It then hides the cursor after 10 ms and shows it again
 * once the double-tap timeout passes. It returns false, so the tap is not consumed.
 */
class NotepadGestureProvider(val editText: NotepadEditText): ()->GestureDetector {
    override fun invoke(): GestureDetector {
        return GestureDetector(editText.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                editText.reportCursorPosition()
                return true
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                // Remove all callbacks to make sure we react on last event only
                editText.uiHandler.removeCallbacksAndMessages(null)

                editText.uiHandler.postDelayed(object : Runnable {
                    override fun run() {
                        editText.isCursorVisible = false
                    }
                }, 10)

                // Show cursor back after double tap timeout
                editText.uiHandler.postDelayed(object : Runnable {
                    override fun run() {
                        editText.isCursorVisible = true
                    }
                }, NotepadEditText.doubleTapTimeout.toLong())

                return false
            }
        })
    }
}
