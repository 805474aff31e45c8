/*
 * Lets the user ask for a password reset by username. The reset tap trims the field text and
 * passes it to the view model. The view model's LiveData then drives this screen: the progress
 * overlay, a success dialog that closes the screen, an error dialog or toast, and an inline field
 * error. A username can also be picked from a search screen opened for result; the picked name is
 * written into the field and also returned to whoever started this activity.
 */
package com.zenratra.battleme.section.auth.password

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.ForgotPasswordResponse
import com.zenratra.battleme.v2.ui.activity.section.UsersActivity
import kotlinx.android.synthetic.main.activity_reset_password.*
import unnamed.AnalyticsTracker3
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ForgotPasswordViewModel
import unnamed.InputAction
import unnamed.ToastHelper
import unnamed.UiUtils

class ResetPasswordActivity : BaseActivity() {

    private lateinit var viewModel: ForgotPasswordViewModel

    /**
     * The view model is fetched and observed before content is set. This works because LiveData
     * only delivers values once the activity is started, and by then the views the observers touch
     * exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        observeViewModel()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        setupViews(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only a successful username search that carries data is handled; other request codes
            // or cancelled results are ignored.
            requestCode == REQUEST_SEARCH_USERNAME && resultCode == Activity.RESULT_OK && data != null -> {
                val usernameFound = data.getStringExtra("EXTRA_SELECTED_USERNAME")
                if (!usernameFound.isNullOrEmpty()) {
                    // The result is set as soon as a name is picked, so the caller receives it
                    // under EXTRA_USERNAME_FOUND even if the user leaves without submitting.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(EXTRA_USERNAME_FOUND, usernameFound)
                    })
                    // Setting the text fires the watcher below, which enables the reset button.
                    etUsername.setText(usernameFound)
                }
            }
        }
    }

    private fun setupViews(savedInstanceState: Bundle?) {
        ivBack.setOnClickListener { finish() }

        tvResetPassword.setOnClickListener {
            UiUtils.hideKeyboard(etUsername)
            viewModel.submit(etUsername.text.toString().trim())
        }

        tvSearchUsername.setOnClickListener { openUserSearch() }

        etUsername.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The button is enabled only for non-blank input; for example, "  " trims to empty and
            // keeps it disabled at 0.2 alpha.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvResetPassword.apply {
                    if (s?.trim().isNullOrEmpty()) {
                        isEnabled = false
                        alpha = 0.2f
                    } else {
                        isEnabled = true
                        alpha = 1f
                    }
                }
            }
        })
        // Clearing the text fires onTextChanged with empty input, so the button starts out
        // disabled.
        etUsername.setText(null)
    }

    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel::class.java)

        // A null value counts as not loading.
        viewModel.isLoading.observe(this, Observer { isLoading ->
            if (isLoading == true) {
                showProgress()
            } else {
                hideProgress()
            }
        })
        // A result counts as success only when its data is non-null; a null result or missing data
        // goes to the error path.
        viewModel.result.observe(this, Observer {
            val forgotPasswordResponse = it?.data
            if (forgotPasswordResponse != null) {
                showSuccessDialog(forgotPasswordResponse)
            } else {
                showErrorDialog(it?.error)
            }
        })
        // A null message clears the field's error.
        viewModel.errorMessage.observe(this, Observer {
            etUsername.error = it
        })
    }

    private fun showSuccessDialog(response: ForgotPasswordResponse) {
        // The callback finishes the activity whatever value it receives for ok.
        DialogHelper.showTextAlertOk(this, response.message, android.R.string.ok, object : DialogCallback() {
            override fun onResult(ok: Boolean) {
                finish()
            }
        })
    }

    /**
     * The server's user message is shown when present; otherwise a generic error toast is shown.
     */
    private fun showErrorDialog(error: ErrorResponse?) {
        if (error != null) {
            DialogHelper.showTextAlertOk(this, error.userMsg, android.R.string.ok, null)
        } else {
            ToastHelper.show(R.string.error_general)
        }
    }

    private fun openUserSearch() {
        AnalyticsTracker3.trackForgotPassword(InputAction.SEARCH_USERNAME)
        startActivityForResult(UsersActivity.createSearchUsernameIntent(this), REQUEST_SEARCH_USERNAME)
    }

    private fun showProgress() {
        includedProgress.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        includedProgress.visibility = View.GONE
    }

    companion object Launcher {

        /**
         * Matched in onActivityResult to recognise the username search's reply.
         */
        private const val REQUEST_SEARCH_USERNAME = 100

        private const val EXTRA_USERNAME_FOUND = "EXTRA_USERNAME_FOUND"

        fun createIntent(context: Context) = Intent(context, ResetPasswordActivity::class.java)
    }
}
