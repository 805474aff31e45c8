/*
 * Shows the signed-in user's chat list and lets them start a new chat. Chats load in onStart and
 * on swipe-to-refresh, and each request passes the `since` value returned by the previous
 * successful load. The create action opens a user picker under request 999, and the picked user id
 * is sent with the current user's id to create a chat, which then opens in MessagesActivity.
 * Tapping a chat opens it under request 9999, and the chat returned on close replaces its row.
 * Both API callbacks are fragment fields, built after the view exists and dropped in
 * onDestroyView.
 */
package com.zenratra.battleme.fragment.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenratra.battleme.R
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.Chat
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.request.CreateChatRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetChatsResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity
import com.zenratra.battleme.v2.ui.activity.section.UsersActivity

import kotlinx.android.synthetic.main.fragment_chats_list_private.*

import retrofit.RetrofitError
import retrofit.client.Response

import unnamed.ApiCallback
import unnamed.ChatListAdapter
import unnamed.ProfileNavigator
import unnamed.SelectionListener
import unnamed.ToastHelper
import unnamed.UserSession

class ChatsFragment : BillingFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lazy fragment fields, so the same adapter and layout manager are reused whenever the view is
     * recreated.
     */
    private val adapter by lazy { ChatListAdapter() }

    private val layoutManager by lazy { LinearLayoutManager(activity) }

    /**
     * Set in setupViews, which runs in onViewCreated before onStart, so loadChats always gets the
     * callback built for the current view.
     */
    private var chatListCallback: ApiCallback<GetChatsResponse>? = null
    private var createChatCallback: ApiCallback<Chat>? = null
    /**
     * Starts at 0 for the first request. After each successful load it takes the response's since,
     * so a later refresh sends that value instead.
     */
    private var since = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_chats_list_private, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    override fun onStart() {
        super.onStart()

        loadChats()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the callbacks means any reply that arrives later reaches objects the fragment
        // no longer holds.
        chatListCallback = null
        createChatCallback = null
        // The adapter is detached from the RecyclerView before release because the adapter
        // outlives the view.
        rvChatsList?.adapter = null
        adapter.release()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.actions_chat_fragment, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_chat_create -> {
                activity?.let {
                    startActivityForResult(UsersActivity.createSelectChatUserIntent(it), 999)
                    return true
                }
                // Reached only when the fragment has no activity, so the click is reported as not
                // handled.
                return false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_chat_create)?.apply {
            isVisible = UserSession.isLoggedIn()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            999 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // -1 is the fallback when the extra is missing, and the check below ignores it
                    // and any other negative id.
                    val userId = data.getIntExtra("EXTRA_SELECTED_USER_ID", -1)
                    if (userId >= 0) {
                        // The current user comes first, then the picked user. Both are passed as
                        // varargs into the create request.
                        createChat(UserSession.getUserId(), userId)
                    }
                }
            }
            9999 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Returns early when the result holds no chat. The isAdded check keeps the
                    // adapter from being changed while the fragment is detached.
                    val chat = data.getParcelableExtra<Chat>("ARGUMENT_CHAT") ?: return
                    if (isAdded) {
                        adapter.updateItem(chat)
                    }
                }
            }
        }
    }

    override fun onRefresh() {
        loadChats()
    }

    private fun setupViews() {
        chatListCallback = newChatListCallback()

        adapter.setListener(object : SelectionListener<Chat> {
            override fun onSelected(item: Chat) = ProfileNavigator.open(activity, User(item.relatedUid))

            override fun onItemClick(view: View, item: Chat) {
                activity?.let {
                    // Started for a result under 9999 so that onActivityResult can refresh this
                    // row when the messages screen closes.
                    startActivityForResult(MessagesActivity.buildIntent(it, item.uid, chat = item), 9999)
                }
            }
        })

        rvChatsList.apply {
            setEmptyView(tvEmptyView)
            layoutManager = this@ChatsFragment.layoutManager
            adapter = this@ChatsFragment.adapter
        }
        containerSwipeToRefresh.setOnRefreshListener(this)
    }

    private fun loadChats() {
        containerSwipeToRefresh.isRefreshing = true
        // The spinner is turned on before the request and only turned off by showChats or
        // showRefreshError.
        WebApiManager.getApi().getChats(since, chatListCallback)
    }

    private fun newChatListCallback(): ApiCallback<GetChatsResponse> {
        return object : ApiCallback<GetChatsResponse>() {

            override fun onSuccess2(chatsList: GetChatsResponse?, response: Response) {
                // A null body is treated like a network error. Unread counts are cleared and since
                // is advanced only when there is a body.
                chatsList?.let {
                    UserUpdatesHelper.clearUnreadMessages()
                    showChats(it)
                    since = it.since
                } ?: showRefreshError("Cannot load chat list!")
            }

            override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {
                showRefreshError("Cannot load chat list!")
            }

        }
    }

    private fun showRefreshError(message: String?) {
        // The view check is needed because the swipe container is looked up through the fragment's
        // view.
        if (isAdded && view != null) {
            containerSwipeToRefresh.isRefreshing = false
            ToastHelper.showToast(message)
        }
    }

    private fun newCreateChatCallback(): ApiCallback<Chat> {
        return object : ApiCallback<Chat>() {

            override fun onSuccess2(chat: Chat?, response: Response) {
                chat?.let {
                    openCreatedChat(it)
                } ?: showError("Couldn't create chat.")
            }

            override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {
                showError("Couldn't create chat.")
            }

        }
    }

    private fun showError(message: String?) {
        if (isAdded) {
            // resetActionBar runs on both the failure path here and the success path in
            // openCreatedChat, so it follows every showCenterText call in createChat.
            resetActionBar()
            ToastHelper.showToast(message)
        }
    }

    fun createChat(vararg userIds: Int) {
        if (isAdded) {
            // Does nothing when the fragment is detached, so no request is sent and no callback is
            // built.
            showCenterText()
            createChatCallback = newCreateChatCallback()
            WebApiManager.getApi().createNewChatForUser(CreateChatRequest(*userIds), createChatCallback)
        }
    }

    private fun openCreatedChat(chat: Chat?) {
        resetActionBar()
        if (isAdded && chat != null) {
            ToastHelper.showToast("Chat created!")
            activity?.let {
                // Started without a request code, so this chat does not go through the 9999 row
                // update.
                startActivity(MessagesActivity.buildIntent(it, chat.uid, chat = chat))
            }
        }
    }

    private fun showChats(response: GetChatsResponse?) {
        if (isAdded && view != null) {
            containerSwipeToRefresh.isRefreshing = false
            // Read before the new list is submitted. If the first row was fully visible, say at
            // position 0, the list scrolls back to the top afterwards, so new chats at the top
            // stay in view. A user scrolled further down keeps their position.
            val isFirstPage = layoutManager.findFirstCompletelyVisibleItemPosition() == 0
            adapter.submitList(response!!.chats)
            if (isFirstPage) {
                rvChatsList.scrollToPosition(0)
            }
        }
    }

    companion object {

        fun newInstance() = ChatsFragment()
    }
}
