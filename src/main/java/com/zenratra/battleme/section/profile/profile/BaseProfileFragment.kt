package com.zenratra.battleme.section.profile.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.section.ChatsActivity
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.base.BaseFragment
import com.zenratra.battleme.v2.base.BaseTabFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Chat
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.model.rest.request.CreateChatRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity
import com.zenratra.battleme.v2.ui.activity.section.FollowersActivity
import com.zenratra.battleme.v2.ui.activity.section.FollowingActivity
import com.zenratra.battleme.v2.ui.activity.section.ProfileEditActivity
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.ErrorHandler2
import unnamed.ImageLoader
import unnamed.NavigationHelper
import unnamed.ProfileAction
import unnamed.ProfileSectionsAdapter
import unnamed.UserSession

/**
 * A user's profile: the header (avatar, names, bio, followers, following, wins), the actions (on
 * one's own profile: edit, drafts, chats; on another's: follow or unfollow, message) and the
 * battles and invites tabs. ProfileMyFragment shows the current user, ProfileOtherFragment anyone
 * else; the user is loaded from the server (fetchUser) and the tabs reload with fetchTracks.
 *
 * In the main screen's profile tab the header's toolbar is the action bar; in ProfileActivity the
 * activity's own bar is used.
 */
abstract class BaseProfileFragment : BaseTabFragment() {

    val userId: Int
        get() = arguments?.getInt(ARG_USER_ID, UserSession.getUserId()) ?: UserSession.getUserId()

    val isOwnProfile: Boolean
        get() = userId == UserSession.getUserId()

    /** The user as last loaded, null until then. */
    var user2: User? = null
        private set

    private var sectionsAdapter: ProfileSectionsAdapter? = null

    override fun getContentLayoutId() = R.layout.fragment_profile

    override fun hasToolbar() = false

    /** The drafts button of one's own profile. */
    open fun openDrafts() {}

    fun trackAction(action: ProfileAction) = AnalyticsTracker3.trackProfileAction(isOwnProfile, action)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbarProfile)?.visibility = if (activity is MainTabActivity) View.VISIBLE else View.GONE

        val viewPager = view.findViewById<ViewPager>(R.id.viewPagerProfile) ?: return
        sectionsAdapter = ProfileSectionsAdapter(childFragmentManager, userId).apply {
            setSections(ProfileSection.values().toList())
        }
        viewPager.adapter = sectionsAdapter
        view.findViewById<TabLayout>(R.id.tabLayoutProfile)?.setupWithViewPager(viewPager)
        if (savedInstanceState == null) selectSection(arguments)

        view.findViewById<View>(R.id.tvProfileFollowers)?.setOnClickListener { openFollowers() }
        view.findViewById<View>(R.id.tvProfileFollowing)?.setOnClickListener { openFollowing() }
        view.findViewById<View>(R.id.btnProfileEdit)?.setOnClickListener { startProfileEditActivity(false) }
        view.findViewById<View>(R.id.btnProfileDrafts)?.setOnClickListener { openDrafts() }
        view.findViewById<View>(R.id.btnProfileChats)?.setOnClickListener { openChats() }
        view.findViewById<View>(R.id.btnProfileFollow)?.setOnClickListener { toggleFollow() }
        view.findViewById<View>(R.id.btnProfileMessage)?.setOnClickListener { openPrivateChat() }

        bindUser(if (isOwnProfile) ownUserFromSession() else null)
        fetchUser()
    }

    override fun onPageShow(visible: Boolean) {
        super.onPageShow(visible)
        if (activity is MainTabActivity) {
            (activity as? BaseActivity)?.setSupportActionBar(findTabView(R.id.toolbarProfile) as? Toolbar)
        }
    }

    override fun updateContent(data: Bundle?) {
        super.updateContent(data)
        selectSection(data)
    }

    /** Loads the user again and shows it; one's own profile also refreshes the stored session. */
    fun fetchUser() {
        if (isOwnProfile && !UserSession.isLoggedIn()) return
        WebApiManager.getApi().getUser(userId, object : ApiCallback<User?>() {
            override fun onSuccess2(t: User?, response: Response) {
                t ?: return
                if (isOwnProfile) UserSession.saveUser(t)
                if (isAdded) bindUser(t)
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                if (isAdded) ErrorHandler2.handleError(response)
            }
        })
    }

    /** Reloads the battles and invites tabs. */
    fun fetchTracks() {
        if (!isAdded) return
        childFragmentManager.fragments.forEach { (it as? BaseFragment)?.updateContent(null) }
    }

    /** Opens the profile editor (at the background choice with openBackground); 10001 reports back. */
    fun startProfileEditActivity(openBackground: Boolean) {
        val activity = activity ?: return
        BattleMeIntent.startActivityFromFragment(activity, this, ProfileEditActivity.createIntentWithEditArgs(activity, openBackground), REQUEST_EDIT_PROFILE)
    }

    private fun selectSection(args: Bundle?) {
        val section = args?.getString(ARG_PROFILE_SECTION)?.let { name -> ProfileSection.values().find { it.name == name } } ?: return
        view?.findViewById<ViewPager>(R.id.viewPagerProfile)?.currentItem = section.ordinal
    }

    private fun ownUserFromSession(): User? = if (!UserSession.isLoggedIn()) null else User(UserSession.getUserId()).apply {
        displayName = UserSession.getDisplayName()
        userName = UserSession.getUserName()
        userpic = UserSession.getUserPic()
    }

    private fun bindUser(user: User?) {
        user2 = user ?: user2
        val view = view ?: return
        view.findViewById<TextView>(R.id.tvProfileDisplayName)?.text = user?.displayName ?: ""
        view.findViewById<TextView>(R.id.tvProfileUserName)?.text = user?.userName?.let { "@$it" } ?: ""
        view.findViewById<TextView>(R.id.tvProfileBio)?.apply {
            text = user?.bio ?: ""
            visibility = if (user?.bio.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tvProfileFollowersCount)?.text = (user?.followers ?: 0).toString()
        view.findViewById<TextView>(R.id.tvProfileFollowingCount)?.text = (user?.followees ?: 0).toString()
        view.findViewById<TextView>(R.id.tvProfileWinsCount)?.text = (user?.wins ?: 0).toString()
        view.findViewById<ImageView>(R.id.ivProfileAvatar)?.let { ImageLoader.loadUserAvatar(context, it, user, ImageSection.ICON) }

        // One's own actions show in the profile tab, or in ProfileActivity when it was asked for.
        val ownActions = isOwnProfile && UserSession.isLoggedIn() &&
                (activity is MainTabActivity || arguments?.getBoolean(ARG_APPLY_CURRENT_USER_ACTIONS, false) == true)
        val otherActions = !isOwnProfile && user != null
        view.findViewById<View>(R.id.btnProfileEdit)?.visibility = if (ownActions) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btnProfileDrafts)?.visibility = if (ownActions) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btnProfileChats)?.visibility = if (ownActions) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btnProfileMessage)?.visibility = if (otherActions) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.btnProfileFollow)?.apply {
            visibility = if (otherActions) View.VISIBLE else View.GONE
            setText(if (user?.isFollowed == true) R.string.action_user_unfollow else R.string.action_user_follow)
        }
    }

    private fun openFollowers() {
        val activity = activity ?: return
        BattleMeIntent.startIntent(activity, FollowersActivity.createIntent(activity, userId))
    }

    private fun openFollowing() {
        val activity = activity ?: return
        BattleMeIntent.startIntent(activity, FollowingActivity.createIntent(activity, userId))
    }

    private fun openChats() {
        val activity = activity ?: return
        BattleMeIntent.startIntent(activity, ChatsActivity.createIntent(activity))
    }

    /** Follows or unfollows at once on screen; a failed request shows the old state again. */
    private fun toggleFollow() {
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(activity)
            return
        }
        val user = user2 ?: return
        val follow = !user.isFollowed
        applyFollow(user, follow)
        val callback = object : ApiCallback<Any?>() {
            override fun onSuccess2(t: Any?, response: Response) {}

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                applyFollow(user, !follow)
                ErrorHandler2.handleError(response)
            }
        }
        if (follow) WebApiManager.getApi().followUser(userId, callback) else WebApiManager.getApi().unfollowUser(userId, callback)
    }

    private fun applyFollow(user: User, follow: Boolean) {
        user.isFollowed = follow
        user.followers = maxOf(0, user.followers + if (follow) 1 else -1)
        if (isAdded) bindUser(user)
    }

    /** Opens the private chat with this user, made by the server if there is none yet. */
    private fun openPrivateChat() {
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(activity)
            return
        }
        showCenterText()
        WebApiManager.getApi().createNewChatForUser(CreateChatRequest(userId), object : ApiCallback<Chat?>() {
            override fun onSuccess2(t: Chat?, response: Response) {
                val activity = activity ?: return
                if (t != null) BattleMeIntent.startIntent(activity, MessagesActivity.buildIntent(activity, t.uid, chat = t))
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                ErrorHandler2.handleError(response)
            }

            override fun onRequestFinished(success: Boolean) {
                resetActionBar()
            }
        })
    }

    /** The arguments of a profile: whose it is, and how it opens. */
    object Factory {
        fun buildArguments(
            userId: Int,
            profileSection: ProfileSection? = null,
            openCustomization: Boolean = false,
            applyCurrentUserActions: Boolean = false,
            askForTrialDelayed: Boolean = false
        ) = Bundle().apply {
            putInt(ARG_USER_ID, userId)
            profileSection?.let { putString(ARG_PROFILE_SECTION, it.name) }
            putBoolean(ARG_OPEN_CUSTOMIZATION, openCustomization)
            putBoolean(ARG_APPLY_CURRENT_USER_ACTIONS, applyCurrentUserActions)
            putBoolean(ARG_ASK_FOR_TRIAL_DELAYED, askForTrialDelayed)
        }
    }

    companion object {
        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_PROFILE_SECTION = "ARG_PROFILE_SECTION"
        private const val ARG_OPEN_CUSTOMIZATION = "ARG_OPEN_CUSTOMIZATION"
        private const val ARG_APPLY_CURRENT_USER_ACTIONS = "ARG_APPLY_CURRENT_USER_ACTIONS"
        private const val ARG_ASK_FOR_TRIAL_DELAYED = "ARG_ASK_FOR_TRIAL_DELAYED"
        private const val REQUEST_EDIT_PROFILE = 10001

        val factory = Factory

        /** The current user's profile, or another user's, with the given arguments. */
        fun newInstance(userId: Int, arguments: Bundle?): BaseProfileFragment {
            val fragment = if (userId == UserSession.getUserId()) ProfileMyFragment() else ProfileOtherFragment()
            fragment.arguments = Bundle().apply {
                arguments?.let { putAll(it) }
                putInt(ARG_USER_ID, userId)
            }
            return fragment
        }

        fun createInstance(userId: Int, openCustomization: Boolean = false, applyCurrentUserActions: Boolean = false) =
            newInstance(userId, factory.buildArguments(userId, openCustomization = openCustomization, applyCurrentUserActions = applyCurrentUserActions))

        fun createWithTrialDelay(userId: Int, askForTrialDelayed: Boolean) =
            newInstance(userId, factory.buildArguments(userId, askForTrialDelayed = askForTrialDelayed))
    }
}
