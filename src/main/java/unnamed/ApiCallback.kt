package unnamed

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Retrofit callback that parses error bodies into [ErrorResponse] and reports when a request has finished.
 */
abstract class ApiCallback<T> : Callback<T> {

    companion object {
        private val gson by lazy { Gson() }

        /**
         * Returns null unless a RetrofitError carries a byte-array body that parses as JSON; a
         * JsonParseException is swallowed.
         */
        fun parseError(exception: Exception?): ErrorResponse? {
            return try {
                (exception as? RetrofitError)?.response?.body
                    ?.let { (it as? TypedByteArray)?.bytes }
                    ?.let { gson.fromJson(String(it), ErrorResponse::class.java) }
            } catch (e: JsonParseException) {
                null
            }
        }
    }

    override fun failure(e: RetrofitError?) {
        val response = parseError(e)

        // Track network errors
        if (e?.kind == RetrofitError.Kind.NETWORK) {
            AnalyticsTracker3.trackApiFailure(e)
        }

        Logger.error("response error: %s | %s", e?.url, e?.message)

        // onError runs before onRequestFinished(false), so per-request cleanup comes after the
        // error handler.
        onError(response, e)
        onRequestFinished(false)
    }

    override fun success(t: T, response: Response) {
        // Same order as failure: onSuccess2 first, then onRequestFinished(true).
        onSuccess2(t, response)
        onRequestFinished(true)
    }

    open fun onRequestFinished(success: Boolean) {
        // override if needed
    }

    abstract fun onSuccess2(t: T?, response: Response)

    abstract fun onError(response: ErrorResponse?, e: RetrofitError?)

}
