package unnamed

/**
 * Global [BasePreference] implementation
 *
 * @param key Preference key
 * @param defaultValue Preference default value
 */
class GlobalPreference<T>(key: String, defaultValue: T) : BasePreference<T>(PreferenceScope.GLOBAL, key, defaultValue)
