package unnamed

import java.io.File

/**
 * Removes one downloaded beat: its file (deleteFile) and its row in the local beat table (deleteDb;
 * the beat id is the start of the file name, "<id>_<name>").
 */
class BeatCleanup(private val deleteFile: Boolean, private val deleteDb: Boolean, private val beatPath: String) : Runnable {

    override fun run() {
        val file = File(beatPath)
        if (deleteFile && file.exists() && !file.delete()) {
            Logger.warn("beat cleanup: cannot delete %s", beatPath)
        }
        if (deleteDb) {
            file.name.substringBefore('_').toIntOrNull()?.let { DraftRepository.getInstance().deleteBeat(it) }
        }
    }
}
