/*
 * Opens the support contact screen by hosting MailFragment, which receives the activity's top
 * arguments, under the contact support title.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.settings.MailFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import unnamed.TextUtils2

class MailActivity : BaseSecondLevelActivity() {

    override fun createContentFragment2(): BaseFragment = BaseFragment.newInstance(this, MailFragment::class.java, topArgs)

    override fun getScreenTitle() = TextUtils2.getString(R.string.contact_support)

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, MailActivity::class.java)
    }
}
