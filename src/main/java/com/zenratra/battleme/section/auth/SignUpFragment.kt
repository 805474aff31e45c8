/*
 * Shows the sign-up form. The sign-up button stays disabled and faded until the username, email
 * and password fields are all non-blank. Pressing it validates each field in turn before sending a
 * plain sign-up request through the shared viewModel. Validation stops at the first failing field,
 * showing the error on that field and giving it focus. The terms link opens a web view screen, and
 * the change-method link switches to sign-in only when the host is an AuthActivity. On a fresh
 * start the username field is prefilled from viewModel.sessionKey.
 */
package com.zenratra.battleme.section.auth

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.ui.activity.section.WebViewActivity
import kotlinx.android.synthetic.main.fragment_auth_sign_up.*
import unnamed.AuthProvider
import unnamed.UserNameChecker
import unnamed.TextUtils2.getHtmlFormatted
import unnamed.UiUtils

class SignUpFragment : BaseAuthServerFragment() {

    private fun initViews() {
        ivBack.setOnClickListener { activity?.onBackPressed() }
        tvSignUp.setOnClickListener {
            signUp()
        }
        tvTermsOfService.text = getHtmlFormatted(R.string.auth_terms_of_service)
        tvTermsOfService.setOnClickListener {
            openTermsOfService()
        }
        tvChangeAuthMethod.text = getHtmlFormatted(R.string.auth_already_have_account_sign_in)
        tvChangeAuthMethod.setOnClickListener {
            switchToSignIn()
        }

        // Password
        ivPasswordIcon.setOnClickListener {
            etPassword.togglePasswordVisibility(ivPasswordIcon)
        }

        // Watchers
        val enableSignUpWatcher = object : TextWatcher {
            // -- Listener methods
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!isAdded) {
                    return
                }

                // All three trimmed fields must be non-empty. A single blank field, for example an
                // email of only spaces, sets the button to disabled at alpha 0.2.
                if (etUsername?.text?.trim()?.isNotEmpty() == true &&
                        etEmail?.text?.trim()?.isNotEmpty() == true &&
                        etPassword?.text?.trim()?.isNotEmpty() == true) {
                    tvSignUp.isEnabled = true
                    tvSignUp.alpha = 1f
                } else {
                    tvSignUp.isEnabled = false
                    tvSignUp.alpha = 0.2f
                }
            }
        }

        etUsername.addTextChangedListener(enableSignUpWatcher)
        // Each setText(null) runs after its watcher is attached and fires it, so the button's
        // state is set before the user types.
        etUsername.setText(null)
        etPassword.addTextChangedListener(enableSignUpWatcher)
        etPassword.setText(null)
        etEmail.addTextChangedListener(enableSignUpWatcher)
        etEmail.setText(null)
    }

    /**
     * Checks run in the order username, email, password. If both the username and the email are
     * bad, only the username error is shown.
     */
    private fun signUp() {
        val userName = etUsername.text.toString().trim()
        val error = UserNameChecker.validateUserName(userName, false)
        if (error != null) {
            etUsername.error = error
            etUsername.requestFocus()
            return
        }

        val email = etEmail.text.toString().trim()
        val emailError = UserNameChecker.validateEmail(email, false)
        if (emailError != null) {
            etEmail.error = emailError
            etEmail.requestFocus()
            return
        }

        // The password is trimmed before it is validated and sent, so spaces typed at either end
        // are dropped.
        val password = etPassword.text.toString().trim()
        val passError = UserNameChecker.validatePassword(password, false)
        if (passError != null) {
            etPassword.error = passError
            etPassword.requestFocus()
            return
        }
        // The keyboard is hidden only once every check has passed, so it stays open while the user
        // corrects a field.
        UiUtils.hideKeyboard(tvSignUp)

        viewModel.requestAuth(AuthProvider.plain, true, userName, email, password)
    }

    private fun openTermsOfService() {
        // When the fragment has no activity, the elvis return leaves the method without starting
        // anything.
        BattleMeIntent.startIntent(activity, WebViewActivity.createIntent(activity ?: return, 1))
    }

    private fun switchToSignIn() {
        (activity as? AuthActivity)?.showSignIn()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_auth_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // The prefill happens only on a fresh creation. On recreation the field keeps the text the
        // framework restores for it.
        if (savedInstanceState == null) {
            etUsername.setText(viewModel.sessionKey)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): SignUpFragment {
            return SignUpFragment()
        }
    }
}
