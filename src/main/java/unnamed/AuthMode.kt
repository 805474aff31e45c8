/*
 * Two authentication modes, separating registering a new account from logging in.
 */
package unnamed

internal enum class AuthMode {
    SIGN_UP,
    LOG_IN
}
