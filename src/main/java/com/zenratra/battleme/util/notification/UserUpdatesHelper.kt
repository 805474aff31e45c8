package com.zenratra.battleme.util.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetUserUnreadStateResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.Logger
import unnamed.UserSession

/**
 * The current user's unread counters (invites, mentions, private messages) shown as badges. They
 * come from the server (GET /notification-badge), and marking a section viewed clears its counter
 * there. Every change is sent as a local broadcast to the receivers made by
 * registerBroadcastForChanges, with the three counts in this order.
 *
 * A fetch that is not forced is skipped while another one is on its way; nothing is asked while
 * no user is logged in.
 */
object UserUpdatesHelper {

    private const val ACTION_CHANGED = "com.zenratra.battleme.action.USER_UPDATES_CHANGED"
    private const val EXTRA_INVITES = "EXTRA_INVITES"
    private const val EXTRA_MENTIONS = "EXTRA_MENTIONS"
    private const val EXTRA_MESSAGES = "EXTRA_MESSAGES"

    @get:JvmName("unreadInvites")
    var unreadInviteCount: Int = 0
        private set

    @get:JvmName("unreadMentions")
    var unreadMentionCount: Int = 0
        private set

    @get:JvmName("unreadMessages")
    var unreadMessageCount: Int = 0
        private set

    private var fetching = false

    fun getUnreadInviteCount() = unreadInviteCount

    fun getUnreadMentionCount() = unreadMentionCount

    fun getUnreadMessageCount() = unreadMessageCount

    fun fetchUnreadState(force: Boolean = false) {
        if (!UserSession.isLoggedIn() || (fetching && !force)) return
        fetching = true
        WebApiManager.getApi().getUserUnreadState(StateCallback(true))
    }

    fun clearUnreadInvites() = markViewed(GetUserUnreadStateResponse.FIELD_INVITES)

    fun clearUnreadMentions() = markViewed(GetUserUnreadStateResponse.FIELD_MENTIONS)

    fun clearUnreadMessages() = markViewed(GetUserUnreadStateResponse.FIELD_MESSAGES)

    /**
     * The listener gets (invites, mentions, messages) on each change; the receiver returned is the
     * one to give to unregisterBroadcast.
     */
    fun registerBroadcastForChanges(listener: (Int, Int, Int) -> Unit): BroadcastReceiver {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                listener(intent.getIntExtra(EXTRA_INVITES, 0), intent.getIntExtra(EXTRA_MENTIONS, 0), intent.getIntExtra(EXTRA_MESSAGES, 0))
            }
        }
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext()).registerReceiver(receiver, IntentFilter(ACTION_CHANGED))
        return receiver
    }

    fun unregisterBroadcast(receiver: BroadcastReceiver?) {
        receiver ?: return
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext()).unregisterReceiver(receiver)
    }

    /** The counter drops to 0 at once; the server's answer then gives all three counts. */
    private fun markViewed(section: String) {
        when (section) {
            GetUserUnreadStateResponse.FIELD_INVITES -> update(0, unreadMentionCount, unreadMessageCount)
            GetUserUnreadStateResponse.FIELD_MENTIONS -> update(unreadInviteCount, 0, unreadMessageCount)
            else -> update(unreadInviteCount, unreadMentionCount, 0)
        }
        if (!UserSession.isLoggedIn()) return
        WebApiManager.getApi().setUserReadStateFor(section, StateCallback(false))
    }

    private fun update(invites: Int, mentions: Int, messages: Int) {
        unreadInviteCount = invites
        unreadMentionCount = mentions
        unreadMessageCount = messages
        val intent = Intent(ACTION_CHANGED)
            .putExtra(EXTRA_INVITES, invites)
            .putExtra(EXTRA_MENTIONS, mentions)
            .putExtra(EXTRA_MESSAGES, messages)
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext()).sendBroadcast(intent)
    }

    private class StateCallback(private val isFetch: Boolean) : ApiCallback<GetUserUnreadStateResponse?>() {
        override fun onSuccess2(t: GetUserUnreadStateResponse?, response: Response) {
            t ?: return
            update(t.invite, t.mention, t.pm)
        }

        override fun onError(response: ErrorResponse?, e: RetrofitError?) {
            Logger.warn("unread state not updated: %s", response?.devMsg ?: e?.message)
        }

        override fun onRequestFinished(success: Boolean) {
            if (isFetch) fetching = false
        }
    }
}
