/*
 * Implements every seek bar callback with an empty body, so subclasses override only the events
 * they need.
 */
package unnamed

import android.widget.SeekBar

open class NoOpSeekBarListener : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(bar: SeekBar) {}
    override fun onStopTrackingTouch(bar: SeekBar) {}
}
