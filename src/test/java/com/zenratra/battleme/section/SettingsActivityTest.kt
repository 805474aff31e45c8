/*
 * Every test signs up mc and opens SettingsActivity in setUp, then drives settings rows through
 * tap. The dialogs these open are answered with confirm or choose. Each helper settles the looper
 * so backend calls and UI updates finish before the asserts. Results are checked on UserSession,
 * the app's preference stores, toasts and started intents.
 */
package com.zenratra.battleme.section

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.auth.AuthActivity
import com.zenratra.battleme.v2.ui.activity.section.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AudioConfig
import unnamed.AuthProvider
import unnamed.ChatPrefs
import unnamed.SocialAuthViewModel
import unnamed.TextUtils2
import unnamed.UserSession

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private lateinit var settings: SettingsActivity

    /**
     * AppHost.start must come first: it starts the backend and clears the stores that signUp then
     * fills.
     */
    @Before
    fun setUp() {
        AppHost.start()
        AppHost.signUp("mc")
        settings = AppHost.launch(SettingsActivity::class.java)
    }

    @After
    fun tearDown() = AppHost.stop()

    private fun tap(id: Int) {
        settings.findViewById<View>(id).performClick()
        AppHost.settle()
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Fills each listed EditText of the newest alert, then presses its positive button; with no
     * pairs it only confirms.
     */
    private fun confirm(vararg inputs: Pair<Int, String>) {
        val dialog = dialog()
        inputs.forEach { (id, text) -> dialog.findViewById<EditText>(id)!!.setText(text) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
    }

    /**
     * For these list dialogs the position doubles as the row id.
     */
    private fun choose(item: Int) {
        dialog().listView.performItemClick(null, item, item.toLong())
        AppHost.settle()
    }

    @Test
    fun changeEmailPasswordAndPromoCode() {
        tap(R.id.btnEmail)
        confirm(R.id.et_dialog_input to "mc2@example.org")
        assertEquals("mc2@example.org", UserSession.getEmail())
        assertEquals("mc2@example.org", settings.findViewById<TextView>(R.id.tvEmail).text.toString())

        tap(R.id.btnChangePassword)
        confirm(R.id.etDialogInput1 to "secret12", R.id.etDialogInput2 to "newpass1")
        assertEquals(TextUtils2.getString2(R.string.password_change_success), ShadowToast.getTextOfLatestToast())
        // the backend now takes the new password
        UserSession.setAuthToken(null)
        SocialAuthViewModel("t").requestAuth(AuthProvider.plain, false, "mc", lastName = "newpass1")
        AppHost.settle()
        assertTrue(UserSession.isLoggedIn())

        tap(R.id.btnPromoCode)
        // The padded lower-case code is accepted, and the reply dialog shows the credited amount.
        confirm(R.id.et_dialog_input to " welcome ")
        assertEquals("+50 benjis", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        tap(R.id.btnPromoCode)
        // The same code in upper case counts as already used, so the code is matched regardless of
        // case and surrounding spaces.
        confirm(R.id.et_dialog_input to "WELCOME")
        assertEquals("You have already used this promo code", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun studioToggleAndDeveloperMenu() {
        // Compares against the value before the tap, so the test holds whichever way the toggle
        // starts.
        val studio = AudioConfig.isUseForRecordingEnabled()
        tap(R.id.checkBoxSuperpoweredOn)
        assertEquals(!studio, AudioConfig.isUseForRecordingEnabled())
        assertEquals(!studio, settings.findViewById<CheckBox>(R.id.checkBoxSuperpoweredOn).isChecked)

        val swipe = ChatPrefs.isSwipeAnyEnabled()
        // Five taps on the hidden view open the developer menu; item 1 flips the swipe setting.
        repeat(5) { settings.findViewById<View>(R.id.viewHiddenLocale).performClick() }
        AppHost.settle()
        choose(1)
        assertEquals(!swipe, ChatPrefs.isSwipeAnyEnabled())
    }

    @Test
    fun privacyCenterOpensTermsAndDeletesAccount() {
        tap(R.id.btnPrivacyCenter)
        // Item 0 opens the terms in WebViewActivity with WEBVIEW_TYPE 1 in its top-args bundle.
        choose(0)
        val terms = shadowOf(settings).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        assertEquals(1, terms.getBundleExtra("EXTRA_FRAGMENT_TOP_ARGS")!!.getInt("WEBVIEW_TYPE"))

        tap(R.id.btnPrivacyCenter)
        // Item 3 asks to delete the account; confirm with no inputs accepts it.
        choose(3)
        confirm()
        assertEquals(TextUtils2.getString2(R.string.privacy_sent_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logOut() {
        tap(R.id.btnLogout)
        AppHost.settle()
        assertFalse(UserSession.isLoggedIn())
        assertTrue(settings.isFinishing)
        assertEquals(AuthActivity::class.java.name, shadowOf(settings).nextStartedActivity?.component?.className)
    }
}
