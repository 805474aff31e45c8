package unnamed

import android.os.SystemClock

/**
 * Follows an ffmpeg run: from the "time=hh:mm:ss.xx" in ffmpeg's lines it reports how far the run
 * got in the media (ms) to onProgress, at most once per interval (ms), until isCancelled is true.
 */
abstract class ProgressListener(private val intervalMs: Long) : FfmpegListener() {

    private var lastReportAt = 0L

    abstract fun onProgress(positionMs: Int)

    open fun isCancelled(): Boolean = false

    override fun onProgress(message: String?) {
        if (isCancelled()) return
        val match = TIME.find(message ?: return) ?: return
        val (hours, minutes, seconds) = match.destructured
        val positionMs = ((hours.toInt() * 3600 + minutes.toInt() * 60) * 1000 + seconds.toDouble() * 1000).toInt()
        val now = SystemClock.elapsedRealtime()
        if (now - lastReportAt >= intervalMs) {
            lastReportAt = now
            onProgress(positionMs)
        }
    }

    private companion object {
        val TIME = Regex("""time=(\d+):(\d{2}):(\d{2}(?:\.\d+)?)""")
    }
}
