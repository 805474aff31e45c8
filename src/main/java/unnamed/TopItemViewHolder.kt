/*
 * Shows one ranking row for a user, track, beat or battle in a layout that depends on the section.
 * The constructor sets the parts that depend only on the section. Battle rows show two small
 * avatars, a versus mark and a hot action. Beat rows drop the previous-position group, add
 * vertical padding and get a record action. bind fills in rank, titles, images, score and rank
 * movement for each item and re-attaches click handlers that call the listener fields set from
 * outside. The arrow only reports the wanted expansion state through expandListener, and
 * setExpanded applies a state passed in from outside.
 */
package unnamed

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.transition.TransitionManager
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.top.TopItem
import com.zenratra.battleme.v2.model.top.TopSection

/**
 * [TopItem] ViewHolder class.
 */
class TopItemViewHolder(
    private val section: TopSection,
    binding: TopItemBinding
) : BaseViewHolder<TopItem<*>, TopItemBinding>(binding) {

    /**
     * Receives true when the expanded area is currently gone, which is the wanted new state; the
     * returned value is ignored.
     */
    var expandListener : ((isExpand: Boolean) -> Any)? = null
    /**
     * Row taps go to onItemClick, and avatar taps go to onSelected.
     */
    var rowListener : SelectionListener<TopItem<*>>? = null
    /**
     * Called from the action button, which reads hot or record depending on the section.
     */
    var secondaryListener : ChatItemListener<TopItem<*>>? = null
    /**
     * Called from the more button.
     */
    var tertiaryListener : ChatItemListener<TopItem<*>>? = null

    /**
     * Created on the first tap of the info icon and reused for the life of the holder.
     */
    private val tooltip: TooltipHelper by lazy {
        TooltipHelper(true)
    }

    init {
        val layoutTransition = LayoutTransition()
        // The section is fixed per holder, so layout that depends only on the section is set once
        // here; bind still resets containerTitleSecond for each item.
        when (section) {
            TopSection.BATTLE -> {
                binding.containerTitleSecond.visibility = View.VISIBLE
                binding.ivIconSmallOne.visibility = View.VISIBLE
                binding.ivIconSmallSecond.visibility = View.VISIBLE
                binding.ivAvatar.visibility = View.GONE
                binding.ivVs.visibility = View.VISIBLE
            }
            TopSection.BEAT -> {
                binding.groupPrevPosition.visibility = View.GONE
                val padding = UiUtils.getDimensionPixels(R.dimen.margin_medium)
                binding.containerRow.setPadding(0, padding, 0, padding)
            }
            else -> {
            }
        }

        // Other sections leave tvAction with its layout defaults.
        when (section) {
            TopSection.BATTLE -> {
                binding.tvAction.apply {
                    setBackgroundResource(R.drawable.bg_top_item_action_to_hot)
                    visibility = View.VISIBLE
                    setText(R.string.feed_footer_hot)
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_top_item_action_hot,
                        0
                    )
                }
            }
            TopSection.BEAT -> {
                binding.tvAction.apply {
                    setBackgroundResource(R.drawable.bg_top_item_action_record)
                    visibility = View.VISIBLE
                    setText(R.string.top_item_action_record_over)
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_top_item_action_record,
                        0
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * Both paths set the arrow to -180 degrees when expanded and 0 when collapsed. The animated
     * path rotates the arrow and lets TransitionManager animate the visibility change of
     * containerExpanded that follows.
     */
    fun setExpanded(isExpanded: Boolean, animate: Boolean = false) {
        if (animate) {
            TransitionManager.beginDelayedTransition(binding.containerExpanded)
            val rotation = if (isExpanded) -180F else 0F
            binding.ivExpandArrow.animate().rotation(rotation).start()
        } else {
            (binding.root as? ViewGroup)?.layoutTransition = null
            val rotation = if (isExpanded) -180F else 0F
            binding.ivExpandArrow.rotation = rotation
        }
        binding.containerExpanded.isVisible = isExpanded
    }

    @SuppressLint("SetTextI18n")
    override fun bind(position: Int, item: TopItem<*>) {
        // Ranks above 999 are capped in the text; for example, 1200 shows as 999+.
        val rankText = if (item.rank > 999) "999+" else item.rank.toString()
        binding.tvRank.text = rankText
        val data = item.item
        val firstTitle: String?
        val secondTitle: String?
        when (data) {
            is User -> {
                firstTitle = data.displayName
                secondTitle = null
                ImageLoader.loadUserAvatar(context, binding.ivAvatar, data, ImageSection.ICON, true)
                // The signed-in user's own row gets a border and the activated state, and other
                // users' rows clear both, because holders are reused.
                if (data.userId == UserSession.getUserId()) {
                    binding.ivAvatar.setBorderWidth(borderWidth)
                    binding.containerRowMain.isActivated = true
                } else {
                    binding.ivAvatar.setBorderWidth(0)
                    binding.containerRowMain.isActivated = false
                }
            }
            is Track -> {
                firstTitle = data.name
                secondTitle = data.user?.displayName
                ImageLoader.loadUserAvatar(context, binding.ivAvatar, data.user, ImageSection.ICON, true)
                // Track rows mark the signed-in user's track with the border only.
                binding.ivAvatar.setBorderWidth(if (data.user?.userId == UserSession.getUserId()) borderWidth else 0)
            }
            is Beat -> {
                firstTitle = data.name
                secondTitle = data.user?.displayName
                // Beats load the uploader's picture directly with a beat placeholder, and no
                // border width is set here.
                ImageLoader.loadImage(context, binding.ivAvatar, data.user?.userpic, isCircle = true, placeholderResId = R.drawable.bg_beat_placeholder)
            }
            is Battle -> {
                // getOrNull handles battles with fewer than two tracks: a missing side gives a
                // null user and a null title.
                val track1 = data.tracks.getOrNull(0)
                val track1User = track1?.user
                val track2 = data.tracks.getOrNull(1)
                val track2User = track2?.user
                ImageLoader.loadUserAvatar(context, binding.ivIconSmallOne, track1User, ImageSection.ICON, false)
                firstTitle = track1User?.displayName
                binding.ivIconSmallOne.setBorderWidth(if (track1User?.userId == UserSession.getUserId()) borderWidth else 0)
                ImageLoader.loadUserAvatar(context, binding.ivIconSmallSecond, track2User, ImageSection.ICON, false)
                secondTitle = track2User?.displayName
                binding.ivIconSmallSecond.setBorderWidth(if (track2User?.userId == UserSession.getUserId()) borderWidth else 0)
            }
            else -> {
                firstTitle = null
                secondTitle = null
            }
        }

        binding.tvTitleOne.text = firstTitle

        binding.tvTitleSecond.text = secondTitle
        // With no second title the first title may wrap to two lines, otherwise it gets one; a
        // user row, for example, always gets two.
        binding.containerTitleSecond.isVisible = if (secondTitle.isNullOrEmpty()) {
            binding.tvTitleOne.maxLines = 2
            false
        } else {
            binding.tvTitleOne.maxLines = 1
            true
        }

        if (section == TopSection.BEAT) {
            // Beat rows show the score as a compact count with a fixed up arrow and hide the new
            // and rank-change markers.
            binding.tvScoreDiff.text = TextUtils2.formatCount(item.score.toLong(), 1)
            binding.tvNew.visibility = View.INVISIBLE
            binding.tvRankDiff.visibility = View.INVISIBLE
            binding.ivRatingArrow.setImageResource(R.drawable.ic_top_rating_up)
        } else {
            // Signed score: 5 shows as +5, -3 as -3 and 0 as 0.
            binding.tvScoreDiff.text = "${(if (item.score > 0) "+" else "")}${item.score}"
            // Positive when the item climbed: a previous rank of 10 and a rank of 7 give +3 and
            // the up arrow.
            val diff = item.prevRank - item.rank
            val diffText = when {
                // A previous rank of 0 or less marks a new entry: the new label shows, the diff
                // text is empty, the arrow is neutral and the previous position reads n/a.
                item.prevRank <= 0 -> {
                    binding.tvNew.visibility = View.VISIBLE
                    ""
                }
                else -> {
                    binding.tvNew.visibility = View.INVISIBLE
                    "${(if (diff > 0) "+" else "")}$diff"
                }
            }
            binding.tvRankDiff.text = diffText

            binding.ivRatingArrow.setImageResource(when {
                item.prevRank <= 0 -> R.drawable.ic_top_rating_equal
                diff > 0 -> R.drawable.ic_top_rating_up
                diff < 0 -> R.drawable.ic_top_rating_down
                else -> R.drawable.ic_top_rating_equal
            })
        }

        binding.tvTotalPtsValue.text = item.totalScore.toString()
        binding.tvPositionPrevValue.text = if (item.prevRank <= 0) {
            "n/a"
        } else {
            item.prevRank.toString()
        }

        // Handlers are attached again on every bind so each lambda captures the item this reused
        // holder now shows.
        binding.ivExpandArrow.setOnClickListener {
            expandListener?.invoke(binding.containerExpanded.isGone)
        }

        binding.containerRowMain.setOnClickListener {
            rowListener?.onItemClick(it, item)
        }

        binding.ivAvatar.setOnClickListener {
            rowListener?.onSelected(item)
        }

        binding.tvAction.setOnClickListener { secondaryListener?.onItemClick(it, item) }
        // Logs the help tap, then anchors the tooltip to the tapped icon.
        binding.ivInfo.setOnClickListener {
            AnalyticsTracker3.trackHelp(itemClicked = true)
            tooltip.show(
                R.string.top_tooltip_row_expand,
                it
            )
        }
        binding.ivMore.setOnClickListener { tertiaryListener?.onItemClick(it, item) }
    }

    companion object {
        /**
         * 1.5 dp in pixels, computed once on first use and shared by all holders.
         */
        val borderWidth: Int by lazy {
            UiUtils.dpToPx(1.5F)
        }
    }
}
