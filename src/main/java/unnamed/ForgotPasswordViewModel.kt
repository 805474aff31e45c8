/*
 * Validates a password-reset input and, if it passes, sends it to the web API, exposing progress
 * and outcome through three LiveData fields. submit logs the attempt, then runs validateInput. A
 * validation message goes to errorMessage and no request is made. Otherwise isLoading turns true,
 * the callback posts either the error response or the success response to result, and isLoading is
 * cleared when the request finishes. A screen should observe all three fields.
 */
package unnamed

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.rest.Resource
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.ForgotPasswordResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

class ForgotPasswordViewModel : ViewModel() {

    val isLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String?>()
    val result = MutableLiveData<Resource<ForgotPasswordResponse>>()

    fun submit(input: String) {
        AnalyticsTracker3.trackForgotPassword(InputAction.SUBMIT)
        val error = validateInput(input)
        if (error != null) {
            errorMessage.value = error
        } else {
            isLoading.value = true

            WebApiManager.getApi().forgotPassword(input,
                object : ApiCallback<ForgotPasswordResponse>() {
                    // Runs for both outcomes, so the loading state is cleared whether the request
                    // succeeded or failed.
                    override fun onRequestFinished(success: Boolean) {
                        isLoading.value = false
                    }

                    override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                        result.value = Resource(error = response)
                    }

                    override fun onSuccess2(response: ForgotPasswordResponse?, rawResponse: Response) {
                        result.value = Resource(response)
                    }
                })
        }
    }


    private fun validateInput(input: String): String? {
        var error: String? = null

        val username = input.trim()
        when {
            TextUtils.isEmpty(username) -> error = TextUtils2.getString2(R.string.forgot_password_error_input_empty)
            username.indexOf("@") != -1 -> error =
                when {
                    username.indexOf("@") == 0 -> if (username.lastIndexOf('@') > username.indexOf("@")) TextUtils2.getString2(R.string.forgot_password_error_username_not_valid) else null
                    UserNameChecker.instance.check(input, false) != null -> TextUtils2.getString2(R.string.forgot_password_error_email_not_valid)
                    else -> null
                }
        }

        return error
    }

}
