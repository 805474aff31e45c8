package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.zenratra.battleme.BattleMeApplication

/**
 * The app's main key-value store (session, settings from the server, audio parameters, flags),
 * kept in the application's default SharedPreferences file. Opened on first use.
 *
 * Reached as getInstance(), instance, prefs, prefs(), getPrefs() or getPreferences(): all give the
 * one store. A missing int reads as -1 (no user id) and a missing long as 0 unless a default is
 * given; writes are applied asynchronously.
 */
class AppPrefs private constructor(private val preferences: SharedPreferences) {

    companion object {
        private val store by lazy {
            val context = BattleMeApplication.getAppContext()
            AppPrefs(context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun getInstance(): AppPrefs = store

        @JvmStatic
        fun getPrefs(): AppPrefs = store

        @JvmStatic
        fun getPreferences(): AppPrefs = store

        @JvmStatic
        fun prefs(): AppPrefs = store

        @get:JvmName("instance")
        val instance: AppPrefs
            get() = store

        @get:JvmName("prefsStore")
        val prefs: AppPrefs
            get() = store
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun getStringOrNull(key: String): String? = preferences.getString(key, null)

    fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = preferences.getStringSet(key, defValues)

    fun getInt(key: String): Int = preferences.getInt(key, -1)

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun getLong(key: String): Long = preferences.getLong(key, 0L)

    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun putStringSet(key: String, values: Set<String>?) = preferences.edit().putStringSet(key, values).apply()

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun setString(key: String, value: String?) = putString(key, value)

    fun setInt(key: String, value: Int) = putInt(key, value)

    fun setLong(key: String, value: Long) = putLong(key, value)

    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    fun clear() = preferences.edit().clear().apply()

    fun registerChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
}
