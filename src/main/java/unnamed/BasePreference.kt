package unnamed

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * A stored preference used as a property delegate: `var flag by GlobalPreference("key", false)`.
 * The type of the default value picks how it is stored (Boolean, Int, Long or String). A USER
 * preference is kept under the key suffixed with the current user's id.
 */
open class BasePreference<T>(private val scope: PreferenceScope, private val key: String, private val defaultValue: T) {

    private val preferences: SharedPreferences
        get() = when (scope) {
            PreferenceScope.GLOBAL -> AppPreferences.getPrefs()
            PreferenceScope.USER -> UserPrefs.prefs
        }

    private val storedKey: String
        get() = when (scope) {
            PreferenceScope.GLOBAL -> key
            PreferenceScope.USER -> key + "_" + UserSession.getUserId()
        }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = with(preferences) {
        when (defaultValue) {
            is Boolean -> getBoolean(storedKey, defaultValue)
            is Int -> getInt(storedKey, defaultValue)
            is Long -> getLong(storedKey, defaultValue)
            is String -> getString(storedKey, defaultValue)
            else -> throw IllegalArgumentException("Unsupported preference type of $key")
        } as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(storedKey, value)
            is Int -> editor.putInt(storedKey, value)
            is Long -> editor.putLong(storedKey, value)
            is String -> editor.putString(storedKey, value)
            else -> throw IllegalArgumentException("Unsupported preference type of $key")
        }
        editor.apply()
    }
}
