package com.zenratra.battleme.section

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.chat.ChatsFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity

/**
 * The current user's private chats (ChatsFragment), from which a chat or a new one opens.
 */
class ChatsActivity : BaseSecondLevelActivity() {

    override fun createContentFragment2(): BaseFragment = BaseFragment.newInstance(this, ChatsFragment::class.java, topArgs)

    override fun getScreenTitle() = getString(R.string.tab_chat)

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, ChatsActivity::class.java)
    }
}
