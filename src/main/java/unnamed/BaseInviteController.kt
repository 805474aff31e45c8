/*
 * Base for invite flows tied to a billing fragment. checkAndInvite looks up the user with id
 * userId through the web API. Subclasses then get onInviteAccepted if that user accepts invites,
 * or showError otherwise. Sending the invite and reporting the share result are left to subclasses
 * through sendInvite and onShareResult. onShareSuccess passes them the stored shareMessage
 * together with the returned feed.
 */
package unnamed

import android.content.Context
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response

abstract class BaseInviteController(val billingFragment: BillingFragment) {
    var canInvite = true
    var invitePending = false
    var inviteSent = false
    var shareSuccessful = false
    var shareController: StateListener? = null
    var shareMessage: String? = null
    var closeRequested = false
    var opponents: List<User>? = null
    /**
     * Read once at construction. It is null if the fragment had no activity yet, and its setter is
     * private.
     */
    var context : Context? = billingFragment.activity
        private set
    var friendInvite = false

    /**
     * Must be set before checkAndInvite, because the lookup fetches the user with this id.
     */
    var userId = 0
    var retryCount = 0

    abstract fun onInviteAccepted()
    abstract fun onShareResult(message: String?, feed: Feed?)
    abstract fun sendInvite()
    abstract fun showError(message: String?, cancelInvite: Boolean)

    fun onCanInviteChanged(canInvite: Boolean) {}
    fun onShareSuccess(feed: Feed?) {
        Logger.log("Share was successful")
        onShareResult(shareMessage, feed)
    }

    companion object {
        @JvmStatic
        fun logDisplayName(displayName: String?) {
        }

        @JvmStatic
        fun logUserName(userName: String?) {
        }

        @JvmStatic
        fun logSource(source: String?) {
        }
    }

    fun checkAndInvite() {
        Logger.e("checkAndInvite")
        fetchOpponentInfo()
    }

    fun fetchOpponentInfo() {
        WebApiManager.getApi().getUserInfo(userId, object :ApiCallback<User?>(){
            override fun onError(errorResponse: ErrorResponse?, error: RetrofitError?) {
                Logger.e("checkOpponentAcceptInvite Invitation error")
                // A failed request passes true for cancelInvite, unlike the refusal path below.
                showError("Invitation error. Please try once again later", true)
            }

            override fun onSuccess2(user: User?, response: Response) {
                logDisplayName(user?.displayName)
                logUserName(user?.userName)

                // A null user counts as not accepting invites, so the refusal path runs.
                canInvite = user != null && user.isAcceptInvites
                if (canInvite) {
                    Logger.log("opponentAcceptInvites true")
                   onInviteAccepted()
                } else {
                    Logger.log("Opponent can not be called")
                   // canInvite is always false here, so a refusal passes false for cancelInvite.
                   showError("Opponent can not be called", canInvite)
                }
            }
        })
    }

    fun startInviteShare() {
        Logger.log("inviteShareUser")
        sendInvite()
    }
}
