/*
 * Chooses the concrete Feed class for a JSON object from its "uid" string.
 * UidContentType.getContentTypeFromUid classifies the uid, the when maps that kind to a model
 * class, and the caller's deserialization context then builds the object as that class. Several
 * kinds share a class: news and chat comments all become Comment, and users and starred users both
 * become User. Any kind not listed, including an unclassifiable uid, becomes FeedImpl, so the
 * result is never null because of an unknown type.
 */
package com.zenratra.battleme.v2.model.rest.deserializer

import com.zenratra.battleme.v2.model.Battle
import com.zenratra.battleme.v2.model.Comment
import com.zenratra.battleme.v2.model.Invite
import com.zenratra.battleme.v2.model.Like
import com.zenratra.battleme.v2.model.Photo
import com.zenratra.battleme.v2.model.Track
import com.zenratra.battleme.v2.model.User
import com.zenratra.battleme.v2.model.content.UidContentType
import com.zenratra.battleme.v2.model.mention.BattleFinishedMention
import com.zenratra.battleme.v2.model.mention.BattleJudgeInviteMention
import com.zenratra.battleme.v2.model.mention.InviteAcceptedMention
import com.zenratra.battleme.v2.model.mention.InviteStatusMention
import com.zenratra.battleme.v2.model.news.BattleComment
import com.zenratra.battleme.v2.model.news.BattleLike
import com.zenratra.battleme.v2.model.news.Feed
import com.zenratra.battleme.v2.model.news.FeedImpl
import com.zenratra.battleme.v2.model.news.Following
import com.zenratra.battleme.v2.model.news.MentionComment
import com.zenratra.battleme.v2.model.news.News
import com.zenratra.battleme.v2.model.news.TrackComment
import com.zenratra.battleme.v2.model.news.TrackLike
import java.lang.reflect.Type
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

class FeedDeserializer : JsonDeserializer<Feed> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Feed {
        // The element must be a JSON object; anything else fails the cast and throws.
        val uidElement = (json as JsonObject).get("uid")
        // A JSON null uid becomes an empty string and an absent uid becomes null; how either is
        // classified is left to getContentTypeFromUid.
        val uid = if (uidElement is JsonNull) "" else uidElement?.asString
        val contentClass = when(UidContentType.getContentTypeFromUid(uid)){
            UidContentType.BATTLE -> Battle::class.java
            UidContentType.TRACK_LIKE -> TrackLike::class.java
            UidContentType.TRACK -> Track::class.java
            UidContentType.BATTLE_LIKE -> BattleLike::class.java
            UidContentType.LIKE_COMMON -> Like::class.java
            // Generic comments map to MentionComment, while news and chat comments below map to
            // plain Comment.
            UidContentType.COMMENT_COMMON -> MentionComment::class.java
            UidContentType.COMMENT_NEWS,
            UidContentType.CHAT_REGION,
            UidContentType.CHAT_PRIVATE,
            UidContentType.CHAT_GROUP,
            UidContentType.CHAT_CLAN -> Comment::class.java
            UidContentType.BATTLE_COMMENT -> BattleComment::class.java
            UidContentType.TRACK_COMMENT -> TrackComment::class.java
            UidContentType.FOLLOWING -> Following::class.java
            UidContentType.INVITE -> Invite::class.java
            UidContentType.NEWS -> News::class.java
            UidContentType.PHOTO -> Photo::class.java
            UidContentType.USER,
            UidContentType.USER_STAR -> User::class.java
            UidContentType.INVITE_ACCEPTED -> InviteAcceptedMention::class.java
            // Only declined invites use the status mention class; accepted invites have their own
            // class above.
            UidContentType.INVITE_DECLINED -> InviteStatusMention::class.java
            UidContentType.BATTLE_INVITE_TO_JUDGE -> BattleJudgeInviteMention::class.java
            UidContentType.BATTLE_FINISHED -> BattleFinishedMention::class.java
            else -> FeedImpl::class.java
        }
        // Asking for the concrete class rather than Feed means an adapter registered with
        // registerTypeAdapter for Feed, as in DiscoverySectionDeserializer, is not matched again,
        // so the call does not come back here.
        return context.deserialize<Feed>(json, contentClass)
    }
}
