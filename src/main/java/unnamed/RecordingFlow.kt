/*
 * Drives the battle recording setup as a singleton shared across screens. start clears earlier
 * state, stores the invite, draft and beat, then either opens opponent selection or calls
 * setOpponent. setOpponent goes on to judge selection or to selectRecordingType, which fixes audio
 * or video and calls startRecording. startRecording ends in the notepad or video recorder when a
 * cached beat is known, in the beats list otherwise, or in track info editing for outgoing invites
 * and media drafts. Screens opened here read the public state, so calls must follow this order
 * within one flow.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.zenratra.battleme.R
import com.zenratra.battleme.section.battle.judge.JudgeSelectionActivity
import com.zenratra.battleme.section.battle.type.AudioVideoTypeSelectionActivity
import com.zenratra.battleme.section.battle.user.OpponentSelectionActivity
import com.zenratra.battleme.section.studio.EditTrackInfoActivity
import com.zenratra.battleme.section.studio.beat.BeatsFragment
import com.zenratra.battleme.section.video.recorder.VideoRecorderActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.isMedia
import com.zenratra.battleme.v2.model.isOutgoing
import com.zenratra.battleme.v2.ui.activity.section.NotepadActivity

object RecordingFlow {

    var invite: Invite? = null
        private set
    private var draft: DraftItem? = null
    private var beat: Beat? = null
    var opponent: User? = null
        private set
    var judges: List<User>? = null
        private set
    var video: Boolean = false
        private set
    var noOpponent: Boolean = false
        private set

    fun start(context: Context, noOpponent: Boolean = false, invite: Invite? = null, author: User? = null, targetUid: String? = null, draft: DraftItem? = null, beat: Beat? = null) {
        PlaybackManager.pause()

        // Clearing first keeps values from a previous flow from leaking into this one.
        reset()

        this.invite = invite
        this.draft = draft
        this.beat = beat

        if (noOpponent)
            setOpponent(context, null)
        else if (invite != null) {
            if (invite.isOutgoing()) {
                // For an outgoing invite the target user is preset as opponent, but opponent
                // selection still opens.
                invite.exTargetUserId?.let {
                    opponent = User(UidContentType.generateUidFromId(UidContentType.USER, it))
                }

                BattleMeIntent.startIntent(context, OpponentSelectionActivity.newIntent(context))
            } else {
                // For an incoming invite the opponent is the given author, or else the owner of
                // the invite's track.
                setOpponent(context, author ?: invite.track?.user)
            }
        } else if (author != null)
            setOpponent(context, author)
        else
            BattleMeIntent.startIntent(context, OpponentSelectionActivity.newIntent(context))
    }

    val isIncomingInvite: Boolean
        get() = invite != null && !invite!!.isOutgoing()

    val isNoIncomingInvite: Boolean
        get() = !isIncomingInvite

    fun hasOpponent(): Boolean {
        return opponent != null || noOpponent
    }

    fun startRecording(context: Context, video: Boolean) {
        this.video = video

        // Outgoing invites and media drafts skip beat selection and go straight to editing track
        // info.
        if ((invite == null || !invite!!.isOutgoing())
                && (draft == null || !draft!!.isMedia())) {

            // Video needs SDK 21 or later; older devices get a toast and the flow stops here.
            if (video && Build.VERSION.SDK_INT < 21) {
                ToastHelper.show(R.string.dialog_video_sdk_version_not_supported, false)
                return
            }

            var beat = beat
            if (beat == null && draft != null) {
                // Without an explicit beat, one is rebuilt from the draft's beat id and name, with
                // an empty name if that is null.
                beat = Beat(draft!!.beatId, draft!!.beatName ?: "", null, true)
            }
            // Only a beat that exists on disk with a valid hash skips the beats list.
            if (beat != null && BeatFileCache.isCached(beat)) {
                startWithBeat(context, beat)
            } else {
                val args: Bundle
                val opponentId = opponent?.userId ?: -1

                if (invite != null) {
                    // Invite args pass the invite's track owner as opponent, or -1 when unknown.
                    args = BeatsFragment.inviteArgs(invite!!.inviteId, invite!!.track?.user?.userId ?: -1, feat = false)
                } else {
                    // With no opponent chosen the id is -1.
                    args = BeatsFragment.opponentArgs(opponentId = opponentId, feat = false)
                }
                NavigationHelper.openBeats(context, args, video)
            }
        } else {
            BattleMeIntent.startIntent(context, EditTrackInfoActivity.createInviteIntent(context, invite, draft))
        }
    }

    fun startWithBeat(context: Context, beat: Beat) {
        this.beat = beat
        if (video)
            openVideoRecorder(context, beat)
        else
            openNotepad(context, beat)
    }

    fun selectRecordingType(context: Context, judges: List<User>?) {
        this.judges = judges

        val track = invite?.track
        // The type is already fixed when the invite track states it or the draft is media. For a
        // media draft with no invite, video follows the draft's isVideo, defaulting to false.
        val isVideo = (track != null && track.isVideo != null) || draft?.isMedia() == true

        if (isVideo) {
            startRecording(context, track?.isVideo ?: (draft?.isVideo ?: false))
        } else {
            // Devices below SDK 21 skip the type chooser and record audio.
            if (Build.VERSION.SDK_INT < 21)
                startRecording(context, false)
            else
                BattleMeIntent.startIntent(context, AudioVideoTypeSelectionActivity.newIntent(context))
        }
    }

    fun setOpponent(context: Context, opponent: User?) {
        // A null opponent means a solo recording.
        noOpponent = opponent == null
        this.opponent = opponent
        // Judges are taken from the invite and are null when there is none, overwriting any
        // earlier list.
        judges = invite?.judges?.users
        // Incoming invites and solo recordings need no judge choice.
        if (isIncomingInvite || noOpponent) {
            selectRecordingType(context, judges)
        } else {
            BattleMeIntent.startIntent(context, JudgeSelectionActivity.createIntent(context))
        }
    }

    fun reset() {
        opponent = null

        invite = null
        judges = null

        video = false

        noOpponent = false

        draft = null
        beat = null
    }

    fun openNotepad(context: Context, beat: Beat) {
        // The draft is updated so it remembers the beat chosen in this flow.
        draft?.let {
            it.beatId = beat.id
            it.beatName = beat.name
        }
        BattleMeIntent.startIntent(context, NotepadActivity.createIntent(
                context, BeatFileCache.getBeatPath(beat), beat.id, beat.md5, beat.name,
                inviteId = if (isIncomingInvite) invite?.inviteId ?: -1 else -1,
                opponentId = if (isIncomingInvite) invite?.track?.user?.userId ?: -1 else opponent?.userId ?: -1,
                isCallToBattleSong = isNoIncomingInvite,
                isEditLyrics = draft?.let { !it.isMedia() } == true,
                draftItem = draft))
    }

    fun openVideoRecorder(context: Context, beat: Beat) {
        BattleMeIntent.startIntent(context, VideoRecorderActivity.createIntent(
                context, beat.id, beat.name, BeatFileCache.getBeatPath(beat),
                inviteId = if (isIncomingInvite) invite?.inviteId ?: -1 else -1,
                opponentId = if (isIncomingInvite) invite?.track?.user?.userId ?: -1 else opponent?.userId ?: -1))
    }
}
