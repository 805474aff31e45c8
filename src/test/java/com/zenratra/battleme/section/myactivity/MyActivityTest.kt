/*
 * Drives the activity tab of MainTabActivity under Robolectric. Each test signs up two accounts
 * and has the later one act on the other through WebApiManager, by following or inviting. It then
 * signs in as needed and checks both the screen text and the server's state. Server calls go
 * through call, which turns an ApiCallback into a return value, and UI steps are settled before
 * anything is read. launchMain records every built activity in mains so tearDown can destroy them.
 * invitesPage and pickInMenu give the invite tests a shared path: open the invites sub-tab, then
 * work the first row's overflow menu.
 */
package com.zenratra.battleme.section.myactivity

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.fragment.users.profile.InvitesProfilePageFragment
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.TabSection
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.rest.request.InviteRequest
import com.zenratra.battleme.v2.model.rest.request.InviteType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetInvitesResponse
import com.zenratra.battleme.v2.model.rest.response.GetUserUnreadStateResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile
import unnamed.ApiCallback
import unnamed.AuthProvider
import unnamed.SocialAuthViewModel
import java.io.File

/** The activity tab: mentions with their unread badge and the battle invites page. */
@RunWith(RobolectricTestRunner::class)
class MyActivityTest {

    /**
     * Each test starts on a fresh AppHost, and tearDown stops it only after the activities in
     * mains are gone.
     */
    @Before
    fun setUp() = AppHost.start()

    /** This test's main screens, destroyed at its end: one left over would rebuild its tabs at the next test's sign-in and mark that user's mentions seen. */
    private val mains = mutableListOf<ActivityController<MainTabActivity>>()

    @After
    fun tearDown() {
        // Each recorded activity is taken through pause, stop and destroy in that order before
        // AppHost.stop, so none is still alive when the host shuts down.
        mains.forEach { it.pause().stop().destroy() }
        AppHost.stop()
    }

    /**
     * Runs the activity through setup and registers its controller in mains before settling, so
     * tearDown destroys it even if the settle or a later assertion fails. A null intent is passed
     * straight to buildActivity.
     */
    private fun launchMain(intent: Intent? = null): MainTabActivity {
        val main = Robolectric.buildActivity(MainTabActivity::class.java, intent).setup().also { mains += it }.get()
        AppHost.settle()
        return main
    }

    @Test
    fun mentionsShowANewFollowerAndClearTheUnreadBadge() {
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        // followUser runs as ann, the account signUp made last, and its body is ignored, so Any is
        // enough for the type.
        call<Any> { WebApiManager.getApi().followUser(bob, it) }
        signIn("bob")
        val main = launchMain()
        // The count is read before the tab is shown, because showing MENTIONS is what must drop it
        // to 0 below.
        assertEquals(1, UserUpdatesHelper.unreadMentionCount)

        main.showTab(TabSection.MENTIONS)
        AppHost.settle()

        // MentionsFragment sits inside MyActivityFragment, so it is found through the parent's
        // childFragmentManager and not the activity's.
        val mentions = main.supportFragmentManager.fragments.first { it is MyActivityFragment }
                .childFragmentManager.fragments.first { it is MentionsFragment }.requireView()
        assertTrue(AppHost.texts(mentions).toString(), AppHost.texts(mentions).any { it.contains("ann") })
        assertEquals(0, UserUpdatesHelper.unreadMentionCount)
        // The unread state is fetched from the server as bob, so the clear is checked both in the
        // local helper and on the backend.
        assertEquals(0, call<GetUserUnreadStateResponse> { WebApiManager.getApi().getUserUnreadState(it) }!!.mention)
    }

    @Test
    fun anIncomingInviteIsDeclinedWithAMessage() {
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        // The track is referenced as "tr:" plus the uploaded id and the invitee as "su:" plus
        // bob's id. upload runs as ann, so both the track and the invite are hers.
        call<Invite> { WebApiManager.getApi().inviteUser(InviteRequest("tr:${upload().trackId}", InviteType.USER, "su:$bob"), it) }
        signIn("bob")
        val page = invitesPage()
        assertTrue(AppHost.texts(page).toString(), AppHost.texts(page).contains("Ann's verse"))

        // "..." on the invite -> Decline -> a message for ann
        pickInMenu(page, R.id.menu_feed_invite_delete)
        // The decline item is expected to open an AlertDialog with et_dialog_input for the
        // message, and its positive button sends it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.et_dialog_input)!!.setText("Not this week")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()

        // An empty invite list from the server shows the decline took effect, and the missing
        // title shows the row left the page.
        assertTrue(call<GetInvitesResponse> { WebApiManager.getApi().getInvites(bob, it) }!!.result.isEmpty())
        assertTrue(AppHost.texts(page).toString(), !AppHost.texts(page).contains("Ann's verse"))
    }

    @Test
    fun anOpenInviteLinkIsClaimedByTheUserWhoOpensIt() {
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        // An OPEN invite names no user, so the target is null. The !! fails the test here if the
        // server refused the invite.
        val invite = call<Invite> { WebApiManager.getApi().inviteUser(InviteRequest("tr:${upload().trackId}", InviteType.OPEN, null), it) }!!
        signIn("bob")
        // The bundle carries the invite's uid under ARG_FEED_UID, and the intent aims at
        // "profile_screen_invites_key". Launching main with it while bob is signed in is what
        // should claim the invite.
        val link = Bundle().apply { putString("ARG_FEED_UID", invite.uid) }
        launchMain(MainTabActivity.buildIntent(RuntimeEnvironment.getApplication(), "profile_screen_invites_key", link))

        // Exactly one invite, the open one, must be in bob's list after the launch.
        assertEquals(listOf(invite.inviteId), call<GetInvitesResponse> { WebApiManager.getApi().getInvites(bob, it) }!!.result.map { it.inviteId })
    }

    @Test
    fun anOpenInviteIsForwardedToARandomUser() {
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        val invite = call<Invite> { WebApiManager.getApi().inviteUser(InviteRequest("tr:${upload().trackId}", InviteType.OPEN, null), it) }!!

        // There is no signIn here, so the page is opened as ann. Forwarding her open invite at
        // random must land it with bob, the only other account.
        pickInMenu(invitesPage(), R.id.menu_feed_invite_random)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()

        assertEquals(listOf(invite.inviteId), call<GetInvitesResponse> { WebApiManager.getApi().getInvites(bob, it) }!!.result.map { it.inviteId })
    }

    /** The invites page of the activity tab, shown. */
    private fun invitesPage(): View {
        val main = launchMain()
        // MENTIONS with arguments built for TAB_ID_INVITES opens the activity tab directly on its
        // invites page.
        main.showTab(TabSection.MENTIONS, MyActivityFragment.createArguments(MyActivityFragment.TAB_ID_INVITES))
        AppHost.settle()
        return main.supportFragmentManager.fragments.first { it is MyActivityFragment }
                .childFragmentManager.fragments.first { it is InvitesProfilePageFragment }.requireView()
    }

    /** "..." on the first invite of the page, then the menu item. */
    private fun pickInMenu(page: View, itemId: Int) {
        // Only child 0 of rvProfileSection is used, so the tests rely on the invite under test
        // being the first visible row.
        page.findViewById<RecyclerView>(R.id.rvProfileSection).getChildAt(0).findViewById<View>(R.id.ibtnMore).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The click listener is invoked through the shadow with the item found by id. A menu
        // without that id would pass null to the listener.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(itemId))
    }

    private fun upload(): Track {
        // The upload is 256 zero bytes under an .mp3 name with type audio/mpeg. Its title "Ann's
        // verse" is the text the invite tests look for on the page.
        val file = File.createTempFile("verse", ".mp3").apply { writeBytes(ByteArray(256)) }
        return call<Track> { WebApiManager.getApi().uploadTrack("Ann's verse", TypedFile("audio/mpeg", file), null, null, false, 1, false, false, false, null, null, it) }!!
    }

    private fun signIn(name: String) {
        // Signs in by name through SocialAuthViewModel with the plain provider, then settles
        // before the next step reads the session.
        SocialAuthViewModel("host").requestAuth(AuthProvider.plain, false, name, null, "secret12")
        AppHost.settle()
    }

    /**
     * Wraps a callback-style API call: onSuccess2 stores the body, onError is ignored, and the
     * result is read after AppHost.settle(10). A failed or unfinished call returns null instead of
     * throwing, so the !! at each call site is where such a test fails.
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
