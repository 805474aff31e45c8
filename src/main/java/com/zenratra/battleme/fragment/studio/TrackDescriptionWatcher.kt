/*
 * Copies each text change into the current recording's trackDescription, storing an empty string
 * when the text is null.
 */
package com.zenratra.battleme.fragment.studio

import unnamed.TextWatcherAdapter
import unnamed.VoiceRecordingStore

class TrackDescriptionWatcher : TextWatcherAdapter() {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        VoiceRecordingStore.currentRecording.trackDescription = s?.toString() ?: ""
    }
}
