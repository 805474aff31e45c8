/*
 * Mirrors every edit into the current recording's trackName, and a null text becomes an empty
 * string.
 */
package com.zenratra.battleme.fragment.studio

import unnamed.TextWatcherAdapter
import unnamed.VoiceRecordingStore

class TrackNameWatcher : TextWatcherAdapter() {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        VoiceRecordingStore.currentRecording.trackName = s?.toString() ?: ""
    }
}
