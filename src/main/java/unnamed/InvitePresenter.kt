/*
 * Drives forwarding, sharing and deletion of invites for a billing screen by calling the web API.
 * Each outcome becomes a Bundle passed to shareController. retryCount holds the invitation id
 * being forwarded, and userId picks the target: 0 or a pending flag means a random opponent, -3
 * means sharing a link, and a positive value means one user. Failures go through showError;
 * successes go through onShareResult with a message and the returned invite. checkUserAndForward
 * validates the auth token before forwarding and opens AuthActivity when the token is not valid.
 */
package unnamed

import android.os.Bundle
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.section.auth.AuthActivity
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Message
import com.zenratra.battleme.v2.model.Token
import com.zenratra.battleme.v2.model.isOutgoing
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.request.SendMessageRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.TextUtils2.getString2

class InvitePresenter(billingFragment: BillingFragment): BaseInviteController(billingFragment) {

    fun onOptionToggled(selected: Boolean) {

    }

    override fun sendInvite() {
        // The current invitation is forwarded with the "promo" argument. On success only the share
        // URL is stored, and onShareSuccess runs only when userId is -3.
        WebApiManager.getApi().inviteForward(retryCount, "promo", object : ApiCallback<Invite>() {
            override fun onError(response: ErrorResponse?, e1: RetrofitError?) {
                Logger.log("Invites Adapter failure + inviteId = " + retryCount)
                Logger.log("Status = " + e1)
                showError(getString2(R.string.forward_invite_error), true)
            }

            override fun onSuccess2(data: Invite?, response: Response) {
                shareMessage = data?.shareUrl
                Logger.log("shareLink $shareMessage")

                if (userId == -3) {
                    this@InvitePresenter.onShareSuccess(data)
                }
            }
        })
    }

    /**
     * Stores the invitation id and marks a random forward as pending before sending it, so a later
     * token check resumes with inviteRandom2.
     */
    open fun onDraftItemSelected(dItem: DraftItem?, invitationId: Int) {
        retryCount = invitationId
        invitePending = true
        inviteRandom2()
    }

    fun checkUserAndForward() {
        Logger.log("checkUserAndForwardTo invitationId + $retryCount")
        // Zero means no invitation was chosen, so no request is sent and an error is shown
        // instead.
        if (retryCount == 0) {
            showError(getString2(R.string.forward_invite_error), true)
            return
        }
        WebApiManager.getApi().checkAuthToken(object : ApiCallback<Token>() {
            override fun onSuccess2(data: Token?, response: Response) {
                // A valid token continues the forward. The branch order lets a pending random
                // invite win over both the share path (-3) and the direct-user path.
                if (data != null && data.isValid) {
                    shareController?.onFinish()
                    if (invitePending) {
                        inviteRandom2()
                    } else {
                        if (userId == -3) {
                            startInviteShare()
                        } else {
                            checkAndInvite()
                        }
                    }
                } else {
                    // The application context is used when the presenter has no context of its
                    // own.
                    AuthActivity.start(context ?: BattleMeApplication.getAppContext(), "battle_key")
                }
            }

            override fun onError(response: ErrorResponse?, error: RetrofitError?) {
                Logger.log("checkAuthToken Invitation error")
                showError(getString2(R.string.forward_invite_error), true)
            }
        })
    }

    /**
     * Sends the text to the invite's uid first and deletes the invite once that request finishes,
     * whether it succeeded or not. With no uid, or null or empty text, it deletes right away.
     */
    fun sendMessageAndDelete(d: Invite, s: String?) {
        shareController?.onFinish()
        val uid = d.uid
        if (uid != null && s != null && s.isNotEmpty()) {
            WebApiManager.getApi().sendMessage(SendMessageRequest(uid, s), object : ApiCallback<Message>() {
                override fun onError(response: ErrorResponse?, e1: RetrofitError?) {
                }

                override fun onSuccess2(data: Message?, response: Response) {
                }

                override fun onRequestFinished(success: Boolean) {
                    deleteInvite2(d)
                }
            })
        } else {
            deleteInvite2(d)
        }
    }

    fun deleteInvite2(d: Invite) {
        Logger.log("deleteInvite();")
        shareController?.onFinish()
        WebApiManager.getApi().inviteDelete(d.inviteId, object : ApiCallback<Response>() {
            override fun onSuccess2(data: Response?, response: Response) {
                // Outgoing invites report a delete; incoming ones report a decline.
                val resId = if (d.isOutgoing()) R.string.delete_invite_success else R.string.decline_invite_success
                onShareResult(getString2(resId), d)
            }

            override fun onError(response: ErrorResponse?, e1: RetrofitError?) {
                val resId = if (d.isOutgoing()) R.string.delete_invite_error else R.string.decline_invite_error

                // The server's userMsg is used when it is not blank; otherwise the local string
                // for the invite's direction is shown.
                val message = if(response == null || response.userMsg == null || response.userMsg.isNullOrBlank()) {
                    getString2(resId)
                } else {
                    response.userMsg
                }

                showError(message, true)

            }
        })
    }

    fun forwardInvite2() {
        Logger.log("forwardInvite();")
        Logger.log("forwardInviteToUser success opponentId = " + userId + " inviteId = " + retryCount)
        shareController?.onFinish()
        // A pending flag or userId 0 forwards to a random opponent, -3 starts a share, and a
        // positive id forwards to that user. Any other negative value does nothing.
        if (invitePending || userId == 0) {
            Logger.log("Invite random = $retryCount")
            onDraftItemSelected(null, retryCount)
        } else if (userId == -3) {
            startInviteShare()
        } else if (userId > 0) {
            forwardInviteToUser()
        }
    }

    open fun forwardInviteToUser() {
        WebApiManager.getApi().inviteForward(retryCount, userId, object : ApiCallback<Invite>() {
            override fun onError(response: ErrorResponse?, e1: RetrofitError?) {
                Logger.log("Invites Adapter failure + inviteId = %d", retryCount)
                showError(getString2(R.string.forward_invite_error), true)
            }

            override fun onSuccess2(data: Invite?, response: Response) {
                Logger.log("forwardInviteToLocal success" + userId + " inviteId = " + retryCount)

                // The share URL is stored and also passed on as the success message.
                shareMessage = data?.shareUrl

                onShareResult(shareMessage, data)
            }
        })
    }

    open fun inviteRandom2() {
        Logger.log(" inviteRandom()")
        shareController?.onFinish()
        // This overload has no user id; the returned invite is reported with a fixed success
        // message.
        WebApiManager.getApi().inviteForward(retryCount, object : ApiCallback<Invite>() {
            override fun onError(response: ErrorResponse?, e1: RetrofitError?) {
                Logger.log("Invites Adapter failure + inviteId = " + retryCount)
                Logger.log("Status = " + (e1?.toString()))
                showError(getString2(R.string.forward_invite_error), true)
            }

            override fun onSuccess2(data: Invite?, response: Response) {
                Logger.log("forwardInviteToRandom success")
                onShareResult(getString2(R.string.forward_invite_success), data)
            }
        })
    }

    override fun onInviteAccepted() {
        forwardInvite2()
    }

    /**
     * Puts the message and flag under fixed keys and restores shareController in the failed state;
     * nothing happens if shareController is null.
     */
    override fun showError(msg: String?, cancelableByToast: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("OPPONENT_ACCEPT_INVITES", cancelableByToast)
        bundle.putString("EXTRA_ERROR_MESSAGE", msg)

        shareController?.onRestoreState(false, bundle)
    }

    /**
     * Success counterpart of showError: the feed is parcelled into the bundle and the state is
     * restored as successful.
     */
    override fun onShareResult(message: String?, data: Feed?) {
        val bundle = Bundle()
        bundle.putString("EXTRA_SUCCESS_MESSAGE", message)
        bundle.putParcelable("EXTRA_FEED", data)

        shareController?.onRestoreState(true, bundle)
    }
}
