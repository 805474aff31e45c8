/*
 * Plays a saved video draft. The draft is stored for the signed-up user, and the shadow media
 * player is told the file's length. A tap on the first drafts row must then open
 * VideoPlayerActivity with its player fragment running.
 */
package com.zenratra.battleme.section.video.preview

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.DraftsActivity
import com.zenratra.battleme.section.draft.DraftsFragment
import com.zenratra.battleme.section.draft.DraftsMediaPageFragment
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.v2.model.DraftItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import unnamed.DraftRepository
import unnamed.UserSession
import java.io.File

/** Opening a video draft on the drafts screen plays it full screen under its name. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun playsVideoDraft() {
        AppHost.signUp("director")
        val video = File.createTempFile("draft", ".mp4")
        // The draft belongs to the current user's id and points at an empty temp .mp4 flagged as
        // video.
        val draft = DraftItem(UserSession.getUserId()).apply { name = "Rooftop take"; mediaLocalPath = video.path; isVideo = true }
        DraftRepository.getInstance().saveDraft(draft)
        // the host's media player knows the file as a 60 s clip
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.path)), ShadowMediaPlayer.MediaInfo(60000, 0))

        val context = RuntimeEnvironment.getApplication()
        val drafts = AppHost.launch(DraftsActivity::class.java, DraftsActivity.createIntent(context, DraftsFragment.createArguments(true)))
        // single() fails the test unless exactly one drafts fragment and one media page exist.
        val page = drafts.supportFragmentManager.fragments.filterIsInstance<DraftsFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<DraftsMediaPageFragment>().single()
        // The first row of the media page's list is the only draft saved.
        page.requireView().findViewById<RecyclerView>(R.id.rvData).getChildAt(0).performClick()
        // The cast fails if the tap opened any other activity.
        val player = AppHost.follow(drafts) as VideoPlayerActivity

        assertTrue(AppHost.texts(player).toString(), AppHost.texts(player).any { it.contains("Rooftop take") })
        val fragment = player.supportFragmentManager.fragments.filterIsInstance<VideoPlayerFragment>().single()
        // Expects the player to want to play, to be in state 3 and to have moved past position 0.
        assertTrue(fragment.player.playWhenReady)
        assertEquals(3, fragment.player.playbackState)
        assertTrue(fragment.player.currentPosition > 0)
    }
}
