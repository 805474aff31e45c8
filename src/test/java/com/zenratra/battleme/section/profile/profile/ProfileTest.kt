/*
 * Exercises the profile screens against the backend: the profile tab of MainTabActivity,
 * ProfileEditActivity reached from its edit button, and ProfileActivity opened on another user.
 * Accounts come from AppHost.signUp, and setup data is made through WebApiManager with call.
 * Results are checked by fetching the user again with user, so the assertions read server state
 * and not only the screen. editor is the common start for the edit tests, and makeBattle builds a
 * battle between two accounts before the tab is shown.
 */
package com.zenratra.battleme.section.profile.profile

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.shop.premium.OnboardingPremiumActivity
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.TabSection
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.rest.request.InviteRequest
import com.zenratra.battleme.v2.model.rest.request.InviteType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.section.FollowersActivity
import com.zenratra.battleme.v2.ui.activity.section.ProfileActivity
import com.zenratra.battleme.v2.ui.activity.section.ProfileEditActivity
import com.yalantis.ucrop.UCropActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile
import unnamed.ApiCallback
import unnamed.AuthProvider
import unnamed.SettingsManager
import unnamed.SocialAuthViewModel
import unnamed.UserSession
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** My profile and its editor; another user's profile, following them, their followers. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun myProfileShowsMyBattleAndSavesAnEditedBio() {
        // makeBattle leaves bob signed in, so the tab shows his own profile, with @bob in the
        // header and ann in the battle list of viewPagerProfile.
        val bob = makeBattle()
        val main = AppHost.launch(MainTabActivity::class.java)
        main.showTab(TabSection.PROFILE)
        AppHost.settle()
        val texts = AppHost.texts(main.findViewById<View>(R.id.viewPagerProfile))
        assertTrue(texts.toString(), AppHost.texts(main).contains("@bob") && texts.any { it.contains("ann") })

        main.findViewById<View>(R.id.btnProfileEdit).performClick()
        val edit = AppHost.follow(main) as ProfileEditActivity
        edit.findViewById<EditText>(R.id.bioInput).setText("Battle rapper")
        // Save is sent as an options-menu selection with a RoboMenuItem carrying action_save,
        // since there is no real menu to tap.
        edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_save))
        AppHost.settle()

        // The bio is read back from the server, which shows the save reached the backend.
        assertEquals("Battle rapper", user(bob).bio)
    }

    @Test
    fun anotherUsersProfileRecordsAViewOffersTheTrialAndFollows() {
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        // With true, the profile is expected to start OnboardingPremiumActivity, which is checked
        // as the next started activity. The viewer is ann, the last sign-up, so bob's view count
        // goes from 0 to 1.
        val profile = AppHost.launch(ProfileActivity::class.java,
                ProfileActivity.createDelayedTrialIntent(RuntimeEnvironment.getApplication(), bob, true))
        assertEquals(1, user(bob).views)
        assertEquals(OnboardingPremiumActivity::class.java.name, shadowOf(profile).nextStartedActivity?.component?.className)

        profile.findViewById<View>(R.id.btnProfileFollow).performClick()
        AppHost.settle()
        assertTrue(user(bob).isFollowed)
        // The counter is read as text, and "1" is ann's follow, the only one.
        assertEquals("1", profile.findViewById<android.widget.TextView>(R.id.tvProfileFollowersCount).text.toString())

        profile.findViewById<View>(R.id.tvProfileFollowers).performClick()
        val followers = AppHost.follow(profile) as FollowersActivity
        assertTrue(AppHost.texts(followers).toString(), AppHost.texts(followers).contains("ann"))

        // ann blocks bob from the profile menu
        profile.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.block))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        val blocked = call<GetListUsersResponse> { WebApiManager.getApi().getUserBlockList(UserSession.getUserId(), it) }!!
        assertEquals(listOf(bob), blocked.result!!.map { it.userId })
    }

    @Test
    fun aPickedPictureBecomesTheAvatar() {
        val (bob, edit) = editor()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        edit.findViewById<View>(R.id.avatarImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val picture = File.createTempFile("picture", ".png").apply { ImageIO.write(BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB), "png", this) }
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The edit screen then starts the UCrop cropper. That activity is built with its own
        // intent, and its result code and intent are fed back to the edit screen unchanged.
        val crop = shadowOf(edit).nextStartedActivityForResult.intent
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get()
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_save))
        AppHost.settle()
        assertTrue(user(bob).userpic.toString(), user(bob).userpic!!.matches(Regex(".*/files/.*\\.jpg")))
    }

    @Test
    fun settingASecondNetworkKeepsTheFirst() {
        val (bob, edit) = editor()
        edit.findViewById<EditText>(R.id.instagramInput).setText("bob_ig")
        edit.findViewById<EditText>(R.id.youtubeInput).setText("bobtube")
        edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_save))
        AppHost.settle()
        edit.findViewById<EditText>(R.id.twitterInput).setText("bob_tw")
        edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.action_save))
        AppHost.settle()
        assertEquals(mapOf("IG" to "bob_ig", "YOUTUBE" to "bobtube", "TWITTER" to "bob_tw"),
                user(bob).socialNetworks.orEmpty().associate { it.socialTypeString to it.accountId })
    }

    @Test
    fun backgroundReachesThePurchaseAndStaysUnpaid() {
        val (_, edit) = editor()
        edit.findViewById<View>(R.id.backgroundLayout).performClick()
        AppHost.settle()
        assertEquals(edit.getString(R.string.purchase_failed_on_server), ShadowToast.getTextOfLatestToast())
        assertFalse(SettingsManager.isPremium())
    }

    /** A new user's profile editor, reached from the Profile tab. */
    private fun editor(): Pair<Int, ProfileEditActivity> {
        val bob = AppHost.signUp("bob")
        val main = AppHost.launch(MainTabActivity::class.java)
        main.showTab(TabSection.PROFILE)
        AppHost.settle()
        main.findViewById<View>(R.id.btnProfileEdit).performClick()
        return bob to AppHost.follow(main) as ProfileEditActivity
    }

    /**
     * Fetches the user again from the server each time, and the !! fails the test if the call did
     * not succeed.
     */
    private fun user(id: Int) = call<User> { WebApiManager.getApi().getUser(id, it) }!!

    /** ann invites bob with a track, bob answers with his own: a battle of the two; bob stays signed in. */
    private fun makeBattle(): Int {
        val bob = AppHost.signUp("bob")
        AppHost.signUp("ann")
        // The upload and the invite run as ann, the last sign-up, so she is the inviter.
        val verse = upload("Ann's verse")
        val invite = call<Invite> { WebApiManager.getApi().inviteUser(InviteRequest("tr:${verse.trackId}", InviteType.USER, "su:$bob"), it) }!!
        // Signs bob in and settles before accepting, so acceptInvite runs as the invitee.
        SocialAuthViewModel("host").requestAuth(AuthProvider.plain, false, "bob", null, "secret12")
        AppHost.settle()
        // Accepting with bob's own upload turns the invite into a Battle, and the !! checks that
        // the server made it.
        call<Battle> { WebApiManager.getApi().acceptInvite(invite.inviteId, upload("Bob's answer").trackId, false, it) }!!
        return bob
    }

    private fun upload(name: String): Track {
        // The upload is 256 zero bytes under an .mp3 name with type audio/mpeg, and name becomes
        // the track title.
        val file = File.createTempFile("verse", ".mp3").apply { writeBytes(ByteArray(256)) }
        return call<Track> { WebApiManager.getApi().uploadTrack(name, TypedFile("audio/mpeg", file), null, null, false, 1, false, false, false, null, null, it) }!!
    }

    /**
     * Same as in the other tests: the result is read after settle(10), and errors are swallowed,
     * so a failure shows up as null at the caller's !!.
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
