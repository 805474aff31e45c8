/*
 * Backs a RecyclerView feed list by keeping one ArrayList of Feed items, mapping each item to a
 * numeric view type in getFeedType and turning that type into one of several inner view holders in
 * onCreateViewHolder. Mutators such as addFeeds, setFeeds, removeFeed and the load-more helpers
 * change the list and then send the matching notify call, so the list and the view stay in step.
 * Send-to-hot clicks from bound views go through dispatchFeedChange to the optional
 * FeedItemActions and FeedContextMenu2 helpers, which init builds only when their listeners are
 * given. saveFeeds and restoreFeeds persist the list, through a Bundle or, on API 24 and above,
 * through a Base64 string in AppPrefs; release drops the context, helpers, listener, session and
 * handler.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Comment
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Like
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Skin
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.mention.BattleJudgeInviteMention
import com.zenratra.battleme.v2.model.mention.BattleStatusMention
import com.zenratra.battleme.v2.model.mention.InviteStatusMention
import com.zenratra.battleme.v2.model.news.BattleComment
import com.zenratra.battleme.v2.model.news.BattleLike
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.FeedSection
import com.zenratra.battleme.v2.model.news.Following
import com.zenratra.battleme.v2.model.news.LoadMoreFeedItem
import com.zenratra.battleme.v2.model.news.News
import com.zenratra.battleme.v2.model.news.TrackComment
import com.zenratra.battleme.v2.model.news.TrackLike

/**
 * The constructor parameters feed init: context falls back to the fragment's activity, and each
 * helper is built only when its listener and its owner are both non-null; otherwise the helper
 * stays null and every holder receives null for it.
 */
class FeedAdapter(
        var session: StateListener?, var userId: Int = -1,
        var context: Context? = null,
        fragment: BillingFragment? = null,
        feedActionListener: FeedItemActions.FeedActionListener? = null,
        contextMenuListener: FeedContextMenu2.FeedActionListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RecyclerView.RecyclerListener {

    /**
     * Created on the first onCreateViewHolder call from that parent's context and reused for every
     * later holder.
     */
    private var inflater: LayoutInflater? = null
    var battleCompletedListener: ((Battle) -> Any)? = null
    var skin: Skin? = null
    var respondClickListener: ChatItemListener<Invite>? = null

    /**
     * One instance shared by the text, battle, track, photo and news holders.
     */
    private val linkClickListener = ClickableLinkMovement.LinkClickListener()
    /**
     * Backing list for every row; addLoadMore keeps at most one LoadMoreFeedItem of its own,
     * always as the last entry.
     */
    private val feeds = ArrayList<Feed>()
    /**
     * Counts real feeds only: with 11 entries whose last is a LoadMoreFeedItem this gives 10,
     * while getItemCount gives 11.
     */
    val feedCount: Int
        get() {
            return feeds.size - if (feeds.lastOrNull() is LoadMoreFeedItem) 1 else 0
        }

    var feedListHelper: FeedItemActions? = null
        private set
    var profileListHelper: FeedContextMenu2? = null
        private set

    /**
     * PROFILE when a context-menu helper exists, otherwise FEED; getFeedType uses it to pick the
     * layout for invites.
     */
    private val section: ScreenSection
    /**
     * Only release touches it, clearing its pending callbacks and messages before dropping it.
     */
    private var mainHandler: Handler?

    override fun getItemCount(): Int = feeds.size

    init {
        // An explicitly passed context wins; the fragment's activity is used only when none was
        // given.
        val ownerContext = this.context ?: fragment?.activity
        this.context = ownerContext

        if (feedActionListener != null && ownerContext != null) {
            feedListHelper = FeedItemActions(ownerContext, session, feedActionListener)
        }

        if (contextMenuListener != null && fragment != null) {
            profileListHelper = FeedContextMenu2(fragment, userId, session, contextMenuListener)
        }

        // Must run after the helpers are built, since it tests profileListHelper.
        section = if (profileListHelper != null) ScreenSection.PROFILE else ScreenSection.FEED

        mainHandler = Handler(Looper.getMainLooper())
    }


    companion object {

        /**
         * Battle comments and likes play their battle from position 0, track comments and likes
         * play their track; any other feed type plays nothing.
         */
        fun playFeed(feed: Feed) {
            feed.let {
                val item = when (it) {
                    is BattleComment -> PlaybackItem(it.battle, 0)
                    is BattleLike -> PlaybackItem(it.battle, 0)
                    is TrackComment -> PlaybackItem(it.track)
                    is TrackLike -> PlaybackItem(it.track)
                    else -> null
                }
                item?.let { PlaybackManager.playItem(it) }
            }
        }

    }

    /**
     * Appends at the end and notifies only the inserted range: 5 rows plus 3 feeds gives
     * notifyItemRangeInserted(5, 3). If the last row is a LoadMoreFeedItem, the new feeds land
     * after it.
     */
    fun addFeeds(feeds: Collection<Feed>) {
        val oldFeedCount = itemCount
        this.feeds.addAll(feeds)
        val newFeedCount = itemCount - oldFeedCount
        notifyItemRangeInserted(oldFeedCount, newFeedCount)
    }

    /**
     * Adds one LoadMoreFeedItem as the new last row; a call while one is already last does
     * nothing, so footers are not stacked.
     */
    fun addLoadMore() {
        val lastFeed = feeds.lastOrNull()

        if (lastFeed is LoadMoreFeedItem) return

        val oldFeedCount = itemCount
        feeds.add(LoadMoreFeedItem())
        val newFeedCount = itemCount - oldFeedCount
        notifyItemRangeInserted(oldFeedCount, newFeedCount)
    }

    /**
     * First entry that is not a LoadMoreFeedItem, or null when the list is empty or holds only
     * load-more rows.
     */
    val firstFeed: Feed?
        get() {
            for (feed in feeds) {
                if (feed is LoadMoreFeedItem) {
                    continue
                }
                return feed
            }
            return null
        }

    fun getFeed(position: Int): Feed {
        return feeds[position]
    }

    /**
     * Codes here must match the branches of onCreateViewHolder: -1 load-more, 0 battle, 2 track, 3
     * news, 5 text, 6 likes, comments, follows and mentions, 7 photo. Any unlisted feed type falls
     * back to 5, and codes 1 and 4 are never returned.
     */
    fun getFeedType(feed: Feed): Int {
        return when (feed) {
            is LoadMoreFeedItem -> -1
            is Battle -> 0
            is Track -> 2
            is News -> 3
            is Invite -> {
                // On profile screens invites reuse the track layout, code 2, while the feed shows
                // them with the text layout, code 5.
                if (section == ScreenSection.PROFILE) {
                    2
                } else {
                    5
                }
            }
            is Like, is Comment, is Following, is BattleStatusMention, is InviteStatusMention, is BattleJudgeInviteMention -> 6
            is Photo -> 7
            else -> 5
        }
    }

    /**
     * Scans from the end so a trailing LoadMoreFeedItem is skipped; null when no real feed is
     * present.
     */
    val lastFeed: Feed?
        get() {
            for (item in feeds.asReversed()) {
                if (item is LoadMoreFeedItem) {
                    continue
                }
                return item
            }
            return null
        }

    /**
     * positionStop is inclusive and both bounds must lie inside the list. With start 3, stop 7 and
     * 20 rows the calls are (3, 5, 2), (0, 3, 1) and (8, 12, 1), covering every row once.
     */
    fun refreshVisibleItems(positionStart: Int, positionStop: Int) {
        // payload 2 for the refreshed range, 1 for the items around it
        notifyItemRangeChanged(positionStart, positionStop - positionStart + 1, 2.toByte())
        notifyItemRangeChanged(0, positionStart, 1.toByte())
        notifyItemRangeChanged(positionStop + 1, feeds.size - positionStop - 1, 1.toByte())
    }

    /**
     * On API 24 and above the passed bundle is ignored and the list is read from the string
     * saveFeeds stored under "Feed" plus the section name; below that the passed bundle is used as
     * it is.
     */
    fun restoreFeeds(feedSection: FeedSection, intent: Bundle?) {
        var intent = intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val key = "Feed" + feedSection.name
            val cachedString = AppPrefs.getInstance().getString(key, "")
            // The stored string is cleared straight after reading, so each save can be restored
            // only once.
            AppPrefs.getInstance().putString(key, "")
            val data = Parcel.obtain()
            // A string that is not valid Base64 becomes an empty byte array instead of an
            // exception.
            val bytes = try {
                Base64.decode(cachedString, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                ByteArray(0)
            }
            data.unmarshall(bytes, 0, bytes.size)
            data.setDataPosition(0)
            // The Feed class loader is given so the Feed parcelables inside the bundle can be
            // resolved when the list is read.
            intent = data.readBundle(Feed::class.java.classLoader)
            data.recycle()
        }

        // A missing bundle or key yields an empty list, so the adapter is simply emptied.
        val newFeeds = intent?.getParcelableArrayList<Feed>("EXTRA_FEEDS_ALL") ?: emptyList<Feed>()

        // Old rows are dropped and the restored ones are inserted from position 0 through
        // addFeeds.
        feeds.clear()
        addFeeds(newFeeds)
    }

    /**
     * Below API 24 the list goes into the caller's bundle; from API 24 it goes into a fresh bundle
     * that is parceled and stored in AppPrefs under the key and format restoreFeeds reads.
     */
    fun saveFeeds(feedSection: FeedSection, intent: Bundle?) {
        var bundle: Bundle? = intent

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bundle = Bundle()
        }

        bundle?.putParcelableArrayList("EXTRA_FEEDS_ALL", feeds)

        // Below API 24 the caller's bundle already holds the list, or there was none, so nothing
        // is persisted.
        if (bundle == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }

        bundle.classLoader = Feed::class.java.classLoader
        val data = Parcel.obtain()
        data.writeBundle(bundle)
        val bytes = data.marshall()
        // NO_WRAP keeps the encoded parcel on one line so it can be stored as a preference string.
        val cache = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val key = "Feed" + feedSection.name
        AppPrefs.getInstance().putString(key, cache)
        data.recycle()
    }

    fun setFeeds(newData: List<Feed>) {
        // The diff must be computed before feeds is cleared, because the callback receives this
        // same list object as its old side.
        val diffResult = DiffUtil.calculateDiff(FeedDiffCallback(feeds, newData))

        val oldSize = feeds.size

        feeds.clear()
        feeds.addAll(newData)

        // Dispatch comes after the list holds the new data, so rows rebound by it read the new
        // items.
        diffResult.dispatchUpdatesTo(this)

        // Going from empty to empty produces no diff updates; a zero-length removal is sent so
        // registered observers still receive a call.
        if (oldSize == 0 && oldSize == feeds.size) {
            notifyItemRangeRemoved(0, 0)
        }
    }

    /** No feeds to show: the list's observers (its empty view) hear of it. */
    fun showEmptyState() = notifyDataSetChanged()

    /**
     * Clears the context, both helpers, the respond listener and the session so the adapter stops
     * holding them; rows bound afterwards receive null helpers and listeners.
     */
    fun release() {
        context = null
        profileListHelper = null
        feedListHelper = null
        respondClickListener = null
        session = null
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    /**
     * Removes the first equal entry; its index is taken before removal so the notify points at the
     * right row, and a null or absent feed changes nothing.
     */
    fun removeFeed(feed: Feed?) {
        if (feed == null) {
            return
        }

        val position = feeds.indexOf(feed)
        val success = feeds.remove(feed)
        if (success && position >= 0) {
            notifyItemRemoved(position)
        }
    }

    /**
     * Returns whether a trailing LoadMoreFeedItem was removed. With 11 rows it removes index 10
     * and notifies a removal of 1 at itemCount, which is now 10.
     */
    fun removeLoadMore(): Boolean {
        val lastFeed = feeds.lastOrNull()
        val oldFeedCount = itemCount
        if (lastFeed is LoadMoreFeedItem) {
            feeds.removeAt(feeds.size - 1)
            val newFeedCount = oldFeedCount - itemCount
            notifyItemRangeRemoved(itemCount, newFeedCount)
            return true
        }
        return false
    }

    /**
     * Battle and track views are reset, and the photo header and footer drop their listeners, so a
     * reused holder keeps nothing from its previous feed; other holders need no cleanup.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is BattleViewHolder -> {
                holder.binding.viewFeedBattle.resetAll()
            }
            is TrackViewHolder -> {
                holder.binding.viewFeedTrack.resetAll()
            }
            is PhotoViewHolder -> {
                holder.binding.viewFeedHeader.clearListeners()
                holder.binding.viewFeedFooter.release()
            }
            else -> {
            }
        }
    }

    /**
     * Forwards a send-to-hot click to whichever helpers exist; with neither, the click has no
     * effect.
     */
    fun dispatchFeedChange(feed: Feed) {
        feedListHelper?.sendToHot(feed)
        profileListHelper?.notifySendToHot(feed)
    }

    /**
     * A battle row matches when TextUtils2.trimToKeyValue gives equal results for both uids; every
     * matching row, not only the first, gets the four status fields and is redrawn.
     */
    fun updateBattle(battle: Battle) {
        for (i in feeds.indices) {
            val feed = feeds[i]
            if (feed is Battle
                    && TextUtils2.trimToKeyValue(feed.uid) == TextUtils2.trimToKeyValue(battle.uid)) {

                feed.isFinished = battle.isFinished
                feed.winner = battle.winner
                feed.finishedAt = battle.finishedAt
                feed.isCheckedForStatus = true
                notifyItemChanged(i)
            }
        }
    }

    /**
     * The view type comes straight from the feed at that position through getFeedType.
     */
    override fun getItemViewType(position: Int): Int {
        return getFeedType(getFeed(position))
    }

    /**
     * A full bind is the partial bind with an empty payload list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder, position, ArrayList())
    }

    /**
     * Holders outside BaseFeedViewHolder are ignored. userId, skin and listeners are set again on
     * every bind because the adapter's values can change between binds, for example after release
     * nulls the helpers. Payloads such as the bytes from refreshVisibleItems go on to bindPartial.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder !is BaseFeedViewHolder<*>) {
            return
        }
        val feed = getFeed(position)
        holder.userId = userId
        holder.skin = skin

        if (holder is BattleViewHolder) {
            holder.bindListeners(section, feedListHelper, profileListHelper, respondClickListener, battleCompletedListener)
        }

        if (holder is TrackViewHolder) {
            holder.bindListeners(section, feedListHelper, profileListHelper, respondClickListener)
        }

        holder.bindPartial(position, feed, payloads)
    }

    /**
     * The inflater is kept from the first parent seen. viewType 2 serves both tracks and profile
     * invites; any code that getFeedType does not produce throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = inflater ?: LayoutInflater.from(parent.context).also { inflater = it }
        return when (viewType) {
            -1 -> {
                val binding = LoadMoreFooterBinding.inflate(inflater, parent, false)
                LoadMoreViewHolder(binding)
            }
            0 -> {
                val binding = LayoutListItemFeedBattleBinding.inflate(inflater, parent, false)
                // Always passed 0 here, so its init takes the showHeaderAndAvatars branch.
                BattleViewHolder(binding, viewType)
            }
            2 -> {
                val binding = LayoutListItemFeedTrackBinding.inflate(inflater, parent, false)
                TrackViewHolder(binding)
            }
            3 -> {
                val binding = LayoutListItemFeedNewsBinding.inflate(inflater, parent, false)
                NewsViewHolder(binding)
            }
            5 -> {
                val binding = LayoutListItemFeedTextBinding.inflate(inflater, parent, false)
                FeedItemViewHolder2(binding, linkClickListener)
            }
            6 -> {
                val binding = ItemFeedBinding.inflate(inflater, parent, false)
                FeedItemViewHolder(binding, linkClickListener)
            }
            7 -> {
                val binding = LayoutListItemFeedPhotoBinding.inflate(inflater, parent, false)
                PhotoViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unknown feed type: $viewType")
        }
    }

    /**
     * Footer row: the progress view is shown once at creation, and binding does nothing.
     */
    inner class LoadMoreViewHolder(binding: LoadMoreFooterBinding) : BaseFeedViewHolder<LoadMoreFooterBinding>(binding) {

        init {
            binding.viewProgressLoadMore.visibility = View.VISIBLE
        }

        override fun bind(position: Int, item: Feed) {}
    }

    inner class BattleViewHolder(binding: LayoutListItemFeedBattleBinding, viewType: Int) : BaseFeedViewHolder<LayoutListItemFeedBattleBinding>(binding) {

        init {
            binding.viewFeedBattle.setSection(unnamed.FeedSection.FEED)
            if (viewType == 2) {
                binding.viewFeedBattle.restoreHeaderAndAvatars()
            } else {
                binding.viewFeedBattle.showHeaderAndAvatars()
            }

            // clipToOutline exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.root.clipToOutline = true
            }
        }

        /**
         * Send-to-hot clicks route to dispatchFeedChange; skin and userId here are this holder's
         * own values, set in onBindViewHolder before binding.
         */
        override fun bind(position: Int, battle: Feed) {
            binding.viewFeedBattle.setOnSendToHotClickListener(object : ChatItemListener<Feed> {
                override fun onItemClick(view: View, item: Feed) {
                    dispatchFeedChange(item)
                }
            })

            binding.viewFeedBattle.setLinkClickListener(linkClickListener)
            binding.viewFeedBattle.setOnBattleCompletedListener(battleCompletedListener)
            binding.viewFeedBattle.bindFeed(battle, false, true, skin, userId)
        }

        /**
         * Any of the helpers and listeners may be null, since the adapter passes whatever it
         * currently holds.
         */
        fun bindListeners(section: ScreenSection, feedHelper: FeedItemActions?, profileHelper: FeedContextMenu2?, respondListener: ChatItemListener<Invite>?, battleListener: ((Battle) -> Any)?) {
            binding.viewFeedBattle.setSection(unnamed.FeedSection.FEED)
            binding.viewFeedBattle.setFeedListHelper(feedHelper)
            binding.viewFeedBattle.setProfileListHelper(profileHelper)
            binding.viewFeedBattle.setRespondClickListener(respondListener)
            binding.viewFeedBattle.setOnBattleCompletedListener(battleListener)
        }


    }

    /**
     * Also serves invites on profile screens, because getFeedType maps them to code 2.
     */
    inner class TrackViewHolder(binding: LayoutListItemFeedTrackBinding) : BaseFeedViewHolder<LayoutListItemFeedTrackBinding>(binding) {

        init {
            binding.viewFeedTrack.setSection(unnamed.FeedSection.FEED)
            binding.viewFeedTrack.resetAvatars()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.root.clipToOutline = true
            }
        }

        override fun bind(position: Int, track: Feed) {
            binding.viewFeedTrack.setOnSendToHotClickListener(object : ChatItemListener<Feed> {
                override fun onItemClick(view: View, item: Feed) {
                    dispatchFeedChange(item)
                }
            })

            binding.viewFeedTrack.setLinkClickListener(linkClickListener)
            binding.viewFeedTrack.bindFeed(track, false, true, skin, userId)
        }

        fun bindListeners(section: ScreenSection, feedHelper: FeedItemActions?, profileHelper: FeedContextMenu2?, respondListener: ChatItemListener<Invite>?) {
            binding.viewFeedTrack.setSection(unnamed.FeedSection.FEED)
            binding.viewFeedTrack.setFeedListHelper(feedHelper)
            binding.viewFeedTrack.setProfileListHelper(profileHelper)
            binding.viewFeedTrack.setRespondClickListener(respondListener)
        }


    }

    inner class PhotoViewHolder(binding: LayoutListItemFeedPhotoBinding) : BaseFeedViewHolder<LayoutListItemFeedPhotoBinding>(binding) {

        init {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.root.clipToOutline = true
            }
        }

        /**
         * Non-Photo feeds are left unbound. The image is loaded with the adapter's context, which
         * release sets to null.
         */
        override fun bind(position: Int, photo: Feed) {
            if (photo !is Photo) return
            binding.viewFeedHeader.bindFeed(photo, false, userId)

            binding.viewFeedFooter.setOnSendToHotClickListener(object : ChatItemListener<Feed> {
                override fun onItemClick(view: View, item: Feed) {
                    dispatchFeedChange(item)
                }
            })


            binding.viewFeedFooter.setFeedListHelper(feedListHelper)
            binding.viewFeedFooter.setProfileListHelper(profileListHelper)
            binding.viewFeedFooter.setLinkClickListener(linkClickListener)
            val cont = context
            val imageView = binding.ivFeedPhoto
            ImageLoader.loadPhoto(cont, imageView, photo)
            binding.viewFeedFooter.bindFeed(photo, false, userId)
        }

    }

    inner class NewsViewHolder(binding: LayoutListItemFeedNewsBinding) : BaseFeedViewHolder<LayoutListItemFeedNewsBinding>(binding) {

        init {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.root.clipToOutline = true
            }
        }

        /**
         * Non-News feeds are left unbound; otherwise NewsFeedBinder fills the root view using the
         * shared link listener.
         */
        override fun bind(position: Int, news: Feed) {
            if (news !is News) return
            NewsFeedBinder.bindNewsView(binding.root, news, linkClickListener)
        }

    }
}
