/*
 * seedBattle builds a battle between two freshly signed-up users through the same API calls the
 * app makes. It uploads a track for each side, opens an invite with the first track, accepts it
 * with the second, and returns the battle the accept call answers with. The test signs up a judge
 * first, so its uid can go into the invite, and a voter last. It then votes for the second side on
 * the battle's preview and opens the voters and judges screens from the preview's footer.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.view.View
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.uploadTrack
import com.zenratra.battleme.section.feed.FeedPreviewActivity
import com.zenratra.battleme.section.feed.FeedPreviewFragment
import com.zenratra.battleme.section.feed.call
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.rest.request.InviteRequest
import com.zenratra.battleme.v2.model.rest.request.InviteType
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.fragment_feed_preview.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Seeds a battle through the app's own invite calls: "red" invites anyone, "blue" accepts and stays signed in. */
internal fun seedBattle(judgeUids: List<String>? = null): Battle {
    AppHost.signUp("red")
    val first = uploadTrack("Red verse", solo = false)
    val invite = call<Invite> {
        // An open invite with public results. judgeUids is passed on as given, null included.
        WebApiManager.getApi().inviteUser(InviteRequest(first.uid!!, InviteType.OPEN, null, isPublicResults = true, judgesUids = judgeUids), it)
    }!!
    AppHost.signUp("blue")
    val second = uploadTrack("Blue verse", solo = false)
    // Accepting with the second user's track turns the invite into the battle that is returned.
    return call<Battle> { WebApiManager.getApi().acceptInvite(invite.inviteId, second.trackId, false, it) }!!
}

/** A battle's preview: vote for a side, then see its voters and its judges. */
@RunWith(RobolectricTestRunner::class)
class VotersActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun votesInBattleThenSeesVotersAndJudges() {
        val judgeId = AppHost.signUp("judge")
        // The judge's numeric id is turned into a user uid before it goes into the invite.
        val battle = seedBattle(listOf(UidContentType.generateUidFromId(UidContentType.USER, judgeId)))
        AppHost.signUp("voter")

        val preview = AppHost.launch(FeedPreviewActivity::class.java, FeedPreviewActivity.buildIntent(RuntimeEnvironment.getApplication(), battle.uid))
        // The vote buttons sit in the battle view of the single FeedPreviewFragment the activity
        // holds. single fails if there are none or several.
        val footer = preview.supportFragmentManager.fragments.filterIsInstance<FeedPreviewFragment>().single().viewFeedBattle
        footer.findViewById<View>(R.id.ivVoteTwo).performClick()
        AppHost.settle()
        val voted = call<Battle> { WebApiManager.getApi().getBattleByUid(battle.uid, it) }!!
        // The vote is read back from the API, not from the screen: the second track has one vote
        // and the first has none.
        assertEquals(listOf(0, 1), voted.tracks.map { it.voteCount })

        footer.findViewById<View>(R.id.tvVoteProgressTwo).performClick()
        // Each tap starts a screen. follow gives the activity the preview started, so that its
        // texts can be searched.
        val voters = AppHost.follow(preview)!!
        assertTrue(voters is VotersActivity && AppHost.texts(voters).contains("voter"))
        footer.findViewById<View>(R.id.containerFeedJudges).performClick()
        val judges = AppHost.follow(preview)!!
        // The judges screen must name the user whose uid was passed to seedBattle.
        assertTrue(judges is UsersActivity && AppHost.texts(judges).contains("judge"))
    }
}
