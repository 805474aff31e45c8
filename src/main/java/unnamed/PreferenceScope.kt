package unnamed

/**
 * Where a preference is kept: in the app-wide preferences (GLOBAL) or in the user preferences,
 * one value per signed-in user (USER).
 */
enum class PreferenceScope {
    GLOBAL,
    USER
}
