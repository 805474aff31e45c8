/*
 * Walks the password reset from the sign-in form's forgot-password link. The username is found
 * through a user search screen that returns it as an activity result, and a reset request then
 * shows either a masked e-mail or a not-found message in an AlertDialog. Finishing the reset
 * screen hands the username back into AuthActivity's form. message reads the latest dialog, so
 * each check sees the dialog its own click caused.
 */
package com.zenratra.battleme.section.auth.password

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.auth.AuthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ResetPasswordActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /**
     * Reads android.R.id.message of the latest dialog, and fails if that dialog is not an
     * AlertDialog or has no message view.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun findUsernameAndResetPassword() {
        AppHost.signUp("rapper")
        // reached from the sign-in form's "forgot password"
        val auth = AppHost.launch(AuthActivity::class.java)
        auth.findViewById<View>(R.id.btnAuthSignIn).performClick()
        AppHost.settle()
        auth.findViewById<View>(R.id.tvForgotPassword).performClick()
        val reset = AppHost.follow(auth) as ResetPasswordActivity

        // find the username through the user search
        reset.findViewById<View>(R.id.tvSearchUsername).performClick()
        val search = AppHost.follow(reset)!!
        search.findViewById<EditText>(R.id.etSearchUsers).setText("rap")
        AppHost.settle()
        val list = search.findViewById<RecyclerView>(R.id.rvUsers)
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        val result = shadowOf(search)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Results are not delivered automatically, so the search screen's result code and intent
        // are passed by hand to the request the reset screen started for result.
        shadowOf(reset).receiveResult(shadowOf(reset).nextStartedActivityForResult.intent, result.resultCode, result.resultIntent)
        assertEquals("rapper", reset.findViewById<EditText>(R.id.etUsername).text.toString())

        reset.findViewById<View>(R.id.tvResetPassword).performClick()
        AppHost.settle()
        // The address keeps its first letter and stars out the rest of the local part: rapper
        // becomes r followed by five stars, one for each remaining letter.
        assertEquals("A password reset link goes to r*****@example.org", message())

        reset.findViewById<EditText>(R.id.etUsername).setText("nobody")
        reset.findViewById<View>(R.id.tvResetPassword).performClick()
        AppHost.settle()
        assertEquals("No user with this username or e-mail", message())

        // the username found goes back into the sign-in form
        reset.finish()
        val back = shadowOf(reset)
        shadowOf(auth).receiveResult(shadowOf(auth).nextStartedActivityForResult.intent, back.resultCode, back.resultIntent)
        AppHost.settle()
        assertEquals("rapper", auth.findViewById<EditText>(R.id.etUsername).text.toString())
    }
}
