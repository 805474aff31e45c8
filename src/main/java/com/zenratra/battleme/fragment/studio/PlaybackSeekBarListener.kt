/*
 * Forwards user drags on the playback seek bar to the shared audio engine as seek positions, using
 * the bar's progress value unchanged. Progress set from code never seeks, and touch start and stop
 * are ignored.
 */
package com.zenratra.battleme.fragment.studio

import android.widget.SeekBar
import com.quanolin.superpowered.AudioEngine

class PlaybackSeekBarListener : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Seek only on user drags while the engine runs
        if (fromUser && AudioEngine.getInstance().isRunning) {
            AudioEngine.getInstance().seekTo(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
