/*
 * Adapter for a list of discovery sections, where each section is drawn by one of three holders
 * chosen by the ordinal of its section type. Every holder sets a clickable title header and feeds
 * the section's items into a nested list. Top battlers appear as a vertical list of at most three
 * user cards, featured users as a fixed-height horizontal row, and battle collections as one large
 * battle card followed by a horizontal row of the remaining battles. Items that don't cast to the
 * expected type are dropped, and clicks from nested views are forwarded to listeners set on this
 * adapter.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.view.LinearLayoutManagerWrapper
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.discovery.DiscoverySection
import com.zenratra.battleme.v2.model.discovery.DiscoverySectionType

class DiscoverySectionAdapter : ListAdapter<DiscoverySection<*>, RecyclerView.ViewHolder>(itemCallback) {

    /**
     * Gets the whole section when its header is clicked; it is read at click time, so changing it
     * affects headers that are already bound.
     */
    private var sectionClickListener: ItemClickListener<DiscoverySection<*>>? = null

    /**
     * Gets battle and user clicks from the nested lists as Any; the battle-collection and
     * top-battler holders read it at click time.
     */
    private var itemClickListener: ItemClickListener<Any>? = null
    private var userClickListener: ItemClickListener<User>? = null

    fun setSectionClickListener(listener: ItemClickListener<DiscoverySection<*>>?) {
        sectionClickListener = listener
    }

    /**
     * Set this before any featured-users section is first bound, because FeaturedUsersHolder
     * copies the value once when its nested adapter is created.
     */
    fun setItemClickListener(listener: ItemClickListener<Any>?) {
        itemClickListener = listener
    }

    /**
     * Passed only to FeaturedUsersAdapter, and copied once when that adapter is first created, so
     * a later call doesn't reach existing holders.
     */
    fun setUserClickListener(listener: ItemClickListener<User>?) {
        userClickListener = listener
    }

    /**
     * A holder of any other class is left unbound; onCreateViewHolder creates only these three.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TopBattlersHolder -> holder.bind(position, getItem(position))
            is FeaturedUsersHolder -> holder.bind(position, getItem(position))
            is BattleCollectionHolder -> holder.bind(position, getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // viewType is the section type's ordinal from getItemViewType; the first two types share
        // one layout, and a type with no case here throws IllegalArgumentException.
        return when (viewType) {
            DiscoverySectionType.TOP_BATTLERS.ordinal -> {
                val binding = DiscoverySectionBinding.inflate(inflater, parent, false)
                TopBattlersHolder(binding)
            }
            DiscoverySectionType.FEATURED_USERS.ordinal -> {
                val binding = DiscoverySectionBinding.inflate(inflater, parent, false)
                FeaturedUsersHolder(binding)
            }
            DiscoverySectionType.BATTLE_COLLECTION.ordinal -> {
                val binding = BattleBinding.inflate(inflater, parent, false)
                BattleCollectionHolder(binding)
            }
            else -> throw IllegalArgumentException("unknown view type: $viewType")
        }
    }

    override fun getItemViewType(position: Int) = getItem(position).getType().ordinal

    inner class BattleCollectionHolder(binding: BattleBinding) : BaseViewHolder<DiscoverySection<*>, BattleBinding>(binding) {
        /**
         * Created on first use in init; its click wrapper reads the outer itemClickListener each
         * time a battle is clicked.
         */
        private val itemsAdapter by lazy {
            BattleListAdapter().apply {
                itemClickListener = object : ItemClickListener<Battle> {
                    override fun onItemClick(view: View, item: Battle) {
                        this@DiscoverySectionAdapter.itemClickListener?.onItemClick(view, item)
                    }
                }
            }
        }

        init {
            // Setup adapter.
            with(binding.rvItems) {
                // Horizontal row for the battles after the first; init runs once per holder, so
                // the decoration is added only once.
                layoutManager = LinearLayoutManagerWrapper(context, RecyclerView.HORIZONTAL, false)
                adapter = itemsAdapter
                addItemDecoration(SpacingItemDecoration(context, R.dimen.margin_medium, R.dimen.margin_medium, R.dimen.margin_medium, false))
            }
        }

        override fun bind(position: Int, item: DiscoverySection<*>) {
            // Setup header.
            binding.containerHeader.apply {
                findViewById<TextView>(R.id.tvTitle).text = item.title
                setOnClickListener { sectionClickListener?.onItemClick(it, item) }
            }

            // Fill first battle card.
            var firstBattle = if (item.items != null) item.items.firstOrNull() as? Battle else null

            // Only the first item is tried: if items is null or empty, or the first item isn't a
            // Battle, the large card is hidden even when later items are battles.
            if (firstBattle == null) {
                binding.battleView.visibility = View.GONE
            } else {
                binding.battleView.visibility = View.VISIBLE
                binding.battleView.bind(firstBattle)
                // A new listener object is made on each bind, but it forwards to the outer
                // listener as it stands at click time.
                binding.battleView.onItemClickListener = (object : ItemClickListener<Battle> {
                    override fun onItemClick(view: View, item: Battle) {
                        this@DiscoverySectionAdapter.itemClickListener?.onItemClick(view, item)
                    }
                })
            }

            // Fill all others on the list.
            var list = if (item.items != null) ArrayList(item.items.map { it as? Battle }.filterNotNull()) else null

            with(itemsAdapter) {
                // The row gets every battle after the first, using subList from min(1, size): 4
                // battles give items 1 to 3, and 0 battles stay empty. Null items submit null. If
                // the first item isn't a battle, the card is hidden, yet the first battle found is
                // still left out of the row.
                submitList(if (list != null) list.subList(Math.min(1, list.size), list.size) else null)
            }
        }
    }

    inner class FeaturedUsersHolder(binding: DiscoverySectionBinding) : BaseViewHolder<DiscoverySection<*>, DiscoverySectionBinding>(binding) {
        /**
         * The outer listeners are copied at creation, unlike in the other holders, which look them
         * up on each click.
         */
        private val itemsAdapter by lazy {
            FeaturedUsersAdapter().apply {
                itemClickListener = this@DiscoverySectionAdapter.itemClickListener
                userClickListener = this@DiscoverySectionAdapter.userClickListener
            }
        }

        init {
            // Setup adapter for horizontal scrolling.
            with(binding.rvItems) {
                layoutManager = LinearLayoutManagerWrapper(context, RecyclerView.HORIZONTAL, false)
                adapter = itemsAdapter
                // The row's height is pinned to 120 dp converted to pixels, fitting
                // setHasFixedSize, which expects content changes not to resize the view.
                layoutParams.height = UiUtils.dpToPx(120f)
                setHasFixedSize(true)

                addItemDecoration(SpacingItemDecoration(context,
                        R.dimen.margin_large, R.dimen.margin_large, R.dimen.margin_large, false))
            }
        }

        override fun bind(position: Int, item: DiscoverySection<*>) {
            // Setup header.
            binding.containerHeader.apply {
                findViewById<TextView>(R.id.tvTitle).text = item.title
                setOnClickListener { sectionClickListener?.onItemClick(it, item) }
            }

            // Draw all users.
            var list = if (item.items != null) ArrayList(item.items.map { it as? User}.filterNotNull()) else null
            // Every item that casts to User is shown; null items submit null, which clears the
            // row.
            itemsAdapter.submitList(list)
        }
    }

    inner class TopBattlersHolder(binding: DiscoverySectionBinding) : BaseViewHolder<DiscoverySection<*>, DiscoverySectionBinding>(binding) {
        private val itemsAdapter by lazy {
            UserCardAdapter().apply {
                itemClickListener = object : ItemClickListener<User> {
                    override fun onItemClick(view: View, item: User) {
                        this@DiscoverySectionAdapter.itemClickListener?.onItemClick(view, item)
                    }
                }
            }
        }

        init {
            // Setup adapter.
            with(binding.rvItems) {
                // A vertical list inside the outer list, with nested scrolling turned off for this
                // inner list.
                layoutManager = LinearLayoutManagerWrapper(context, RecyclerView.VERTICAL, false)
                adapter = itemsAdapter
                setHasFixedSize(true)
                isNestedScrollingEnabled = false
                addItemDecoration(SpacingItemDecoration(context, R.dimen.margin_medium))
            }
        }

        override fun bind(position: Int, item: DiscoverySection<*>) {
            // Setup header.
            binding.containerHeader.apply {
                findViewById<TextView>(R.id.tvTitle).text = item.title
                setOnClickListener { sectionClickListener?.onItemClick(it, item) }
            }

            // Draw first three users.
            var list = if (item.items != null) ArrayList(item.items.map { it as? User}.filterNotNull()) else null

            // Shows at most the first three users: 5 users give indices 0 to 2, 2 users show both,
            // and null items submit null.
            itemsAdapter.submitList(
                    if (list != null) list.subList(0, Math.min(3, list.size))
                    else null)
        }
    }

    companion object {
        private val diffCallbackFactory = lazy { DiscoverySectionDiffCallback() }

        val itemCallback: DiffUtil.ItemCallback<DiscoverySection<*>> get() = diffCallbackFactory.value
    }
}
