/*
 * Manages voice take files in the recording directory, the current RecordingItem, and latency-fix
 * preferences. Voice index 0 uses prefix d1 and index 1 uses d2; an index outside 0..1 throws.
 * createVoiceFile numbers new takes by counting existing ones. rotateRecording swaps in a fresh
 * item, and resetRecording deletes all files and restores default parameters on the current item.
 */
package unnamed

import com.zenratra.battleme.v2.model.studio.RecordingItem
import java.io.File

// voice files are named d1_N or d2_N, one prefix per voice index
object VoiceRecordingStore {

    @JvmStatic
    var currentRecording = RecordingItem()
        private set

    fun resetRecording() {
        deleteAllFiles()
        currentRecording.toDefaultRecordingParams()
    }

    /**
     * Sums AudioConfig.getMediaDuration over every file starting with the prefix, underscore or
     * not; a failed listing gives 0.
     */
    fun getVoiceFilesSize(voiceIndex: Int = 0): Long {
        return File(AppInfo2.recordingDir).let { folder ->
            if (voiceIndex < 0 || voiceIndex > 1)
                throw IllegalArgumentException("Not valid voiceIndex $voiceIndex")

            val letter = if (voiceIndex == 0) "d1" else "d2"

            return folder.listFiles { _, filename -> filename.startsWith(letter) }
                ?.map { AudioConfig.getMediaDuration(it).toLong() }
                ?.sum()
                ?: 0L
        }
    }

    @JvmStatic
    internal fun listVoiceFiles(voiceIndex: Int): Array<File> {
        return File(AppInfo2.recordingDir).let { folder ->
            if (voiceIndex < 0 || voiceIndex > 1)
                throw IllegalArgumentException("Not valid voiceIndex $voiceIndex")

            val letter = if (voiceIndex == 0) "d1" else "d2"

            // Matches only prefix plus underscore; the array order is whatever File.listFiles
            // returns, and a failed listing gives an empty array.
            folder.listFiles { _, filename -> filename.startsWith(letter + '_') } ?: emptyArray()
        }
    }

    fun createVoiceFile(voiceIndex: Int = 0, isWav: Boolean = true): File {
        return File(AppInfo2.recordingDir).let { folder ->
            if (voiceIndex < 0 || voiceIndex > 1)
                throw IllegalArgumentException("Not valid voiceIndex $voiceIndex")

            val letter = if (voiceIndex == 0) "d1" else "d2"
            // With d1_0.wav and d1_1.wav present, n is 2 and the new name is d1_2.wav; the file is
            // not created on disk here.
            val n = folder.listFiles { _, filename -> filename.startsWith(letter) }?.size ?: 0
            val filename = "${letter}_$n${if (isWav) ".wav" else ""}"
            File(folder, filename)
        }
    }

    /**
     * Returns a new File named tmp inside the recording directory on each access; deleteAllFiles
     * also removes it.
     */
    val TEMP_FILE: File
        get() {
            return File(AppInfo2.recordingDir, "tmp")
        }


    fun isLatencyFixEnabled(): Boolean {
        // Both the AudioConfig recording flag and the stored preference, false by default, must be
        // on.
        return AudioConfig.isUseForRecordingEnabled() && AppPrefs.prefs.getBoolean("SP_KEY_LATENCY_FIX_ENABLED", false)
    }

    fun computeLatencyOffset(beatLatencyMicroSec: Long, beatFile: File): Long {
        var beatLatencyOffset: Long = 0
        // The latency wraps around the beat length: 2500 with duration 1000 gives 500. Zero or
        // negative latency, or a non-positive duration, gives 0.
        if (beatLatencyMicroSec > 0) {
            val duration = AudioConfig.getMediaDuration(beatFile).toLong()
            if (duration > 0) {
                beatLatencyOffset = beatLatencyMicroSec % duration
            }
        }
        return beatLatencyOffset
    }

    fun getLatencyFixMs(): Int {
        // Returns -1 when no value has been stored.
        return AppPrefs.prefs.getInt("SP_KEY_LATENCY_FIX_MS", -1)
    }

    fun setLatencyFixEnabled(enabled: Boolean) {
        AppPrefs.prefs.putBoolean("SP_KEY_LATENCY_FIX_ENABLED", enabled)
    }

    fun setLatencyFixMs(ms: Int) {
        AppPrefs.prefs.putInt("SP_KEY_LATENCY_FIX_MS", ms)
    }


    fun rotateRecording(): RecordingItem {
        val recording = currentRecording
        if (recording.isOnboarding) {
            // Onboarding takes log their karaoke outcome before being replaced; callers holding
            // the old item keep it.
            AnalyticsTracker2.logKaraokeRecorded(recording.beatName, recording.isRecorded, recording.isSaved, recording.isKaraokeAfterRegistration)
        }
        currentRecording = RecordingItem()
        return currentRecording
    }

    fun deleteAllFiles() {
        // Deletes only direct entries, ignoring failures; File.delete fails on non-empty
        // subdirectories.
        for (f in File(AppInfo2.recordingDir).listFiles() ?: emptyArray()) {
            f.delete()
        }
    }
}
