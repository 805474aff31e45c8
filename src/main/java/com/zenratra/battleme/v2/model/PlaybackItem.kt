/*
 * Wraps one playable thing (a feed entry such as a battle, track, local track or invite, or else a
 * beat or a draft) behind uniform accessors for the current track, its id, name, user, URL and
 * video flag. At construction the feed origin is sorted into either a battle wrapper, which keeps
 * the chosen track index, or a track wrapper. The is-flags are then derived from which wrapper is
 * set, or from whether beat and draft are non-null. The accessors check those flags in a fixed
 * priority order, battle first. Parcelling writes the feed, index, beat and draft, and reading
 * goes back through the primary constructor, so the wrappers are rebuilt on each read.
 */
package com.zenratra.battleme.v2.model

import android.os.Parcel
import android.os.Parcelable
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.wrapper.BattlePlayerWrapper
import com.zenratra.battleme.v2.model.wrapper.TrackPlayerWrapper
import unnamed.TextUtils2
import unnamed.UserSession

class PlaybackItem(
    val feedOrigin: Feed? = null,
    battleTrackIndex: Int = 0,
    val beat: Beat? = null,
    val draft: DraftItem? = null
) : Parcelable {

    /**
     * Reads the values in the same order that writeToParcel writes them: feed, track index, beat,
     * draft.
     */
    constructor(source: Parcel) : this(
        source.readParcelable(Feed::class.java.classLoader),
        source.readInt(),
        source.readParcelable(Beat::class.java.classLoader),
        source.readParcelable(DraftItem::class.java.classLoader))

    val battleWrapper: BattlePlayerWrapper?
    val trackWrapper: TrackPlayerWrapper?

    init {
        // Exactly one branch runs and assigns both vals. An Invite is played as its inner track,
        // so isInvite and isTrack can both be true.
        when (feedOrigin) {
            is Battle -> {
                battleWrapper = BattlePlayerWrapper(feedOrigin, battleTrackIndex)
                trackWrapper = null
            }

            is Track -> {
                trackWrapper = TrackPlayerWrapper(track = feedOrigin)
                battleWrapper = null
            }

            is LocalTrack -> {
                trackWrapper = TrackPlayerWrapper(localTrack = feedOrigin)
                battleWrapper = null
            }

            is Invite -> {
                trackWrapper = TrackPlayerWrapper(track = feedOrigin.track)
                battleWrapper = null
            }

            else -> {
                trackWrapper = null
                battleWrapper = null
            }
        }
    }

    val currentTrack: Track?
        get() = when {
            // getOrNull gives null when the index falls outside the battle's track list, so a bad
            // index yields no track instead of throwing.
            isBattle -> battleWrapper?.battle?.tracks?.getOrNull(battleWrapper.battleTrackIndex)
            isTrack -> trackWrapper?.track
            else -> null
        }

    /**
     * -1 means no track: an out-of-range battle index, a missing track or no battle or track at
     * all.
     */
    val currentTrackId: Int
        get() = when {
            isBattle -> {
                battleWrapper?.battle?.tracks?.getOrNull(battleWrapper.battleTrackIndex)?.trackId ?: -1
            }
            isTrack -> trackWrapper?.track?.trackId ?: -1
            else -> -1
        }

    val feedFromItem: Feed?
        get() = when {
        isBattle -> battleWrapper?.battle
        isTrack -> trackWrapper?.track
        else -> null
    }

    /**
     * Unlike feedFromItem, this also returns the beat or draft. A battle or track takes precedence
     * if the item holds one of those as well.
     */
    val innerItem: Any?
        get() = when {
            isBattle -> battleWrapper?.battle
            isTrack -> trackWrapper?.track
            isBeat -> beat
            isDraft -> draft
            else -> null
        }

    val remoteUrl: String?
        get() = when {
            isBattle -> battleWrapper?.battle?.tracks?.getOrNull(battleWrapper.battleTrackIndex)?.url
            isTrack -> trackWrapper?.track?.url
            isBeat -> beat?.url
            // For drafts the local file path is preferred over the remote one, so the value need
            // not be a remote URL.
            isDraft -> draft?.mediaLocalPath ?: draft?.mediaRemotePath
            else -> null
        }

    val trackName: String
        get() {
            return when {
                isBattle -> battleWrapper?.battle?.tracks?.getOrNull(battleWrapper.battleTrackIndex)
                    .getTrackNameSafe()
                isTrack -> trackWrapper?.track.getTrackNameSafe()
                isLocalTrack -> trackWrapper?.localTrack?.name
                isBeat -> beat?.name
                // Concatenating onto a nullable name still yields a non-null string, so drafts
                // never reach the empty-title fallback below.
                isDraft -> draft?.name + " ${TextUtils2.getString(R.string.player_draft_name_suffix)}"
                else -> null
            } ?: TextUtils2.getString(R.string.track_empty_title)
        }

    val uid: String?
        get() = when {
        isBattle -> battleWrapper?.battle?.uid
        isTrack -> trackWrapper?.track?.uid
        isLocalTrack -> trackWrapper?.localTrack?.uid
        // The uid is generated from the beat id tagged with the BEAT content type, with 0 used
        // when no id is available.
        isBeat -> UidContentType.generateUidFromId(UidContentType.BEAT, beat?.id ?: 0)
        else -> null
    }

    val userName: String
        get() = when {
            isBattle -> battleWrapper?.battle?.tracks?.getOrNull(battleWrapper.battleTrackIndex)?.user?.displayName
            isTrack -> trackWrapper?.track?.user?.displayName
            // Local tracks and drafts take the session's display name, and only when their userId
            // matches the signed-in user. Otherwise "Unknown" is used.
            isLocalTrack -> trackWrapper?.localTrack?.takeIf { it.userId == UserSession.getUserId() }?.run { UserSession.getDisplayName() }
            isBeat -> beat?.user?.displayName
            isDraft -> draft?.takeIf { it.userId == UserSession.getUserId() }?.run { UserSession.getDisplayName() }
            else -> null
        } ?: "Unknown"

    val isBattle: Boolean
        get() = battleWrapper?.battle != null

    /**
     * Requiring no battle wrapper keeps this flag from overlapping with isBattle.
     */
    val isTrack: Boolean
        get() = battleWrapper == null && trackWrapper?.track != null

    val isInvite: Boolean
        get() = feedOrigin is Invite

    val isLocalTrack: Boolean
        get() = battleWrapper == null && trackWrapper?.localTrack != null

    val isBeat: Boolean
        get() = beat != null

    val isDraft: Boolean
        get() = draft != null

    val isValidItem: Boolean
        get() = when {
            // A battle counts as playable only when it has exactly two tracks. Any other count, or
            // no track list, makes it invalid.
            isBattle -> battleWrapper?.battle?.tracks?.size == 2
            isTrack || isLocalTrack || isBeat -> true
            isDraft -> true
            else -> false
        }

    val isVideo: Boolean
        get() = when {
            isBattle -> battleWrapper?.battle?.tracks?.getOrNull(battleWrapper.battleTrackIndex)?.isVideo == true
            isTrack -> trackWrapper?.track?.isVideo == true
            isDraft -> draft?.isVideo == true
            else -> false
        }

    /**
     * feedOrigin is compared only through the wrappers built from it, together with beat and
     * draft.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlaybackItem

        if (battleWrapper != other.battleWrapper) return false
        if (trackWrapper != other.trackWrapper) return false
        if (beat != other.beat) return false
        if (draft != other.draft) return false

        return true
    }

    /**
     * Combines the same four fields as equals with the usual multiplier of 31, so equal items give
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = battleWrapper?.hashCode() ?: 0
        result = 31 * result + (trackWrapper?.hashCode() ?: 0)
        result = 31 * result + (beat?.hashCode() ?: 0)
        result = 31 * result + (draft?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = StringBuilder().apply {
        val contentHeader = when {
            isBattle -> "\n\tbattleId=${battleWrapper?.battle?.battleId};\n\tbattleTrack=${battleWrapper?.battleTrackIndex}"
            isTrack -> "\n\ttrackId=${trackWrapper?.track?.trackId}"
            // For a local track the file path is printed under the trackId label.
            isLocalTrack -> "\n\ttrackId=${trackWrapper?.localTrack?.filePath}"
            isBeat -> "\n\tbeatId=${beat?.id}"
            isDraft -> "\n\tdraft=${draft?.id}"
            else -> ""
        }

        append(contentHeader)
        append(";\n\t")
        append(remoteUrl)
    }.toString()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the battle when one is present, otherwise the raw feed origin. The wrappers are
        // not parcelled themselves. The index is written as 0 when there is no battle.
        dest.writeParcelable(battleWrapper?.battle ?: feedOrigin, flags)
        dest.writeInt(battleWrapper?.battleTrackIndex ?: 0)
        dest.writeParcelable(beat, flags)
        dest.writeParcelable(draft, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaybackItem> = object : Parcelable.Creator<PlaybackItem> {
            override fun createFromParcel(source: Parcel): PlaybackItem = PlaybackItem(source)
            override fun newArray(size: Int): Array<PlaybackItem?> = arrayOfNulls(size)
        }
    }
}

/**
 * True for a battle if any of its tracks belongs to the signed-in user, and for a track or invite
 * if its track's owner is that user. Local tracks, beats and drafts give false.
 */
val PlaybackItem.isMine: Boolean
    get() {
        val battle = battleWrapper?.battle
        return if (battleWrapper != null && battle != null) {
            battle.tracks.indexOfFirst { it.user?.userId == UserSession.getUserId() } != -1
        } else {
            trackWrapper?.track?.let { it.user?.userId == UserSession.getUserId() } == true
        }
    }
