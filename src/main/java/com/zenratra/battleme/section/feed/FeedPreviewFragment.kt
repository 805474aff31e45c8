/*
 * Shows a single feed entry (a news post, a photo, or a track or battle as a playback item) with
 * up to five recent comments, and keeps it in step with the player. On view creation it either
 * loads the entry named by EXTRA_ITEM_UID through a Loader or falls back to PlaybackManager's
 * current item, then routes the result through displayFeed to one of the show methods. Radio
 * broadcasts and the inherited playback callbacks re-bind the battle view as playback changes. The
 * fields feed, playbackItem and itemUid are shared by these paths and decide which uid comments,
 * messages and analytics use. Pull-to-refresh refetches whatever PlaybackManager is currently
 * playing.
 */
package com.zenratra.battleme.section.feed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenratra.battleme.R
import com.zenratra.battleme.section.dialog.CongratulationsDialogFragment
import com.zenratra.battleme.section.feed.view.FeedBattleHeaderView
import com.zenratra.battleme.section.feed.view.FeedFooterView
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.section.hot.SendToHotDialogFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.News
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetMessagesResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity

import kotlinx.android.synthetic.main.fragment_feed_preview.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit.RetrofitError
import retrofit.client.Response

import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.AppPrefs
import unnamed.ErrorHandler2
import unnamed.FeedContextMenu
import unnamed.FeedLoader
import unnamed.FeedSection
import unnamed.ImageLoader
import unnamed.ClickableLinkMovement
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.loader.content.Loader
import androidx.loader.app.LoaderManager
import unnamed.CommentAdapter
import unnamed.NewsFeedBinder
import unnamed.PlaybackManager
import unnamed.SelectionListener
import unnamed.TextUtils2
import unnamed.UserSession

class FeedPreviewFragment : BillingFragment() {

    /**
     * Read lazily from the arguments; a missing bundle or key gives false. It is only passed along
     * to analytics.
     */
    private val isFromPush by lazy {
        arguments?.getBoolean("EXTRA_FROM_PUSH", false) ?: false
    }
    /**
     * When true, the first item shown that is not already playing has its battle avatars reset in
     * showPlaybackItem.
     */
    private val isPlayOnOpen by lazy {
        arguments?.getBoolean("EXTRA_PLAY_ON_OPEN", false) ?: false
    }

    /**
     * Last item shown by showPlaybackItem or the radio receiver; compared by uid to skip reloading
     * comments for the same item, and preferred over itemUid when opening messages.
     */
    private var playbackItem: PlaybackItem? = null

    /**
     * Last entry passed to displayFeed; null until the first one arrives, which is how displayFeed
     * detects its first call.
     */
    private var feed: Feed? = null

    /**
     * Uid of the entry to load; from the arguments, or set in initFeedLoader from an unplayed
     * current item. When non-null, analytics report the loaded feed instead of the player's item.
     */
    private var itemUid: String? = null

    /**
     * Registered in onStart and unregistered in onStop, so updates only arrive while the fragment
     * is started; nulled in onDestroy.
     */
    private var radioReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("co.raptech.studios.battleme.android.action.RADIO_ITEM_UPDATED" == intent.action) {
                val item: PlaybackItem? = intent.getParcelableExtra("co.raptech.studios.battleme.android.extra.PLAYBACK_ITEM")
                // Shown before being stored so showPlaybackItem still compares against the
                // previous item when deciding whether to reload comments.
                showPlaybackItem(item)
                playbackItem = item
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        itemUid = arguments?.getString("EXTRA_ITEM_UID", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_feed_preview, container, false)
    }

    override fun onDestroyView() {
        // Resets the battle view's state before the fragment's view hierarchy is torn down.
        viewFeedBattle.resetAll()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the receiver makes the null-safe registration in onStart and onStop a no-op
        // from here on.
        radioReceiver = null
    }

    override fun onPause() {
        super.onPause()
        // Reports the radio as inactive each time the fragment leaves the foreground, even if no
        // feed was resolved.
        updateRadioPlaybackState(false)
    }

    override fun onResume() {
        super.onResume()
        // May find no feed yet while the loader is running; displayFeed sends the start event on
        // its first call in that case.
        updateRadioPlaybackState(true)
    }

    override fun onStart() {
        super.onStart()
        activity?.also { activity ->
            val broadcastHelper = LocalBroadcastManager.getInstance(activity)
            radioReceiver?.also {
                broadcastHelper.registerReceiver(it, IntentFilter("co.raptech.studios.battleme.android.action.RADIO_ITEM_UPDATED"))
            }
        }
    }

    override fun onStop() {
        super.onStop()
        activity?.also { activity ->
            val broadcastHelper = LocalBroadcastManager.getInstance(activity)
            radioReceiver?.also {
                broadcastHelper.unregisterReceiver(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        initFeedLoader()
    }

    //==============================================================================================
    // Callbacks
    //==============================================================================================

    override fun onItemPlay(item: PlaybackItem?) {
        // Each playback event re-binds the battle view with the feed of the affected item.
        viewFeedBattle.updateFeed(item?.feedFromItem, true)
    }

    override fun onItemStop(item: PlaybackItem?) {
        viewFeedBattle.updateFeed(item?.feedFromItem, true)
    }

    override fun onItemError(item: PlaybackItem?) {
        viewFeedBattle.updateFeed(item?.feedFromItem, true)
    }

    override fun onItemPause(item: PlaybackItem?) {
        viewFeedBattle.updateFeed(item?.feedFromItem, true)
    }

    override fun onItemSeek(item: PlaybackItem?) {
        viewFeedBattle.updateFeed(item?.feedFromItem, true)
    }

    override fun onItemComplete(item: PlaybackItem?) {
        // Complete events for another item re-show an item through showPlaybackItem; for the
        // stored item only the battle view is refreshed.
        if (item?.uid != playbackItem?.uid) {
            if (playbackItem != null && playbackItem?.uid == item?.uid) {
                showPlaybackItem(playbackItem)
            } else {
                showPlaybackItem(item)
            }
        } else {
            viewFeedBattle.updateFeed(item?.feedFromItem, true)
        }
    }

    //==============================================================================================
    // Private methods
    //==============================================================================================

    private fun setupViews() {
        // Context-menu actions from the footers open the send-to-hot dialog, but only for battles;
        // the battle view's own send-to-hot listener accepts any feed.
        val footerRadioHelper = FeedContextMenu(activity) { feed ->
            if (feed is Battle)
                showSendToHotDialog(feed)
        }

        containerNews.apply {
            findViewById<FeedFooterView>(R.id.viewFeedFooter).apply {
                setRadioHelper(footerRadioHelper)
            }
        }

        viewFeedBattle.apply {
            setSection(FeedSection.RADIO)
            setRadioHelper(footerRadioHelper)
            setOnSendToHotClickListener { _, feed ->
                showSendToHotDialog(feed)
            }
        }

        rvChatMessages.apply {
            // Uses the wrapper layout manager with true as its third argument.
            layoutManager = LinearLayoutManagerWrapper(activity, LinearLayoutManager.VERTICAL, true)

            val messagesListAdapter = CommentAdapter()
            messagesListAdapter.apply {
                setLinkListener(ClickableLinkMovement.LinkClickListener())
                // Any tap or selection on a comment opens the full messages screen instead of
                // acting on that comment.
                commentListener = object : SelectionListener<Message> {
                    override fun onSelected(item: Message) {
                        openMessagesActivity()
                    }

                    override fun onItemClick(view: View, item: Message) {
                        openMessagesActivity()
                    }
                }
                showLikes = false
            }

            adapter = messagesListAdapter

            setEmptyView(tvEmptyView)

            // The list sits inside the page's own scrolling content, so its nested scrolling is
            // switched off.
            isNestedScrollingEnabled = false
        }

        tvViewAllComments.setOnClickListener {
            openMessagesActivity()
        }

        // Pull-to-refresh reloads only the player's current item; showNews and showPhoto disable
        // it.
        swipeRefreshLayout.setOnRefreshListener {
            reloadFeed()
        }
    }

    private fun updateCommentCount(count: Int) {
        // Matches the limit of 5 used in loadMessages: with 8 comments the link reads with 8, and
        // with exactly 5 all of them are already listed, so it stays hidden.
        if (count > 5) {
            tvViewAllComments.visibility = View.VISIBLE
            tvViewAllComments.text = TextUtils2.getStringFormatted(R.string.view_all_comments_template, count)
        } else {
            tvViewAllComments.visibility = View.GONE
        }
    }

    /**
     * Takes the uid from the track or battle inside the item; for null or any other kind of item
     * it falls back to itemUid. If no uid results, the container is shown but nothing is
     * requested.
     */
    private fun loadComments(it: PlaybackItem?) {
        containerComments.visibility = View.VISIBLE

        var uid: String? = null
        if (it?.isTrack == true) {
            uid = it.trackWrapper?.track?.uid
        } else if (it?.isBattle == true) {
            uid = it.battleWrapper?.battle?.uid
        } else {
            uid = itemUid
        }
        if (uid != null) {
            loadMessages(uid)
        }
    }

    private fun loadMessages(uid: String) {
        // Requests at most five messages; the three nulls fill the remaining paging parameters.
        WebApiManager.getApi().getMessages(uid, 5, null, null, null, object : ApiCallback<GetMessagesResponse>() {
            override fun onSuccess2(result: GetMessagesResponse?, response: Response) {
                val messages = result?.messages
                // The response may arrive after the fragment is detached, when the list must not
                // be touched.
                if (messages != null && isAdded) {
                    val adapter = rvChatMessages.adapter as CommentAdapter
                    adapter.replaceMessages(messages)
                }
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                ErrorHandler2.handleError(response)
            }
        })
    }

    private fun initFeedLoader() {
        // Get currently playing item
        val currentItem = PlaybackManager.currentItem

        // An item with no plays yet is loaded fresh by uid instead of being shown straight from
        // the player.
        if (itemUid == null && currentItem != null) {
            val feed = currentItem.feedFromItem
            if (feed is Track && feed.playbackCount == 0) {
                itemUid = feed.uid
            } else if (feed is Battle && feed.playbackCount == 0) {
                itemUid = feed.uid
            }
        }

        if (itemUid != null) {
            // Get feed item info
            val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Feed> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Feed> {
                    showCenterText()
                    // FeedLoader receives itemUid as it stands when the loader is created.
                    return FeedLoader(activity, itemUid)
                }

                override fun onLoadFinished(loader: Loader<Feed>, data: Feed?) {
                    resetActionBar()
                    if (data != null) displayFeed(data)
                }

                override fun onLoaderReset(loader: Loader<Feed>) {
                    resetActionBar()
                }
            }

            // With the fixed id 0, initLoader reuses an existing loader with that id and delivers
            // its last result instead of starting a new load.
            loaderManager.initLoader(0, null, loaderCallbacks)
        } else if (currentItem != null) {
            // Without a uid the current player item is shown directly; with neither, the screen
            // stays empty.
            showPlaybackItem(currentItem)
        }
    }

    private fun displayFeed(newFeed: Feed) {
        // Loader and network results can arrive after the fragment is detached.
        if (!isAdded) {
            return
        }

        when (newFeed) {
            is News -> {
                showNews(newFeed)
                setHeaderTitle(TextUtils2.getString(R.string.feed_caption_news))
            }
            is Photo -> {
                showPhoto(newFeed)
            }
            else -> {
                // A Track becomes a PlaybackItem on its own; a Battle is wrapped with 0 as its
                // second argument. Any other feed type shows nothing.
                val playbackItem: PlaybackItem? = when (newFeed) {
                    is Track -> PlaybackItem(newFeed)
                    is Battle -> PlaybackItem(newFeed, 0)
                    else -> null
                }
                playbackItem?.let {
                    showPlaybackItem(it)
                }
            }
        }

        // The first entry triggers the start analytics event that onResume could not send while
        // feed was still null.
        val firstTime = feed == null
        feed = newFeed

        if (firstTime) {
            updateRadioPlaybackState(true)
        }
    }

    private fun showNews(news: News) {
        containerNews.visibility = View.VISIBLE
        NewsFeedBinder.bindNewsView(containerNews, news, null)
        updateCommentCount(news.commentCount)
        // Passing null makes loadComments fall back to itemUid.
        loadComments(null)
        // Refresh is disabled because reloadFeed works only from the player's current item.
        swipeRefreshLayout.isEnabled = false
    }

    private fun showPhoto(photo: Photo) {
        containerPhoto.apply {
            visibility = View.VISIBLE

            // The second argument to bindPhoto is false.
            findViewById<FeedBattleHeaderView>(R.id.viewFeedPhotoHeader).bindPhoto(photo, false)
            findViewById<FeedFooterView>(R.id.viewFeedPhotoFooter).apply {
                setOnSendToHotClickListener { _, feed ->
                    showSendToHotDialog(feed)
                }
                setLinkClickListener(ClickableLinkMovement.LinkClickListener())
                // This footer gets a context menu with a null callback, so its menu actions do not
                // reach showSendToHotDialog.
                setRadioHelper(FeedContextMenu(activity, null))
            }
            ImageLoader.loadPhoto(this@FeedPreviewFragment.context, findViewById<ImageView>(R.id.ivFeedPhoto), photo)
            findViewById<FeedFooterView>(R.id.viewFeedPhotoFooter).bindFeed(photo, false)

            updateCommentCount(photo.commentCount)
            loadComments(null)

            swipeRefreshLayout.isEnabled = false
        }
    }

    private fun showPlaybackItem(it: PlaybackItem?) {
        // Local tracks and unknown items keep a count of 0, which hides the view-all link; a null
        // item still loads comments through itemUid.
        var commentCount = 0
        var needToLoadComments = true

        viewFeedBattle.apply {
            visibility = View.VISIBLE

            resetActionBar()
            if (it != null) {
                val item = when {
                    it.isBattle -> {
                        val battle = it.battleWrapper?.battle
                        commentCount = battle?.commentCount ?: 0
                        battle
                    }
                    it.isTrack -> {
                        val track = it.trackWrapper?.track
                        commentCount = track?.commentCount ?: 0
                        track
                    }
                    it.isLocalTrack -> it.trackWrapper?.localTrack
                    else -> null
                }

                item?.also {
                    // When the battle view reports the battle as completed, it is refetched so its
                    // final status is shown.
                    setOnBattleCompletedListener {
                        refreshBattle(it)
                    }
                    bindFeed(it, false, false, null)
                }

                // Comments reload only when the uid differs from the previously stored item.
                // Avatar reset and the win check run only when nothing was stored yet, that is,
                // for the first item shown.
                playbackItem?.apply {
                    needToLoadComments = uid != it.uid
                } ?: kotlin.run {
                    if (isPlayOnOpen && !PlaybackManager.isPlayingItem(it)) {
                        viewFeedBattle.resetAvatars()
                    }
                    if (item is Battle) {
                        handleBattleStatus(item)
                    }
                }

                // Save current item
                playbackItem = it
            }

            updateCommentCount(commentCount)
            if (needToLoadComments) {
                loadComments(it)
            }
        }
    }

    /**
     * Network errors are ignored, leaving the battle as it was.
     */
    private fun refreshBattle(it: Battle) {
        WebApiManager.getApi().getBattleByUid(it.uid, object : ApiCallback<Battle>() {
            override fun onSuccess2(battle: Battle?, response: Response) {
                if (battle == null || !isAdded) {
                    return
                }
                // Mark that we already checked battle for status
                battle.isCheckedForStatus = true
                displayFeed(battle)
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {}
        })
    }

    private fun handleBattleStatus(battle: Battle) {
        if (battle.isFinished) {
            // winner is 1-based: winner 1 picks index 0 and the opponent index (0 + 1) % 2 = 1;
            // winner 2 picks index 1 and the opponent index 0. Any other value gives no track and
            // the method returns.
            val track = battle.tracks.getOrNull(battle.winner - 1)
            val uid = track?.user?.userId ?: return
            // Congratulates only the signed-in winner and only within a week of the finish, e.g. a
            // battle finished three days ago qualifies.
            if (uid == UserSession.getUserId() && System.currentTimeMillis() - battle.finishedAt < DateUtils.WEEK_IN_MILLIS) {
                val secondaryTrack = battle.tracks.getOrNull((battle.winner - 1 + 1) % 2)
                val looser = secondaryTrack?.user
                if (looser != null) {
                    // Runs on the main thread because it shows a dialog; wasBattleSeen switches to
                    // IO for the preferences access.
                    CoroutineScope(Dispatchers.Main).launch {
                        // Check if this battle was already seen
                        if (!wasBattleSeen(battle) && isAdded) {
                            // Congratulate user!
                            val msg = TextUtils2.getHtmlFormatted(R.string.feed_caption_mention_battle_won_template, looser.displayName, looser.displayName)
                            CongratulationsDialogFragment.show(childFragmentManager, msg.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks and marks in one step: the stored value is a comma-separated id list such as
     * "12,34,", and an unseen battle's id plus a comma is appended. The trailing empty piece after
     * the last comma never parses as an int. A battle therefore reports unseen only on its first
     * check.
     */
    suspend fun wasBattleSeen(battle: Battle): Boolean {
        return withContext(Dispatchers.IO) {
            // Check if this battle was already seen
            val idsRaw = AppPrefs.getInstance().getString("SP_KEY_BATTLE_IDS_SEEN")
            (idsRaw?.split(",")?.find {
                // Pieces that are not integers become null and never equal the battle id.
                val battleId = it.toIntOrNull()
                battleId == battle.battleId
            } != null)
                .also { wasSeen ->
                    if (!wasSeen) {
                        // Save ID of the battle to shared prefs
                        AppPrefs.getInstance().putString("SP_KEY_BATTLE_IDS_SEEN", (idsRaw ?: "") + battle.battleId + ",")
                    }
                }
        }
    }

    private fun openMessagesActivity() {
        if (playbackItem == null && itemUid == null) {
            return
        }

        // The playing item wins over the entry uid, so comments for the current track or battle
        // are opened.
        val uid = if (playbackItem == null) itemUid else playbackItem?.uid
        // Returns without starting anything if the fragment is no longer attached to an activity.
        BattleMeIntent.startIntent(activity, MessagesActivity.createIntent(activity ?: return, uid))
    }

    private fun showSendToHotDialog(feed: Feed?) {
        // Dialogs go through the child fragment manager, which needs the fragment to be attached.
        if (isAdded && feed != null) {
            SendToHotDialogFragment.show(childFragmentManager, feed)
        }
    }

    private fun reloadFeed() {
        val playbackItem = PlaybackManager.currentItem
        val feed = playbackItem?.feedFromItem
        // Without a current item there is nothing to reload, so the spinner is stopped at once.
        val uid = feed?.uid ?: kotlin.run {
            swipeRefreshLayout?.isRefreshing = false
            return
        }
        WebApiManager.getApi().getFeedByUid(uid, object : ApiCallback<Feed>() {
            override fun onSuccess2(data: Feed?, response: Response) {
                // A result is shown only if it still matches the player's current item, trimmed
                // through trimToKeyValue; responses for an item that has since changed are
                // dropped.
                if (data != null && data.uid == TextUtils2.trimToKeyValue(PlaybackManager.currentItem?.uid)) {
                    displayFeed(data)
                }
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                ErrorHandler2.handleError(response)
            }

            // Stops the spinner once the request finishes, whether or not the result was shown;
            // the safe call covers a view that has already been destroyed.
            override fun onRequestFinished(finished: Boolean) {
                swipeRefreshLayout?.isRefreshing = false
            }
        })
    }

    private fun updateRadioPlaybackState(isPlaying: Boolean) {
        // A fragment opened for a specific uid reports its loaded feed; otherwise it reports the
        // player's current item.
        val radioFeed = if (itemUid != null) feed else PlaybackManager.currentItem?.feedFromItem
        // A start event needs a feed; a stop event is sent even when the feed is null.
        if (isPlaying && radioFeed != null) {
            AnalyticsTracker3.trackActiveRadio(true, radioFeed, isFromPush)
        } else if (!isPlaying) {
            AnalyticsTracker3.trackActiveRadio(false, radioFeed, isFromPush)
        }
    }
}
