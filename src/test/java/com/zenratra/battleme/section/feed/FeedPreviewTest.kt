/*
 * Opens a track in FeedPreviewActivity after another user has commented on it. The test checks
 * that the title and the comment show, taps the first vote button, and reads the track back
 * through the API to see the vote counted. The top-level call helper runs one REST request and
 * returns its success value after one settle, printing the error on failure. It is internal, so
 * other tests in the module can use it.
 */
package com.zenratra.battleme.section.feed

import android.view.View
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.uploadTrack
import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.request.SendMessageRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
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
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback

/** Runs one call of the app's REST interface and returns its result. */
internal fun <T> call(request: (ApiCallback<T>) -> Unit): T? {
    var result: T? = null
    request(object : ApiCallback<T>() {
        override fun onSuccess2(t: T?, response: Response) { result = t }
        // On failure the result stays null, and the server's devMsg is printed if present, or else
        // the Retrofit error.
        override fun onError(response: ErrorResponse?, e: RetrofitError?) { println("call failed: " + (response?.devMsg ?: e)) }
    })
    AppHost.settle()
    return result
}

@RunWith(RobolectricTestRunner::class)
class FeedPreviewTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun opensTrackWithFirstCommentsAndLikesIt() {
        AppHost.signUp("author")
        val track = uploadTrack("Cold verse")
        // Signing up fan switches the session, so the comment and the vote below are made by fan,
        // not by the track's author.
        AppHost.signUp("fan")
        call<Message> { WebApiManager.getApi().sendMessage(SendMessageRequest(track.uid!!, "fire bars"), it) }
        val preview = AppHost.launch(FeedPreviewActivity::class.java, FeedPreviewActivity.buildIntent(RuntimeEnvironment.getApplication(), track.uid))
        val texts = AppHost.texts(preview)
        assertTrue(texts.containsAll(listOf("Cold verse", "fire bars")))

        val fragment = preview.supportFragmentManager.fragments.filterIsInstance<FeedPreviewFragment>().single()
        // viewFeedBattle is the fragment's synthetic view property, and ivVoteOne inside it is the
        // vote button being tapped.
        fragment.viewFeedBattle.findViewById<View>(R.id.ivVoteOne).performClick()
        AppHost.settle()
        // getFeedByUid answers with a Feed, and the cast fails unless the server returns it as a
        // Track.
        val liked = call<Feed> { WebApiManager.getApi().getFeedByUid(track.uid, it) } as Track
        assertEquals(1, liked.voteCount)
        assertTrue(liked.isVoted)
    }
}
