package com.zenratra.battleme.section.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.vk.sdk.VKScope
import com.vk.sdk.VKSdk
import com.zenratra.battleme.R
import com.zenratra.battleme.section.auth.password.ResetPasswordActivity
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import unnamed.AuthManager
import unnamed.ErrorHandler2
import unnamed.SocialAuthViewModel
import unnamed.ToastHelper
import unnamed.UserSession

/**
 * Sign in or sign up: the choice of Facebook, VK, Google or a user name and password, and the
 * sign-in and sign-up forms (SignInFragment, SignUpFragment) over it. All of them share one
 * SocialAuthViewModel, which this screen watches: progress while a request runs, the error the
 * server gives, and on success the way back to the app (to the screen key it was opened for, if
 * any).
 */
class AuthActivity : BaseActivity() {

    /** The user name of the last session, offered again in the sign-up form. */
    val sessionKey: String by lazy { UserSession.getUserName() ?: "" }

    private val viewModel: SocialAuthViewModel by lazy {
        ViewModelProvider(this, SocialAuthViewModel.AuthViewModelFactory(sessionKey)).get(SocialAuthViewModel::class.java)
    }

    private val facebookCallbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        findViewById<View>(R.id.btnAuthSignIn)?.setOnClickListener { showSignIn() }
        findViewById<View>(R.id.btnAuthSignUp)?.setOnClickListener { showSignUp() }
        findViewById<View>(R.id.btnAuthFacebook)?.setOnClickListener { signInWithFacebook() }
        findViewById<View>(R.id.btnAuthVk)?.setOnClickListener { VKSdk.login(this, VKScope.EMAIL) }
        findViewById<View>(R.id.btnAuthGoogle)?.setOnClickListener { signInWithGoogle() }

        // The choice stays under the forms; it shows again when they are closed.
        supportFragmentManager.addOnBackStackChangedListener { updateOptionsVisibility() }
        updateOptionsVisibility()

        viewModel.loading.observe(this, Observer<Boolean> { loading ->
            findViewById<View>(R.id.includedProgress)?.visibility = if (loading == true) View.VISIBLE else View.GONE
        })
        viewModel.errorResponse.observe(this, Observer<ErrorResponse?> { response ->
            if (response != null) ErrorHandler2.showError(response)
        })
        viewModel.errorMessage.observe(this, Observer<String?> { message ->
            if (!message.isNullOrEmpty()) ToastHelper.showToast(message)
        })
        viewModel.success.observe(this, Observer<Boolean> { success ->
            if (success == true) onAuthCompleted()
        })
    }

    fun showSignIn() = showForm(SignInFragment.newInstance())

    fun showSignUp() = showForm(SignUpFragment.newInstance())

    fun openResetPassword() {
        startActivityForResult(ResetPasswordActivity.createIntent(this), REQUEST_RESET_PASSWORD)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_RESET_PASSWORD -> {
                // The user name found while resetting goes into the sign-in form.
                if (resultCode == Activity.RESULT_OK) {
                    data?.getStringExtra("EXTRA_USERNAME_FOUND")?.let { viewModel.messages.value = it }
                }
            }
            REQUEST_GOOGLE_SIGN_IN -> viewModel.handleGoogleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data))
            else -> {
                if (!VKSdk.onActivityResult(requestCode, resultCode, data, viewModel.vkCallback)) {
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    private fun showForm(fragment: BaseAuthServerFragment) {
        if (isFinishing || isDestroyed) return
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerAuthFragment, fragment)
            .addToBackStack(null)
            .commit()
    }

    private fun updateOptionsVisibility() {
        findViewById<View>(R.id.containerAuthOptions)?.visibility =
            if (supportFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
    }

    private fun signInWithFacebook() {
        LoginManager.getInstance().registerCallback(facebookCallbackManager, viewModel.facebookCallback)
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
    }

    private fun signInWithGoogle() {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_server_client_id))
            .requestEmail()
            .build()
        startActivityForResult(GoogleSignIn.getClient(this, options).signInIntent, REQUEST_GOOGLE_SIGN_IN)
    }

    /** Back to the screen this one was opened for, or to the main screen. */
    private fun onAuthCompleted() {
        val screenKey = intent.getStringExtra(EXTRA_SCREEN_KEY)
        if (screenKey != null) {
            setResult(Activity.RESULT_OK)
            BattleMeIntent.startClearTop(this, MainTabActivity.buildIntent(this, screenKey))
            finish()
        } else {
            AuthManager.returnToMainTab(this, false)
        }
    }

    companion object {
        private const val EXTRA_SCREEN_KEY = "screen_key"
        private const val REQUEST_RESET_PASSWORD = 301
        private const val REQUEST_GOOGLE_SIGN_IN = 302

        /** screenKey: the main screen's section to open after signing in (null: the default). */
        @JvmStatic
        fun createIntent(context: Context, screenKey: String?) = Intent(context, AuthActivity::class.java).apply {
            putExtra(EXTRA_SCREEN_KEY, screenKey)
        }

        @JvmStatic
        fun start(context: Context, screenKey: String?) {
            BattleMeIntent.startIntent(context, createIntent(context, screenKey))
        }
    }
}
