/*
 * Stores the theme color mode in app preferences under its enum name; a missing or unrecognized
 * stored name reads back as LIGHT_BG.
 */
package unnamed

object ThemeColorModeStore {

    fun getThemeColorMode(): ThemeColors {
        val storedName = AppPreferences.getPrefs().getString("SP_KEY_THEME_COLOR_MODE_STRING", null)
        return ThemeColors.values().find {
            storedName == it.name
        } ?: ThemeColors.LIGHT_BG
    }

    fun setThemeColorMode(value: ThemeColors) {
        AppPreferences.getPrefs().edit().putString("SP_KEY_THEME_COLOR_MODE_STRING", value.name).apply()
    }
}
