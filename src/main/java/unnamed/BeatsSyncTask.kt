package unnamed

import java.io.File
import java.util.concurrent.Callable

/**
 * Brings the downloaded beats and the local beat table back in step: rows of downloaded beats
 * whose file is gone are dropped, and with force the files in the beats folder that no row knows
 * are deleted too (but never keepPath, a download under way). notify logs what was removed.
 * Answers whether anything was removed.
 */
class BeatsSyncTask(private val force: Boolean, private val notify: Boolean, private val keepPath: String? = null) : Callable<Boolean> {

    override fun call(): Boolean {
        val repository = DraftRepository.getInstance()
        var removed = 0
        repository.getBeats(false).forEach { beat ->
            if (!BeatFileCache.isLocalUrl(beat) && !File(BeatFileCache.getBeatPath(beat)).exists()) {
                repository.deleteBeat(beat.id)
                removed++
            }
        }
        if (force) {
            File(AppInfo2.beatsDir).listFiles()?.forEach { file ->
                val id = file.name.substringBefore('_').toIntOrNull()
                if (file.absolutePath != keepPath && (id == null || repository.getBeat(id) == null)) {
                    if (file.deleteRecursively()) removed++
                }
            }
        }
        if (notify) Logger.info("beats sync: %d removed", removed)
        return removed > 0
    }
}
