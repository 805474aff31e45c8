/*
 * Hosts EditProfileFragment as the content of a second-level screen and guards leaving it. The
 * companion builds the starting intent and can pack the fragment's arguments as top args, which
 * createContentFragment2 then passes on to the fragment. On back press the activity asks the
 * fragment whether changes are pending. If they are, it shows a confirmation dialog and finishes
 * from the dialog callback instead of going back straight away.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.R
import com.zenratra.battleme.section.profile.edit.EditProfileFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ScreenHelper
import unnamed.TextUtils2

class ProfileEditActivity : BaseSecondLevelActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ProfileEditActivity::class.java)
        }

        /**
         * The fragment arguments travel as top args, so createContentFragment2 hands them to
         * EditProfileFragment through topArgs.
         */
        fun createIntentWithEditArgs(context: Context, hideSecondLevelUi: Boolean): Intent {
            return createIntent(context).apply {
                BaseSecondLevelActivity.putTopArgs(this, EditProfileFragment.newInstance(hideSecondLevelUi))
            }
        }
    }

    override fun createContentFragment2(): BaseFragment {
        return BaseFragment.newInstance(this, EditProfileFragment::class.java, topArgs)
    }

    override fun getScreenTitle() = TextUtils2.getString(R.string.profile_edit_fragment_title)

    override fun onContentReady() {
        super.onContentReady()
        ScreenHelper.setUp(this)
    }

    override fun onBackPressed() {
        // The safe cast yields null when no EditProfileFragment is found, and back navigation then
        // falls through to the default.
        val fragment = findFragmentByClass(EditProfileFragment::class.java) as? EditProfileFragment
        if (fragment != null && fragment.isPendingChanges()) {
            DialogHelper.showTitledAlert(this, TextUtils2.getString(R.string.dialog_unsaved_changes), TextUtils2.getString(R.string.dialog_profile_edit_body), R.string.action_discard_changed, 0, R.string.cancel, object : DialogCallback() {
                override fun onResult(isPositive: Boolean) {
                    finish()
                }
            })
            // Returning here skips super.onBackPressed, so the activity stays open until the
            // dialog callback calls finish.
            return
        }
        super.onBackPressed()
    }
}
