/*
 * Picks one of four user-list fragments for a second-level screen from a UserPageType serializable
 * extra. The companion factories set that extra, and the feed-judges factory also stores the feed
 * uid as top args. createContentFragment2 reads the type and builds the matching fragment. It then
 * merges the activity's top args into whatever arguments that fragment already has. A missing or
 * unrecognized type throws IllegalArgumentException.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.chat.CreateChatSearchFragment
import com.zenratra.battleme.fragment.users.list.FeedJudgesFragment
import com.zenratra.battleme.fragment.users.list.StaticUsersFragment
import com.zenratra.battleme.section.profile.search.ui.SearchUsernameFragment
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.model.UserPageType
import com.zenratra.battleme.v2.model.news.Feed
import unnamed.Logger
import unnamed.TextUtils2

class UsersActivity : BaseSecondLevelActivity() {

    companion object {

        fun createSearchUsernameIntent(context: Context): Intent {
            val intent = Intent(context, UsersActivity::class.java)
            intent.putExtra("EXTRA_USER_PAGE_TYPE", UserPageType.SEARCH_USERNAME)
            return intent
        }

        fun createSelectChatUserIntent(context: Context): Intent {
            val intent = Intent(context, UsersActivity::class.java)
            intent.putExtra("EXTRA_USER_PAGE_TYPE", UserPageType.SELECT_CHAT_USER)
            return intent
        }

        fun createFeedJudgesIntent(context: Context, feed: Feed): Intent {
            val intent = Intent(context, UsersActivity::class.java)
            intent.putExtra("EXTRA_USER_PAGE_TYPE", UserPageType.FEED_JUDGES)
            // The judges fragment gets the feed uid through the top-args bundle, which
            // createContentFragment2 forwards to it through topArgs.
            BaseSecondLevelActivity.putTopArgs(intent, FeedJudgesFragment.createArgs(feed.uid))
            return intent
        }
    }

    override fun createContentFragment2(): BaseFragment {
        Logger.log("createContentFragment()")

        // The safe cast gives null for an absent extra or one of another type, and null falls to
        // the else branch below.
        val type = intent.getSerializableExtra("EXTRA_USER_PAGE_TYPE") as? UserPageType
        var fragment: BaseFragment
        when (type) {
            UserPageType.SEARCH_USERNAME -> {
                fragment = SearchUsernameFragment.newInstance()
            }
            UserPageType.SELECT_CHAT_USER -> {
                fragment = CreateChatSearchFragment.newInstance()
            }
            UserPageType.STATIC_USERS -> {
                fragment = StaticUsersFragment.newInstance(topArgs)
            }

            UserPageType.FEED_JUDGES -> {
                fragment = FeedJudgesFragment.newInstance(topArgs)
            }

            else -> throw IllegalArgumentException("Unable to create Users Fragment with type: $type")
        }

        // Top args are merged over the fragment's own arguments, so a key set in both ends up with
        // the top-args value. The types that already received topArgs just get the same keys
        // again.
        val topArgs = fragment.arguments ?: Bundle()
        topArgs.putAll(this.topArgs)
        // Assigning back is needed when the fragment had no arguments and a fresh Bundle was
        // created above.
        fragment.arguments = topArgs
        return fragment
    }

    override fun getScreenTitle() = TextUtils2.getString(R.string.title_users)
}
