package unnamed

import android.os.Handler
import android.os.Looper
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Beat
import java.util.concurrent.Callable

/**
 * Task for checking in cache and download beat if it's needed.
 * The result is posted to [onDownloadComplete] on the main thread.
 *
 * @param beat track which beat needs to check
 * @param progressCallback receives the download progress in percent.
 */
open class BeatDownloader(val beat: Beat, private val progressCallback: Function1<Int, Any>?) : Callable<Boolean> {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun call(): Boolean {
        var success = false

        try {
            // A cached beat counts as success without any network access.
            if (BeatFileCache.isCached(beat)) {
                success = true
            } else {
                // Check disk space
                val beatPath = BeatFileCache.getBeatPath(beat)
                val availableSpace = FileUtils.getAvailableSpace(AppInfo2.appDataDir)
                Logger.debug("Available disk space: %d bytes", availableSpace)
                // Less than 200 MB left
                if (availableSpace != -1L && availableSpace < 209715200L) {
                    handler.post(LowDiskSpaceNotifier)
                    // Cleanup runs before the download so the space it frees can be used.
                    BeatCleanup(true, true, beatPath).run()
                }

                success = FileCacheUtils.downloadToFile(beat.url, beatPath, object : Function2<Int, Int, Any?> {
                    override fun invoke(a: Int, b: Int): Any? {
                        // For example, 512 of 2048 gives 25. Integer division rounds down.
                        return progressCallback?.invoke((a.toLong() * 100 / b).toInt())
                    }
                })
            }
        } catch (ex: Exception) {
            // Any exception leaves success false, and the result is still posted below.
            Logger.error("Beat download error $ex")
        }

        // The result reaches onDownloadComplete on the main thread, whether the download succeeded
        // or not.
        handler.post {
            onDownloadComplete(success)
        }
        return success
    }

    open fun onDownloadComplete(success: Boolean) {
        // This base version throws, so subclasses override it to receive the result.
        throw NullPointerException()
    }

    private object LowDiskSpaceNotifier : Runnable {
        override fun run() {
            ToastHelper.showToast(R.string.message_low_disk_space, false)
        }
    }
}
