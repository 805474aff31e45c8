/*
 * Tests the main tab shell. The first test fakes an installed version code of 0 so that the update
 * prompt shows beside the privacy consent. It accepts the consent, reloads settings to check it
 * was recorded, switches tabs and exits with two back presses. The second builds MainTabActivity
 * by hand so it can be paused, stopped, restarted and resumed around a sign-in on AuthActivity,
 * then checks the mentions tab, its badge and the profile tab.
 */
package com.zenratra.battleme.section.main

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.auth.AuthActivity
import com.zenratra.battleme.section.myactivity.MentionsFragment
import com.zenratra.battleme.section.myactivity.MyActivityFragment
import com.zenratra.battleme.section.profile.profile.ProfileMyFragment
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.base.DummyFinishActivity
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.activity_main_tab.*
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.AppPrefs
import unnamed.SettingsManager

/** The main tab shell switches tabs, prompts an update the backend reports, asks for the privacy consent (sent to the backend) and exits on a double back; a guest who signs in gets the signed-in tabs. */
@RunWith(RobolectricTestRunner::class)
class MainTabActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun tabsConsentAndDoubleBackExit() {
        AppHost.signUp("shell")
        // an install older than the version the backend reports
        shadowOf(RuntimeEnvironment.getApplication().packageManager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().packageName).versionCode = 0
        val activity = AppHost.launch(MainTabActivity::class.java)

        // Only dialogs still showing are kept, and the privacy dialog is picked by its title text,
        // taking the last one if several match.
        val dialogs = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }
        val privacy = dialogs.last { AppHost.texts(it.window!!.decorView).contains(activity.getString(R.string.dialog_updated_privacy_title)) }
        assertTrue(dialogs.any { AppHost.texts(it.window!!.decorView).contains(activity.getString(R.string.update_vers)) })
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        // Settings are loaded again after the consent, so the check below reads state fetched back
        // rather than only what the click set.
        SettingsManager.loadSettings(null, true)
        AppHost.settle()
        assertFalse(SettingsManager.isPrivacyPopupShown())

        // The shell opens on page 1, and selecting tab 0 must move the pager to page 0.
        assertEquals(1, activity.viewPagerContent.currentItem)
        activity.tabLayoutMain.getTabAt(0)!!.select()
        AppHost.settle(10)
        assertEquals(0, activity.viewPagerContent.currentItem)

        // The first back press only shows the toast; the second starts DummyFinishActivity and
        // finishes the shell.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.activity_main_back_pressed_message), ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertEquals(DummyFinishActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aGuestSignsInFromTheMentionsTab() {
        val star = AppHost.signUp("star")
        AppHost.signUp("fan")
        // fan follows star, which is what later shows fan in star's mentions; the callback ignores
        // the outcome.
        WebApiManager.getApi().followUser(star, object : ApiCallback<Any>() {
            override fun onSuccess2(t: Any?, response: Response) = Unit
            override fun onError(response: ErrorResponse?, e: RetrofitError?) = Unit
        })
        AppHost.settle(10)
        // Clearing AppPrefs drops fan's session, so the shell below starts for a guest.
        AppPrefs.getInstance().clear()

        // a guest taps Mentions, signs in on the auth screen it opens, and comes back to the tabs
        val main = Robolectric.buildActivity(MainTabActivity::class.java).setup()
        AppHost.settle()
        // For a guest, tab 3 opens AuthActivity instead of the tab's content.
        main.get().tabLayoutMain.getTabAt(3)!!.select()
        val auth = AppHost.follow(main.get()) as AuthActivity
        // Pausing and stopping main here, then restarting and resuming it after the sign-in, plays
        // the return from the auth screen in order.
        main.pause().stop()
        auth.findViewById<View>(R.id.btnAuthSignIn).performClick()
        AppHost.settle()
        auth.findViewById<EditText>(R.id.etUsername).setText("star")
        auth.findViewById<EditText>(R.id.etPassword).setText("secret12")
        auth.findViewById<View>(R.id.tvSignIn).performClick()
        AppHost.settle()
        main.restart()
        val badge = main.get().tabLayoutMain.getTabAt(3)!!.customView!!.findViewById<View>(R.id.tvIconBadge)
        val badgeShown = mutableListOf<Boolean>()
        // The listener records the badge's visibility at each update broadcast, so a badge that
        // shows and is then cleared is still caught.
        UserUpdatesHelper.registerBroadcastForChanges { _, _, _ -> badgeShown += badge.visibility == View.VISIBLE }
        main.resume()
        AppHost.settle()

        val mentions = main.get().supportFragmentManager.fragments.first { it is MyActivityFragment }
                .childFragmentManager.fragments.first { it is MentionsFragment }.requireView()
        assertTrue(AppHost.texts(mentions).toString(), AppHost.texts(mentions).any { it.contains("fan") })
        // the backend's unread mention showed on the tab, and seeing the mentions cleared it
        assertTrue(badgeShown.toString(), badgeShown.contains(true))
        assertEquals(View.GONE, badge.visibility)

        // Tab 4 is the profile tab, which must show the signed-in user's handle.
        main.get().tabLayoutMain.getTabAt(4)!!.select()
        AppHost.settle()
        val profile = main.get().supportFragmentManager.fragments.first { it is ProfileMyFragment }.requireView()
        assertTrue(AppHost.texts(profile).toString(), AppHost.texts(profile).contains("@star"))
    }
}
