package unnamed

import android.util.Patterns
import com.zenratra.battleme.R

/**
 * Checks what a user types for a user name, an email or a password before it is sent. Each check
 * returns null when the input is acceptable, else the error message, which it also shows as a
 * toast when showToast is true.
 *
 * A user name is at least two of the characters an @mention can hold (letters, digits, '.', '_').
 */
object UserNameChecker {

    @JvmField
    val instance: UserNameChecker = this

    private val userNamePattern = Regex("[a-zA-Z0-9._]{2,}")

    @JvmStatic
    @JvmOverloads
    fun validateUserName(userName: String?, showToast: Boolean = false): String? =
        error(userName == null || !userNamePattern.matches(userName), R.string.forgot_password_error_username_not_valid, showToast)

    @JvmStatic
    @JvmOverloads
    fun validateEmail(email: String?, showToast: Boolean = false): String? =
        error(email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches(), R.string.forgot_password_error_email_not_valid, showToast)

    @JvmStatic
    @JvmOverloads
    fun validatePassword(password: String?, showToast: Boolean = false): String? =
        error(password.isNullOrBlank(), R.string.error_password_empty, showToast)

    /** The email check without a toast. */
    @JvmStatic
    fun validate(email: String?): String? = validateEmail(email, false)

    /** The email check (the forgot-password input, when it holds an email). */
    fun check(email: String?, showToast: Boolean): String? = validateEmail(email, showToast)

    /** Whether a new user name may be taken: the user-name check. */
    fun checkAvailable(userName: String?, showToast: Boolean): String? = validateUserName(userName, showToast)

    private fun error(invalid: Boolean, messageRes: Int, showToast: Boolean): String? {
        if (!invalid) return null
        val message = TextUtils2.getString2(messageRes)
        if (showToast) ToastHelper.showToast(message)
        return message
    }
}
