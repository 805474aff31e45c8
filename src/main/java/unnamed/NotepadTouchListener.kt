/*
 * Hands every touch on the view to the edit text's gesture detector. The detector's result decides
 * whether the event counts as consumed.
 */
package unnamed

import android.view.MotionEvent
import android.view.View

import com.zenratra.battleme.section.notepad.NotepadEditText

class NotepadTouchListener(val editText: NotepadEditText) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = editText.gestureDetector.onTouchEvent(event)
}
