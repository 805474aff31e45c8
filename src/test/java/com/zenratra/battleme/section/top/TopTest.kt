/*
 * Checks the tops charts under Robolectric: each test creates content through the web API,
 * launches TopActivity on one section and reads the rows of the section page on screen.
 * visibleList finds that page's list, and call turns the callback API into a return value that
 * upload and makeBattle build on. Every test runs between AppHost.start and AppHost.stop.
 */
package com.zenratra.battleme.section.top

import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.rest.request.InviteRequest
import com.zenratra.battleme.v2.model.rest.request.InviteType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.top.TopSection
import com.zenratra.battleme.v2.rest.WebApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile
import unnamed.ApiCallback
import unnamed.AuthProvider
import unnamed.SocialAuthViewModel
import java.io.File

/** The tops: beats chart with a period filter, searching the battlers chart. */
@RunWith(RobolectricTestRunner::class)
class TopTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun theBeatChartRanksTheBeatUsedAndKeepsItUnderTheDayFilter() {
        AppHost.signUp("ann")
        upload("Ann's verse", 3)
        val top = AppHost.launch(TopActivity::class.java, TopActivity.createIntent(RuntimeEnvironment.getApplication(), TopSection.BEAT))
        // A lambda, so each call re-reads the rows after the filter has changed.
        val rows = { AppHost.texts(visibleList(top)) }
        // Skips blank rows, rows not starting with a letter, the header and the Updated label, and
        // expects the first row left to be the beat the upload used. The whole row list is the
        // failure message.
        assertEquals(rows().toString(), "Trap Lights", rows().first { it.isNotBlank() && it[0].isLetter() && it != "Top beats" && !it.startsWith("Updated") })

        top.findViewById<TextView>(R.id.tvFilter).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lvItems)
        // Clicks entry 1 of the filter dialog through a view its adapter builds for that position;
        // the next assertion expects that entry to be Day.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        AppHost.settle()

        assertEquals("Day", top.findViewById<TextView>(R.id.tvFilter).text.toString())
        assertTrue(rows().toString(), rows().contains("Trap Lights") && rows().contains("Night Walk"))
    }

    @Test
    fun searchingTheBattlersChartKeepsOnlyTheMatchingBattler() {
        makeBattle()
        val top = AppHost.launch(TopActivity::class.java, TopActivity.createIntent(RuntimeEnvironment.getApplication(), TopSection.BATTLER, isSearch = true))
        assertTrue(AppHost.texts(visibleList(top)).toString(), AppHost.texts(visibleList(top)).containsAll(listOf("ann", "bob")))

        (top.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView).setQuery("bo", false)
        AppHost.settle()

        val names = AppHost.texts(visibleList(top))
        assertTrue(names.toString(), names.contains("bob") && !names.contains("ann"))
    }

    private fun visibleList(top: TopActivity): RecyclerView {
        // The section page with userVisibleHint set is the one on screen; first throws if
        // TopFragment or such a page is absent.
        val fragment = top.supportFragmentManager.fragments.first { it is TopFragment }.childFragmentManager.fragments
                .first { it is com.zenratra.battleme.section.top.section.BaseTopSectionFragment<*> && it.userVisibleHint }
        return fragment.requireView().findViewById(R.id.rvTopItems)
    }

    /** ann invites bob with a track, bob answers with his own: a battle of the two; bob stays signed in. */
    private fun makeBattle() {
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        val verse = upload("Ann's verse", 1)
        // Track and user are addressed by prefixed uids, tr: and su:, the same prefixes
        // DeserializerTest maps to Track and User.
        val invite = call<Invite> { WebApiManager.getApi().inviteUser(InviteRequest("tr:${verse.trackId}", InviteType.USER, "su:$bob"), it) }!!
        SocialAuthViewModel("host").requestAuth(AuthProvider.plain, false, "bob", null, "secret12")
        AppHost.settle()
        // The answer is uploaded inside the lambda, so its own call settles before acceptInvite is
        // sent.
        call<Battle> { WebApiManager.getApi().acceptInvite(invite.inviteId, upload("Bob's answer", 1).trackId, false, it) }!!
    }

    private fun upload(name: String, beatId: Int): Track {
        val file = File.createTempFile("verse", ".mp3").apply { writeBytes(ByteArray(256)) }
        return call<Track> { WebApiManager.getApi().uploadTrack(name, TypedFile("audio/mpeg", file), null, null, false, beatId, false, false, false, null, null, it) }!!
    }

    /**
     * Keeps the success value, ignores errors and settles so the reply arrives. Null means an
     * error or no reply, which callers turn into a failure with !!.
     */
    private fun <T> call(request: (ApiCallback<T>) -> Unit): T? {
        var result: T? = null
        request(object : ApiCallback<T>() {
            override fun onSuccess2(t: T?, response: Response) { result = t }
            override fun onError(response: ErrorResponse?, e: RetrofitError?) = Unit
        })
        AppHost.settle(10)
        return result
    }
}
