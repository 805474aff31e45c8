package com.zenratra.battleme.fragment.studio

import android.widget.SeekBar
import unnamed.AudioEngine2

class PlaybackSeekBarListener : SeekBar.OnSeekBarChangeListener {

    /**
     * Programmatic progress from updateSeekBar has fromUser false, so polling never seeks back
     * into the engine.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Seek only on user drags while the engine runs
        if (fromUser && AudioEngine2.getInstance().isRunning) {
            AudioEngine2.getInstance().seekTo(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
