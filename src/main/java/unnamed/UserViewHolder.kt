/*
 * Binds one User into a list row: name, crowns, battles, crew, location, role, member title,
 * avatar and up to two action icons. The public flags and listeners are set from outside and read
 * on every bind, and they decide which optional parts show and which clicks are wired. The icons
 * beside the stat texts are set once at construction because they never depend on the user.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Crew
import com.zenratra.battleme.v2.model.ImageSection
import com.zenratra.battleme.v2.model.User

class UserViewHolder(binding: ListItemUserBinding) : BaseViewHolder<User, ListItemUserBinding>(binding) {
    init {
        binding.tvCrowns.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_crown_user_list, 0, 0, 0)
        binding.tvBattles.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battle_user_list, 0, 0, 0)
        binding.tvCrew.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_crew_user_list, 0, 0, 0)
        binding.tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_user_list, 0, 0, 0)
    }

    var actionIconResId: Int? = null
    var actionSecondIconResId: Int? = null
    var showCrewRole = false
    var showCrewMemberTitle = false
    var showBattles = false
    var onItemClickListener: ChatItemListener<User>? = null
    var onAvatarClickListener: ChatItemListener<User>? = null
    var onActionClickListener: ChatItemListener<User>? = null

    override fun bind(position: Int, data: User) {
        binding.run {
            tvName.text = data.displayName
            tvCrowns.text = data.respectPoints.toString()
            // The crew and location lines show only for a non-null, non-empty value. Their text is
            // still assigned when they are hidden.
            tvCrew.isVisible = !data.crew?.name?.takeIf { it.isNotEmpty() }.isNullOrEmpty()
            tvCrew.text = data.crew?.name
            tvBattles.text = data.battlesCount.toString()
            tvLocation.isVisible = !data.location?.takeIf { it.isNotEmpty() }.isNullOrEmpty()
            tvLocation.text = data.location
            tvBattles.isVisible = showBattles

            val role = data.crewRole
            // A role title shows only when showCrewRole is set, the role is OWNER, ADMIN or
            // MEMBER, and that role has a title resource. In any other case the role view is
            // hidden.
            val roleTitleResId = role.takeIf { showCrewRole && (it == Crew.Role.OWNER || it == Crew.Role.ADMIN || it == Crew.Role.MEMBER) }?.titleResId
            if (roleTitleResId != null) {
                tvCrewRole.setText(roleTitleResId)
                val drawableResId = role.drawableResId
                // With no drawable resource, the role view keeps whatever compound drawable it
                // already had.
                if (drawableResId != null) {
                    tvCrewRole.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
                }
                tvCrewRole.isVisible = true
            } else {
                tvCrewRole.isVisible = false
            }
            if (showCrewMemberTitle && !data.crewMemberTitle.isNullOrEmpty()) {
                tvCrewMemberTitle.text = TextUtils2.format("[%s]", data.crewMemberTitle)
                tvCrewMemberTitle.isVisible = true
            } else {
                tvCrewMemberTitle.isVisible = false
            }
            ImageLoader.loadUserAvatar(context, ivAvatar, data, ImageSection.ICON, true)
            ivAvatar.setOnline(data.isOnline)

            // A null icon id hides the action view. Click wiring further down is handled
            // separately from visibility.
            actionIconResId?.let {
                ivAction.setImageResource(it)
                ivAction.isVisible = true
            } ?: run { ivAction.isVisible = false }

            actionSecondIconResId?.let {
                ivActionSecond.setImageResource(it)
                ivActionSecond.isVisible = true
            } ?: run { ivActionSecond.isVisible = false }

            // Each listener is set only when non-null and captures this bind's data. A null field
            // leaves any earlier click listener on the view in place.
            onItemClickListener?.let { listener ->
                root.setOnClickListener { listener.onItemClick(it, data) }
            }

            onAvatarClickListener?.let { listener ->
                ivAvatar.setOnClickListener { listener.onItemClick(it, data) }
            }

            onActionClickListener?.let { listener ->
                ivAction.setOnClickListener { listener.onItemClick(it, data) }
                // Both action icons report to the same listener and are told apart by the clicked
                // view passed in.
                ivActionSecond.setOnClickListener { listener.onItemClick(it, data) }
            }
        }
    }

    /**
     * A null id becomes 0, which removes the background.
     */
    fun setBackgroundResId(@DrawableRes resId: Int?) {
        binding.root.setBackgroundResource(resId ?: 0)
    }
}
