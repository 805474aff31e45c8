/*
 * Retrofit error hook that logs every error. A network failure shows a toast, and an HTTP 401
 * response clears the stored auth token and restarts authentication with the task cleared.
 */
package unnamed

import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R

import retrofit.ErrorHandler
import retrofit.RetrofitError
import retrofit.RetrofitError.Kind.NETWORK

class NetworkErrorHandler : ErrorHandler {
    override fun handleError(e: RetrofitError?): Throwable {
        Logger.log("Throwable handleError: $e")
        if (e?.kind == NETWORK) {
            ToastHelper.show(R.string.error_network)
        } else if (e?.response != null && e.response.status == 401) {
            logout()
        }
        // A null error is still replaced with a Throwable, because Retrofit needs one to throw.
        return e ?: RetrofitError.unexpectedError("", null)
    }

    private fun logout() {
        UserSession.setAuthToken(null)
        NavigationHelper.startAuth(BattleMeApplication.getAppContext(), clearTask = true)
    }
}
