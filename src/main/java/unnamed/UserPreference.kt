/*
 * Preference bound to the user scope, with a key and default value.
 */
package unnamed

class UserPreference<T>(key: String, defaultValue: T) : BasePreference<T>(PreferenceScope.USER, key, defaultValue)
