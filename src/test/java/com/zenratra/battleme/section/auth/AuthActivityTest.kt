/*
 * Drives the sign-in screen through Robolectric, with AppHost.start before each test and
 * AppHost.stop after it. Each test launches AuthActivity and taps the button that opens the form
 * it needs. It then fills the form through type, submits it through tap, and checks UserSession,
 * the latest toast and whether the activity is finishing.
 */
package com.zenratra.battleme.section.auth

import android.app.Activity
import android.widget.EditText
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AppPrefs
import unnamed.UserSession

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    private fun AuthActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * tap settles after every click so the assertions that follow see what the click started,
     * while type only sets the field's text.
     */
    private fun AuthActivity.tap(id: Int) {
        findViewById<android.view.View>(id).performClick()
        AppHost.settle()
    }

    @Test
    fun signUpWithEmail() {
        val auth = AppHost.launch(AuthActivity::class.java)
        auth.tap(R.id.btnAuthSignUp)
        auth.type(R.id.etUsername, "newbie")
        auth.type(R.id.etEmail, "newbie@example.org")
        auth.type(R.id.etPassword, "secret12")
        auth.tap(R.id.tvSignUp)

        assertTrue(UserSession.isLoggedIn())
        assertEquals("newbie", UserSession.getUserName())
        assertEquals("newbie@example.org", UserSession.getEmail())
        // A successful sign-up finishes AuthActivity, and the next activity it started must be
        // MainTabActivity.
        assertTrue(auth.isFinishing)
        assertEquals(MainTabActivity::class.java.name, shadowOf(auth).nextStartedActivity?.component?.className)
    }

    @Test
    fun signInWithPassword() {
        AppHost.signUp("rapper")
        // Clearing AppPrefs keeps the session left by signUp from carrying over, so the sign-in
        // below starts from a signed-out state.
        AppPrefs.getInstance().clear()
        val auth = AppHost.launch(AuthActivity::class.java)
        auth.tap(R.id.btnAuthSignIn)
        auth.type(R.id.etUsername, "rapper")
        auth.type(R.id.etPassword, "wrong1")
        auth.tap(R.id.tvSignIn)
        // A wrong password leaves the user signed out, shows the toast and keeps the screen open,
        // so the same form can be retried below.
        assertFalse(UserSession.isLoggedIn())
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast())
        assertFalse(auth.isFinishing)

        // The test expects the account made by AppHost.signUp to accept secret12.
        auth.type(R.id.etPassword, "secret12")
        auth.tap(R.id.tvSignIn)
        assertTrue(UserSession.isLoggedIn())
        assertEquals("rapper", UserSession.getUserName())
        assertTrue(auth.isFinishing)
    }

    @Test
    fun socialSignInErrorsLeaveUserSignedOut() {
        val auth = AppHost.launch(AuthActivity::class.java)
        // Facebook only shows a toast and starts nothing for result.
        auth.tap(R.id.btnAuthFacebook)
        assertEquals("Facebook sign-in is not available", ShadowToast.getTextOfLatestToast())

        auth.tap(R.id.btnAuthGoogle)
        val google = shadowOf(auth).nextStartedActivityForResult
        // Robolectric delivers no activity result by itself, so the Google screen's answer is fed
        // back as cancelled with null data, which the screen reports as the INTERNAL_ERROR toast.
        shadowOf(auth).receiveResult(google.intent, Activity.RESULT_CANCELED, null)
        AppHost.settle()
        assertEquals("INTERNAL_ERROR", ShadowToast.getTextOfLatestToast())

        auth.tap(R.id.btnAuthVk)
        val vk = shadowOf(auth).nextStartedActivityForResult
        shadowOf(auth).receiveResult(vk.intent, Activity.RESULT_CANCELED, null)
        AppHost.settle()
        // After all three providers fail, the user is still signed out and the screen is still
        // open.
        assertFalse(UserSession.isLoggedIn())
        assertFalse(auth.isFinishing)
    }
}
