/*
 * Holds the mutable state of one recording session: the beat chosen, the lyrics, per-voice volume
 * and effect settings, mixing results and track metadata. The constructor parameters set the
 * battle or contest context. The init block then overwrites effectMask with the no-effect mask.
 * toDefaultRecordingParams clears only the recording and mixing settings, leaving beat, lyrics,
 * context, draft, finalTrackPath and the isSaved and isRecorded flags as they were.
 */
package com.zenratra.battleme.v2.model.studio

import com.zenratra.battleme.section.studio.model.FxVoiceParams
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Effect

class RecordingItem @JvmOverloads constructor(
        var isFeat: Boolean = false,
        var inviteId: Int = -1,
        var opponentId: Int = -1,
        var contestUid: String? = null,
        var hashTag: String? = null
) {

    var beatId: Int = 0

    var beatOriginalPath = ""

    var beatHash = ""

    var beatBestStartAtMs: Long = 0

    var lyrics: String? = null

    var lyricsPredefined: String? = null
    var isStartedFromEditLyrics: Boolean = false

    var beatName = ""
    var isHeadsetUsed: Boolean = false

    var finalTrackPath: String? = null

    // Recording params

    var numberOfPausesWhileRecording: Int = 0

    var startOffsetBeatMs: Long = 0

    var volumeBeat: Float? = null

    /**
     * A null list or volume here is the reset state that toDefaultRecordingParams restores for
     * both voices.
     */
    var effectsVoice1: List<FxVoiceParams>? = null
    var volumeVoice1: Float? = null

    var isVoice2Recorded: Boolean = false
    var effectsVoice2: List<FxVoiceParams>? = null
    var volumeVoice2: Float? = null

    /**
     * The declared 0 never survives construction, because init replaces it with
     * Effect.NO_EFFECT.mask.
     */
    var effectMask: Byte = 0

    var isSaved: Boolean = false
    var trackName: String? = null
    var trackDescription: String? = null

    var trackPicturePath: String? = null
    var isRecorded: Boolean = false
    var trackDurationMs: Long = 0
    var draft: DraftItem? = null
    var isCallToBattle: Boolean = false

    // mixing params

    var mixingDurationMs: Long = 0

    var wasPresetChanged: Boolean = false

    var isKaraokeAfterRegistration: Boolean = false

    var isOnboarding: Boolean = false

    var isVideo: Boolean = false

    init {
        effectMask = Effect.NO_EFFECT.mask
    }

    /**
     * Resets recording and mixing fields to their declared or no-effect values. isHeadsetUsed is
     * cleared here too, even though it is declared among the beat fields.
     */
    fun toDefaultRecordingParams() {
        numberOfPausesWhileRecording = 0

        startOffsetBeatMs = 0L

        volumeBeat = null

        volumeVoice1 = null
        effectsVoice1 = null

        isVoice2Recorded = false
        volumeVoice2 = null
        effectsVoice2 = null

        effectMask = Effect.NO_EFFECT.mask

        isHeadsetUsed = false

        // Mixing

        trackName = null
        trackDescription = null
        trackPicturePath = null

        trackDurationMs = 0

        mixingDurationMs = 0
    }
}
