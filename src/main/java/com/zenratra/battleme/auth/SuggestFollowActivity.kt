/*
 * Lists suggested users to follow and is driven by FollowUsersPresenter, which calls back into the
 * show and hide methods and reads getSelectedUserIds. An intent extra chooses the mode. In
 * featured mode, which createIntent always sets, tapping a row's action follows or unfollows at
 * once through the web API, active time is tracked, and back acts normally. In the default mode,
 * taps only toggle selection, the Done action asks the presenter to follow the selected users, and
 * back or an empty list opens the main screen in a cleared task.
 */
package com.zenratra.battleme.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.AnalyticsTracker3
import unnamed.Analytics2
import unnamed.AppScreen
import unnamed.AppSettings
import unnamed.ApiCallback
import unnamed.ErrorHandler2
import unnamed.FollowUsersPresenter
import unnamed.ItemClickListener
import unnamed.NavigationHelper
import unnamed.NotificationFlag
import androidx.recyclerview.widget.DividerItemDecoration
import unnamed.ProfileNavigator
import unnamed.SuggestFollowBinding
import unnamed.UiUtils
import unnamed.UserListAdapter
import unnamed.UserSession

class SuggestFollowActivity : BaseActivity(), FollowUsersPresenter.Listener {

    private var binding: SuggestFollowBinding? = null
    private var presenter: FollowUsersPresenter? = null
    private var adapter: UserListAdapter? = null
    /**
     * False unless the intent carries the extra as true; it is read before super.onCreate.
     */
    private var featuredMode: Boolean = false

    override fun getContext(): Context = this

    override fun showLoading() {
        binding?.includeProgress?.progressContainer?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding?.includeProgress?.progressContainer?.visibility = View.GONE
    }

    /**
     * With no one to suggest, the screen is skipped and the main screen opens.
     */
    override fun showEmpty() {
        openMainScreen()
    }

    override fun showUsers(users: List<User>?) {
        adapter?.setItems(users.orEmpty(), true)
    }

    override fun getSelectedUserIds(): Collection<Int> {
        // Returns an empty list while the adapter is not yet created.
        return adapter?.getSelectedItems()?.map { it.userId } ?: emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first, so featuredMode is already set for everything that follows, including the
        // base class setup.
        readArguments()

        super.onCreate(savedInstanceState)

        this.presenter = FollowUsersPresenter(this)

        val binding = SuggestFollowBinding.inflate(LayoutInflater.from(this), null, false)
        val view = binding.root
        setContentView(view)
        binding.setPresenter(this.presenter)
        this.binding = binding

        setupRecyclerView()

        val presenter = this.presenter
        // State is restored before loading, so the presenter can use it on the first load.
        presenter?.restoreState(savedInstanceState)
        presenter?.loadUsersToFollow()
    }

    override fun onResume() {
        super.onResume()

        if (featuredMode) {
            // Paired with the false call in onPause, so featured-mode active time is bracketed by
            // resume and pause.
            AnalyticsTracker3.trackActiveEvent("time.active.featured", true)
        }

        AppSettings.sortOrder = AppScreen.FEATURED_USERS
    }

    override fun onPause() {
        super.onPause()

        if (featuredMode) {
            AnalyticsTracker3.trackActiveEvent("time.active.featured", false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.clearCallbacks()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Featured mode gets only the default menu, with no Done action, because follows happen
        // immediately there.
        if (featuredMode) return super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.actions_suggest_follows, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_done -> {
                presenter?.followSelectedUsers()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 leads to the main screen, whatever the result code.
        if (requestCode == 100) {
            openMainScreen()
        }
    }

    override fun onBackPressed() {
        if (featuredMode) {
            super.onBackPressed()
        } else {
            // In the default mode, back never returns to the previous screen; it opens the main
            // screen.
            showEmpty()
        }
    }

    private fun updateFollowState(user: User, follow: Boolean) {
        // Logged-out users are sent to authentication, and neither the selection nor the API is
        // touched.
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(this)

            return
        }

        // The selection changes at once, before the request completes; onError only shows the
        // error response.
        adapter?.selectItem(user, follow)
        if (follow) {
            WebApiManager.api.followUser(user.userId, createFollowCallback(true))
        } else {
            WebApiManager.api.unfollowUser(user.userId, createFollowCallback(false))
        }
    }

    private fun createFollowCallback(follow: Boolean): ApiCallback<Any> {
        return object : ApiCallback<Any>() {

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                ErrorHandler2.showError(response)
            }

            override fun onSuccess2(any: Any?, response: Response) {
                if (follow) {
                    // Only successful follows are reported to analytics; unfollows are not.
                    Analytics2.instance.trackEvent(null, NotificationFlag.FOLLOW_SOMEONE, this@SuggestFollowActivity)
                }
            }
        }
    }

    private fun openMainScreen() {
        val extras = intent.extras
        // This is an empty string only when there are no extras at all; extras without the key
        // give whatever getString returns for a missing key.
        val screenKey = if (extras != null) extras.getString("screen_key") else ""
        val mainIntent = MainTabActivity.buildIntent(this, screenKey, intent.getBundleExtra("EXTRA_SCREEN_PARAMS"))
        // NEW_TASK together with CLEAR_TASK makes the main screen the only activity in its task.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainIntent)
        finish()
    }

    private fun setupRecyclerView() {
        supportActionBar?.let { ab ->
            ab.setDisplayHomeAsUpEnabled(featuredMode)
            ab.setTitle(R.string.suggestions_label)
        }

        adapter = FollowAdapter().apply {
            onItemClickListener = object : ItemClickListener<User> {
                override fun onItemClick(view: View, item: User) {
                    ProfileNavigator.openProfile(this@SuggestFollowActivity, item)
                }
            }
            this?.selectable = true
            this?.actionIconResId = R.drawable.btn_follow_mentions
            this?.onActionClickListener = object : ItemClickListener<User> {
                override fun onItemClick(view: View, item: User) {
                    // The view's selected state reflects the current state. For example, a
                    // selected (followed) row gives follow = false, so the tap unfollows.
                    val follow = !view.isSelected
                    if (featuredMode) {
                        updateFollowState(item, follow)
                    } else {
                        adapter?.selectItem(item, follow)
                    }
                }
            }
        }

        binding?.recyclerView?.adapter = adapter

        binding?.recyclerView?.layoutManager = LinearLayoutManager(this)

        // Orientation 1 is DividerItemDecoration.VERTICAL, which matches the vertical
        // LinearLayoutManager.
        val itemDecoration = DividerItemDecoration(this, 1)
        // Throws if the divider drawable cannot be resolved.
        itemDecoration.setDrawable(UiUtils.getDrawable(R.drawable.shape_divider_default)!!)

        binding?.recyclerView?.addItemDecoration(itemDecoration)
    }

    private fun readArguments() {
        featuredMode = intent.getBooleanExtra(ARG_FEATURED_MODE, false)
    }

    private class FollowAdapter : UserListAdapter() {
        override fun isFollowed(position: Int): Boolean {
            // Assumes every position passed in has an item; a null item throws.
            val item = getItem(position)!!
            return item.isFollowed
        }

        override fun setFollowed(position: Int, isFollowed: Boolean) {
            val item = getItem(position)!!
            item.isFollowed = isFollowed
        }
    }

    companion object {
        /**
         * This builder always turns featured mode on; the default mode needs an intent without the
         * extra.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, SuggestFollowActivity::class.java)
            intent.putExtra(ARG_FEATURED_MODE, true)
            return intent
        }

        private const val ARG_FEATURED_MODE = "ARG_FEATURED_MODE"
    }
}
