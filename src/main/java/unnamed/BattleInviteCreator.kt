/*
 * Runs one battle invite from a saved draft to a server result. setupDraft stores the draft and
 * recording options, then either uploads the track through TrackUploadHelper or hands off to
 * checkAndInvite; onInviteAccepted also starts the upload. When the upload finishes,
 * trackUploadCallback calls onTrackUploaded. That method records trackId and, based on
 * invitePending, userId and retryCount, sends a random, shared, accepted or direct invite. Every
 * server call ends in showError or onShareResult, and both report through
 * shareController.onRestoreState with false or true. The state these steps share is draftItem,
 * trackId and the base-class fields such as userId.
 */
package unnamed

import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BillingFragment
import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.ContentType
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.RestError
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.rest.request.InviteRequest
import com.zenratra.battleme.v2.model.rest.request.InviteType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import java.io.File
import unnamed.TextUtils2.getString

/**
 * Handler for the managing of the various aspects of the battle invite creation process. Should be hosted by a BillingFragment.
 */
open class BattleInviteCreator(billingFragment: BillingFragment) : BaseInviteController(billingFragment) {

    /**
     * Set by setupDraft, even to null. It supplies the media path, name, picture, description,
     * beat and effect data for the upload and for analytics.
     */
    private var draftItem: DraftItem? = null
    /**
     * Server id of the uploaded track, or 0 when the upload returned no track. Every invite
     * request builds its songUid from it, and clearDraft resets it to 0.
     */
    private var trackId: Int = 0
    /**
     * Only read by analytics, where a null value counts as not CUSTOM.
     */
    private var battleType: RecordingType? = null
    private var headset: Boolean? = null
    /**
     * Analytics fallback, used only when the draft has no effectMask of its own.
     */
    private var effectMask: Byte? = null
    /**
     * Passed through to TrackUploadHelper.checkUploadAllowed as its upload message.
     */
    private var uploadMessage: String? = null

    /**
     * Handed to TrackUploadHelper. A success may carry a null Track, which becomes trackId 0. Any
     * error, whatever its detail, goes to onTrackUploadFailed.
     */
    private val trackUploadCallback = object : ApiCallback<Track>() {
        override fun onSuccess2(t: Track?, response: Response) {
            onTrackUploaded(t)
        }

        override fun onError(erroResponse: ErrorResponse?, error: RetrofitError?) {
            onTrackUploadFailed()
        }
    }

    private fun acceptInvite2() {
        val retryCount = retryCount
        // Reached only after validateInvite succeeds. It sends retryCount, the uploaded trackId
        // and shareSuccessful to the accept call.
        WebApiManager.getApi().acceptInvite(retryCount, trackId, shareSuccessful, object : ApiCallback<Battle>() {

            override fun onSuccess2(battle: Battle?, response: Response) {
                // Analytics run before the result is reported; INCOMING selects the accept events.
                trackInviteEvent(battle, InviteSource.INCOMING)
                shareMessage = battle?.shareUrl
                Logger.debug("Invite accepted successfully")
                // canInvite is set true only on this successful accept.
                canInvite = true
                onShareResult(shareMessage, battle)
            }

            override fun onError(erroResponse: ErrorResponse?, error: RetrofitError?) {
                // A null error makes the message read "null".
                showError("Accept invitation error: ${error?.toString()}", true)
            }

        })
    }

    /**
     * Ensures that the invite id is valid.
     */
    private fun validateInvite(retryCount: Int) {
        // The returned Invite is not inspected, so any successful response counts as valid and
        // moves on to acceptance.
        WebApiManager.getApi().getInvite(retryCount, null, object : ApiCallback<Invite>() {

            override fun onSuccess2(t: Invite?, response: Response) {
                Logger.debug("Invite is valid")
                acceptInvite2()
            }

            override fun onError(erroResponse: ErrorResponse?, error: RetrofitError?) {
                Logger.debug("Invite is invalid")
                showError(getString(R.string.invite_invalid), true)
            }
        })
    }

    /**
     * Abandon the current draft. The track is deleted as well as clearing any media file that may have been produced.
     */
    private fun clearDraft() {
        // Does nothing when there is no draft. Otherwise trackId goes back to 0, the same value
        // onTrackUploaded stores for a missing track.
        draftItem?.let { draft ->
            Logger.info("deleteTrack();")

            this.trackId = 0

            // A missing file is not an error here, because File.delete just returns false and the
            // result is ignored.
            draft.mediaLocalPath?.let { File(it).delete() }

            DraftRepository.getInstance().deleteDraft(draft)
        }
    }

    /**
     * Send the invite
     */
    override fun sendInvite() {
        // Open invite: no opponent uid. judgesUids keeps only the non-null uids of opponents, or
        // is null when opponents is null.
        WebApiManager.getApi().inviteUser(InviteRequest(
                songUid = UidContentType.generateUidFromId(UidContentType.TRACK, trackId),
                _target = InviteType.OPEN,
                opponentUid = null,
                isBlind = inviteSent,
                isPublicResults = closeRequested,
                judgesUids = opponents?.mapNotNullTo(ArrayList<String>()) { it.uid }),
                object : ApiCallback<Invite>() {

            override fun onSuccess2(invite: Invite?, response: Response) {
                trackInviteEvent(null, InviteSource.SOCIAL)
                shareMessage = invite?.shareUrl
                Logger.debug("shareLink: $shareMessage")

                // -3: invite by sharing
                if (userId == -3) {
                    // Only a userId of -3 reports a result here. For any other id the share link
                    // is stored in shareMessage, but no result is reported from this callback.
                    onShareSuccess(invite)
                }

            }

            override fun onError(errorResponseResponse: ErrorResponse?, error: RetrofitError?) {
                Logger.debug("User invite with promocode error")
                showError("ser invite with promocode error", true)
            }
        })
    }

    /**
     * Invites a particular user not using promocode
     */
    open fun inviteUser() {
        Logger.info("inviteLocalUser")
        // Reached from onTrackUploaded when userId > 0 and retryCount is not positive. The
        // opponent uid is built from userId.
        WebApiManager.getApi().inviteUser(InviteRequest(
                songUid = UidContentType.generateUidFromId(UidContentType.TRACK, trackId),
                _target = InviteType.USER,
                opponentUid = UidContentType.generateUidFromId(UidContentType.USER, userId),
                isBlind = inviteSent,
                isPublicResults = closeRequested,
                judgesUids = opponents?.mapNotNullTo(ArrayList<String>()) { it.uid }),
                object : ApiCallback<Invite>() {

            override fun onSuccess2(invite: Invite?, response: Response) {
                trackInviteEvent(null, InviteSource.OUTGOING)
                Logger.debug("User invited successfully")
                shareMessage = invite?.shareUrl
                onShareResult(shareMessage, invite)
            }

            override fun onError(errorResponseResponse: ErrorResponse?, error: RetrofitError?) {

                // Stays empty unless an HTTP error is parsed, so a network failure produces a
                // message ending in ": ".
                var errorDetails = ""

                //trying to get error message text from server answer
                error?.takeIf { it.kind == RetrofitError.Kind.HTTP }?.let {
                    try {

                        // getBodyAs can throw when the body does not match RestError. The catch
                        // then falls back to the error's toString.
                        val errorAnswer = it.getBodyAs(RestError::class.java) as RestError

                        // A null userMsg gives an empty detail rather than "null".
                        errorDetails = if (errorAnswer.userMsg == null) {
                            ""
                        } else {
                            errorAnswer.userMsg
                        }

                    } catch (ex: Exception) {
                        errorDetails = it.toString()
                    }

                }

                Logger.debug("inviteLocalUser User invitation error")
                showError("Invitation of user error: " + errorDetails, true)
            }
        })
    }

    /**
     * Invites a random user using mr.Random
     */
    open fun inviteRandomUser() {
        Logger.info("invite random")
        Logger.debug("userId $userId")
        Logger.debug("trackId $trackId")

        // Random opponent: the server picks the opponent, so opponentUid is null.
        WebApiManager.getApi().inviteUser(InviteRequest(
                songUid = UidContentType.generateUidFromId(UidContentType.TRACK, trackId),
                _target = InviteType.RANDOM,
                opponentUid = null,
                isBlind = inviteSent,
                isPublicResults = closeRequested,
                judgesUids = opponents?.mapNotNullTo(ArrayList<String>()) { it.uid }),
                object : ApiCallback<Invite>() {

            override fun onSuccess2(invite: Invite?, response: Response) {
                trackInviteEvent(null, InviteSource.RANDOM)
                Logger.debug("User invited Mr.Random successfully")
                shareMessage = invite?.shareUrl
                // userId is reset to 0 after success, even when the call came from the
                // invitePending path with a nonzero id. The user name and source are logged before
                // the result is reported.
                userId = 0
                logUserName(getString(R.string.random_user))
                logSource("random_battle")
                onShareResult(shareMessage, invite)
            }

            override fun onError(errorResponseResponse: ErrorResponse?, error: RetrofitError?) {
                Logger.info("Mr.Random invitation error")
                showError("Invitation of random user error: " + error?.toString(), true)
            }
        })
    }

    /**
     * Track the user's battle/invite interaction
     */
    private fun trackInviteEvent(battle: Battle?, source: InviteSource) {

        // Non-friend invites use shareSuccessful to choose between collab and battle events.
        // Friend invites always use battle events.
        if (!friendInvite) {

            // For example, shareSuccessful true with source OUTGOING gives COLLAB_INVITE, and
            // false with INCOMING gives BATTLE_ACCEPT.
            val event = if (shareSuccessful) {
                if (source == InviteSource.INCOMING) AnalyticsEvent.COLLAB_ACCEPT else AnalyticsEvent.COLLAB_INVITE

            } else {
                if (source == InviteSource.INCOMING) AnalyticsEvent.BATTLE_ACCEPT else AnalyticsEvent.BATTLE_INVITE
            }

            val isNotCustom = battleType != RecordingType.CUSTOM
            val beatId: Int? = draftItem?.beatId
            val hasName = !draftItem?.name.isNullOrEmpty()
            val hasDescription = !draftItem?.description.isNullOrEmpty()
            val hasPicture = !draftItem?.picLocalPath.isNullOrEmpty()
            val isHeadset = draftItem?.isHeadset ?: false
            // The draft's mask wins, and the mask passed to setupDraft is used only when the
            // draft's is null.
            val mask: Byte? = draftItem?.effectMask ?: effectMask
            AnalyticsTracker.trackContentEvent(false, event, isNotCustom, beatId, hasName, hasDescription, hasPicture, isHeadset, mask, headset, null, null, null, null, null)
            AnalyticsTracker.trackUploads()
            // Only a non-collab incoming accept from a user listed in SettingsManager.getWhippingBoys() is
            // tracked.
            if (!shareSuccessful && source == InviteSource.INCOMING && SettingsManager.getWhippingBoys().contains(userId)) {
                // WhippingBoy has accepted invitation for the new battle
                AnalyticsTracker3.trackWhippingBoy(true, false, userId)
            }

        } else {

            val event = if (source == InviteSource.INCOMING) AnalyticsEvent.BATTLE_ACCEPT else AnalyticsEvent.BATTLE_INVITE
            val beatId: Int? = draftItem?.beatId
            val draft = draftItem
            // True only when a draft exists and its name does not contain "video". For example,
            // the name "my video take" gives false, a null name gives true, and a null draft gives
            // false.
            val hasNoVideo = draft != null && draft.name?.contains("video") != true
            val hasDescription = !draftItem?.description.isNullOrEmpty()

            // This value sits in the position where the other branch passes hasName.
            AnalyticsTracker.trackContentEvent(true, event, true, beatId, hasNoVideo, hasDescription, null, null, null, null, null, null, null, null, null)
        }
    }

    /**
     * Respond to a failure during the track upload initiation.
     */
    fun onTrackUploadFailed() {
        Logger.info("track uploaded error")
        // A fixed message, shown both for callback errors and for exceptions thrown while setting
        // up the upload.
        showError("Track upload error. Please try once again later", true)

    }

    /**
     * Respond to the completion of the track upload process.
     *
     * @param result Track uploaded on the server
     */
    open fun onTrackUploaded(result: Track?) {
        Logger.debug("track uploaded successfully")
        Logger.debug("opponentId == $userId")

        // A null result leaves trackId at 0, which is still used to build the songUid of the
        // invite that follows.
        trackId = result?.trackId ?: 0
        // 0: no opponent chosen, -3: invite by sharing
        if (invitePending || userId == 0) {
            // invitePending takes precedence over userId. Negative ids other than -3, such as -4,
            // match no branch here.
            inviteRandomUser()
        } else if (userId == -3) {
            startInviteShare()
        } else if (userId > 0) {
            // With a positive retryCount, the invite is validated and then accepted; otherwise a
            // new direct invite is sent.
            if (retryCount > 0) {
                validateInvite(retryCount)
            } else {
                inviteUser()
            }
        }
    }

    /**
     * Uploads the track with the specified configuration, and then follows up by sending the invite.
     */
    private fun uploadTrackAndInvite() {
        // Catches only exceptions thrown while preparing the upload. Failures that happen later
        // arrive through trackUploadCallback.
        try {

            val mediaPath = draftItem?.mediaLocalPath

            val trackName: String? = draftItem?.name

            Logger.info("uploadTrackAndInvite localTrackName = $trackName")
            Logger.info("uploadTrackAndInvite localTrackPath = $mediaPath")

            // -4: tournament opponent
            val type = if (this is TournamentInvite || userId == -4) {
                ContentType.TOURNAMENT
            } else {
                ContentType.BATTLE
            }

            // With no media path, no upload starts and nothing is reported.
            mediaPath?.let {
                // Missing draft values fall back to defaults: an empty name, beatId 0 and headset
                // false.
                TrackUploadHelper.checkUploadAllowed(
                        billingFragment,
                        type,
                        it,
                        trackName ?: "",
                        draftItem?.picLocalPath,
                        draftItem?.description,
                        draftItem?.isHeadset ?: false,
                        draftItem?.beatId ?: 0,
                        friendInvite,
                        draftItem?.effectMask,
                        trackUploadCallback,
                        shareController,
                        R.string.dialog_upload_for_free_tomorrow,
                        uploadMessage,
                        null)
            }

        } catch (ex: Exception) {
            onTrackUploadFailed()
        }
    }

    /**
     * Set up the draft for the upcoming operation
     *
     * @param draftItem Draft item to use in the upcoming operation
     * @param battleType Battle type of the upcoming operation
     */
    fun setupDraft(draftItem: DraftItem?, battleType: RecordingType?, inviteType: InviteMode?, effectMask: Byte?, headset: Boolean?, uploadMessage: String?) {
        // Assigned before the null check, so a null draft also clears any earlier draft.
        this.draftItem = draftItem
        if (draftItem == null) {
            showError(getString(R.string.error_update_track), true)
            return
        }

        this.battleType = battleType
        this.effectMask = effectMask
        this.headset = headset
        this.uploadMessage = uploadMessage
        // The share controller is finished before the upload or invite begins.
        shareController?.onFinish()
        Logger.debug("opponentId = $userId")
        // userId 0, -3 or -4, or invitePending, uploads right away. Any other id goes through
        // checkAndInvite, which may later lead to onInviteAccepted.
        if (invitePending || userId == 0 || userId == -3 || userId == -4) {
            uploadTrackAndInvite()
        } else {
            checkAndInvite()
        }
    }

    /**
     * Reports an error to the share controller
     *
     * @param msg Error message to be used
     * @param waitBeforeRelease Stored under OPPONENT_ACCEPT_INVITES in the result bundle
     */
    override fun showError(msg: String?, waitBeforeRelease: Boolean) {
        Logger.debug("msg = $msg")
        // Both keys are always written, and the message may be null.
        val bundle = Bundle().apply {
            putBoolean("OPPONENT_ACCEPT_INVITES", waitBeforeRelease)
            putString("EXTRA_ERROR_MESSAGE", msg)
        }

        // false marks a failed outcome; onShareResult passes true.
        shareController?.onRestoreState(false, bundle)
    }

    override fun onInviteAccepted() {
        // Starts the upload, which then leads back through onTrackUploaded.
        uploadTrackAndInvite()
    }

    override fun onShareResult(shareLink: String?, feed: Feed?) {

        Logger.debug("endSetupWithSuccess")
        // The media file and the stored draft are deleted before the result goes out. The feed may
        // be a Battle, an Invite or null.
        clearDraft()
        val result = Bundle().apply {
            putParcelable("EXTRA_FEED", feed)
        }

        shareController?.onRestoreState(true, result)
    }
}
