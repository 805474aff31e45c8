/*
 * Error callback that always shows a toast before handing the failure on to handleError.
 */
package unnamed

import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import retrofit.RetrofitError

/**
 * Shows the error message and then calls [handleError]
 */
abstract class ErrorDisplayCallback<T> : ApiCallback<T>() {

    override fun onError(response: ErrorResponse?, e: RetrofitError?) {
        // Show toast
        if (response?.userMsg.isNullOrEmpty()) {
            // Used when the response is null or its userMsg is null or empty.
            ToastHelper.showToast(R.string.error_general, false)
        } else {
            ToastHelper.showToast(response?.userMsg, false)
        }

        // finish is always true from this path.
        handleError(e, true)
    }

    abstract fun handleError(e: RetrofitError?, finish: Boolean)

}
