package unnamed

import com.zenratra.battleme.BattleMeApplication
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/**
 * Offline mixing with ffmpeg: several audio files, each with its start offset (ms; a negative one
 * cuts the start of that file) and volume factor, into one file whose format follows its extension
 * (e.g. .mp4 gives AAC); an audio track put under a video; and the samples of a file for a
 * waveform. Each call blocks until ffmpeg is done and tells whether it succeeded.
 */
object AudioMixer {

    /** The beat and one or two voices, into the final track; it lasts as long as the longest input. */
    @JvmStatic
    fun mixTracks(
        beatFile: File, beatOffsetMs: Long, beatVolume: Float,
        voice1File: File, voice1OffsetMs: Long, voice1Volume: Float,
        outputFile: File,
        voice2File: File?, voice2OffsetMs: Long, voice2Volume: Float
    ): Boolean {
        val inputs = mutableListOf(Input(beatFile, beatOffsetMs, beatVolume), Input(voice1File, voice1OffsetMs, voice1Volume))
        if (voice2File != null) inputs.add(Input(voice2File, voice2OffsetMs, voice2Volume))
        return mix(inputs, outputFile)
    }

    /** Two audio files into one. */
    @JvmStatic
    fun mixWavs(file1: File, offset1Ms: Long, volume1: Float, file2: File, offset2Ms: Long, volume2: Float, outputFile: File): Boolean =
        mix(listOf(Input(file1, offset1Ms, volume1), Input(file2, offset2Ms, volume2)), outputFile)

    /** The video's picture with the audio file as its sound, cut to the shorter of the two. */
    @JvmStatic
    fun muxAudioVideo(audioFile: File, audioOffsetMs: Long, videoFile: File, videoOffsetMs: Long, outputFile: File): Boolean {
        val command = listOf(
            "-y",
            "-itsoffset", seconds(audioOffsetMs), "-i", audioFile.absolutePath,
            "-itsoffset", seconds(videoOffsetMs), "-i", videoFile.absolutePath,
            "-map", "1:v:0", "-map", "0:a:0",
            "-c:v", "copy", "-c:a", "aac", "-shortest",
            outputFile.absolutePath
        )
        return run(command)
    }

    /** The samples of the file's sound, as 16-bit mono at its own sample rate; empty if it cannot be read. */
    @JvmStatic
    fun decodeToPcm(file: File): ShortArray {
        val pcmFile = File(file.parentFile ?: BattleMeApplication.getAppContext().cacheDir, file.name + ".pcm")
        try {
            if (!run(listOf("-y", "-i", file.absolutePath, "-f", "s16le", "-acodec", "pcm_s16le", "-ac", "1", pcmFile.absolutePath))) {
                return ShortArray(0)
            }
            val buffer = ByteBuffer.wrap(pcmFile.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            return ShortArray(buffer.remaining()).also { buffer.get(it) }
        } finally {
            pcmFile.delete()
        }
    }

    private class Input(val file: File, val offsetMs: Long, val volume: Float)

    private fun mix(inputs: List<Input>, outputFile: File): Boolean {
        val command = mutableListOf("-y")
        inputs.forEach { command += listOf("-i", it.file.absolutePath) }
        val filter = StringBuilder()
        inputs.forEachIndexed { index, input ->
            filter.append("[").append(index).append(":a]")
            when {
                input.offsetMs > 0 -> filter.append("adelay=").append(input.offsetMs).append('|').append(input.offsetMs).append(',')
                input.offsetMs < 0 -> filter.append("atrim=start=").append(seconds(-input.offsetMs)).append(",asetpts=PTS-STARTPTS,")
            }
            filter.append(String.format(Locale.US, "volume=%.4f", input.volume)).append("[a").append(index).append("];")
        }
        inputs.indices.forEach { filter.append("[a").append(it).append(']') }
        // amix without normalizing adds the inputs at their own levels, also after one of them ends.
        filter.append("amix=inputs=").append(inputs.size).append(":duration=longest:dropout_transition=0:normalize=0").append("[out]")
        command += listOf("-filter_complex", filter.toString(), "-map", "[out]", outputFile.absolutePath)
        return run(command)
    }

    private fun seconds(ms: Long) = String.format(Locale.US, "%.3f", ms / 1000.0)

    private fun run(command: List<String>): Boolean {
        val result = FfmpegRunner.getInstance(BattleMeApplication.getAppContext()).execute(command.toTypedArray())
        if (result?.isSuccess != true) {
            Logger.warn("AudioMixer: ffmpeg failed: %s", result?.message)
            return false
        }
        return true
    }
}
