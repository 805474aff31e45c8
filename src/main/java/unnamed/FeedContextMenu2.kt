/*
 * Builds and handles the popup menu shown for one feed item, choosing which actions to show from
 * the item's concrete type (invite, track, photo or battle) and from whether the session user owns
 * it. A click then opens a confirmation dialog, starts a screen, notifies the FeedActionListener
 * directly, or sends a web API request. Each request is paired with an ActionResultCallback. It
 * forwards onFinish and onRestoreState to the optional StateListener and, on success, turns the
 * action's menu id into the matching FeedActionListener call. Result bundles use the keys
 * EXTRA_ERROR_MESSAGE, EXTRA_SUCCESS_MESSAGE, EXTRA_ACTION_RES_ID and EXTRA_FEED.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.EditTrackInfoActivity
import com.zenratra.battleme.service.SaveToDeviceService
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.request.TrackUpdateRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import java.io.File

/**
 * Feed context menu handler
 *
 */
class FeedContextMenu2 (
    private val mBillingFragment: BillingFragment,
    private var currentUserId: Int,
    private val callback: StateListener?,
    private val listener: FeedActionListener?
) {

    /**
     * Read once, when the object is built, from the fragment's activity. If the fragment has no
     * activity at that moment, this stays null for the object's whole life, and every dialog and
     * popup call below receives that null.
     */
    val context: Context? = mBillingFragment.activity

    /**
     * Only forwards the feed to the listener. No request is sent from this class for this action.
     */
    fun notifySendToHot(feed: Feed) {
        listener?.onSendToHot(feed)
    }

    fun shareFeed(feed: Feed) {
        ShareHelper.shareFeed(context, feed)
    }

    private fun notifyInviteTaken(invite: Invite) {
        Logger.debug("inviteId=" + invite.inviteId)

        listener?.onInviteTaken(invite)
    }

    /**
     * Replaces the id that later showFeedMenu calls and invite presenters compare with the session
     * user. Menus that are already showing keep the options they were built with.
     */
    fun updateCurrentUserId(userId: Int) {
        currentUserId = userId
    }

    /**
     * The requested state is the inverse of the local flag, so a pinned track sends pinned=false.
     * Non-track feeds return before onFinish, so no listener is called for them. On success the
     * returned Track goes into the bundle under EXTRA_FEED, where ActionResultCallback reads it
     * back for onFeedPinned.
     */
    private fun updatePinned(feed: Feed, stateListener: StateListener) {
        if (feed !is Track) return

        val pinned = !feed.isPinned
        stateListener.onFinish()
        // Only the fourth request argument is set here; the first three are passed as null.
        WebApiManager.getApi().updateTrack(feed.uid, TrackUpdateRequest(null, null, null, pinned), object : ApiCallback<Track>() {
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                val bundle = Bundle().apply {
                    // The server's user message is shown when one exists; otherwise a generic
                    // error string is used.
                    putString("EXTRA_ERROR_MESSAGE", response?.userMsg ?: TextUtils2.getString2(R.string.error_general))
                }
                stateListener.onRestoreState(false, bundle)
            }

            override fun onSuccess2(t: Track?, response: Response) {
                val bundle = Bundle().apply {
                    putInt("EXTRA_ACTION_RES_ID", R.id.menu_feed_pin)
                    putParcelable("EXTRA_FEED", t)
                }

                // The local flag copies the server's answer rather than the requested value, and a
                // null response body leaves it false.
                feed.isPinned = t?.isPinned == true
                stateListener.onRestoreState(true, bundle)
            }
        })
    }

    /**
     * The flags are checked in the order forward, delete, decline, so if more than one is set the
     * first one wins. Decline opens a text-input dialog and returns early, and the entered text is
     * sent along with the deletion. Forward and delete share one confirmation dialog. With no flag
     * set, messageRes is 0 and nothing is shown.
     */
    private fun showInviteDialog(invite: Invite, forward: Boolean = false, delete: Boolean = false, decline: Boolean = false) {

        val messageRes = when {
            forward -> R.string.forward_invite_confirm
            delete -> R.string.delete_invite_confirm
            decline -> {
                DialogHelper.showInputDialogFull(
                    context,
                    TextUtils2.getHtmlFormatted(
                        R.string.dialog_invite_decline_body,
                        invite.track?.user?.displayName
                    ),
                    R.string.decline,
                    0,
                    R.string.cancel,
                    0,
                    null,
                    true,
                    object : InputCallback {
                        override fun onInput(input: String?) {

                            // Both dialog callbacks do nothing unless the context is a
                            // FragmentActivity, which also covers a null context.
                            if (context !is FragmentActivity) return

                            val handler = InvitePresenter(mBillingFragment)
                            handler.onOptionToggled(currentUserId == UserSession.getUserId())
                            // Decline reuses the invite-delete action id, so a successful decline
                            // reaches the listener as onInviteDeleted.
                            handler.shareController = ActionResultCallback(R.id.menu_feed_invite_delete, invite)
                            handler.sendMessageAndDelete(invite, input)
                        }

                    })
                return
            }
            else -> 0
        }

        val messageActionRes = when {
            forward -> R.string.forward_invite
            delete -> R.string.delete
            else -> 0
        }

        // Only forward or delete gets this far, so this guard matches just the call where every
        // flag is false.
        if (messageRes == 0 || messageActionRes == 0) {
            return
        }

        DialogHelper.showResAlertNegative(context, messageRes, messageActionRes, R.string.cancel, object : DialogCallback() {
            override fun onResult(confirmed: Boolean) {

                if (context !is FragmentActivity) return

                val handler = InvitePresenter(mBillingFragment)
                handler.onOptionToggled(currentUserId == UserSession.getUserId())
                if (forward) {
                    // A successful random forward is reported through onRandomInviteForwarded.
                    handler.shareController = ActionResultCallback(R.id.menu_feed_invite_random, invite)
                    handler.retryCount = invite.inviteId
                    handler.invitePending = true
                    handler.forwardInvite2()
                } else if (delete) {
                    handler.shareController = ActionResultCallback(R.id.menu_feed_invite_delete, invite)
                    handler.deleteInvite2(invite)
                }
            }

        })
    }

    /**
     * The result is reported through the hide-battle action id, which ActionResultCallback maps to
     * onBattleHidden.
     */
    private fun showHideBattleDialog(battle: Battle) {
        DialogHelper.showResAlertFlag(context, R.string.dialog_battle_hide, R.string.hide, R.string.keep, false, object : DialogCallback() {
            override fun onResult(confirmed: Boolean) {
                changeBattleVisibility2(battle, ActionResultCallback(R.id.menu_feed_hide_battle, battle))
            }
        })
    }


    /**
     * Every item's default visibility comes from the inflated menu resource. The type switch below
     * only shows, hides or renames items. Send-to-hot is then set for every type, and the click
     * listener sends each item to its action.
     */
    fun showFeedMenu(v: View, feed: Feed) {

        val popup = PopupMenu(context, v).apply {
            menuInflater.inflate(R.menu.menu_feed_context, menu)
        }

        when (feed) {
            is Invite -> {
                // Invites can never be reported from this menu.
                popup.menu.findItem(R.id.menu_feed_complain).isVisible = false
                val targetUser = feed.targetUser
                val author = feed.track?.user
                // This is true when the session user is the invite's target. In that case the
                // delete item is titled as a decline instead.
                val isOwnerIncoming = targetUser?.userId == UserSession.getUserId()
                if (author?.userId == UserSession.getUserId() || targetUser?.userId == UserSession.getUserId()) {
                    popup.menu.findItem(R.id.menu_feed_invite_delete).apply {
                        isVisible = true
                        setTitle(if (isOwnerIncoming) R.string.feed_menu_invite_decline else R.string.delete_invite)
                    }
                }

                // Take is offered only when the target is both the viewed user and the session
                // user.
                if (targetUser != null && currentUserId == targetUser.userId && currentUserId == UserSession.getUserId()) {
                    popup.menu.findItem(R.id.menu_feed_invite_take).isVisible = true
                }
                // An invite with no target user can be edited or forwarded to a random user.
                if (targetUser == null) {
                    popup.menu.findItem(R.id.menu_feed_invite_edit).isVisible = true
                    popup.menu.findItem(R.id.menu_feed_invite_random).isVisible = true
                }
            }
            is Track -> {
                // Track actions need the viewed user and the track author to both be the session
                // user.
                if (currentUserId == UserSession.getUserId()) {
                    if (feed.user?.userId == UserSession.getUserId()) {
                        popup.menu.findItem(R.id.menu_feed_track_delete).isVisible = true
                        popup.menu.findItem(R.id.menu_feed_complain).isVisible = false
                        val ext = FileUtils.getFileExtension(feed.url)
                        // For example, if the URL's extension comes back as "wav", the menu shows
                        // "Save (wav)" plus "Save (mp3)". An "mp3" extension in any letter case
                        // hides the second item.
                        val isMp3 = "mp3".equals(ext, ignoreCase = true)
                        popup.menu.findItem(R.id.menu_feed_save_to_device).apply {
                            title = "${TextUtils2.getString2(R.string.save_text)} ($ext)"
                            isVisible = true
                        }
                        popup.menu.findItem(R.id.menu_feed_save_to_device_mp3).apply {
                            title = "${TextUtils2.getString2(R.string.save_text)} (mp3)"
                            isVisible = !isMp3
                        }

                        popup.menu.findItem(R.id.menu_feed_pin).apply {
                            // The title shows the opposite of the current state, so a pinned track
                            // offers unpin.
                            title = TextUtils2.getString2(if (feed.isPinned) R.string.menu_unpin_this_post else R.string.menu_pin_this_post)
                            isVisible = true
                        }
                        popup.menu.findItem(R.id.menu_feed_edit).apply {
                            isVisible = true
                        }
                    }
                }
            }
            is Photo -> {
                // Photos check only the author against the session user; currentUserId is not
                // consulted here.
                if (feed.user?.userId == UserSession.getUserId()) {
                    popup.menu.findItem(R.id.menu_feed_complain)?.isVisible = false
                    popup.menu.findItem(R.id.menu_feed_delete)?.isVisible = true
                }
            }
            is Battle -> {
                if (currentUserId == UserSession.getUserId()) {
                    // Every track in the battle is checked. When more than one track belongs to
                    // the viewed user, the last match sets the save titles.
                    feed.tracks.forEach { track ->
                        val user = track.user
                        if (user?.userId == currentUserId) {
                            popup.menu.findItem(R.id.menu_feed_complain).isVisible = false
                            popup.menu.findItem(R.id.menu_feed_hide_battle).isVisible = true

                            val ext = FileUtils.getFileExtension(track.url)
                            val isMp3 = "mp3".equals(FileUtils.getFileExtension(track.url), ignoreCase = true)
                            popup.menu.findItem(R.id.menu_feed_save_to_device).apply {
                                title = "${TextUtils2.getString2(R.string.save_text)} ($ext)"
                                isVisible = true
                            }
                            popup.menu.findItem(R.id.menu_feed_save_to_device_mp3).apply {
                                title = "${TextUtils2.getString2(R.string.save_text)} (mp3)"
                                isVisible = !isMp3
                            }
                        }
                    }
                }
            }
        }

        popup.menu.findItem(R.id.menu_feed_send_to_hot)?.apply {
            // Because && binds tighter than ||, this reads as three alternatives. It is false for
            // every Invite, and for any content the session user owns or takes part in.
            val isAccessible =
                feed is Track && !UserSession.isCurrentUser(feed.user) || feed is Battle && !UserSession.isCurrentUserInBattle(feed) || feed is Photo && !UserSession.isCurrentUser(feed.user)
            isVisible = isAccessible
        }

        // Returns true for every handled item id, and false for unknown ids or when an edit path
        // finds no context.
        popup.setOnMenuItemClickListener { item ->

            when (item.itemId) {
                // Both delete ids open the same type-specific confirmation. A click on any other
                // feed type does nothing.
                R.id.menu_feed_delete, R.id.menu_feed_track_delete -> {
                    when (feed) {
                        is Track -> showDeleteFeedDialog(feed)
                        is Photo -> showDeleteFeedDialog(feed)
                    }
                }

                R.id.menu_feed_complain -> {
                    ComplaintHelper.showReportDialog(context, feed)
                    if (feed is Invite) {
                        // In this branch the flag comes from the track author not being the
                        // session user, rather than from the target user as when the menu was
                        // built.
                        val isOwnerIncoming = !UserSession.isCurrentUser(feed.track?.user)
                        AnalyticsTracker3.trackInviteAction(isOwnerIncoming, ItemAction.REPORT)
                    }
                }

                R.id.menu_feed_invite_random -> {
                    if (feed is Invite) {
                        showInviteDialog(feed, forward = true)
                        AnalyticsTracker3.trackInviteAction(incoming = false, action = ItemAction.FORWARD_RANDOM)
                    }
                }

                // save=false keeps the file's own format. save=true asks for mp3, which
                // confirmSaveTrack gates behind premium.
                R.id.menu_feed_save_to_device -> saveFeedToDeviceChecked(feed, save = false)
                R.id.menu_feed_save_to_device_mp3 -> saveFeedToDeviceChecked(feed, save = true)
                R.id.menu_feed_send_to_hot -> notifySendToHot(feed)
                R.id.menu_feed_hide_battle -> if (feed is Battle) showHideBattleDialog(feed)

                // The pin action id makes a successful toggle reach the listener as onFeedPinned.
                R.id.menu_feed_pin -> updatePinned(feed, ActionResultCallback(R.id.menu_feed_pin, feed))

                R.id.menu_feed_invite_delete -> {
                    if (feed is Invite) {
                        val isOwnerIncoming = !UserSession.isCurrentUser(feed.track?.user)
                        // An invite whose track the session user did not author is declined with a
                        // message; one the session user authored is deleted.
                        showInviteDialog(feed, delete = !isOwnerIncoming, decline = isOwnerIncoming)
                        AnalyticsTracker3.trackInviteAction(isOwnerIncoming, if (isOwnerIncoming) ItemAction.REJECT else ItemAction.DELETE)
                    }
                }
                R.id.menu_feed_invite_take -> {
                    if (feed is Invite) {
                        notifyInviteTaken(feed)
                        AnalyticsTracker3.trackInviteAction(incoming = true, action = ItemAction.ACCEPT)
                    }
                }
                R.id.menu_feed_invite_edit -> {
                    if (feed is Invite) {
                        // The listener returns false without starting the flow when the context is
                        // null.
                        RecordingFlow.start(context ?: return@setOnMenuItemClickListener false, invite = feed)
                    }
                }

                R.id.menu_feed_edit -> {
                    if (feed is Track) {
                        val intent = EditTrackInfoActivity.createTrackIntent(context ?: return@setOnMenuItemClickListener false, feed)
                        // Fragment.startActivityForResult delivers the result, with request code
                        // 111, to this fragment rather than to its activity.
                        mBillingFragment.startActivityForResult(intent, 111)
                    }
                }

                R.id.menu_feed_invite_forward -> {
                    val isOwnerIncoming = feed is Invite
                }

                else -> return@setOnMenuItemClickListener false
            }
            // A recognised item counts as handled even when its inner type check fails and nothing
            // happens.
            return@setOnMenuItemClickListener true
        }

        popup.show()
    }

    /**
     * The confirmation text depends on the feed type. Any type other than photo or track returns
     * before a dialog is shown.
     */
    private fun showDeleteFeedDialog(feed: Feed) {
        val resId = when (feed) {
            is Photo -> R.string.delete_photo_warn
            is Track -> R.string.delete_confirm
            else -> return
        }
        DialogHelper.showResAlertNegative(context, resId, R.string.delete, R.string.cancel, object : DialogCallback() {
            override fun onResult(confirmed: Boolean) {
                (feed as? Photo)?.let {
                    // Photo and track deletes both report with menu_feed_delete, which
                    // ActionResultCallback treats the same as menu_feed_track_delete.
                    deletePhoto3(it, ActionResultCallback(R.id.menu_feed_delete, feed))
                }
                (feed as? Track)?.let {
                    deleteTrack(it, ActionResultCallback(R.id.menu_feed_delete, feed))
                }
            }
        })
    }

    // ===========================================================
    // Delete Functionality
    // ===========================================================

    private fun deletePhoto3(photo: Photo, stateListener: StateListener) {
        // onFinish runs before the request is sent, and onRestoreState runs once it completes,
        // with either success or failure.
        stateListener.onFinish()
        Logger.debug("Try to delete photo id = " + photo.photoId)
        // The request is keyed by uid, while the log line prints photoId.
        WebApiManager.getApi().deletePhoto(photo.uid, object : ApiCallback<Void>() {
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                val bundle = Bundle().apply {
                    putString("EXTRA_ERROR_MESSAGE", TextUtils2.getString2(R.string.post_delete_error))
                }
                stateListener.onRestoreState(false, bundle)
            }

            override fun onSuccess2(t: Void?, response2: Response) {
                Logger.debug("Photo deleted successfully ")
                val bundle = Bundle().apply {
                    putString("EXTRA_SUCCESS_MESSAGE", TextUtils2.getString2(R.string.post_deleted_success))
                    putInt("EXTRA_ACTION_RES_ID", R.id.menu_feed_delete)
                }
                stateListener.onRestoreState(true, bundle)
            }
        })
    }

    /**
     * Follows the same pattern as the photo delete, but the request is keyed by trackId and the
     * success bundle carries the track-delete action id.
     */
    private fun deleteTrack(track: Track, stateListener: StateListener) {
        stateListener.onFinish()
        Logger.debug("Try to delete track id = " + track.trackId)
        WebApiManager.getApi().trackDelete(track.trackId, object : ApiCallback<Response>() {
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                val bundle = Bundle().apply {
                    putString("EXTRA_ERROR_MESSAGE", TextUtils2.getString2(R.string.delete_track_error))
                }
                stateListener.onRestoreState(false, bundle)
            }

            override fun onSuccess2(t: Response?, response2: Response) {
                Logger.debug("Track deleted successfully ")
                val bundle = Bundle().apply {
                    putString("EXTRA_SUCCESS_MESSAGE", TextUtils2.getString2(R.string.delete_track_success))
                    putInt("EXTRA_ACTION_RES_ID", R.id.menu_feed_track_delete)
                }
                stateListener.onRestoreState(true, bundle)
            }
        })
    }

    private fun saveTrackToDevice(track: Track, save: Boolean) {
        // Passes the save flag on unchanged.
        SaveToDeviceService.saveTrack(track, save)
    }

    /**
     * Visibility is always sent as false, so this method can only hide a battle.
     */
    private fun changeBattleVisibility2(battle: Battle, stateListener: StateListener) {
        stateListener.onFinish()
        WebApiManager.getApi().changeBattleVisibility(battle.battleId, false, object : ApiCallback<Void?>() {
            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                val bundle = Bundle().apply {
                    putString(
                        "EXTRA_ERROR_MESSAGE",
                        if (response == null || TextUtils.isEmpty(response.userMsg)) TextUtils2.getString2(R.string.battle_hidden_fail) else response.userMsg
                    )
                }
                stateListener.onRestoreState(false, bundle)
            }

            override fun onSuccess2(t: Void?, response2: Response) {
                Logger.debug("Track hidden successfully ")
                val bundle = Bundle().apply {
                    putString("EXTRA_SUCCESS_MESSAGE", TextUtils2.getString2(R.string.battle_hidden_success))
                    putInt("EXTRA_ACTION_RES_ID", R.id.menu_feed_hide_battle)
                }
                stateListener.onRestoreState(true, bundle)
            }
        })
    }

    /**
     * The mp3 path (save=true) requires premium; otherwise the purchase sheet opens and no
     * confirmation is shown. The dialog names the music folder by its last two path segments. For
     * example, "/sdcard/Music/Beats" has the segments [sdcard, Music, Beats] and gives
     * "Music/Beats".
     */
    fun confirmSaveTrack(track: Track, save: Boolean) {
        if (save && !SettingsManager.isPremium()) {
            PurchaseBottomDialogFragment.showForSection(mBillingFragment.childFragmentManager, PurchaseSection.SAVE_TO_DEVICE_MP3)
            return
        }

        val uri = Uri.fromFile(File(AppInfo2.musicDir))
        // A null Uri or null segment list counts as zero segments.
        val uriPathSegmentSize = uri?.pathSegments?.size ?: 0
        // getOrElse turns an index that is out of range, including negative, into "". So a
        // one-segment path like "/Music" shows as "/Music".
        val parentFolderName = "${uri?.pathSegments?.getOrElse(uriPathSegmentSize - 2) { "" }}/"
        val currentFolderName = "${uri?.pathSegments?.getOrElse(uriPathSegmentSize - 1) { "" }}"

        DialogHelper.showTextAlertSimple(
            context, TextUtils2.getStringFormatted(R.string.save_confirm, "$parentFolderName$currentFolderName"),
            android.R.string.yes, android.R.string.no, object : DialogCallback() {
                override fun onResult(confirmed: Boolean) {
                    saveTrackToDevice(track, save)
                }
            })
    }

    private fun saveFeedToDeviceChecked(feed: Feed, save: Boolean) {
        // Returns early when requestStoragePermission returns false, without tracking or
        // confirming anything.
        if (!PermissionHelper.requestStoragePermission(context as? Activity, mBillingFragment)) return

        // The mp3 path logs a save attempt; the plain path logs a click tagged with the content
        // type.
        val trackEventAction: (contentType: AnalyticsEvent) -> Unit = { contentType ->
            if (save) AnalyticsTracker3.trackSaveToMemory(attempt = true)
            else AnalyticsTracker3.trackSaveToMemoryClick(contentType)
        }

        when (feed) {
            is Track -> {
                trackEventAction(AnalyticsEvent.SOLO)
                confirmSaveTrack(feed, save)
            }
            is Battle -> {
                // Feat battles are tracked as COLLAB and all other battles as BATTLE.
                feed.run { trackEventAction(if (isFeat) AnalyticsEvent.COLLAB else AnalyticsEvent.BATTLE) }
                // One confirmation is shown for each track the session user owns. This check uses
                // the session id, while the menu was built using currentUserId.
                feed.tracks.forEach { track ->
                    val user = track.user
                    if (user?.userId == UserSession.getUserId()) confirmSaveTrack(track, save)
                }
            }
        }
    }

    /**
     * Every method has an empty default body, so implementers override only the events they need.
     */
    interface FeedActionListener {
        fun onFeedDeleted(feed: Feed) {}
        fun onFeedPinned(feed: Feed) {}
        fun onInviteTaken(invite: Invite) {}
        fun onInviteDeleted(invite: Invite) {}
        fun onBattleHidden(battle: Battle) {}
        fun onRandomInviteForwarded() {}
        fun onSaveRequested() {}
        fun onSendToHot(feed: Feed) {}
    }

    /**
     * Links one action id and its feed to the shared callback and listener. It is created fresh
     * for each request, so it carries no state from one request to the next.
     */
    inner class ActionResultCallback(private val actionResId: Int, private val mFeed: Feed) : StateListener {
        /**
         * With no callback set, the elvis operator returns Unit, which keeps the expression-bodied
         * override valid.
         */
        override fun onFinish() = callback?.onFinish() ?: Unit

        override fun onRestoreState(success: Boolean, bundle: Bundle?) {
            // The state callback always runs first. Listener events follow only on success.
            callback?.onRestoreState(success, bundle)
            if (success) {
                when (actionResId) {
                    // The casts rely on each action id being used only with its matching feed
                    // type, as every callback created above does.
                    R.id.menu_feed_invite_delete -> listener?.onInviteDeleted(mFeed as Invite)
                    R.id.menu_feed_delete, R.id.menu_feed_track_delete -> listener?.onFeedDeleted(mFeed)
                    // The pinned feed is the one the server returned in the bundle, not the feed
                    // the menu was built from.
                    R.id.menu_feed_pin -> bundle?.getParcelable<Feed>("EXTRA_FEED")?.let {
                        listener?.onFeedPinned(it)
                    }
                    R.id.menu_feed_save_to_device, R.id.menu_feed_save_to_device_mp3 -> listener?.onSaveRequested()
                    R.id.menu_feed_hide_battle -> listener?.onBattleHidden(mFeed as Battle)
                    R.id.menu_feed_invite_random -> listener?.onRandomInviteForwarded()
                }
            }
        }
    }

}
