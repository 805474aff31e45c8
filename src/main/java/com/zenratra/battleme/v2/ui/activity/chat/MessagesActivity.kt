/*
 * Hosts a chat thread. buildIntent packs a parent uid, an optional message uid to jump to, an
 * optional Chat and an optional initial text, and createContentFragment2 reads the same keys back
 * to create MessagesFragment. Back presses go to that fragment first so it can close its mentions
 * before the screen is left.
 */
package com.zenratra.battleme.v2.ui.activity.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.zenratra.battleme.R
import com.zenratra.battleme.section.chat.MessagesFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.model.Chat
import unnamed.TextUtils2
import unnamed.UiUtils

class MessagesActivity : BaseSecondLevelActivity() {

    /**
     * Public and false by default; isBackEnabled returns it directly, so whoever sets it decides
     * whether back is enabled.
     */
    var onboardingMode: Boolean = false

    override val isBackEnabled: Boolean
        get() = onboardingMode

    override fun createContentFragment2(): BaseFragment {
        // A missing parent uid becomes an empty string, while the other three values stay
        // nullable; a parcelable under ARGUMENT_CHAT that is not a Chat becomes null through the
        // safe cast.
        val parentUid = intent.getStringExtra("ARGUMENT_PARENT_UID") ?: ""
        val specificMessageUid = intent.getStringExtra("ARGUMENT_SPECIFIC_MESSAGE_UID")
        val chat = intent.getParcelableExtra<Parcelable>("ARGUMENT_CHAT") as? Chat
        val initMessage = intent.getStringExtra("ARGUMENT_INIT_MESSAGE")
        return MessagesFragment.newInstance(parentUid, specificMessageUid, chat, initMessage)
    }

    override fun getScreenTitle(): String {
        return TextUtils2.getString(R.string.private_chat)
    }

    override fun onBackPressed() {
        (findFragmentByClass(MessagesFragment::class.java) as? MessagesFragment)?.let { fragment ->
            if (!fragment.dismissMentions()) {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setFullscreen(this, false)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, parentUid: String?): Intent = buildIntent(context, parentUid, null, null)

        @JvmStatic
        fun createIntentForMessage(context: Context, parentUid: String?, specificMessageUid: String?): Intent =
            buildIntent(context, parentUid, specificMessageUid, null)

        /**
         * Every key is written even when its value is null; both wrappers above leave chat and
         * initMessage null, so only a direct call can pass them.
         */
        fun buildIntent(context: Context, parentUid: String?, specificMessageUid: String? = null, chat: Chat? = null, initMessage: String? = null): Intent {
            return Intent(context, MessagesActivity::class.java).apply {
                putExtra("ARGUMENT_PARENT_UID", parentUid)
                putExtra("ARGUMENT_SPECIFIC_MESSAGE_UID", specificMessageUid)
                putExtra("ARGUMENT_CHAT", chat)
                putExtra("ARGUMENT_INIT_MESSAGE", initMessage)
            }
        }
    }
}
