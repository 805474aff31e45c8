package com.zenratra.battleme.section.auth

import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import com.zenratra.battleme.v2.base.BaseFragment
import unnamed.SocialAuthViewModel

/**
 * Base of the sign-in and sign-up forms of AuthActivity: the auth view model they share with the
 * activity (which shows its progress, errors and success), and the show/hide switch of a password
 * field.
 */
abstract class BaseAuthServerFragment : BaseFragment() {

    protected val viewModel: SocialAuthViewModel by lazy {
        obtainViewModel(
            SocialAuthViewModel::class.java,
            activity = requireActivity(),
            factory = SocialAuthViewModel.AuthViewModelFactory((activity as? AuthActivity)?.sessionKey ?: "")
        )
    }

    /**
     * Shows the password as text, or hides it again; the icon is selected while it shows. The
     * cursor stays at the end.
     */
    protected fun EditText.togglePasswordVisibility(icon: ImageView) {
        val visible = (inputType and InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        inputType = InputType.TYPE_CLASS_TEXT or
                if (visible) InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        icon.isSelected = !visible
        setSelection(text.length)
    }
}
