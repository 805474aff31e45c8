/*
 * Runs on its own thread and records to a WAV file in steps. It sizes a buffer, opens an
 * AudioRecord on the microphone and writes a 44-byte zero placeholder. It then streams raw samples
 * after the placeholder until the request's byte budget is used or the thread is interrupted, and
 * finally seeks back to write the real header. Once the recorder exists, it is stopped if
 * recording and released on every path, and the callback hears onSuccess only after the file is
 * closed.
 */
package unnamed

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.zenratra.battleme.v2.model.record.RecordRequest
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records the microphone into a 16-bit PCM WAV file as the request says (path, sample rate,
 * mono or stereo, buffer size), until the request's time is up or the task is cancelled (its
 * thread interrupted), which both end the recording normally. The callback gets the request id.
 */
class RecordTask(private val request: RecordRequest, private val callback: Callback) : Runnable {

    interface Callback {
        fun onSuccess(requestId: String?)

        fun onError(requestId: String?)
    }

    override fun run() {
        val channels = if (request.isStereo) 2 else 1
        val channelConfig = if (request.isStereo) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        val minBufferSize = AudioRecord.getMinBufferSize(request.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
        // This takes the largest of the requested size, the platform minimum and 2048 bytes; a
        // negative error code from getMinBufferSize simply loses. For example, a request of 1024
        // against a minimum of 3528 gives 3528.
        val bufferSize = maxOf(request.bufferSize, minBufferSize, 2048)
        val recorder = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, request.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        } catch (e: Exception) {
            Logger.logError(e, "record: no recorder")
            callback.onError(request.requestId)
            return
        }
        if (recorder.state != AudioRecord.STATE_INITIALIZED) {
            recorder.release()
            callback.onError(request.requestId)
            return
        }

        // The budget is counted in 16-bit sample bytes: 44100 Hz stereo for 30000 ms gives
        // 44100·2·2·30000/1000 = 5,292,000. Long arithmetic keeps the product from overflowing
        // Int.
        val maxBytes = request.sampleRate.toLong() * channels * 2 * request.recordingTimeIntervalMs / 1000
        var written = 0L
        try {
            val file = File(request.destinationPath)
            file.parentFile?.mkdirs()
            RandomAccessFile(file, "rw").use { output ->
                output.setLength(0)
                output.write(ByteArray(WAV_HEADER_SIZE))
                val buffer = ByteArray(bufferSize)
                recorder.startRecording()
                // Interruption is only checked between reads, so a blocking read finishes first
                // and its bytes are still written.
                while (!Thread.currentThread().isInterrupted && written < maxBytes) {
                    val read = recorder.read(buffer, 0, buffer.size)
                    if (read < 0) throw IllegalStateException("AudioRecord read error $read")
                    // The last read is trimmed so data never passes the budget: with 1000 bytes
                    // left and 3528 read, only 1000 are written.
                    val count = minOf(read.toLong(), maxBytes - written).toInt()
                    output.write(buffer, 0, count)
                    written += count
                }
                // The header can only be written now, once the data size is known.
                output.seek(0)
                output.write(wavHeader(request.sampleRate, channels, written))
            }
        } catch (e: Exception) {
            Logger.logError(e, "record: failed")
            callback.onError(request.requestId)
            return
        } finally {
            // The stop is guarded because startRecording never ran if opening the file failed.
            if (recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) recorder.stop()
            recorder.release()
        }
        callback.onSuccess(request.requestId)
    }

    private fun wavHeader(sampleRate: Int, channels: Int, dataSize: Long): ByteArray =
        ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray())
            // The RIFF size counts everything after the first 8 bytes; 5,292,000 data bytes give
            // 5,292,036.
            putInt((dataSize + WAV_HEADER_SIZE - 8).toInt())
            put("WAVE".toByteArray())
            put("fmt ".toByteArray())
            putInt(16)
            putShort(1)
            putShort(channels.toShort())
            putInt(sampleRate)
            // Byte rate is 2 bytes per sample per channel: 44100 Hz stereo gives 176,400.
            putInt(sampleRate * channels * 2)
            putShort((channels * 2).toShort())
            putShort(16)
            put("data".toByteArray())
            putInt(dataSize.toInt())
        }.array()

    private companion object {
        const val WAV_HEADER_SIZE = 44
    }
}
