package unnamed

import androidx.annotation.StringRes
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse

/**
 * Shows the outcome of a failed request to the user. The server's userMsg is shown when it sent
 * one. A null response (no body: a network failure, already reported by NetworkErrorHandler) shows
 * nothing through handleError, while showError always shows its fallback text.
 */
object ErrorHandler2 {

    @JvmStatic
    fun handleError(response: ErrorResponse?) {
        response ?: return
        showError(response, R.string.error_general)
    }

    @JvmStatic
    fun handle(response: ErrorResponse?) = handleError(response)

    @JvmStatic
    fun handleErrorWithMessage(response: ErrorResponse?, @StringRes fallbackRes: Int) = showError(response, fallbackRes)

    @JvmStatic
    @JvmOverloads
    fun showError(response: ErrorResponse?, @StringRes fallbackRes: Int = R.string.error_general) {
        val message = response?.userMsg
        if (message.isNullOrBlank()) {
            ToastHelper.showToast(fallbackRes)
        } else {
            ToastHelper.showToast(message)
        }
    }
}
