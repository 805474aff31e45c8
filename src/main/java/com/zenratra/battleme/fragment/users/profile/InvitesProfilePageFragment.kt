/*
 * Shows a profile's incoming invites as a single unpaginated list, fetched with getInvites by user
 * id only, so start and count are just logged. On a successful load of the user's own profile, it
 * clears unread invites unless the load came from scrolling. It also checks invite authors against
 * the stored whipping-boy list before passing the feed to onRequestSuccess. Taken or responded
 * invites play their track through one lazily created InviteActions, which onDestroyView releases
 * and clears. Pull-to-refresh calls updateContent(null), and showing or hiding the page starts or
 * stops an active-time analytics event.
 */
package com.zenratra.battleme.fragment.users.profile

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenratra.battleme.R
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.profile.ProfileSection
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetInvitesResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.AnalyticsTracker3
import unnamed.ChatItemListener
import unnamed.ApiCallback
import unnamed.FeedAdapter
import unnamed.FeedContextMenu2
import unnamed.InviteActions
import unnamed.Logger
import unnamed.SettingsManager
import unnamed.StateListener
import unnamed.TextUtils2
import unnamed.ToastHelper

/**
 * Страница со списком входящих приглашений профиля
 */
class InvitesProfilePageFragment : ProfileBasePageFragment() {

    /**
     * Created on first playback and reused after that. It is nulled in onDestroyView, so a
     * recreated view builds a fresh instance.
     */
    private var inviteActions: InviteActions? = null

    override val isPaginated: Boolean = false

    override val section: ProfileSection = ProfileSection.INVITES

    override fun getDataSource() = object : StateListener {
        override fun onFinish() {}

        override fun onRestoreState(success: Boolean, extras: Bundle?) {
            // Unlike the battles page, null extras or a cancelled action produce no toast at all.
            if (!isAdded || extras == null || extras.getBoolean("EXTRA_ACTION_CANCELLED", false)) return
            if (success) {
                ToastHelper.show(extras.getString("EXTRA_SUCCESS_MESSAGE"))
            } else {
                ToastHelper.show(extras.getString("EXTRA_ERROR_MESSAGE"))
            }
        }
    }

    override fun getAdapterCallbacks() = object : FeedContextMenu2.FeedActionListener {
        override fun onInviteTaken(invite: Invite) {
            invite?.let { playInviteTrack(it) }
        }

        override fun onRandomInviteForwarded() {
            showCenterText()
            // Reloads the list from offset 0 with a count of 20, marked as a refresh.
            performRequest(0, 20, true, false)
        }

        override fun onInviteDeleted(invite: Invite) {
            adapter.removeFeed(invite)
        }
    }

    override fun getEmptyText(): CharSequence? {
        return TextUtils2.getString(if (isOwnProfile) R.string.no_invites else R.string.no_invites_of_user)
    }

    override fun onAdapterCreated(feedAdapter: FeedAdapter) {
        // Responding to an invite plays its track, just as onInviteTaken does.
        feedAdapter.respondClickListener = ChatItemListener { _, invite ->
            invite?.let { playInviteTrack(it) }
        }
    }

    private fun playInviteTrack(invite: Invite) {
        // Invites without a track are ignored, and no InviteActions is created for them.
        val track = invite.track ?: return
        inviteActions = inviteActions ?: InviteActions(this, null)
        inviteActions?.play(track.user, invite, null, invite.isFeat, track.isVideo, false, null)
    }

    override fun performRequest(start: Int, count: Int, isRefresh: Boolean, isScrolling: Boolean, isDownScroll: Boolean): Boolean {
        if (super.performRequest(start, count, isRefresh, isScrolling, isDownScroll)) {
            return true
        }

        Logger.log("start = $start, count = $count")

        // Запрашиваем список приглашений
        WebApiManager.getApi().getInvites(userId, object : ApiCallback<GetInvitesResponse>() {
            override fun onRequestFinished(fromCache: Boolean) {
                dismissLoading()
            }

            override fun onError(responseError: ErrorResponse?, e: RetrofitError?) {
                onBattlesLoadFailed(responseError, e)
            }

            override fun onSuccess2(getInvitesResponse: GetInvitesResponse?, response: Response) {
                val feeds = getInvitesResponse?.result

                if (isOwnProfile) {
                    // Если мы в своем профиле, то отмечаем все входящие приглашения прочитанными
                    if (!isScrolling) {
                        UserUpdatesHelper.clearUnreadInvites()
                    }

                    // Проверяем входящие приглашения от пользователей из списка whipping boys
                    feeds?.forEach {
                        val targetUserId = it.targetUser?.userId
                        // Only invites addressed to the user whose profile is shown are checked.
                        if (targetUserId != userId) return@forEach
                        if (it.track?.user == null) return@forEach
                        val trackUserId = it.track?.user?.userId ?: 0
                        // Example: if the list holds 42 and the stored id is 7, the stored id
                        // becomes 42 and one event is tracked. A later invite from 42 then finds
                        // 42 already stored and is skipped.
                        if (SettingsManager.getWhippingBoys().contains(trackUserId) &&
                                SettingsManager.getWhippingBoySetId() != trackUserId) {
                            SettingsManager.setWhippingBoySetId(trackUserId)
                            AnalyticsTracker3.trackWhippingBoy(false, true, trackUserId)
                        }
                    }
                }

                // All invites are passed on, not only those matched above.
                onRequestSuccess(feeds, isRefresh, isDownScroll)
            }
        })

        return true
    }

    override fun onPageShow(firstShow: Boolean) {
        super.onPageShow(firstShow)
        // Paired with onPageHide, which stops the same event.
        AnalyticsTracker3.trackActiveEvent("time.active.activity.invites", true)
    }

    override fun onPageHide() {
        super.onPageHide()
        AnalyticsTracker3.trackActiveEvent("time.active.activity.invites", false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutProfilePage).apply {
            isEnabled = true
            // A pull reloads through updateContent(null) instead of calling performRequest
            // directly.
            setOnRefreshListener {
                updateContent(null)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases playback resources while the view goes away. The field is nulled so that
        // playInviteTrack builds a new instance next time.
        inviteActions?.release()
        inviteActions = null
    }
}
