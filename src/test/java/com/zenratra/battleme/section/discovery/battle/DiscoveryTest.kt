/*
 * Tests the Discover tab against the app's REST API. makeBattle creates two users and a battle
 * between them through WebApiManager. The first test checks the tab for the online count, the top
 * battlers section and the New battles collection. The second sends a region chat message and
 * reads it back from the server. call wraps one ApiCallback request and settles before returning
 * its success value or null, and find searches a view tree for a TextView with exactly the given
 * text.
 */
package com.zenratra.battleme.section.discovery.battle

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.chat.MessagesFragment
import com.zenratra.battleme.section.discovery.section.feed.details.DiscoveryFeedsDetailsActivity
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.TabSection
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.rest.request.InviteRequest
import com.zenratra.battleme.v2.model.rest.request.InviteType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetMessagesResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile
import unnamed.ApiCallback
import unnamed.AuthProvider
import unnamed.SettingsManager
import unnamed.SocialAuthViewModel
import java.io.File

/** The Discover tab: top battlers, online counter and battle collections, the region chat. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun discoverShowsTopBattlersTheOnlineCountAndOpensACollection() {
        makeBattle()
        val main = AppHost.launch(MainTabActivity::class.java)
        main.showTab(TabSection.DISCOVER)
        AppHost.settle()

        // The count matches the two accounts makeBattle made.
        assertTrue(AppHost.texts(main).contains("2 online"))
        // The title's grandparent is taken as the whole section, so the names are looked for
        // inside that section only.
        val top = find(main.findViewById(R.id.rvDiscoveryUsers), "Top battlers")!!.parent.parent as View
        assertTrue(AppHost.texts(top).toString(), AppHost.texts(top).containsAll(listOf("ann", "bob")))

        (find(main.findViewById(R.id.rvDiscoveryBattles), "New battles")!!.parent as View).performClick()
        val details = AppHost.follow(main)!!
        assertTrue(details is DiscoveryFeedsDetailsActivity)
        assertTrue(AppHost.texts(details).toString(), AppHost.texts(details).any { it.contains("ann") })
    }

    @Test
    fun aMessageSentInTheRegionChatReachesTheRoom() {
        AppHost.signUp("ann")
        val main = AppHost.launch(MainTabActivity::class.java)
        main.showTab(TabSection.DISCOVER)
        AppHost.settle()
        // The chat is a child fragment of DiscoveryBattleMeFragment, so it is looked up in that
        // fragment's childFragmentManager.
        val chat = main.supportFragmentManager.fragments.first { it is DiscoveryBattleMeFragment }
                .childFragmentManager.fragments.first { it is MessagesFragment }.requireView()

        chat.findViewById<EditText>(R.id.etComment).setText("Hello region")
        chat.findViewById<View>(R.id.btnSend).performClick()
        AppHost.settle()

        // The room id is read after sending, and the !! fails the test if no region chat room was
        // recorded.
        val room = SettingsManager.getLastRegionChatUid()!!
        // Asks the server for up to 20 messages of the room, and expects exactly the one just
        // sent.
        val messages = call<GetMessagesResponse> { WebApiManager.getApi().getMessages(room, 20, null, null, null, it) }!!.messages!!
        assertEquals(listOf("Hello region"), messages.map { it.text })
    }

    /**
     * Depth-first in child order: returns the first TextView whose whole text equals the given
     * text, or null when none does.
     */
    private fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** ann invites bob with a track, bob answers with his own: a battle of the two; bob stays signed in. */
    private fun makeBattle() {
        // bob's id returned by signUp is the invitee of the invite request below.
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        val verse = upload("Ann's verse")
        val invite = call<Invite> { WebApiManager.getApi().inviteUser(InviteRequest("tr:${verse.trackId}", InviteType.USER, "su:$bob"), it) }!!
        // Signs in as bob with the plain provider and password secret12, so the accept below is
        // made by bob.
        SocialAuthViewModel("host").requestAuth(AuthProvider.plain, false, "bob", null, "secret12")
        AppHost.settle()
        call<Battle> { WebApiManager.getApi().acceptInvite(invite.inviteId, upload("Bob's answer").trackId, false, it) }!!
    }

    private fun upload(name: String): Track {
        // A temporary file of 256 bytes serves as the upload body, and its content is never
        // checked.
        val file = File.createTempFile("verse", ".mp3").apply { writeBytes(ByteArray(256)) }
        return call<Track> { WebApiManager.getApi().uploadTrack(name, TypedFile("audio/mpeg", file), null, null, false, 1, false, false, false, null, null, it) }!!
    }

    /**
     * The result stays null if the request fails, because errors are ignored here, or if the
     * callback has not run by the time settle returns.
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
