/*
 * Lets the user pick someone from a chat-style user search limited to followed users and friends,
 * then hands that user's username back to the calling activity. Both selection hooks, openProfile
 * and openProfileFromView, lead to a text alert showing the username. The alert's callback puts
 * the username in the result intent under "EXTRA_SELECTED_USERNAME", sets RESULT_OK and finishes
 * the host activity.
 */
package com.zenratra.battleme.section.profile.search.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.chat.CreateChatSearchFragment
import com.zenratra.battleme.v2.model.User
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.TextUtils2

class SearchUsernameFragment : CreateChatSearchFragment() {

    override val onlyFollowing: Boolean = true

    override val onlyFriends: Boolean = true

    private fun finishWithUsername(username: String?) {
        // With no attached activity, nothing is returned and nothing finishes.
        activity?.run {
            val intent = Intent()
            intent.putExtra("EXTRA_SELECTED_USERNAME", username)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun confirmUsername(user: User) {
        val username = user.userName

        // The username is put into the formatted HTML message, and the callback captures that same
        // string for the result.
        DialogHelper.showTextAlert(
            activity,
            TextUtils2.getHtmlFormatted(R.string.dialog_user_has_username_template, username),
            R.string.use,
            0,
            R.string.cancel,
            object : DialogCallback() {
                override fun onResult(confirmed: Boolean) {
                    finishWithUsername(username)
                }
            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the soft keyboard whenever it
        // gains focus.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun openProfile(user: User) {
        // The isAdded guard matters because confirmUsername passes the activity to the dialog, and
        // that activity is null once the fragment is detached.
        if (isAdded) confirmUsername(user)
    }

    override fun openProfileFromView(user: User, view: View?) {
        if (isAdded) confirmUsername(user)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        fun newInstance(): SearchUsernameFragment {
            return SearchUsernameFragment()
        }
    }
}
