package unnamed

import com.zenratra.battleme.v2.model.DraftItem

/**
 * Keeps a studio recording as a draft of the current user.
 */
object TrackHelper {

    /** Stores a new draft of the recording (media, picture, texts, beat, effects, headset) and returns it. */
    @JvmStatic
    fun createOrUpdateDraft(
        mediaPath: String?, picturePath: String?, name: String?, headsetUsed: Boolean, beatId: Int, beatName: String?,
        description: String?, effectMask: Byte?, isVideo: Boolean, lyrics: String?
    ): DraftItem {
        val draft = DraftItem(
            id = DraftItem.generateUuid(),
            userId = UserSession.getUserId(),
            updatedAt = System.currentTimeMillis(),
            name = name,
            description = description,
            beatId = beatId,
            beatName = beatName,
            mediaLocalPath = mediaPath,
            picLocalPath = picturePath,
            lyrics = lyrics,
            effectMask = effectMask,
            isHeadset = headsetUsed,
            isVideo = isVideo
        )
        DraftRepository.getInstance().saveDraft(draft)
        return draft
    }
}
