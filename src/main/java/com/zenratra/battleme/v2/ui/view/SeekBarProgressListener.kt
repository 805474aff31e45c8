/*
 * Forwards only user drags to PlaybackManager.seekTo; progress the code sets itself never seeks.
 */
package com.zenratra.battleme.v2.ui.view

import android.widget.SeekBar
import unnamed.NoOpSeekBarListener
import unnamed.PlaybackManager

class SeekBarProgressListener : NoOpSeekBarListener() {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) PlaybackManager.seekTo(progress)
    }
}
