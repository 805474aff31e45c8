/*
 * Shows the sign-in form. The sign-in button stays disabled and faded until both the username and
 * password fields hold non-blank text. Pressing it sends the trimmed values to the shared
 * viewModel as a plain, non-sign-up auth request. Forgot-password and sign-up links go to the
 * hosting activity, but only when it is an AuthActivity. The username field is filled from
 * viewModel.messages when the view is created and again whenever that value changes.
 */
package com.zenratra.battleme.section.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.zenratra.battleme.R
import kotlinx.android.synthetic.main.fragment_auth_sign_in.*
import unnamed.AuthProvider
import unnamed.TextUtils2.getHtmlFormatted
import unnamed.UiUtils

class SignInFragment : BaseAuthServerFragment() {

    private fun initViews() {
        ivBack.setOnClickListener { activity?.onBackPressed() }
        tvSignIn.setOnClickListener {
            signIn()
        }
        tvForgotPassword.setOnClickListener {
            forgotPassword()
        }
        tvChangeAuthMethod.text = getHtmlFormatted(R.string.auth_dont_have_account_sign_up)
        tvChangeAuthMethod.setOnClickListener {
            switchToSignUp()
        }

        // Password
        ivPasswordIcon.setOnClickListener {
            etPassword.togglePasswordVisibility(ivPasswordIcon)
        }

        // Watchers
        val enableSignInWatcher = object : TextWatcher {
            // -- Listener methods
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Ignores edits made while the fragment is not attached to an activity.
                if (!isAdded) {
                    return
                }

                // Trimming makes a field of only spaces count as empty: username "  " with
                // password "abc" leaves the button disabled at alpha 0.2.
                if (etUsername?.text?.trim()?.isNotEmpty() == true &&
                        etPassword?.text?.trim()?.isNotEmpty() == true) {
                    tvSignIn.isEnabled = true
                    tvSignIn.alpha = 1f
                } else {
                    tvSignIn.isEnabled = false
                    tvSignIn.alpha = 0.2f
                }
            }
        }

        etUsername.addTextChangedListener(enableSignInWatcher)
        // Clearing the field after adding the watcher fires onTextChanged once, so the button's
        // enabled state is worked out before any typing.
        etUsername.setText(null)
        etPassword.addTextChangedListener(enableSignInWatcher)
        etPassword.setText(null)
    }

    private fun forgotPassword() {
        (activity as? AuthActivity)?.openResetPassword()
    }

    /**
     * The watcher's non-blank check is the only check made before sending, and both fields are
     * trimmed first.
     */
    private fun signIn() {
        // Hide keyboard
        UiUtils.hideKeyboard(tvSignIn)

        viewModel.requestAuth(
            authType = AuthProvider.plain,
            signUp = false,
            email = etUsername.text.toString().trim(),
            lastName = etPassword.text.toString().trim()
        )
    }

    private fun switchToSignUp() {
        (activity as? AuthActivity)?.showSignUp()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Each new value posted to messages replaces the username text for as long as this
        // fragment observes it.
        viewModel.messages.observe(this, Observer<String?> { username ->
            etUsername.setText(username)
        })

        return inflater.inflate(R.layout.fragment_auth_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // Applies the current value directly, because initViews has just cleared the field with
        // setText(null).
        etUsername.setText(viewModel.messages.value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): SignInFragment {
            return SignInFragment()
        }
    }
}
