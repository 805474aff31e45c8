/*
 * Shows the message thread attached to one parent uid (a track, a user wall or one of several chat
 * kinds) in a reversed RecyclerView. It also sends, votes on, deletes and @-mentions messages.
 * Every fetch goes through loadMessages, which cancels polling, builds a fresh
 * MessagesResponseCallback holding that request's cursors and calls the web API. On success,
 * handleLoadedMessages replaces, appends or prepends rows depending on those cursors. The finish
 * handler is shared with sending: it clears the loading state and, while the page is shown,
 * re-arms a 20-second poll for newer messages. Arguments from newInstance must be set before any
 * lazy field is first read.
 */
package com.zenratra.battleme.section.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.section.chat.behavior.ScrollDownViewBehavior
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.Chat
import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.Skin
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.rest.request.SendMessageRequest
import com.zenratra.battleme.v2.model.rest.request.UidRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse
import com.zenratra.battleme.v2.model.rest.response.GetMessagesResponse
import com.zenratra.battleme.v2.model.rest.response.VoteForFeedResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity
import com.zenratra.battleme.v2.ui.activity.section.VotersActivity
import kotlinx.android.synthetic.main.fragment_chat_single_new.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker2
import unnamed.AnalyticsTracker3
import unnamed.ChatPrefs
import unnamed.ClickableLinkMovement
import unnamed.CommentAdapter
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.ErrorHandler2
import unnamed.ItemClickListener
import unnamed.Logger
import unnamed.MentionsSearchListener
import unnamed.NetworkUtil
import unnamed.NotificationFlag
import unnamed.PaginationCallback
import unnamed.PaginationScrollListener
import unnamed.ProfileNavigator
import unnamed.SearchTextWatcher
import unnamed.SelectableViewHolder
import unnamed.SelectionListener
import unnamed.ToastHelper
import unnamed.UiUtils
import unnamed.MentionUserAdapter
import unnamed.UserPrefs
import unnamed.UserSession
import unnamed.VisibilityType
import unnamed.NavigationHelper
import unnamed.ViewUtils
import unnamed.triggerRateUs

/**
 * Besides the lifecycle overrides, its only public entry points are changeParentUid,
 * getSendContainerHeight, getParentUid, setSkin, dismissMentions and onRefresh; the rest runs from
 * view listeners and API callbacks.
 */
class MessagesFragment : BillingFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built on first use from the dark-mode argument, so it must not be touched before the
     * arguments are assigned.
     */
    private val messagesAdapter by lazy { CommentAdapter(false, isDarkMode()) }
    /**
     * Callback of the most recent message request; a new one is made per request and the field is
     * cleared in onDestroyView.
     */
    private var messagesCallback: MessagesResponseCallback? = null
    /**
     * Made on the first send and reused for later sends until onDestroyView clears it.
     */
    private var sendCallback: ApiCallback<Message>? = null
    /**
     * While this stays empty, loadMessages returns without making any request.
     */
    private var parentUid: String = ""
    /**
     * Sent only with the initial load; later pages and polls pass null.
     */
    private var specificMessageUid: String? = null
    private var skin: Skin? = null
    /**
     * Set when a load starts and cleared by onSendFinished; canLoadMore refuses older pages while
     * it is true.
     */
    private var isLoading = false
    /**
     * True when the last initial or older page had exactly PER_PAGE rows; gates loading further
     * older pages.
     */
    private var hasMore = false
    /**
     * Set by updateTitle for every chat content type; it enables the chat message counter and the
     * activity result.
     */
    private var isChat = false
    /**
     * uiHandler carries short UI posts, while autoUpdateHandler holds only the pending poll, so
     * cancelAutoUpdate can drop the poll without touching the other posts.
     */
    private lateinit var uiHandler: Handler
    private lateinit var autoUpdateHandler: Handler
    /**
     * Elapsed-realtime stamp of the last initial or newer load that returned fewer than PER_PAGE
     * rows; onRefresh throttles against it.
     */
    private var lastLoadTime: Long = 0
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var interactiveSearchController: SearchTextWatcher
    private lateinit var mentionsSearchListener: MentionsSearchListener
    private val mentionsAdapter by lazy { MentionUserAdapter() }
    private var chat: Chat? = null
    /**
     * Target of the scroll-down animation now running, or null when none is in progress.
     */
    private var scrollDownVisible: Boolean? = null
    /**
     * True while the page is hidden, so finished requests do not restart polling.
     */
    private var pageHidden = false
    /**
     * Count of newly arrived rows still off-screen; it drives the badge on the scroll-down button.
     */
    private val unreadCount = MutableLiveData<Int>()
    private val initMessage by lazy { arguments?.getString(ARGUMENT_INIT_MESSAGE) }
    /**
     * Kept as Lazy objects and read through value; newInstance forces both flags on for region
     * chats.
     */
    private val darkMode = lazy { arguments?.getBoolean(ARGUMENT_DARK_MODE) ?: false }
    private val autoUpdating = lazy { arguments?.getBoolean(ARGUMENT_AUTO_UPDATING) ?: false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing uid becomes the empty string, which disables loading.
        parentUid = arguments?.getString(ARGUMENT_PARENT_UID) ?: ""
        specificMessageUid = arguments?.getString(ARGUMENT_SPECIFIC_MESSAGE_UID)
        chat = arguments?.getParcelable(ARGUMENT_CHAT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Handler() binds to the looper of the calling thread, the main thread in this lifecycle
        // callback.
        val rootView = inflater.inflate(R.layout.fragment_chat_single_new, container, false)
        uiHandler = Handler()
        autoUpdateHandler = Handler()
        return rootView
    }

    override fun onDestroyView() {
        // Dropping callbacks and pending posts stops spinner posts and the poll from touching a
        // destroyed view.
        messagesCallback = null
        sendCallback = null
        uiHandler.removeCallbacksAndMessages(null)
        cancelAutoUpdate()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        trackScreenTime(false)

        // The adapter's first message is the one also used as the newer-than cursor; its createdAt
        // is saved as the last-seen mark for this uid.
        messagesAdapter.getFirstMessage()?.let {
            ChatPrefs.setLastSeenAt(parentUid, it.createdAt)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the stop call in onPause, so active time is counted only while the fragment
        // is resumed.
        trackScreenTime(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateTitle()
        setupViews()
        // Runs only on first creation, so a draft restored with the view state is not overwritten
        // by the initial text.
        if (savedInstanceState == null) {
            etComment.setText(initMessage)
        }
    }

    /**
     * Switches the thread in place by emptying the list and loading the first page for the new
     * uid. The title, isChat and header flags set earlier by updateTitle are left as they were.
     */
    fun changeParentUid(uidNew: String) {
        parentUid = uidNew

        messagesAdapter.clearMessages()

        loadInitialMessages()
    }

    private fun updateTitle() {
        // splitUid yields the content type and a second uid part; for walls that part is compared
        // with the logged-in user's id.
        val (contentType, secondUid) = UidContentType.splitUid(parentUid)
        var titleResId = R.string.comments
        var emptyViewResId = R.string.comments_empty_list
        var isSinglePrivate = false
        // Chooses the title, the empty-list text and the chat flags by content type; other types
        // keep the plain comments strings.
        when (contentType) {
            UidContentType.TRACK -> {
                // The header flag is set asynchronously, only when the track's owner is the
                // logged-in user; on error the flag keeps its earlier value.
                WebApiManager.getApi().getTrackByUid(parentUid, object : ApiCallback<Track>() {
                    override fun onSuccess2(t: Track?, response: Response) {
                        if (!isAdded) return
                        messagesAdapter.isShowHeader = t != null && t.user?.userId == UserSession.getUserId()
                    }

                    override fun onError(response: ErrorResponse?, error: RetrofitError?) {

                    }
                })

                titleResId = R.string.comments
            }
            UidContentType.USER -> {
                // A user wall shows the header only to its owner.
                messagesAdapter.isShowHeader = secondUid == UserSession.getUserId()
                titleResId = R.string.reviews_screen_title
            }
            UidContentType.CHAT_REGION -> {
                titleResId = R.string.public_chat
                isChat = true
            }
            UidContentType.CHAT_PRIVATE -> {
                titleResId = R.string.private_chat
                isChat = true
                isSinglePrivate = true
                // Single private chats hide like counts.
                messagesAdapter.showLikes = false
                emptyViewResId = R.string.chat_single_empty_view_text
            }
            UidContentType.CHAT_GROUP -> {
                titleResId = R.string.tab_chat
                isChat = true
                emptyViewResId = R.string.chat_single_empty_view_text
            }
            UidContentType.CHAT_CLAN -> {
                titleResId = R.string.crew_chat
                isChat = true
                emptyViewResId = R.string.chat_single_empty_view_text
            }
        }
        // The title is pushed only when the host is MessagesActivity.
        if (activity is MessagesActivity) {
            val title = when {
                // Group, clan and region chats show the chat's own title once it is known. A
                // missing chat triggers loadChat, which calls this method again after the chat
                // arrives, and then this case applies. A private chat always uses the resource
                // string.
                isChat && !isSinglePrivate && chat != null -> {
                    chat!!.title
                }
                isChat && chat == null -> {
                    loadChat()
                    getString(titleResId)
                }
                else -> {
                    getString(titleResId)
                }
            }
            setHeaderTitle(title)
        }

        // Set again on each call, including the second call made after loadChat.
        tvEmptyView.setText(emptyViewResId)
    }

    private fun setupViews() {
        // When the listener reports true while position 0 is visible, the list scrolls back to
        // position 0 so the newest row stays in view.
        containerRoot.addKeyboardVisibilityListener { if (it && layoutManager.findFirstVisibleItemPosition() == 0) { rvChatMessages.smoothScrollToPosition(0) } }

        messagesAdapter.commentListener = object : SelectionListener<Message> {
            override fun onSelected(item: Message) {
                ProfileNavigator.openProfile(activity, item.user)
            }

            // Tapping another user's row appends "@name " to the draft, with a leading space if
            // the draft is not empty; for example "hey" becomes "hey @bob ".
            override fun onItemClick(view: View, item: Message) {
                // Mention this user if it is not us
                if (UserSession.getUserId() != item.user.userId) {
                    if (etComment.text.isNotEmpty()) {
                        etComment.append(" ")
                    }
                    etComment.append("@" + item.user.userName)
                    etComment.append(" ")
                }
            }
        }
        messagesAdapter.setLinkListener(ClickableLinkMovement.LinkClickListener())
        messagesAdapter.setLikeListener(object : ItemClickListener<Message> {
            override fun onItemClick(view: View, item: Message) {
                onMessageVoteClick(view, item)
            }
        })
        messagesAdapter.setRepliesListener(object : ItemClickListener<Message> {
            override fun onItemClick(view: View, item: Message) {
                openVoters(item)
            }
        })

        // reverseLayout plus stackFromEnd draws adapter position 0 at the bottom next to the
        // input, so scrolling up moves toward higher positions.
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true).apply { stackFromEnd = true }
        swipeRefreshFromBottom.setOnRefreshListener(this)

        rvChatMessages.setEmptyView(tvEmptyView)
        rvChatMessages.layoutManager = layoutManager
        rvChatMessages.adapter = messagesAdapter
        // Swipe left or right only; dragging is disabled.
        val itemTouchHelper = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Only SelectableViewHolder rows that report themselves swipeable can be swiped;
                // all others get no movement flags.
                return if (viewHolder is SelectableViewHolder<*, *> && viewHolder.isSwipeable()) {
                    super.getMovementFlags(recyclerView, viewHolder)
                } else {
                    0
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                // With no adapter position, a full refresh redraws the swiped row instead of
                // leaving it slid away.
                if (position == RecyclerView.NO_POSITION) {
                    messagesAdapter.notifyDataSetChanged()
                    return
                }

                // The row stays swiped out until the dialog answer, which either deletes the
                // message or redraws the row.
                val message = messagesAdapter.getMessageAt(position)
                if (message != null) {
                    confirmDeleteMessage(message)
                }
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }
        }
        ItemTouchHelper(itemTouchHelper).apply { attachToRecyclerView(rvChatMessages) }

        // The listener returns onSendClicked's result to tell the IME whether the send action was
        // handled; other actions are not consumed.
        etComment.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEND -> onSendClicked(etComment.text.toString())
                else -> false
            }
        }
        btnSend.setOnClickListener { onSendClicked(etComment.text.toString()) }

        rvChatMessages.addOnScrollListener(PaginationScrollListener(object : PaginationCallback {
            // Always false here; the real gate is canLoadMore.
            override fun isLoading(): Boolean {
                return false
            }

            override fun canLoadMore(): Boolean {
                return hasMore && !isLoading
            }

            override fun loadMore() {
                // Posted rather than run directly, so the adapter is not modified inside the
                // scroll callback.
                uiHandler.post { messagesAdapter.addLoadMoreItem(false) }
                loadOlderMessages()
            }

            override fun onReset() {
            }
        }))

        setupScrollDown()

        rvMentions.layoutManager = LinearLayoutManager(activity)
        rvMentions.adapter = mentionsAdapter
        mentionsAdapter.listener = object : ItemClickListener<User> {
            override fun onItemClick(view: View, user: User) {
                insertMention(user)
            }

        }
        mentionsSearchListener = object : MentionsSearchListener {
            // Remembers the last query so repeated callbacks for the same text do not fetch again;
            // onDismiss resets it, so a later search for the same text runs.
            var lastQuery: String? = ""

            override fun onResult(searchResult: String?) {
            }

            override fun onSearch(query: String?) {
                if (query == lastQuery) return
                lastQuery = query
                loadMentionCandidates(query ?: "")
            }

            override fun onDismiss() {
                if (isAdded) {
                    rvMentions.visibility = View.INVISIBLE
                    mentionsAdapter.clearItems()
                }
                lastQuery = ""
            }
        }
        interactiveSearchController = SearchTextWatcher(etComment)
        with(interactiveSearchController) {
            minLength = 1
            searchTerm = "@"
            // Matches "@" followed by at least two letters, digits, dots or underscores, at the
            // start of the text or after a non-word character. So "hi @jo" triggers a search, but
            // "mail@jo" does not.
            searchPattern = "(?:^|(?<=\\W))(@([a-zA-Z0-9._]{2,}))"
            searchListener = mentionsSearchListener
        }

        if (isDarkMode()) {
            containerSend.setBackgroundResource(R.color.bg_actionbar)
            btnSend.setImageResource(R.drawable.ic_chat_send_gold)
            ivBackground.setBackgroundResource(R.color.bg_theme_dark)
        }

        // The first page is requested once all listeners are in place.
        loadInitialMessages()
    }

    private fun loadChat() {
        // On success it stores the chat and reruns updateTitle if still attached; on error the
        // resource title stays.
        WebApiManager.getApi().getChatByUid(parentUid, object : ApiCallback<Chat>() {
            override fun onSuccess2(t: Chat?, response: Response) {
                t?.let {
                    chat = it
                    if (isAdded) {
                        updateTitle()
                    }
                }
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {

            }
        })
    }

    private fun setupScrollDown() {

        ViewUtils.setCornerRadius(ivScrollDown, UiUtils.dpToPx(2f))
        ViewUtils.setCornerRadius(tvUnreadMessagesCount, UiUtils.dpToPx(3f))
        // The behavior is taken from the container's CoordinatorLayout params; if it is missing,
        // only the list's own scroll listener updates the count.
        val scrollDownBehavior = (containerScrollDown.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? ScrollDownViewBehavior
        scrollDownBehavior?.setListener(object : ScrollDownViewBehavior.OnScrollListener<View> {

            override fun onScrolled(child: View, target: View, currentScroll: Int) {
                updateUnreadCount()
            }
        })
        rvChatMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateUnreadCount()
            }
        })
        // Jumps straight to position 0, the newest row.
        containerScrollDown.setOnClickListener {
            rvChatMessages.scrollToPosition(0)
        }

        // Observed with the fragment as lifecycle owner; null or zero hides the badge.
        unreadCount.observe(this, Observer {
            if (it == null || it == 0) {
                tvUnreadMessagesCount.visibility = View.INVISIBLE
            } else {
                tvUnreadMessagesCount.text = it.toString()
                tvUnreadMessagesCount.visibility = View.VISIBLE
            }
        })
    }

    fun getSendContainerHeight(): Int {
        // Returns 0 while the send container is not present.
        return containerSend?.height ?: 0
    }

    fun getParentUid(): String {
        return parentUid
    }

    private fun loadNewestMessages(force: Boolean = false) {
        // Asks for up to PER_PAGE rows newer than the adapter's first message and shows the pull
        // spinner. force reaches the callback as isLoadingOlder, which makes the new rows scroll
        // into view.
        messagesAdapter.prepareForNewMessages()
        val lastMessageUid = messagesAdapter.getFirstMessage()?.uid
        swipeRefreshFromBottom.isRefreshing = true
        loadMessages(PER_PAGE, null, lastMessageUid, forceRefresh = force)
    }

    private fun loadOlderMessages() {
        // Uses the adapter's last message as the older-than cursor; the response lands in the
        // append branch of handleLoadedMessages.
        val firstMessageUid = messagesAdapter.getLastMessage()?.uid
        loadMessages(PER_PAGE, firstMessageUid, null)
    }

    private fun loadInitialMessages() {
        // Both cursors are null, so the response replaces the whole list.
        loadMessages(PER_PAGE, null, null, specificMessageUid)
    }

    private fun onMessageVoteClick(view: View, message: Message) {
        // Updates the row before the server answers, using the view's selected state as the
        // current vote. For example, unselected with 4 votes becomes voted with 5 and calls
        // voteForFeed, while selected with 5 becomes 4 and calls unVoteForFeed. Offline, a toast
        // is shown and nothing changes.
        if (NetworkUtil.isConnected) {
            val isVoted = !view.isSelected
            message.voteCount = message.voteCount + if (isVoted) 1 else -1
            message.isVoted = isVoted
            messagesAdapter.refreshLikes(message)
            val callback = createVoteCallback(message)

            if (view.isSelected) {
                WebApiManager.getApi().unVoteForFeed(UidRequest(message.uid), callback)
            } else {
                WebApiManager.getApi().voteForFeed(UidRequest(message.uid), callback)
            }
        } else {
            ToastHelper.showToast(R.string.error_network)
        }
    }

    private fun openVoters(message: Message) {
        val currentActivity = activity
        // Does nothing while the fragment has no activity.
        activity?.let {
            BattleMeIntent.startIntent(currentActivity, VotersActivity.createMessageVotersIntent(it, message))
        }
    }

    private fun createVoteCallback(votedMessage: Message): ApiCallback<VoteForFeedResponse> {
        return object : ApiCallback<VoteForFeedResponse>() {
            /**
             * Undoes the optimistic change by flipping isVoted back and moving the count one step
             * to match. For example, voted with 5 becomes unvoted with 4.
             */
            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                ErrorHandler2.showError(response)
                val newIsVoted = !votedMessage.isVoted
                votedMessage.voteCount = votedMessage.voteCount + if (newIsVoted) 1 else -1
                votedMessage.isVoted = newIsVoted
                messagesAdapter.refreshLikes(votedMessage)
            }

            override fun onSuccess2(voteForFeedResponse: VoteForFeedResponse?, response: Response) {
                if (!isAdded) return
                // The server's first result overrides both count and state; an empty result keeps
                // the optimistic values.
                val message = voteForFeedResponse?.result?.getOrNull(0)
                message?.let {
                    votedMessage.voteCount = it.voteCount
                    votedMessage.isVoted = it.isVoted
                    messagesAdapter.refreshLikes(votedMessage)
                }
            }
        }
    }

    private fun loadMentionCandidates(query: String) {
        // The list is shown before results arrive; an empty result dismisses it, while an error
        // only logs and leaves it as is.
        rvMentions.visibility = View.VISIBLE
        WebApiManager.getApi().getUsersMentionCandidates(parentUid, query, object : ApiCallback<GetListUsersResponse>() {
            override fun onSuccess2(getUsersResponse: GetListUsersResponse?, response: Response) {
                mentionsAdapter.setItems(getUsersResponse?.result)
                if (mentionsAdapter.itemCount == 0) {
                    mentionsSearchListener.onDismiss()
                }
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                Logger.logError(error, "failed to retrieve mention candidates: ")
            }
        })
    }

    private fun insertMention(user: User) {
        // The search is stopped and the list hidden before the text is rewritten.
        interactiveSearchController.stopSearch()
        rvMentions.visibility = View.GONE
        val text = etComment.text.toString()
        // Everything after the last '@' before the cursor is replaced by the chosen user name and a
        // space.
        val atIndex = text.lastIndexOf("@", etComment.selectionStart - 1)
        if (atIndex >= 0) {
            val newText = text.substring(0, atIndex + 1) + user.userName + " "
            etComment.setText(newText)
            etComment.setSelection(newText.length)
        }
    }

    private fun createSendCallback(): ApiCallback<Message> {
        return object : ApiCallback<Message>() {
            /**
             * Runs after both success and failure, so the send progress is always hidden while
             * attached.
             */
            override fun onRequestFinished(success: Boolean) {
                onSendFinished()
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                showSendError(response)
            }

            override fun onSuccess2(message: Message?, response: Response) {
                message?.let { onMessageSent(it) }
            }
        }
    }

    private fun showSendError(response: ErrorResponse?) {
        if (!isAdded) {
            return
        }
        // Falls back to send_message_failed; message-load failures reuse this same path.
        ErrorHandler2.showError(response, R.string.send_message_failed)
    }

    private fun onSendFinished() {
        // Shared by send and message-load callbacks. It returns early when detached, leaving
        // isLoading as it was.
        if (!isAdded) {
            return
        }

        isLoading = false
        includedProgressSend.visibility = View.GONE
        swipeRefreshFromBottom.isRefreshing = false
        messagesAdapter.removeLoadMoreItem()

        resetActionBar()
    }

    private fun onMessageSent(message: Message) {
        // The counter and the rate-us trigger run before the isAdded check, so they count even
        // when the view is gone.
        if (isChat) {
            UserPrefs.userChatMessagesCount++
            triggerRateUs(NotificationFlag.PUBLIC_CHAT_MESSAGE)
        }

        if (!isAdded) {
            return
        }

        AnalyticsTracker3.trackSendComment(parentUid)
        AnalyticsTracker2.logComment(parentUid)

        etComment.setText("")

        val firstMessage = messagesAdapter.getFirstMessage()
        // If the server's list changed after the newest shown message was created, other messages
        // arrived meanwhile, so the newest page is reloaded with force. For example, newest at 100
        // and list modified at 105 triggers a reload. Otherwise, or when the list is empty, only
        // the returned message is prepended and scrolled to.
        if (firstMessage != null && message.messageListLastModifiedAt > firstMessage.createdAt) {
            loadNewestMessages(true)
        } else {
            handleLoadedMessages(false, false, listOf(message), true)
        }
    }

    /**
     * isInitial replaces the list, isRefresh (an older-than cursor was set) appends at the far
     * end, and any other call prepends at position 0.
     */
    private fun handleLoadedMessages(isInitial: Boolean, isRefresh: Boolean, messages: List<Message>, isLoadingOlder: Boolean) {
        // For example, a newer page of 12 rows stamps lastLoadTime, while a full page of 30 or any
        // older page does not. The stamp is written even when detached.
        if (!isRefresh && messages.size < PER_PAGE) {
            lastLoadTime = SystemClock.elapsedRealtime()
        }

        if (!isAdded) {
            return
        }

        if (isInitial) {
            messagesAdapter.replaceMessages(messages)
            rvChatMessages.scrollToPosition(0)
            // A page of 30 means more older rows may exist; 29 or fewer ends pagination.
            hasMore = messages.size == PER_PAGE
            return
        }

        when {
            isRefresh -> {
                hasMore = messages.size == PER_PAGE
                // itemCount is taken after the load-more row is removed, so itemCount - 1 is the
                // old end of the list.
                messagesAdapter.removeLoadMoreItem()
                val itemCount = messagesAdapter.itemCount
                messagesAdapter.appendMessages(messages)
                if (messages.isNotEmpty()) {
                    val currentLayoutManager = rvChatMessages.layoutManager as? LinearLayoutManager
                    // If the old end was the last visible row, the list scrolls by the dimension's
                    // height in the negative direction to reveal the appended rows.
                    if (currentLayoutManager != null && currentLayoutManager.findLastVisibleItemPosition() == itemCount - 1) {
                        rvChatMessages.smoothScrollBy(0, -UiUtils.getDimensionPixels(R.dimen.messages_auto_scroll_on_new_messages_height))
                    }
                }
            }
            else -> {
                messagesAdapter.prepareForNewMessages()
                if (messages.isNotEmpty()) {
                    messagesAdapter.prependMessages(messages)
                    // isLoadingOlder carries forceRefresh from the request, or true for a single
                    // sent message, and then the list jumps to position 0.
                    if (isLoadingOlder) {
                        rvChatMessages.smoothScrollToPosition(0)
                    } else {
                        val currentLayoutManager = rvChatMessages.layoutManager as? LinearLayoutManager
                        // Nudges the list only when position 0 was fully visible. After layout,
                        // unread grows by the page size; for example 2 pending plus 3 new gives 5,
                        // and updateUnreadCount then caps it at the first visible position.
                        if (currentLayoutManager != null && currentLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            rvChatMessages.smoothScrollBy(0, UiUtils.getDimensionPixels(R.dimen.messages_auto_scroll_on_new_messages_height))
                        }
                        rvChatMessages.post {
                            unreadCount.value = (unreadCount.value ?: 0) + messages.size
                            updateUnreadCount()
                        }
                    }
                }
            }
        }
    }

    /**
     * olderThan and newerThan are message uids; both null means an initial load, olderThan means
     * an older page, and newerThan means newer rows.
     */
    private fun loadMessages(perPage: Int, olderThan: String?, newerThan: String?, specificMessage: String? = null, forceRefresh: Boolean = false) {
        // Polling is cancelled first, so a poll cannot fire while this request is out; the finish
        // handler re-arms it.
        cancelAutoUpdate()

        if (parentUid.isEmpty()) {
            return
        }

        isLoading = true
        if (olderThan == null && newerThan == null) {
            // The spinner is posted only for initial loads; newer loads set it in
            // loadNewestMessages, and older loads use the load-more row.
            uiHandler.post { swipeRefreshFromBottom?.isRefreshing = true }
        }

        // Each request gets its own callback instance, so its cursor fields describe that
        // request.
        messagesCallback = createMessagesCallback()
        val api = WebApiManager.getApi()
        // olderThan is stored as afterId, newerThan as beforeId and forceRefresh as
        // isLoadingOlder; onSuccess2 reads them in that sense.
        messagesCallback?.setRequestParams(perPage, olderThan, newerThan, forceRefresh)
        api.getMessages(parentUid, perPage, olderThan, newerThan, specificMessage, messagesCallback)
    }

    private fun createMessagesCallback(): MessagesResponseCallback {
        return MessagesResponseCallback()
    }

    private fun trackScreenTime(isStart: Boolean) {
        // Called with true in onResume and false in onPause. Walls are split into own and other
        // profiles, and content types not listed are not tracked.
        val (contentType, uid) = UidContentType.splitUid(parentUid)
        when (contentType) {
            UidContentType.USER -> {
                val eventName = when (uid) {
                    UserSession.getUserId() -> "time.active.ownProfile.wall"
                    else -> "time.active.userProfile.wall"
                }
                AnalyticsTracker3.trackActiveEvent(eventName, isStart)
            }
            UidContentType.TRACK -> {
                AnalyticsTracker3.trackActiveContent(isStart, AnalyticsEvent.SOLO)
            }
            UidContentType.BATTLE -> {
                AnalyticsTracker3.trackActiveContent(isStart, AnalyticsEvent.BATTLE)
            }
            UidContentType.TOURNAMENT_ROUND -> {
                AnalyticsTracker3.trackActiveContent(isStart, AnalyticsEvent.TOURNAMENT)
            }
            UidContentType.NEWS -> {
                AnalyticsTracker3.trackActiveContent(isStart, AnalyticsEvent.NEWS)
            }
            UidContentType.PHOTO -> {
                AnalyticsTracker3.trackActiveContent(isStart, AnalyticsEvent.PHOTO)
            }
            UidContentType.CHAT_REGION -> {
                AnalyticsTracker3.trackActiveChat(isStart, VisibilityType.PUBLIC)
            }
            UidContentType.CHAT_PRIVATE -> {
                AnalyticsTracker3.trackActiveChat(isStart, VisibilityType.PRIVATE)
            }
            UidContentType.CHAT_GROUP -> {
                AnalyticsTracker3.trackActiveChat(isStart, VisibilityType.GROUP)
            }
            UidContentType.CHAT_CLAN -> {
                AnalyticsTracker3.trackActiveChat(isStart, VisibilityType.CREW)
            }
            else -> {

            }
        }
    }

    fun dismissMentions(): Boolean {
        // Returns true only when it closed a visible mention list, so the caller knows whether the
        // event was consumed.
        if (isAdded && rvMentions.visibility == View.VISIBLE) {
            mentionsSearchListener.onDismiss()
            return true
        }
        return false
    }

    private fun updateUnreadCount() {
        // In the reversed list, the first visible position equals the number of newer rows hidden
        // below. For example, unread 5 with first visible 2 becomes 2, while first visible 7
        // leaves it at 5.
        val position = layoutManager.findFirstVisibleItemPosition()
        animateScrollDown(position > 0)

        if (position < (unreadCount.value ?: 0)) {
            // postValue is used, so the badge updates on a later main-thread frame.
            unreadCount.postValue(position)
        }
    }

    private fun animateScrollDown(visible: Boolean) {
        if (!isAdded) return
        // Nothing happens when the view is already in the target state or an animation toward the
        // same target is running.
        if (visible != (containerScrollDown.visibility == View.VISIBLE)) {
            if (scrollDownVisible == null || scrollDownVisible != visible) {
                scrollDownVisible = visible

                containerScrollDown.animate()
                        .scaleX(if (visible) 1f else 0f)
                        .scaleY(if (visible) 1f else 0f)
                        .withStartAction {
                            if (!isAdded) return@withStartAction
                            containerScrollDown.visibility = View.VISIBLE
                        }
                        .withEndAction {
                            if (!isAdded) return@withEndAction
                            if (!visible) {
                                containerScrollDown.visibility = View.INVISIBLE
                            }
                            scrollDownVisible = null
                        }
                        .start()
            }
        }
    }

    override fun onRefresh() {
        val now = SystemClock.elapsedRealtime()
        // For example, with lastLoadTime at 10000 ms, a pull at 12000 is 2000 ms later, under
        // 5000, so no request is made and the spinner is hidden after one second. A pull at 16000
        // loads newer rows.
        if (now - lastLoadTime < 5000) {
            uiHandler.postDelayed({ swipeRefreshFromBottom.isRefreshing = false }, 1000)
        } else {
            loadNewestMessages()
        }
    }

    fun setSkin(skin: Skin?) {
        // Set from each successful messages response.
        this.skin = skin
    }

    private fun onSendClicked(text: String): Boolean {
        // When logged out, the auth screen opens and false is returned; blank text after trimming
        // also returns false. The draft is cleared only in onMessageSent, so a failed send keeps
        // it.
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(context)
            return false
        }

        val searchTerm = text.trim()
        if (!TextUtils.isEmpty(searchTerm)) {
            includedProgressSend.visibility = View.VISIBLE
            UiUtils.hideKeyboard(view)
            sendCallback = sendCallback ?: createSendCallback()
            val api = WebApiManager.getApi()
            api.sendMessage(SendMessageRequest(parentUid, searchTerm), sendCallback)
            return true
        }

        return false
    }

    private fun scheduleAutoUpdate() {
        // Arms a single pending poll and only when auto-updating is on. After 20 s it loads rows
        // newer than the first message if connected, or rearms itself if offline.
        cancelAutoUpdate()

        if (autoUpdating.value) {
            val delay = 20_000L
            autoUpdateHandler.postDelayed({
                if (NetworkUtil.isConnected) {
                    val firstMessageUid = messagesAdapter.getFirstMessage()?.uid
                    // loadMessages cancels this handler and its finish handler schedules the next
                    // poll, so polls do not overlap.
                    loadMessages(PER_PAGE, null, firstMessageUid)
                } else {
                    scheduleAutoUpdate()
                }
            }, delay)
        }
    }

    private fun cancelAutoUpdate() {
        autoUpdateHandler.removeCallbacksAndMessages(null)
    }

    private fun confirmDeleteMessage(message: Message) {
        // Yes deletes the message; no or cancel redraws the row back into place.
        DialogHelper.showResAlertNegative(activity,
                R.string.warn_delete_comment,
                android.R.string.yes,
                android.R.string.no,
                object : DialogCallback() {
                    override fun onPositive(cancelable: Boolean) {
                        deleteMessage2(message)
                    }

                    override fun onNegative(cancelable: Boolean) {
                        messagesAdapter.updateMessage(message)
                    }

                    override fun onCanceled() {
                        messagesAdapter.updateMessage(message)
                    }
                })
    }

    private fun deleteMessage2(message: Message) {
        WebApiManager.getApi().deleteMessage(message.uid, object : ApiCallback<Any?>() {
            override fun onSuccess2(o: Any?, response: Response) {
                // The toast is shown even when detached; only the adapter change waits for
                // isAdded.
                ToastHelper.showToast(R.string.delete_message_success)
                if (isAdded) {
                    messagesAdapter.removeMessage(message)
                }
            }

            override fun onRequestFinished(success: Boolean) {
                // A failed request redraws the swiped row; onError below does the same, so the row
                // may be redrawn twice.
                if (!success) {
                    if (isAdded) {
                        messagesAdapter.updateMessage(message)
                    }
                }
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                ErrorHandler2.showError(response, R.string.delete_message_failed)
                if (isAdded) {
                    messagesAdapter.updateMessage(message)
                }
            }
        })
    }

    override fun onPageHide() {
        super.onPageHide()
        pageHidden = true
        // Hiding stops polling, and pageHidden keeps finished requests from restarting it.
        cancelAutoUpdate()
    }

    override fun onPageShow(firstTime: Boolean) {
        super.onPageShow(firstTime)
        pageHidden = false
        // Showing restarts polling only when auto-updating is on.
        if (autoUpdating.value) {
            scheduleAutoUpdate()
        }
    }

    private fun isDarkMode(): Boolean {
        return darkMode.value
    }

    /**
     * Holds one request's cursors, so its response can be sorted into the replace, append or
     * prepend case.
     */
    private inner class MessagesResponseCallback : ApiCallback<GetMessagesResponse>() {

        var afterId: String? = null
            private set
        var beforeId: String? = null
            private set
        var isLoadingOlder: Boolean = false
            private set

        /**
         * This runs on both success and failure. It clears isLoading, the spinners and the
         * load-more row, and it reschedules polling while the page is shown and its view exists.
         */
        override fun onRequestFinished(success: Boolean) {
            onSendFinished()
            if (!pageHidden && view != null) {
                scheduleAutoUpdate()
            }
        }

        override fun onError(response: ErrorResponse?, error: RetrofitError?) {
            showSendError(response)
        }

        override fun onSuccess2(response: GetMessagesResponse?, r: Response) {
            // A missing body or a detached fragment reports a generic error, which does nothing
            // when detached.
            if (isAdded && response?.messages != null) {
                handleLoadedMessages(afterId == null && beforeId == null, afterId != null, response.messages!!, isLoadingOlder)
                setSkin(response.skin)
                // For chats, a non-empty page that is not an older page returns the chat as the
                // activity result with RESULT_OK.
                if (isChat && response.messages!!.isNotEmpty() && afterId == null && chat != null) {
                    activity?.let {
                        val data = Intent()
                        data.putExtra(ARGUMENT_CHAT, chat)
                        it.setResult(Activity.RESULT_OK, data)
                    }
                }
            } else {
                showSendError(null)
            }
        }

        fun setRequestParams(perPage: Int, afterId: String?, beforeId: String?, isLoadingOlder: Boolean): MessagesResponseCallback {
            this.afterId = afterId
            this.beforeId = beforeId
            this.isLoadingOlder = isLoadingOlder
            // Returns itself so the call can be chained.
            return this
        }
    }

    companion object {
        /**
         * Page size, also the full-page threshold used for hasMore and lastLoadTime.
         */
        private const val PER_PAGE = 30

        private const val ARGUMENT_PARENT_UID = "ARGUMENT_PARENT_UID"
        private const val ARGUMENT_SPECIFIC_MESSAGE_UID = "ARGUMENT_SPECIFIC_MESSAGE_UID"
        private const val ARGUMENT_CHAT = "ARGUMENT_CHAT"
        private const val ARGUMENT_INIT_MESSAGE = "ARGUMENT_INIT_MESSAGE"
        private const val ARGUMENT_DARK_MODE = "ARGUMENT_DARK_MODE"
        private const val ARGUMENT_AUTO_UPDATING = "ARGUMENT_AUTO_UPDATING"

        fun newInstance(parentUid: String, specificMessageUid: String? = null, chat: Chat? = null, initMessage: String? = null, darkMode: Boolean = false, autoUpdating: Boolean = false): MessagesFragment {
            val fragment = MessagesFragment()
            val chatRegion = UidContentType.getContentTypeFromUid(parentUid) == UidContentType.CHAT_REGION
            val bundle = Bundle().apply {
                putString(ARGUMENT_PARENT_UID, parentUid)
                putString(ARGUMENT_SPECIFIC_MESSAGE_UID, specificMessageUid)
                putParcelable(ARGUMENT_CHAT, chat)
                putString(ARGUMENT_INIT_MESSAGE, initMessage)
                // Region chats always get dark mode and auto-updating, whatever the caller passes.
                putBoolean(ARGUMENT_DARK_MODE, darkMode || chatRegion)
                putBoolean(ARGUMENT_AUTO_UPDATING, autoUpdating || chatRegion)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
