/*
 * Reads the default locale: a language_country tag such as en_US, and a case-insensitive Russian
 * check.
 */
package unnamed

import java.util.Locale

object LocaleUtils {
    fun getLocaleTag(): String {
        val locale = Locale.getDefault()
        return "${locale?.language}_${locale?.country}"
    }

    fun isRussian(): Boolean {
        return "ru".equals(Locale.getDefault().language, true)
    }
}
