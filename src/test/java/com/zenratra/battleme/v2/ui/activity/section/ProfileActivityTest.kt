/*
 * Signs up two users, opens the first one's profile, and drives its options menu. The share item
 * is checked on the chooser intent the activity starts. The block item is confirmed through the
 * newest alert dialog, and the result is then read back from the web API as the second user's
 * block list. AppHost is started before each test and stopped after it. settle runs after each
 * action, before its effect is read.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.call
import com.zenratra.battleme.v2.model.rest.response.GetListUsersResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Another user's profile menu: share the profile (Branch link, no key), block the user. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun sharesThenBlocksUser() {
        val rudeId = AppHost.signUp("rude")
        // The second sign-up is the user whose block list is read at the end, so its id is kept.
        val meId = AppHost.signUp("polite")
        val profile = AppHost.launch(ProfileActivity::class.java, ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), rudeId))
        profile.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        AppHost.settle()
        // Sharing starts a chooser, and the actual send intent travels inside it under
        // EXTRA_INTENT.
        val chooser = shadowOf(profile).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The text check below formats the share string with an empty link and trims it. That
        // gives the fixed prefix the shared text must start with.
        assertEquals(Intent.ACTION_SEND, shared.action)
        // Branch has no key here, so no link is made: the text goes without it
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(profile.getString(R.string.share_profile_others, "").trim()))

        // Blocking asks for confirmation first. The next line presses the positive button of the
        // newest alert dialog.
        profile.onOptionsItemSelected(RoboMenuItem(R.id.block))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        val blocked = call<GetListUsersResponse> { WebApiManager.getApi().getUserBlockList(meId, it) }!!
        // Exactly one user, the profile's owner, must be on the list, matched by user name.
        assertEquals(listOf("rude"), blocked.result!!.map { it.userName })
    }
}
