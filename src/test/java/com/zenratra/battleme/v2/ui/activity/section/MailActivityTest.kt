/*
 * Sends feedback from MailActivity. The e-mail field is filled from the signed-up account, and a
 * short message is refused with a toast. A long message is sent and the message field cleared.
 */
package com.zenratra.battleme.v2.ui.activity.section

import android.view.View
import android.widget.EditText
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.TextUtils2

@RunWith(RobolectricTestRunner::class)
class MailActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun sendFeedback() {
        AppHost.signUp("mc")
        val mail = AppHost.launch(MailActivity::class.java)
        // The expected address is derived from the signed-up name.
        assertEquals("mc@example.org", mail.findViewById<EditText>(R.id.emailEt).text.toString())
        val message = mail.findViewById<EditText>(R.id.mailEt)

        message.setText("too short")
        mail.findViewById<View>(R.id.sendBtn).performClick()
        AppHost.settle()
        // Nine characters are rejected; the toast text is compared with the string resource.
        assertEquals(TextUtils2.getString2(R.string.msg_too_short), ShadowToast.getTextOfLatestToast())

        message.setText("The beat list does not scroll on my phone")
        mail.findViewById<View>(R.id.sendBtn).performClick()
        AppHost.settle()
        assertEquals(TextUtils2.getString2(R.string.notification_feedback_success), ShadowToast.getTextOfLatestToast())
        // A successful send empties the message field.
        assertEquals("", message.text.toString())
    }
}
