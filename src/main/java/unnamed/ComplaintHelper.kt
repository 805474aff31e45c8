/*
 * Drives the report and block flows for battles, tracks, photos, playlists and users through a
 * chain of dialogs. showReportDialog lists the report reasons, and ReportItemSelectCallback turns
 * the chosen text into a ComplaintType with parseType. It then opens the text input directly for
 * GENERAL, or first shows a confirmation with that reason's description. reportBlockUser enters
 * the same confirmation step with BLOCK, which skips the text input. Each path ends in
 * submitComplaint, which sends the prefixed text through ComplaintSender or, for a BLOCK on a
 * user, asks the server to add that user to the session user's block list.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.playlist.Playlist
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

object ComplaintHelper
{
    // Takes the blocking user's id from the session and the target's id from the argument.
    // listener.onFinish is called before the request is sent, and BlockUserCallback later reports
    // the request's end through the same listener.
    private fun blockUser(user: User, listener: StateListener?)
    {
        val userId: Int = UserSession.getUserId()
        AnalyticsTracker3.trackUser(user.userId)
        listener?.onFinish()

        WebApiManager.getApi().addUserToBlockList(userId, user.userId, BlockUserCallback(listener))
    }

    // Relays the request outcome: the finished flag goes to the listener's onRestoreState, success
    // shows the blocked toast, and errors go to ErrorHandler2 with the parsed error response.
    private class BlockUserCallback(private val listener: StateListener?) : ApiCallback<Void>()
    {
        override fun onRequestFinished(finished: Boolean)
        {
            listener?.onRestoreState(finished, null)
        }

        override fun onSuccess2(result: Void?, response: Response)
        {
            ToastHelper.showToast(R.string.user_blocked_success, false)
        }

        override fun onError(response: ErrorResponse?, error: RetrofitError?)
        {
            ErrorHandler2.handleError(response)
        }
    }

    // label becomes the prefix of the sent text, so SPAM with "hi" sends "Spam: hi". parseType
    // never yields BLOCK, which only enters through reportBlockUser.
    enum class ComplaintType(val label: String) {
        GENERAL("General"),
        PORNOGRAPHY("Pornography"),
        RACISM("Racism"),
        SPAM("Spam"),
        HARASSING("Harassing"),
        COPYRIGHT("Copyright"),
        BLOCK("Block");

    }

    // Sends the complaint text prefixed with its type; a BLOCK complaint on a user blocks that user instead
    private fun submitComplaint(context: Context, complaintItem: Any, additionalText: String, complaintType: ComplaintType, listener: StateListener?)
    {
        var additionalText = additionalText
        additionalText = complaintType.label + ": " + additionalText
        // The false flag marks the submit stage, while the dialog stages call trackReport with
        // true.
        AnalyticsTracker3.trackReport(false, complaintType)
        if (complaintItem is Battle || complaintItem is Track || complaintItem is Photo)
        {
            ComplaintSender.sendComplaint(context, complaintItem, additionalText)
        }
        else if (complaintItem is Playlist)
        {
            ComplaintSender.sendComplaint(context, complaintItem, additionalText)
        }
        else if (complaintItem is User)
        {
            // User complaints need a logged-in session; with none, no block or complaint is sent
            // and no toast is shown.
            val user = complaintItem as User?
            if (UserSession.isLoggedIn())
            {
                if (complaintType == ComplaintType.BLOCK)
                {
                    blockUser(user!!, listener)
                }
                else
                {
                    ComplaintSender.sendComplaint(context, complaintItem, additionalText)
                }
            }
        }
        else
        {
            // Items of any other type send nothing and only show the submitted toast.
            ToastHelper.showToast(R.string.complaint_is_submitted)
        }
    }

    // Matches the chosen list entry against the localized report strings, so the entries of
    // R.array.report_items must equal these strings exactly. report_item_not_like maps to GENERAL,
    // and any unmatched text yields null.
    private fun parseType(text: String): ComplaintType?
    {
        if (TextUtils.equals(text, TextUtils2.getString2(R.string.report_item_not_like)))
        {
            return ComplaintType.GENERAL
        }
        if (TextUtils.equals(text, TextUtils2.getString2(R.string.report_item_pornography)))
        {
            return ComplaintType.PORNOGRAPHY
        }
        if (TextUtils.equals(text, TextUtils2.getString2(R.string.report_item_racism)))
        {
            return ComplaintType.RACISM
        }
        if (TextUtils.equals(text, TextUtils2.getString2(R.string.report_item_spam)))
        {
            return ComplaintType.SPAM
        }
        if (TextUtils.equals(text, TextUtils2.getString2(R.string.report_item_harassing_or_bullying)))
        {
            return ComplaintType.HARASSING
        }
        return if (TextUtils.equals(text, TextUtils2.getString2(R.string.report_item_copyright))) ComplaintType.COPYRIGHT else null
    }

    /**
     * Report user by blocking it
     */
    fun reportBlockUser(context: Context, complaintItem: User, progressEventsListener: StateListener)
    {
        AnalyticsTracker3.trackReport(true, ComplaintType.BLOCK)
        // Starts at the confirmation step, so the user sees the block description but never the
        // reason list or the text input. The listener passed here is the only one that reaches
        // blockUser.
        showConfirmDialog(context, R.string.report_item_block_user_description, complaintItem, ComplaintType.BLOCK, progressEventsListener)
    }

    private fun showTextDialog(context: Context, complaintItem: Any, complaintType: ComplaintType?, listener: StateListener?)
    {
        // The input dialog needs a FragmentActivity; with any other Context the error is logged
        // and no complaint is sent.
        if (context !is FragmentActivity)
        {
            Logger.logError("could not create dialog")
            return
        }
        // BLOCK switches both the prompt and the positive button to block wording, while every
        // other type asks for complaint text with a send button.
        DialogHelper.showInputDialogCapitalized(context, if (complaintType == ComplaintType.BLOCK) R.string.why_block_user else R.string.add_text_to_complaint, if (complaintType == ComplaintType.BLOCK) R.string.block else R.string.send, android.R.string.cancel, null, false, TextComplaintCallback(context, complaintItem, complaintType, listener))
    }

    private fun showConfirmDialog(context: Context, msg: Int, complaintItem: Any, complaintType: ComplaintType?, listener: StateListener?)
    {
        DialogHelper.showResAlertWithFlags(context, msg, if (complaintType == ComplaintType.BLOCK) R.string.block else R.string.complain, R.string.cancel, ConfirmComplaintCallback(complaintType, context, complaintItem, listener), true, false)
    }

    fun showReportDialog(context: Context?, complaintItem: Any)
    {
        if (context == null)
        {
            return
        }
        DialogHelper.showTitledListDialog(context, R.string.report_title, TextUtils2.getStringArray2(R.array.report_items), R.string.cancel, ReportItemSelectCallback(context, complaintItem))
    }

    private class TextComplaintCallback(private val context: Context, private val complaintItem: Any, private val complaintType: ComplaintType?, private val listener: StateListener?) : TextInputCallback()
    {
        override fun onTextEntered(text: String)
        {
            // The entered text is trimmed before submitComplaint adds the type prefix, so "  bad
            // link " under SPAM becomes "Spam: bad link".
            ComplaintHelper.submitComplaint(context, complaintItem, text.trim(), complaintType!!, listener)
        }
    }

    private class ConfirmComplaintCallback(private val complaintType: ComplaintType?, private val context: Context, private val complaintItem: Any, private val listener: StateListener?) : DialogCallback()
    {
        override fun onConfirm(confirmed: Boolean)
        {
            // BLOCK needs no reason text, so it submits at once with an empty string, which gives
            // "Block: ". Other types go on to the text input.
            if (complaintType == ComplaintType.BLOCK)
            {
                ComplaintHelper.submitComplaint(context, complaintItem, "", complaintType, listener)
            }
            else
            {
                ComplaintHelper.showTextDialog(context, complaintItem, complaintType, listener)
            }
        }
    }

    private class ReportItemSelectCallback(private val context: Context, private val complaintItem: Any) : ItemChoiceCallback<String>
    {

        override fun onItemSelected(position: Int, text: String)
        {
            val complaintType = ComplaintHelper.parseType(text)
            // Entries that parseType cannot match end the flow with no dialog.
            if (complaintType != null)
            {
                AnalyticsTracker3.trackReport(true, complaintType)
                val msg: Int
                // GENERAL skips the confirmation and opens the text input directly. The else
                // branch only covers BLOCK, which parseType does not return.
                when (complaintType)
                {
                    ComplaintType.PORNOGRAPHY -> msg = R.string.report_item_pornography_description
                    ComplaintType.RACISM -> msg = R.string.report_item_racism_description
                    ComplaintType.SPAM -> msg = R.string.report_item_spam_description
                    ComplaintType.HARASSING -> msg = R.string.report_item_harassing_or_bullying_description
                    ComplaintType.COPYRIGHT -> msg = R.string.report_item_copyright_description
                    ComplaintType.GENERAL -> {
                        ComplaintHelper.showTextDialog(context, complaintItem, complaintType, null)
                        return
                    }
                    else -> msg = 0
                }

                // This path passes a null listener, so ordinary reports report no progress state.
                ComplaintHelper.showConfirmDialog(context, msg, complaintItem, complaintType, null)
            }
        }
    }


}
