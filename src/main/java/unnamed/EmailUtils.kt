/*
 * Builds a mail compose intent and starts it from the given activity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zenratra.battleme.v2.base.BattleMeIntent

/**
 * Opens the user's mail app with a message ready to send.
 */
object EmailUtils {

    @JvmStatic
    fun sendEmail(activity: Activity, to: String, subject: String?, body: CharSequence?) {
        // SENDTO with a bare mailto: uri lets only mail apps answer; the recipient goes in
        // EXTRA_EMAIL, which takes an array of addresses.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        BattleMeIntent.startIntent(activity, intent)
    }
}
