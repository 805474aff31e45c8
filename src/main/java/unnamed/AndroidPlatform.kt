/*
 * Detects Android once, at object init, by trying to load android.os.Build.
 */
package unnamed

object AndroidPlatform {

    val isAndroid: Boolean =
        kotlin.runCatching {
            Class.forName("android.os.Build")
        }.isSuccess

}
