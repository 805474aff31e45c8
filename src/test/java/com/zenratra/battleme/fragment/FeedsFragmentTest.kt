/*
 * Seeds a track through the app's own upload API, then opens the main tabs on the feed and checks
 * two feed pages. uploadTrack is internal so FeedItemMenuTest can reuse it. It waits only by
 * settling the looper, so callers must already have a signed-in user and a running backend.
 */
package com.zenratra.battleme.fragment

import com.zenratra.battleme.AppHost
import com.zenratra.battleme.fragment.feed.FeedPageFragment
import com.zenratra.battleme.v2.model.news.FeedSection
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.fragment_feeds.*
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile
import unnamed.ApiCallback
import java.io.File

/** Uploads a solo track for the signed-in user through the app's own upload call (seeding for the feed tests). */
internal fun uploadTrack(name: String, video: Boolean = false, solo: Boolean = true,
                         file: File = File.createTempFile("track", ".mp3").apply { writeBytes(ByteArray(4096) { it.toByte() }) }): Track {
    // Set from the callback on the main looper. It stays null if the upload fails, since onError
    // does nothing, and track!! below then throws.
    var track: Track? = null
    WebApiManager.getApi().uploadTrack(name, TypedFile("audio/mpeg", file), null, "comment of $name", false, 1, solo,
        false, video, null, null, object : ApiCallback<Track>() {
            override fun onSuccess2(t: Track?, response: Response) { track = t }
            override fun onError(response: ErrorResponse?, e: RetrofitError?) = Unit
        })
    AppHost.settle()
    return track!!
}

@RunWith(RobolectricTestRunner::class)
class FeedsFragmentTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun feedTabsShowUploadedTrack() {
        AppHost.signUp("rhymer")
        uploadTrack("Night rhymes")
        val main = AppHost.launch(MainTabActivity::class.java, MainTabActivity.buildIntent(RuntimeEnvironment.getApplication(), "feed_key"))
        val feeds = main.supportFragmentManager.fragments.filterIsInstance<FeedsFragment>().single()
        // single throws when no page, or more than one, has the section, so each asserted page
        // must already be created by the pager.
        fun page(section: FeedSection) = feeds.childFragmentManager.fragments.map { it as FeedPageFragment }.single { it.feedSection == section }
        assertTrue(AppHost.texts(page(FeedSection.HOT).requireView()).contains("Nothing in Hot yet"))
        // Tab 1 is the General page; selecting it and settling lets that page load the uploaded
        // track.
        feeds.tabLayoutFeeds.getTabAt(1)!!.select()
        AppHost.settle()
        assertTrue(AppHost.texts(page(FeedSection.GENERAL).requireView()).contains("Night rhymes"))
    }
}
