/*
 * Shows the vote controls for a feed item: one vote button with a count, or two vote buttons with
 * a shared progress bar comparing both sides, plus a battle countdown and result label. bindFeed
 * is the main entry point; it picks single or two-sided mode, then passes counts into the vote
 * fields through setVoteValues, and updateVotes redraws everything from those fields. Callers
 * attach click behaviour separately through the four listener setters.
 */
package com.zenratra.battleme.section.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.News
import kotlinx.android.synthetic.main.view_vote_progress.view.*
import unnamed.TextUtils2
import unnamed.ImageExpandHelper.pulse
import java.util.concurrent.TimeUnit
import kotlin.math.max

class VoteProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The counts and voted flags are only written by setVoteValues and only read by updateVotes,
     * so the view always reflects the last full set of values passed in.
     */
    private var voteCountOne = 0
    private var voteOneVoted = false
    private var voteCountTwo = 0
    private var voteTwoVoted = false

    private var singleVoting = false

    init {
        initViews(context)
    }

    private fun animateVote(view: View) {
        pulse(view)
    }

    private fun initViews(context: Context) {
        View.inflate(context, R.layout.view_vote_progress, this).apply {
            tvVoteProgressOne.isSelected = false
            tvVoteProgressTwo.isSelected = true
        }
    }

    private fun updateVotes(animate: Boolean) {
        // A zero count shows empty text rather than "0"; the first progress label copies this same
        // text.
        tvVoteOne.text = if(voteCountOne > 0) voteCountOne.toString() else ""
        tvVoteProgressOne.text = tvVoteOne.text
        tvVoteProgressTwo.text = if(voteCountTwo > 0) voteCountTwo.toString() else ""
        val totalVotes: Int = voteCountOne + voteCountTwo
        // setSingleVoting must run before updateVotes so this branch matches the visible layout;
        // in single mode the progress bar and second button are left as they were.
        if (singleVoting) {
            // - single
            ivVoteOne.setImageResource(if (!voteOneVoted) R.drawable.ic_vote_black_normal else R.drawable.ic_vote_black_selection)
            tvVoteOne.isSelected = false
            if(animate && voteOneVoted) animateVote(ivVoteOne)
        }else {
            // - multi
            ivVoteOne.setImageResource(if (!voteOneVoted) R.drawable.ic_vote_black_normal else R.drawable.ic_vote_black_selection)
            if(animate && voteOneVoted) animateVote(ivVoteOne)
            ivVoteTwo.setImageResource(if (!voteTwoVoted) R.drawable.ic_vote_gold_normal else R.drawable.ic_vote_gold_selection)
            if(animate && voteTwoVoted) animateVote(ivVoteTwo)
            // The thumb offset is 0 only when both sides have at least one vote; if either side is
            // zero it gets the large value instead.
            pbVoting.thumbOffset = if(voteCountOne != 0 && voteCountTwo != 0)  0 else 100_000
            // With no votes at all, max 2 and progress 1 split the bar evenly. This assignment is
            // posted, so it is applied later on the UI thread, after the current call returns.
            if (voteCountOne == 0 && voteCountTwo == 0) {
                pbVoting.post {
                    pbVoting.max = 2
                    pbVoting.progress = 1
                }
            }else {
                // Example: counts 3 and 1 give max 4 and progress 3, so the first side fills three
                // quarters of the bar.
                pbVoting.max = totalVotes
                pbVoting.progress = voteCountOne
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms gives 1 h,
     * leaving 125,000 ms, then 2 min, leaving 5,000 ms, then 5 s, which prints "01:02:05". Hours
     * are not wrapped at 24, so 30 hours prints as 30.
     */
    fun setTimeLeft(timeLeft: Long) {
        var mills = timeLeft
        val hours = TimeUnit.MILLISECONDS.toHours(mills)
        mills -= TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(mills)
        mills -= TimeUnit.MINUTES.toMillis(minutes)
        val seconds = mills / 1000
        tvBattleTimeLeft.text = TextUtils2.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    // - callbacks

    fun setOnShowVotersFirstClickListener(listener: OnClickListener?) {
        tvVoteOne.setOnClickListener(listener)
        tvVoteProgressOne.setOnClickListener(listener)
    }

    fun setOnShowVotersSecondClickListener(listener: OnClickListener?) {
        tvVoteProgressTwo.setOnClickListener(listener)
    }

    fun setOnVoteFirstClickListener(listener: OnClickListener?) {
        ivVoteOne.setOnClickListener(listener)
    }

    fun setOnVoteSecondClickListener(listener: OnClickListener?) {
        ivVoteTwo.setOnClickListener(listener)
    }
    // - state

    fun setSingleVoting(singleVoting: Boolean) {
        this.singleVoting = singleVoting
        // In single mode the progress group and second button are hidden, and tvVoteOne is shown
        // as the only count.
        groupVoteProgress.visibility = if (this.singleVoting) View.GONE else View.VISIBLE
        ivVoteTwo.visibility = if (this.singleVoting) View.GONE else View.VISIBLE
        tvVoteOne.visibility = if (this.singleVoting) View.VISIBLE else View.GONE
    }

    /**
     * Single-sided callers can pass just the first pair, because the second side defaults to zero
     * votes and not voted.
     */
    fun setVoteValues(
        voteCountOne: Int, voteOneVoted: Boolean, voteCountTwo: Int = 0, voteTwoVoted: Boolean = false, animate: Boolean = false,
    ) {
        this.voteCountOne = voteCountOne
        this.voteOneVoted = voteOneVoted
        this.voteCountTwo = voteCountTwo
        this.voteTwoVoted = voteTwoVoted
        updateVotes(animate)
    }

    fun bindFeed(item: Feed, animate: Boolean) {
        var isBattle = false
        when(item){
            is Battle -> {
                isBattle = true
                setSingleVoting(item.isFeat)
                if(!item.isFeat) {
                    // If a two-sided battle has fewer than two tracks, the method returns here.
                    // Votes, result text and countdown then keep whatever an earlier bind left in
                    // them.
                    val track1 = item.tracks.getOrNull(0) ?: return
                    val track2 = item.tracks.getOrNull(1) ?: return
                    setVoteValues(track1.voteCount, track1.isVoted, track2.voteCount, track2.isVoted, animate)
                }else setVoteValues(item.voteCount, item.isVoted, animate = animate)
            }
            is Track -> { setSingleVoting(true)
                setVoteValues(item.voteCount, item.isVoted, animate = animate)
            }
            is News -> { setSingleVoting(true)
                setVoteValues(item.voteCount, item.isVoted, animate = animate)
            }
            is Photo -> { setSingleVoting(true)
                setVoteValues(item.voteCount, item.isVoted, animate = animate)
            }
        }

        if(isBattle) (item as Battle).apply {
            if(!isFeat) {
                if(isFinished){
                    // A winner value below 1 is shown as a draw; any other finished result clears
                    // the label.
                    if (winner < 1) {
                        tvBattleResult.setText(R.string.feed_battle_draw)
                    } else {
                        tvBattleResult.text = null
                    }
                    // INVISIBLE hides the countdown but keeps its space in the layout.
                    tvBattleTimeLeft.visibility = View.INVISIBLE
                }else{
                    tvBattleResult.text = null
                    tvBattleTimeLeft.visibility = View.VISIBLE
                    // The remaining time is clamped at 0, so a battle past its end time that is
                    // not yet marked finished shows 00:00:00.
                    val timeLeft = max(0, finishedAt - System.currentTimeMillis())
                    setTimeLeft(timeLeft)
                }
                // Returning here skips the reset below, which applies to feat battles and to every
                // non-battle item.
                return
            }
        }
        tvBattleResult.text = null
        tvBattleTimeLeft.visibility = View.INVISIBLE
    }
}
