package unnamed

import com.zenratra.battleme.BattleMeApplication
import java.io.File
import java.security.MessageDigest

/**
 * Where a downloaded media url is kept: a file in the app's cache folder named by the md5 of the
 * url, so one url always maps to one file.
 */
object CacheKeyGenerator {

    fun generateKey(url: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = digest.joinToString("") { "%02x".format(it) }
        val dir = File(BattleMeApplication.getAppContext().cacheDir, "media").apply { mkdirs() }
        return File(dir, name).absolutePath
    }
}
