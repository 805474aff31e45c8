/*
 * Drives sign-in and sign-up against the app's web API for plain, Google, Facebook and VK logins,
 * and exposes progress and results through LiveData. The provider callbacks and handleGoogleSignIn
 * turn a provider token into an authWithToken call, which goes to requestAuth. requestAuth records
 * the attempt, sets loading and sends signUp or signIn with a callback from createAuthCallback.
 * That callback clears loading and routes to onAuthSuccess, which hands the token to AuthManager
 * and sets success, or to onAuthError, which sets errorResponse. Provider-side failures go to
 * onAuthFailure, which sets errorMessage unless the user canceled.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKCallback
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.OsType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.SignInResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.vk.sdk.api.VKError
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.TextUtils2.getString

class SocialAuthViewModel(val sessionKey: String) : ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val success = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String?>()

    val errorResponse = MutableLiveData<ErrorResponse?>()

    /**
     * Set by each request, then overwritten in onAuthSuccess with the server's verdict; it is also
     * read into the failure log.
     */
    var signUp = false
        private set

    /**
     * Read only in onAuthFailure, where it goes into the logged exception message.
     */
    private var email: String? = null

    val messages = MutableLiveData<String?>()
    /**
     * Last provider tried. requestAuth, authWithToken and onAuthFailure all update it, so even a
     * canceled login records its provider.
     */
    var authType = AuthProvider.plain
        private set

    val vkCallback: VKCallback<VKAccessToken> = object : VKCallback<VKAccessToken> {
        override fun onError(error: VKError?) {
            Logger.error("Could not auth with vk: $error")
            onAuthFailure(
                AuthProvider.vk,
                // -102: the user canceled the VK login
                error != null && error.errorCode == -102,
                error?.errorMessage
            )
        }

        override fun onResult(res: VKAccessToken?) {
            val token = res?.accessToken
            // A null or empty token counts as a real failure, not a cancellation.
            if (!token.isNullOrEmpty()) {
                authWithToken(AuthProvider.vk, token)
            } else {
                onAuthFailure(AuthProvider.vk, false, "Token is empty")
            }
        }
    }

    val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onError(error: FacebookException?) {
            Logger.error("Could not auth with fb: $error")
            // Tracked before onAuthFailure, so the exception class and message reach analytics.
            AnalyticsTracker3.trackAuthResult(AuthProvider.fb, false, false, null, "${(error ?: "").javaClass}: ${error?.message}")
            onAuthFailure(AuthProvider.fb, false, error?.localizedMessage)
        }

        override fun onCancel() {
            // Canceled: no exception is logged and no errorMessage is set, though an offline
            // device still gets the network toast.
            onAuthFailure(AuthProvider.fb, true, null)
        }

        override fun onSuccess(result: LoginResult?) {
            val accessToken = result?.accessToken?.token
            if (!accessToken.isNullOrEmpty()) {
                authWithToken(AuthProvider.fb, accessToken)
            } else {
                onAuthFailure(AuthProvider.fb, false, "Token is empty")
            }
        }

    }


    fun requestAuth(
        authType: AuthProvider,
        signUp: Boolean = false,
        email: String? = null,
        firstName: String? = null,
        lastName: String? = null,
        token: String? = null,
        fbToken: String? = null
    ) {
        this.authType = authType
        this.signUp = signUp
        this.email = email
        // Cleared by the API callback's onRequestFinished, or by onAuthError or onAuthFailure.
        loading.value = true

        val osType = OsType.ANDROID.name

        val isTablet = DeviceUtil.isTablet()
        val serialNumber = DeviceUtil.getSerialNumber()

        // Sign-up is built from name and email and ignores token and fbToken; authType only
        // reaches the callback.
        if (signUp) {
            WebApiManager.getApi().signUp(
                firstName, email, email, lastName, osType, AppInfo2.getVersionName(), null,
                "", DeviceUtil.getTimeZone(), isTablet, serialNumber,
                AppInfo2.getReferrer(), DeviceUtil.getScreenDimension(), AppInfo2.getBuildFlavor(), AppInfo2.getAppHash(), createAuthCallback(true, authType)
            )
        } else {
            WebApiManager.getApi().signIn(
                authType,
                if (authType != AuthProvider.plain) null else email,
                if (authType == AuthProvider.plain) lastName else null, firstName, token, fbToken, osType, AppInfo2.getVersionName(), null, DeviceUtil.getTimeZone(),
                isTablet, serialNumber, AppInfo2.getReferrer(), DeviceUtil.getScreenDimension(), AppInfo2.getBuildFlavor(), AppInfo2.getAppHash(), createAuthCallback(false, authType)
            )
        }
    }


    /**
     * onRequestFinished clears loading whatever the outcome, and the signUp and provider values
     * are captured for the result handlers.
     */
    fun createAuthCallback(signUp: Boolean, provider: AuthProvider) = object : ApiCallback<SignInResponse>() {
        override fun onRequestFinished(success: Boolean) {
            loading.value = false
        }

        override fun onError(response: ErrorResponse?, error: RetrofitError?) {
            onAuthError(signUp, provider, response)
        }

        override fun onSuccess2(responseData: SignInResponse?, response: Response) {
            // The header name is matched case-insensitively and the first match wins; for example
            // "x-auth-token: abc" yields abc.
            val token = response.headers?.firstOrNull { "X-Auth-Token".equals(it?.name, ignoreCase = true) }?.value

            // A missing token or body turns an HTTP success into an auth error.
            if (!token.isNullOrEmpty() && responseData != null) {
                onAuthSuccess(signUp, provider, token, responseData)
            } else {
                onAuthError(signUp, provider, ErrorResponse(null, null, "Token from Server is Empty"))
            }
        }
    }

    fun handleGoogleSignIn(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed; the handler below receives it.
            val account = task.getResult(ApiException::class.java)
            val deviceToken = account?.idToken
            if (!deviceToken.isNullOrEmpty()) {
                authWithToken(AuthProvider.google, deviceToken)
            } else {
                onAuthFailure(AuthProvider.google, false, "Token is empty")
            }
        } catch (e: ApiException) {
            Logger.error("Could not auth with google: " + e.statusCode + " : " + e)
            // Cancellation is not sent to analytics and shows no message.
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                onAuthFailure(AuthProvider.google, true, null)
            } else {
                AnalyticsTracker3.trackAuthResult(AuthProvider.google, false, false, null, "${e.statusCode}: ${GoogleSignInStatusCodes.getStatusCodeString(e.statusCode)}")
                onAuthFailure(AuthProvider.google, false, GoogleSignInStatusCodes.getStatusCodeString(e.statusCode))
            }
        }
    }

    fun onAuthError(signUp: Boolean, provider: AuthProvider, errorResponse: ErrorResponse?) {
        loading.value = false

        // When offline only a toast is shown; errorResponse is not set and nothing is tracked.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.show(R.string.error_network)
        } else {
            var response = errorResponse
            // A null server error is replaced with the general error text, so observers always get
            // a message.
            if (errorResponse == null) {
                response = ErrorResponse(null, null, getString(R.string.error_general))
            }
            AnalyticsTracker3.trackAuthResult(provider, signUp, false, response)
            if (provider == AuthProvider.fb) {
                AnalyticsTracker3.trackAuth(AuthProvider.fb, false, false, null, null, response)
            }
            this.errorResponse.value = response
        }
    }

    fun onAuthSuccess(signUp: Boolean, provider: AuthProvider, token: String, data: SignInResponse) {
        // && binds tighter than ||, so this is true for any sign-up request, or for a social login
        // whose status is "created". For example, a Google sign-in with status "created" gives
        // true, while a plain sign-in with the same status gives false.
        this.signUp = provider != AuthProvider.plain && "created" == data.signInStatus || signUp
        AuthManager.onAuthSuccess(this.signUp, provider, token, data)
        if (provider == AuthProvider.fb) {
            AnalyticsTracker3.trackAuth(AuthProvider.fb, false, true, this.signUp)
        }
        SettingsManager.loadSettings(null, true)
        success.value = true
    }

    fun onAuthFailure(provider: AuthProvider, canceled: Boolean, error: String?) {
        this.authType = provider
        loading.value = false
        if (!canceled) {
            // Non-canceled failures are logged even when the device is offline.
            Logger.logException(Exception("social error: user=$email, type=$provider, signUp=$signUp, msg:$error"))
        }
        // Offline failures show a toast instead of setting errorMessage; canceled failures while
        // online show nothing.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.show(R.string.error_network)
        } else if (!canceled) {
            errorMessage.value = error
        }
    }

    fun authWithToken(provider: AuthProvider, token: String, fbToken: String? = null) {
        this.authType = provider
        // Social tokens always go through sign-in with signUp false; whether an account was
        // created comes back in onAuthSuccess.
        requestAuth(provider, token = token, fbToken = fbToken)
    }

    /**
     * Builds the view model through its String constructor, passing sessionKey. A requested class
     * without a public single-String constructor makes getConstructor throw NoSuchMethodException.
     */
    class AuthViewModelFactory(val sessionKey: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = modelClass.getConstructor(String::class.java).newInstance(sessionKey) as T
    }

}
