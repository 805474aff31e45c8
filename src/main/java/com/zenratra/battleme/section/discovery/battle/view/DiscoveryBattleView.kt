/*
 * Shows a two-sided battle card. The view inflates its own layout when it is built. Then bind
 * fills two avatars and two titles from the first two tracks of a Battle and sends clicks to
 * onItemClickListener. Each avatar gets a TriangleShape transform that uses dividerOffset, which
 * is read from the divider view's layout params. So the divider's ratio in the layout and the
 * avatar cropping must be changed together.
 */
package com.zenratra.battleme.section.discovery.battle.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import unnamed.ItemClickListener
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.ImageSection
import unnamed.ImageLoader
import unnamed.TriangleShape

class DiscoveryBattleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This is lazy so the lookup runs on first bind, after inflation. dimensionRatio is a string.
     * A plain number such as "0.3" gives 0.3f, while a form like "1:2" or a missing ratio gives
     * 0f.
     */
    private val dividerOffset: Float by lazy {
        val dividerView = findViewById<DiscoveryBattleDividerView>(R.id.viewBattleDivider)
        val layoutParams = dividerView.layoutParams as? LayoutParams
        layoutParams?.dimensionRatio?.toFloatOrNull() ?: 0f
    }

    var onItemClickListener: ItemClickListener<Battle>? = null

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_discovery_battle, this, true)
    }

    private fun bindAvatar(battle: Battle, position: Int) {
        // Position 0 uses ivAvatar1, the first placeholder and true for TriangleShape. Any other
        // position uses the second set. The battle must have at least two tracks, or tracks[1]
        // throws.
        val imgAvatar = findViewById<ImageView>(if (position == 0) R.id.ivAvatar1 else R.id.ivAvatar2)
        ImageLoader.loadTrackImage(
            context,
            imgAvatar,
            battle.tracks[position],
            ImageSection.RADIO,
            placeholder = if (position == 0) R.drawable.ic_placeholder_battle_first else R.drawable.ic_placeholder_battle_second,
            transform = TriangleShape(dividerOffset, position == 0)
        )
    }

    fun bind(battle: Battle) {
        bindAvatar(battle, 0)
        bindAvatar(battle, 1)
        // A track without a user sets null text, which a TextView shows as empty.
        findViewById<TextView>(R.id.tvTitle1).text = battle.tracks[0].user?.displayName
        findViewById<TextView>(R.id.tvTitle2).text = battle.tracks[1].user?.displayName
        // Each bind replaces the click listener so the callback carries the newest battle. The
        // listener is read at click time, so it may be set after bind.
        setOnClickListener { v -> onItemClickListener?.onItemClick(v, battle) }
    }
}
