/*
 * Converts the app's model objects to and from rows of its local Android database. Each *ToValues
 * method flattens an object into a ContentValues keyed by column name, and each *FromCursor method
 * rebuilds an object from the cursor's current row, looking columns up by name. Readers and
 * writers are paired by column set, so a column renamed on one side must be renamed on the other.
 * Most booleans are stored as the text "true"/"false", while beats and drafts use 0/1 integers,
 * and nested data such as judges and beat tags is stored as JSON through the shared Gson instance.
 * feedFromCursor dispatches on FeedType to the matching reader, and feedOrderToValues builds the
 * rows that give feed entries their type and sort position.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.Beat;
import com.zenratra.battleme.v2.model.Crew;
import com.zenratra.battleme.v2.model.DraftItem;
import com.zenratra.battleme.v2.model.Invite;
import com.zenratra.battleme.v2.model.Photo;
import com.zenratra.battleme.v2.model.Skin;
import com.zenratra.battleme.v2.model.Track;
import com.zenratra.battleme.v2.model.User;
import com.zenratra.battleme.v2.model.feed.BattleJudges;
import com.zenratra.battleme.v2.model.news.BattleComment;
import com.zenratra.battleme.v2.model.news.BattleLike;
import com.zenratra.battleme.v2.model.news.Feed;
import com.zenratra.battleme.v2.model.news.FeedType;
import com.zenratra.battleme.v2.model.news.Following;
import com.zenratra.battleme.v2.model.news.MentionComment;
import com.zenratra.battleme.v2.model.news.News;
import com.zenratra.battleme.v2.model.news.Social;
import com.zenratra.battleme.v2.model.news.TrackComment;
import com.zenratra.battleme.v2.model.news.TrackLike;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the Gson instance, and every method is static. Each reader handles only
 * the cursor's current row and never moves or closes the cursor, so positioning and closing are
 * left to the caller. A required column missing from the cursor makes getColumnIndexOrThrow throw
 * IllegalArgumentException.
 */
public class EntityMapper {

    /**
     * Shared Gson that writes judges_json and tags and parses them back. It is public and
     * non-final, so code elsewhere could replace it for every method here.
     */
    public static Gson json = new Gson();

    /**
     * Writes the skin under serverId rather than under any user id held on the skin. The type is
     * stored as its enum ordinal, which skinFromCursor passes back to setType as an int, so
     * reordering the skin type constants would change the meaning of rows already stored.
     */
    public static ContentValues skinToValues(Skin skin, int serverId)  {
        ContentValues values = new ContentValues();
        values.put("id", skin.getId());
        values.put("user_id", serverId);
        values.put("type", skin.getType().ordinal());
        values.put("free", String.valueOf(skin.isFree()));
        values.put("url", skin.getUrl());
        values.put("font_color", skin.getFontColor());
        return values;
    }

    /**
     * Writes the full profile column set that userFromFullCursor reads back. Only the crew's uid
     * is stored here; crew name and icon go through crewToValues.
     */
    public static ContentValues userToValues(User user) {
        ContentValues values = new ContentValues();
        values.put("display_name", user.getDisplayName());
        values.put("user_id", user.getUserId());
        values.put("email", user.getEmail());
        values.put("respect_points", user.getRespectPoints());
        values.put("money", user.getMoney());
        values.put("status", user.getStatus());
        values.put("track_url", user.getTrack());
        values.put("username", user.getUserName());
        values.put("userpic_url", user.getUserpic());
        values.put("views", user.getViews());
        values.put("followed", String.valueOf(user.isFollowed()));
        values.put("location", user.getLocation());
        Crew crew = user.getCrew();
        // A user without a crew stores a null crew_uid instead of failing on crew.getUid().
        values.put("crew_uid", crew != null ? crew.getUid() : null);
        values.put("music_style", user.getMusicStyle());
        return values;
    }

    /**
     * Inverse of crewToValues: rebuilds a crew from its uid, then sets name and icon.
     */
    public static Crew crewFromCursor(Cursor cursor) {
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        Crew crew = new Crew(uid);
        crew.setName(name);
        crew.setIcon(icon);
        return crew;
    }

    /**
     * Arguments follow the DraftItem constructor order: id, owner, update time, name, description,
     * beat id and name, local and remote media paths, local and remote picture paths, lyrics,
     * effect mask, then the headset and video flags. Headset and video are stored as integers, so
     * any non-zero value reads as true.
     */
    public static DraftItem draftItemFromCursor(Cursor cursor) {
        // The stored int is narrowed to a byte, which keeps its low eight bits. draftItemToValues
        // writes only byte values, so they come back unchanged.
        Byte effectMask = (byte) cursor.getInt(cursor.getColumnIndexOrThrow("effect_mask"));
        // -128 marks a draft stored without an effect mask
        if (effectMask == -128) effectMask = null;
        return new DraftItem(cursor.getString(cursor.getColumnIndexOrThrow("id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("user_id")),
                cursor.getLong(cursor.getColumnIndexOrThrow("updated_at")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("descr")),
                cursor.getInt(cursor.getColumnIndexOrThrow("beat_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("beat_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("media_path_local")),
                cursor.getString(cursor.getColumnIndexOrThrow("media_path_remote")),
                cursor.getString(cursor.getColumnIndexOrThrow("pic_path_local")),
                cursor.getString(cursor.getColumnIndexOrThrow("pic_path_remote")),
                cursor.getString(cursor.getColumnIndexOrThrow("lyrics")),
                effectMask,
                cursor.getInt(cursor.getColumnIndexOrThrow("headset")) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow("video")) != 0);
    }

    /**
     * Builds a new draft from a row with a different column layout (date, path_local, pic_path,
     * headset_on). The id comes from DraftItem.generateUuid() and the owner from
     * UserSession.getUserId(), not from the row, so the draft carries none of the source row's
     * identity.
     */
    public static DraftItem newDraftItemFromCursor(Cursor cursor) {
        // By the constructor order used in draftItemFromCursor, date fills the update time,
        // path_local the local media path and pic_path the local picture path. The beat name is
        // empty, and the remote paths, lyrics and effect mask are null, the last meaning no mask.
        return new DraftItem(DraftItem.generateUuid(),
                UserSession.getUserId(),
                cursor.getLong(cursor.getColumnIndexOrThrow("date")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("descr")),
                cursor.getInt(cursor.getColumnIndexOrThrow("beat_id")),
                "",
                cursor.getString(cursor.getColumnIndexOrThrow("path_local")),
                null,
                cursor.getString(cursor.getColumnIndexOrThrow("pic_path")),
                null,
                null,
                null,
                cursor.getInt(cursor.getColumnIndexOrThrow("headset_on")) != 0,
                cursor.getInt(cursor.getColumnIndexOrThrow("video")) != 0);
    }

    /**
     * Rebuilds a comment from the columns battleCommentToValues writes. The battle and the user
     * are stub objects holding only ids, uids and, for the battle, the feat flag, because the
     * comment row carries no other details about them.
     */
    public static BattleComment battleCommentFromCursor(Cursor cursor) {
        int battleId = cursor.getInt(cursor.getColumnIndexOrThrow("battle_id"));
        String battleUid = cursor.getString(cursor.getColumnIndexOrThrow("battle_uid"));
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("text_comment"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String userUid = cursor.getString(cursor.getColumnIndexOrThrow("user_uid"));
        String feat = cursor.getString(cursor.getColumnIndexOrThrow("feat"));

        BattleComment battleComment = new BattleComment();
        battleComment.setOrderId(orderId);
        battleComment.setUid(uid);
        battleComment.setTs(ts);
        Battle battle = new Battle(battleId);
        // Boolean.parseBoolean gives true only for the text "true" in any letter case; null or any
        // other text gives false. Every text boolean read here relies on this.
        battle.setFeat(Boolean.parseBoolean(feat));
        battle.setUid(battleUid);
        battleComment.setBattle(battle);
        battleComment.setText(comment);
        User user = new User(userId);
        user.setUid(userUid);
        battleComment.setUser(user);
        return battleComment;
    }

    /**
     * Reads the feed form of a battle written by battleToSyncValues. Besides the battle fields it
     * restores the feed's order_id, uid, ts and round, which battleFromCompactCursor does not
     * read. The finish_at column feeds setFinishedAt.
     */
    public static Battle battleFromCursor(Cursor cursor) {
        int battleId = cursor.getInt(cursor.getColumnIndexOrThrow("battle_id"));
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String feedUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long feedTs = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));

        int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        int round = cursor.getInt(cursor.getColumnIndexOrThrow("round"));
        String shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
        String finished = cursor.getString(cursor.getColumnIndexOrThrow("finished"));
        int winner = cursor.getInt(cursor.getColumnIndexOrThrow("winner"));
        int playbackCount = cursor.getInt(cursor.getColumnIndexOrThrow("playback_count"));
        String video = cursor.getString(cursor.getColumnIndexOrThrow("video"));
        String feat = cursor.getString(cursor.getColumnIndexOrThrow("feat"));
        String favorite = cursor.getString(cursor.getColumnIndexOrThrow("favorite"));
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        String recommendation = cursor.getString(cursor.getColumnIndexOrThrow("recommendation"));
        String publicResults = cursor.getString(cursor.getColumnIndexOrThrow("public_results"));
        String judgesJson = cursor.getString(cursor.getColumnIndexOrThrow("judges_json"));
        long finishedAt = cursor.getLong(cursor.getColumnIndexOrThrow("finish_at"));

        Battle battle = new Battle();
        battle.setBattleId(battleId);
        battle.setOrderId(orderId);
        battle.setUid(feedUid);
        battle.setTs(feedTs);
        battle.setCommentCount(commentCount);
        battle.setRound(round);
        battle.setShareUrl(shareUrl);
        battle.setFinished(Boolean.parseBoolean(finished));
        battle.setWinner(winner);
        battle.setPlaybackCount(playbackCount);
        battle.setVideo(Boolean.parseBoolean(video));
        battle.setFeat(Boolean.parseBoolean(feat));
        battle.setFavorite(Boolean.parseBoolean(favorite));
        battle.setVoteCount(voteCount);
        battle.setVoted(Boolean.parseBoolean(voted));
        battle.setRecommendation(recommendation);
        battle.setPublicResults(Boolean.parseBoolean(publicResults));
        // A judges_json that Gson cannot parse is swallowed so that the rest of the battle still
        // loads, and setJudges is then never called. A null column hands Gson a null string, which
        // it maps to null judges.
        try {
            battle.setJudges(json.fromJson(judgesJson, BattleJudges.class));
        } catch (Exception ignored) {
        }
        battle.setFinishedAt(finishedAt);
        return battle;
    }

    /**
     * Same stub pattern as battleCommentFromCursor without the text; reads the columns
     * battleLikeToValues writes.
     */
    public static BattleLike battleLikeFromCursor(Cursor cursor) {
        int battleId = cursor.getInt(cursor.getColumnIndexOrThrow("battle_id"));
        String battleUid = cursor.getString(cursor.getColumnIndexOrThrow("battle_uid"));
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String userUid = cursor.getString(cursor.getColumnIndexOrThrow("user_uid"));
        String feat = cursor.getString(cursor.getColumnIndexOrThrow("feat"));

        BattleLike battleLike = new BattleLike();
        battleLike.setOrderId(orderId);
        battleLike.setUid(uid);
        User user = new User(userId);
        user.setUid(userUid);
        battleLike.setUser(user);
        Battle battle = new Battle(battleId);
        battle.setFeat(Boolean.parseBoolean(feat));
        battle.setUid(battleUid);
        battleLike.setBattle(battle);
        battleLike.setTs(ts);
        return battleLike;
    }

    /**
     * Reads a track from a cursor that may lack order_id and battle_id. getColumnIndex returns -1
     * for a missing column, so those fall back to an empty order id and a battle id of -1, while
     * every other column is still required. The user is a stub carrying only its id.
     */
    public static Track trackFromSearchCursor(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        int orderIdIndex = cursor.getColumnIndex("order_id");
        String orderId = orderIdIndex >= 0 ? cursor.getString(orderIdIndex) : "";
        int battleIdIndex = cursor.getColumnIndex("battle_id");
        int battleId = battleIdIndex >= 0 ? cursor.getInt(battleIdIndex) : -1;
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        String shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("img_url"));
        int playbackCount = cursor.getInt(cursor.getColumnIndexOrThrow("playback_count"));
        String video = cursor.getString(cursor.getColumnIndexOrThrow("video"));
        String videoPreview = cursor.getString(cursor.getColumnIndexOrThrow("videoPreview"));

        Track track = new Track();
        track.setName(name);
        track.setBattleId(battleId);
        track.setOrderId(orderId);
        track.setUid(uid);
        track.setTrackId(id);
        track.setUrl(url);
        track.setUser(new User(userId));
        track.setVoteCount(voteCount);
        track.setVoted(Boolean.parseBoolean(voted));
        track.setShareUrl(shareUrl);
        track.setComment(comment);
        track.setImgUrl(imgUrl);
        track.setPlaybackCount(playbackCount);
        track.setVideo(Boolean.parseBoolean(video));
        track.setVideoPreview(videoPreview);
        return track;
    }

    /**
     * Reads the columns followingToValues writes and rebuilds both sides of the relation as stub
     * users with id and uid. The followed_* columns become the followed user and the follower_*
     * columns the follower, so swapping these prefixes on either side would invert who follows
     * whom.
     */
    public static Following followingFromCursor(Cursor cursor) {
        int followed_id = cursor.getInt(cursor.getColumnIndexOrThrow("followed_id"));
        String followed_uid = cursor.getString(cursor.getColumnIndexOrThrow("followed_uid"));
        int follower_id = cursor.getInt(cursor.getColumnIndexOrThrow("follower_id"));
        String follower_uid = cursor.getString(cursor.getColumnIndexOrThrow("follower_uid"));
        String order_id = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));

        Following following = new Following();
        following.setOrderId(order_id);
        following.setUid(uid);
        following.setTs(ts);

        User user = new User(followed_id);
        user.setUid(followed_uid);
        following.setFollowed(user);

        // Reusing the local variable is harmless: the followed user has already been handed to
        // setFollowed, and reassigning the variable does not change that reference.
        user = new User(follower_id);
        user.setUid(follower_uid);
        following.setFollower(user);
        return following;
    }

    /**
     * Picks the reader for a row whose feed type the caller already knows, such as the name stored
     * in the type column by feedOrderToValues. The readers need different columns, so passing the
     * wrong type makes getColumnIndexOrThrow throw. BATTLE and TRACK use the feed-shaped readers
     * battleFromCursor and trackFromFeedCursor, not the compact, record, battle or search ones.
     */
    public static Feed feedFromCursor(FeedType feedType, Cursor cursor) {
        switch (feedType) {
            case BATTLE: return battleFromCursor(cursor);
            case TRACK: return trackFromFeedCursor(cursor);
            case NEWS: return newsFromCursor(cursor);
            case USER: return userFromCursor(cursor);
            case PHOTO: return photoFromCursor(cursor);
            case FOLLOWING: return followingFromCursor(cursor);
            case SOCIAL: return socialFromCursor(cursor);
            case INVITE: return inviteFromCursor(cursor);
            case BATTLE_COMMENT: return battleCommentFromCursor(cursor);
            case TRACK_COMMENT: return trackCommentFromCursor(cursor);
            case MENTION_COMMENT: return mentionCommentFromCursor(cursor);
            case BATTLE_LIKE: return battleLikeFromCursor(cursor);
            case TRACK_LIKE: return trackLikeFromCursor(cursor);
        }
        // Reached for any FeedType constant without a case above, so callers must handle a null
        // result. A null feedType throws NullPointerException from the switch itself.
        return null;
    }

    /**
     * Reads the columns inviteToValues writes. The invited track is a stub with only its track id
     * and uid, and feat is parsed from text.
     */
    public static Invite inviteFromCursor(Cursor cursor) {
        int invite_id = cursor.getInt(cursor.getColumnIndexOrThrow("invite_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String order_id = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String trackUid = cursor.getString(cursor.getColumnIndexOrThrow("track_uid"));
        int track_id = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        String feat = cursor.getString(cursor.getColumnIndexOrThrow("feat"));

        Invite invite = new Invite();
        invite.setInviteId(invite_id);
        invite.setUid(uid);
        invite.setOrderId(order_id);

        Track track = new Track(track_id);
        track.setUid(trackUid);
        invite.setTrack(track);

        invite.setTs(ts);
        invite.setFeat(Boolean.parseBoolean(feat));
        return invite;
    }

    /**
     * Restores a mention comment from the columns mentionCommentToValues writes. section_type
     * holds the integer given to setType, parent_id, parent_2_id and parent_uid are copied through
     * unchanged, and the author is a stub user with id and uid.
     */
    public static MentionComment mentionCommentFromCursor(Cursor cursor) {
        int feedType = cursor.getInt(cursor.getColumnIndexOrThrow("section_type"));
        int parent_id = cursor.getInt(cursor.getColumnIndexOrThrow("parent_id"));
        int parent_2_id = cursor.getInt(cursor.getColumnIndexOrThrow("parent_2_id"));
        int comment_id = cursor.getInt(cursor.getColumnIndexOrThrow("comment_id"));
        String order_id = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String parent_uid = cursor.getString(cursor.getColumnIndexOrThrow("parent_uid"));
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("text_comment"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String userUid = cursor.getString(cursor.getColumnIndexOrThrow("user_uid"));

        MentionComment mentionComment = new MentionComment();
        mentionComment.setOrderId(order_id);
        mentionComment.setUid(uid);
        mentionComment.setParentUid(parent_uid);
        mentionComment.setTs(ts);
        mentionComment.setType(feedType);
        mentionComment.setParentId(parent_id);
        mentionComment.setParent2Id(parent_2_id);
        mentionComment.setCommentId(comment_id);
        mentionComment.setText(comment);
        User user = new User(userId);
        user.setUid(userUid);
        mentionComment.setUser(user);
        return mentionComment;
    }

    /**
     * Reads the columns newsToValues writes, including the header, the content and redirect URLs,
     * and the vote state.
     */
    public static News newsFromCursor(Cursor cursor) {
        int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        String img = cursor.getString(cursor.getColumnIndexOrThrow("img"));
        int newsId = cursor.getInt(cursor.getColumnIndexOrThrow("news_id"));
        String order_id = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        String contentUrl = cursor.getString(cursor.getColumnIndexOrThrow("content_url"));
        String header = cursor.getString(cursor.getColumnIndexOrThrow("header"));
        String hideFooterStr = cursor.getString(cursor.getColumnIndexOrThrow("hide_footer"));
        // Unlike the parseBoolean calls elsewhere, this match is case-sensitive: only exactly
        // "true" sets the flag, and null gives false. newsToValues writes lowercase text through
        // String.valueOf, so its rows read back correctly. The same rule applies to voted below.
        boolean hideFooter = Boolean.TRUE.toString().equals(hideFooterStr);
        String redirectUrl = cursor.getString(cursor.getColumnIndexOrThrow("redirect_url"));
        String commentStr = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        boolean votedBool = Boolean.TRUE.toString().equals(voted);
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));

        News news = new News();
        news.setOrderId(order_id);
        news.setUid(uid);
        news.setCommentCount(commentCount);
        news.setTs(ts);
        news.setImg(img);
        news.setNewsId(newsId);
        news.setContentUrl(contentUrl);
        news.setHeader(header);
        news.setHideFooter(hideFooter);
        news.setRedirectUrl(redirectUrl);
        news.setComment(commentStr);
        news.setVoted(votedBool);
        news.setVoteCount(voteCount);
        return news;
    }

    /**
     * Reads a photo with a stub user holding only its id. The img_url column feeds setImg,
     * matching the column photoToValues fills from getImg.
     */
    public static Photo photoFromCursor(Cursor cursor) {
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("img_url"));

        Photo photo = new Photo();
        photo.setCommentCount(commentCount);
        photo.setTs(ts);
        photo.setOrderId(orderId);
        photo.setUid(uid);
        photo.setUser(new User(userId));
        photo.setVoteCount(voteCount);
        photo.setVoted(Boolean.parseBoolean(voted));
        photo.setComment(comment);
        photo.setImg(imgUrl);
        return photo;
    }

    /**
     * Reads the columns socialToValues writes. account is an integer copied straight to
     * setAccount, and the user is a stub with id and uid.
     */
    public static Social socialFromCursor(Cursor cursor) {
        int account = cursor.getInt(cursor.getColumnIndexOrThrow("account"));
        String order_id = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String userUid = cursor.getString(cursor.getColumnIndexOrThrow("user_uid"));

        Social social = new Social();
        social.setOrderId(order_id);
        social.setUid(uid);
        social.setTs(ts);
        User user = new User(userId);
        user.setUid(userUid);
        social.setUser(user);
        social.setAccount(account);
        return social;
    }

    /**
     * Track counterpart of battleCommentFromCursor: a stub Track with id and uid, a stub user, and
     * the comment text from text_comment, with no feat flag.
     */
    public static TrackComment trackCommentFromCursor(Cursor cursor) {
        int trackId = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        String trackUid = cursor.getString(cursor.getColumnIndexOrThrow("track_uid"));
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("text_comment"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String userUid = cursor.getString(cursor.getColumnIndexOrThrow("user_uid"));

        TrackComment trackComment = new TrackComment();
        trackComment.setOrderId(orderId);
        trackComment.setUid(uid);
        trackComment.setTs(ts);
        Track track = new Track(trackId);
        track.setUid(trackUid);
        trackComment.setTrack(track);
        trackComment.setText(comment);
        User user = new User(userId);
        user.setUid(userUid);
        trackComment.setUser(user);
        return trackComment;
    }

    /**
     * Reads the feed form of a track, the column set trackToFullValues writes. Unlike
     * trackFromSearchCursor, every column is required, and the user is a stub with only its id.
     */
    public static Track trackFromFeedCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String feedUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long feedTs = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        String shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
        String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
        String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("img_url"));
        int playbackCount = cursor.getInt(cursor.getColumnIndexOrThrow("playback_count"));
        String video = cursor.getString(cursor.getColumnIndexOrThrow("video"));
        String videoPreview = cursor.getString(cursor.getColumnIndexOrThrow("videoPreview"));
        String favorite = cursor.getString(cursor.getColumnIndexOrThrow("favorite"));
        String recommendation = cursor.getString(cursor.getColumnIndexOrThrow("recommendation"));

        Track track = new Track();
        track.setCommentCount(commentCount);
        track.setTs(feedTs);
        track.setOrderId(orderId);
        track.setUid(feedUid);
        track.setName(name);
        track.setTrackId(id);
        track.setUrl(url);
        track.setUser(new User(userId));
        track.setVoteCount(voteCount);
        track.setVoted(Boolean.parseBoolean(voted));
        track.setShareUrl(shareUrl);
        track.setComment(comment);
        track.setImgUrl(imgUrl);
        track.setPlaybackCount(playbackCount);
        track.setVideo(Boolean.parseBoolean(video));
        track.setVideoPreview(videoPreview);
        track.setFavorite(Boolean.parseBoolean(favorite));
        track.setRecommendation(recommendation);
        return track;
    }

    /**
     * Reads the columns trackLikeToValues writes, with a stub user and a stub track.
     */
    public static TrackLike trackLikeFromCursor(Cursor cursor) {
        int trackId = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        String trackUid = cursor.getString(cursor.getColumnIndexOrThrow("track_uid"));
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String userUid = cursor.getString(cursor.getColumnIndexOrThrow("user_uid"));

        TrackLike trackLike = new TrackLike();
        trackLike.setOrderId(orderId);
        trackLike.setUid(uid);
        User user = new User(userId);
        user.setUid(userUid);
        trackLike.setUser(user);
        Track track = new Track(trackId);
        track.setUid(trackUid);
        trackLike.setTrack(track);
        trackLike.setTs(ts);
        return trackLike;
    }

    /**
     * Reads a feed-style user row, the columns userToFeedValues writes. order_id and ts are
     * optional: when missing from the cursor they become an empty string and -1, so the same
     * reader also handles rows without a feed position, such as the column set userToSyncValues
     * writes.
     */
    public static User userFromCursor(Cursor cursor) {
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String followed = cursor.getString(cursor.getColumnIndexOrThrow("followed"));
        int orderIdIndex = cursor.getColumnIndex("order_id");
        String orderId = orderIdIndex >= 0 ? cursor.getString(orderIdIndex) : "";
        int tsIndex = cursor.getColumnIndex("ts");
        long ts = tsIndex >= 0 ? cursor.getLong(tsIndex) : -1;
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String userpic = cursor.getString(cursor.getColumnIndexOrThrow("userpic"));
        String location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
        String crewUid = cursor.getString(cursor.getColumnIndexOrThrow("crew_uid"));

        User user = new User();
        user.setOrderId(orderId);
        user.setUid(uid);
        user.setDisplayName(displayName);
        user.setFollowed(Boolean.parseBoolean(followed));
        user.setTs(ts);
        user.setUserId(userId);
        user.setUserpic(userpic);
        user.setLocation(location);
        // A Crew is attached even when crew_uid is null. A user stored without a crew therefore
        // comes back with a Crew built from a null uid, not with no crew.
        user.setCrew(new Crew(crewUid));
        return user;
    }

    /**
     * Inverse of purchaseToValues. The productId column is camel case, unlike the others, and must
     * be spelled the same way in both methods.
     */
    public static PurchaseInfo purchaseFromCursor(Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndexOrThrow("item_type"));
        String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
        String productId = cursor.getString(cursor.getColumnIndexOrThrow("productId"));
        String token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
        long purchaseTime = cursor.getLong(cursor.getColumnIndexOrThrow("purchase_time"));

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setType(type);
        purchaseInfo.setOrderId(orderId);
        purchaseInfo.setPurchaseTime(purchaseTime);
        purchaseInfo.setProductId(productId);
        purchaseInfo.setPurchaseToken(token);
        return purchaseInfo;
    }

    /**
     * Inverse of trackToRecordValues, including rotation_id and recommendation. The user is a new
     * User with only setUserId applied.
     */
    public static Track trackFromRecordCursor(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        long createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        int playbackCount = cursor.getInt(cursor.getColumnIndexOrThrow("playback_count"));
        int trackId = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        int rotationId = cursor.getInt(cursor.getColumnIndexOrThrow("rotation_id"));
        String shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
        String recommendation = cursor.getString(cursor.getColumnIndexOrThrow("recommendation"));

        Track track = new Track();
        track.setRotationId(rotationId);
        track.setName(name);
        track.setCreatedAt(createdAt);
        track.setPlaybackCount(playbackCount);
        track.setTrackId(trackId);
        track.setType(type);
        track.setUrl(url);
        track.setShareUrl(shareUrl);
        track.setRecommendation(recommendation);
        User user = new User();
        user.setUserId(userId);
        track.setUser(user);
        track.setCommentCount(commentCount);
        track.setVoteCount(voteCount);
        track.setVoted(Boolean.parseBoolean(voted));
        return track;
    }

    /**
     * Inverse of skinToValues. type is the stored enum ordinal, handed to setType as an int, and
     * user_id holds whatever serverId skinToValues was given.
     */
    public static Skin skinFromCursor(Cursor cursor) {
        boolean free = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("free")));
        String fontColor = cursor.getString(cursor.getColumnIndexOrThrow("font_color"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        int skinId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));

        Skin skin = new Skin();
        skin.setId(skinId);
        skin.setFontColor(fontColor);
        skin.setFree(free);
        skin.setUrl(url);
        skin.setUserId(userId);
        skin.setType(type);
        return skin;
    }

    /**
     * Inverse of userToValues: reads the full profile column set, including email, money, status
     * and music style. As in userFromCursor, a Crew is attached even for a null crew_uid, and only
     * crew_uid is read here; name and icon come through crewFromCursor.
     */
    public static User userFromFullCursor(Cursor cursor) {
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
        String email = cursor.getString(cursor.getColumnIndexOrThrow("email"));
        int respectPoints = cursor.getInt(cursor.getColumnIndexOrThrow("respect_points"));
        int money = cursor.getInt(cursor.getColumnIndexOrThrow("money"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        String track = cursor.getString(cursor.getColumnIndexOrThrow("track_url"));
        String username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
        String userpic = cursor.getString(cursor.getColumnIndexOrThrow("userpic_url"));
        int views = cursor.getInt(cursor.getColumnIndexOrThrow("views"));
        String followed = cursor.getString(cursor.getColumnIndexOrThrow("followed"));
        String location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
        String crewUid = cursor.getString(cursor.getColumnIndexOrThrow("crew_uid"));
        int musicStyle = cursor.getInt(cursor.getColumnIndexOrThrow("music_style"));

        User user = new User();
        user.setUserId(userId);
        user.setDisplayName(displayName);
        user.setEmail(email);
        user.setRespectPoints(respectPoints);
        user.setMoney(money);
        user.setStatus(status);
        user.setTrack(track);
        user.setUserName(username);
        user.setUserpic(userpic);
        user.setViews(views);
        user.setFollowed(Boolean.parseBoolean(followed));
        user.setLocation(location);
        user.setCrew(new Crew(crewUid));
        user.setMusicStyle(musicStyle);
        return user;
    }

    /**
     * Reads the compact battle columns that battleToValues writes, taking created_at in place of
     * the feed's order_id, uid, ts and round. Judges are parsed with the same swallow-on-failure
     * rule as in battleFromCursor.
     */
    public static Battle battleFromCompactCursor(Cursor cursor) {
        int battleId = cursor.getInt(cursor.getColumnIndexOrThrow("battle_id"));
        long createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        cursor.getInt(cursor.getColumnIndexOrThrow("rotation_id"));

        int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        String shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));
        String finished = cursor.getString(cursor.getColumnIndexOrThrow("finished"));
        int winner = cursor.getInt(cursor.getColumnIndexOrThrow("winner"));
        int playbackCount = cursor.getInt(cursor.getColumnIndexOrThrow("playback_count"));
        String video = cursor.getString(cursor.getColumnIndexOrThrow("video"));
        String feat = cursor.getString(cursor.getColumnIndexOrThrow("feat"));
        String favorite = cursor.getString(cursor.getColumnIndexOrThrow("favorite"));
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        String recommendation = cursor.getString(cursor.getColumnIndexOrThrow("recommendation"));
        String publicResults = cursor.getString(cursor.getColumnIndexOrThrow("public_results"));
        String judgesJson = cursor.getString(cursor.getColumnIndexOrThrow("judges_json"));
        long finishedAt = cursor.getLong(cursor.getColumnIndexOrThrow("finish_at"));

        Battle battle = new Battle();
        battle.setBattleId(battleId);
        battle.setCreatedAt(createdAt);
        battle.setCommentCount(commentCount);
        battle.setShareUrl(shareUrl);
        battle.setFinished(Boolean.parseBoolean(finished));
        battle.setWinner(winner);
        battle.setPlaybackCount(playbackCount);
        battle.setVideo(Boolean.parseBoolean(video));
        battle.setFeat(Boolean.parseBoolean(feat));
        battle.setFavorite(Boolean.parseBoolean(favorite));
        battle.setVoteCount(voteCount);
        battle.setVoted(Boolean.parseBoolean(voted));
        battle.setRecommendation(recommendation);
        battle.setPublicResults(Boolean.parseBoolean(publicResults));
        try {
            battle.setJudges(json.fromJson(judgesJson, BattleJudges.class));
        } catch (Exception ignored) {
        }
        battle.setFinishedAt(finishedAt);
        return battle;
    }

    /**
     * Inverse of trackToValues: a track tied to the battle in battle_id, with a user carrying only
     * its id.
     */
    public static Track trackFromBattleCursor(Cursor cursor) {
        int battleId = cursor.getInt(cursor.getColumnIndexOrThrow("battle_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        long createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
        int playbackCount = cursor.getInt(cursor.getColumnIndexOrThrow("playback_count"));
        int trackId = cursor.getInt(cursor.getColumnIndexOrThrow("track_id"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        int commentCount = cursor.getInt(cursor.getColumnIndexOrThrow("comment_count"));
        int voteCount = cursor.getInt(cursor.getColumnIndexOrThrow("vote_count"));
        String voted = cursor.getString(cursor.getColumnIndexOrThrow("voted"));
        String shareUrl = cursor.getString(cursor.getColumnIndexOrThrow("share_url"));

        Track track = new Track();
        track.setBattleId(battleId);
        track.setName(name);
        track.setCreatedAt(createdAt);
        track.setPlaybackCount(playbackCount);
        track.setTrackId(trackId);
        track.setType(type);
        track.setUrl(url);
        track.setShareUrl(shareUrl);
        User user = new User();
        user.setUserId(userId);
        track.setUser(user);
        track.setCommentCount(commentCount);
        track.setVoteCount(voteCount);
        track.setVoted(Boolean.parseBoolean(voted));
        return track;
    }

    /**
     * Inverse of beatToValues. The author name and image URL are rebuilt into a producer User that
     * is passed to the Beat constructor. A null author_name becomes an empty display name, so the
     * producer never gets a null name.
     */
    public static Beat beatFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("beat_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        // The path_local column feeds setUrl, matching beatToValues, which stores getUrl in
        // path_local.
        String url = cursor.getString(cursor.getColumnIndexOrThrow("path_local"));
        // free is true only for exactly 1, while custom is true for any positive value.
        // beatToValues writes 0 or 1 for both, so its rows read back consistently.
        boolean free = cursor.getInt(cursor.getColumnIndexOrThrow("free")) == 1;
        boolean custom = cursor.getInt(cursor.getColumnIndexOrThrow("custom")) > 0;
        String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
        String authorName = cursor.getString(cursor.getColumnIndexOrThrow("author_name"));
        String tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
        String md5 = cursor.getString(cursor.getColumnIndexOrThrow("hash"));
        User producer = new User();
        producer.setDisplayName(authorName != null ? authorName : "");
        producer.setUserpic(imgUrl);
        Beat beat = new Beat(id, name, producer, free);
        beat.setUrl(url);
        beat.setCustom(custom);
        beat.setMd5(md5);
        // Tags are stored as a JSON array of strings, and the TypeToken keeps the element type for
        // Gson. A null column or text Gson cannot parse leaves setTags uncalled instead of failing
        // the beat.
        if (tags != null) {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            try {
                beat.setTags((List) json.fromJson(tags, type));
            } catch (Exception ignored) {
            }
        }
        return beat;
    }

    /**
     * Writes the compact battle columns read by battleFromCompactCursor; booleans go in as
     * "true"/"false" text.
     */
    public static ContentValues battleToValues(Battle battle) {
        ContentValues values = new ContentValues();
        values.put("battle_id", battle.getBattleId());
        values.put("comment_count", battle.getCommentCount());
        values.put("created_at", battle.getCreatedAt());
        values.put("share_url", battle.getShareUrl());
        values.put("finished", String.valueOf(battle.isFinished()));
        values.put("winner", battle.getWinner());
        values.put("playback_count", battle.getPlaybackCount());
        values.put("video", String.valueOf(battle.isVideo()));
        values.put("feat", String.valueOf(battle.isFeat()));
        values.put("favorite", String.valueOf(battle.isFavorite()));
        values.put("vote_count", battle.getVoteCount());
        values.put("voted", String.valueOf(battle.isVoted()));
        values.put("recommendation", battle.getRecommendation());
        values.put("public_results", String.valueOf(battle.isPublicResults()));
        // A null judges object serializes as the JSON text null, which Gson parses back to null
        // when the row is read.
        values.put("judges_json", json.toJson(battle.getJudges()));
        values.put("finish_at", battle.getFinishedAt());
        return values;
    }

    /**
     * Writes the battle-track columns read by trackFromBattleCursor. track.getUser() must be
     * non-null, because its id is read unconditionally.
     */
    public static ContentValues trackToValues(Track track) {
        ContentValues values = new ContentValues();
        values.put("battle_id", track.getBattleId());
        values.put("name", track.getName());
        values.put("created_at", track.getCreatedAt());
        values.put("playback_count", track.getPlaybackCount());
        values.put("track_id", track.getTrackId());
        values.put("type", track.getType());
        values.put("url", track.getUrl());
        values.put("user_id", track.getUser().getUserId());
        values.put("vote_count", track.getVoteCount());
        values.put("comment_count", track.getCommentCount());
        values.put("voted", String.valueOf(track.isVoted()));
        values.put("share_url", track.getShareUrl());
        return values;
    }

    /**
     * Writes the columns beatFromCursor reads, with free and custom as 0/1 integers. Without a
     * producer user, image_url and author_name are left out of the values rather than set to null.
     */
    public static ContentValues beatToValues(Beat beat) {
        ContentValues values = new ContentValues();
        values.put("beat_id", beat.getId());
        values.put("name", beat.getName());
        values.put("path_local", beat.getUrl());
        values.put("free", beat.isFree() ? 1 : 0);
        values.put("custom", beat.isCustom() ? 1 : 0);
        values.put("hash", beat.getMd5());
        if (beat.getUser() != null) {
            values.put("image_url", beat.getUser().getUserpic());
            values.put("author_name", beat.getUser().getDisplayName());
        }
        // Side effect: a null tag list on the passed beat is replaced by an empty list, so the
        // caller's object changes. The stored tags column is therefore always a JSON array, "[]"
        // when empty.
        if (beat.getTags() == null)
            beat.setTags(new ArrayList<>());
        values.put("tags", json.toJson(beat.getTags()));
        return values;
    }

    /**
     * Writes the three columns crewFromCursor reads back.
     */
    public static ContentValues crewToValues(Crew crew) {
        ContentValues values = new ContentValues();
        values.put("uid", crew.getUid());
        values.put("name", crew.getName());
        values.put("icon", crew.getIcon());
        return values;
    }

    /**
     * Writes every column draftItemFromCursor reads, storing headset and video as 1 or 0.
     */
    public static ContentValues draftItemToValues(DraftItem draftItem) {
        ContentValues values = new ContentValues();
        values.put("id", draftItem.getId());
        values.put("user_id", draftItem.getUserId());
        values.put("name", draftItem.getName());
        values.put("descr", draftItem.getDescription());
        values.put("updated_at", draftItem.getUpdatedAt());
        values.put("media_path_local", draftItem.getMediaLocalPath());
        values.put("media_path_remote", draftItem.getMediaRemotePath());
        values.put("pic_path_local", draftItem.getPicLocalPath());
        values.put("pic_path_remote", draftItem.getPicRemotePath());
        values.put("lyrics", draftItem.getLyrics());
        values.put("beat_id", draftItem.getBeatId());
        values.put("beat_name", draftItem.getBeatName());
        values.put("headset", draftItem.isHeadset() ? 1 : 0);
        values.put("video", draftItem.isVideo() ? 1 : 0);
        // The conditional has type byte, so a present mask is unboxed and stored as a byte. -128
        // is reserved: a null mask is stored as that value, and draftItemFromCursor reads any
        // stored -128 back as null.
        values.put("effect_mask", draftItem.getEffectMask() == null ? (byte) -128 : draftItem.getEffectMask());
        return values;
    }

    /**
     * Writes the feed battle columns battleFromCursor reads. It differs from battleToValues by
     * adding uid, order_id, ts and round and leaving out created_at.
     */
    public static ContentValues battleToSyncValues(Battle battle) {
        ContentValues values = new ContentValues();
        values.put("battle_id", battle.getBattleId());
        values.put("uid", battle.getUid());
        values.put("order_id", battle.getOrderId());
        values.put("ts", battle.getTs());
        values.put("comment_count", battle.getCommentCount());
        values.put("round", battle.getRound());
        values.put("share_url", battle.getShareUrl());
        values.put("finished", String.valueOf(battle.isFinished()));
        values.put("winner", battle.getWinner());
        values.put("playback_count", battle.getPlaybackCount());
        values.put("video", String.valueOf(battle.isVideo()));
        values.put("feat", String.valueOf(battle.isFeat()));
        values.put("favorite", String.valueOf(battle.isFavorite()));
        values.put("vote_count", battle.getVoteCount());
        values.put("voted", String.valueOf(battle.isVoted()));
        values.put("recommendation", battle.getRecommendation());
        values.put("public_results", String.valueOf(battle.isPublicResults()));
        values.put("judges_json", json.toJson(battle.getJudges()));
        values.put("finish_at", battle.getFinishedAt());
        return values;
    }

    /**
     * Flattens the nested battle and user into battle_id, battle_uid, feat, user_id and user_uid.
     * Both must be non-null, since their getters are called directly.
     */
    public static ContentValues battleCommentToValues(BattleComment battleComment) {
        ContentValues values = new ContentValues();
        values.put("battle_id", battleComment.getBattle().getBattleId());
        values.put("battle_uid", battleComment.getBattle().getUid());
        values.put("uid", battleComment.getUid());
        values.put("order_id", battleComment.getOrderId());
        values.put("text_comment", battleComment.getText());
        values.put("ts", battleComment.getTs());
        values.put("feat", String.valueOf(battleComment.getBattle().isFeat()));
        values.put("user_id", battleComment.getUser().getUserId());
        values.put("user_uid", battleComment.getUser().getUid());
        return values;
    }

    /**
     * Same flattening as battleCommentToValues, without any comment text.
     */
    public static ContentValues battleLikeToValues(BattleLike battleLike) {
        ContentValues values = new ContentValues();
        values.put("battle_id", battleLike.getBattle().getBattleId());
        values.put("battle_uid", battleLike.getBattle().getUid());
        values.put("order_id", battleLike.getOrderId());
        values.put("uid", battleLike.getUid());
        values.put("ts", battleLike.getTs());
        values.put("feat", String.valueOf(battleLike.getBattle().isFeat()));
        values.put("user_id", battleLike.getUser().getUserId());
        values.put("user_uid", battleLike.getUser().getUid());
        return values;
    }

    /**
     * Writes a lighter track column set with uid, comment, image and video preview, but without
     * order_id, ts, comment_count or playback_count. The user must be non-null.
     */
    public static ContentValues trackToSyncValues(Track track) {
        ContentValues values = new ContentValues();
        values.put("name", track.getName());
        values.put("track_id", track.getTrackId());
        values.put("uid", track.getUid());
        values.put("url", track.getUrl());
        values.put("user_id", track.getUser().getUserId());
        values.put("vote_count", track.getVoteCount());
        values.put("voted", String.valueOf(track.isVoted()));
        values.put("share_url", track.getShareUrl());
        values.put("comment", track.getComment());
        values.put("img_url", track.getImgUrl());
        values.put("video", String.valueOf(track.isVideo()));
        values.put("videoPreview", track.getVideoPreview());
        return values;
    }

    /**
     * Splits the relation into followed_* and follower_* columns, which followingFromCursor
     * reassembles. Both users must be non-null.
     */
    public static ContentValues followingToValues(Following following) {
        ContentValues values = new ContentValues();
        values.put("followed_id", following.getFollowed().getUserId());
        values.put("followed_uid", following.getFollowed().getUid());
        values.put("follower_id", following.getFollower().getUserId());
        values.put("follower_uid", following.getFollower().getUid());
        values.put("order_id", following.getOrderId());
        values.put("uid", following.getUid());
        values.put("ts", following.getTs());
        return values;
    }


	/**
	 * Builds one order row per order id, giving each a feed type and a descending sort_id placed
	 * relative to secondId. With reverse the ids sit just above secondId, otherwise just below it.
	 * For three ids and a secondId of 10, reverse gives 13, 12, 11 and non-reverse gives 9, 8, 7,
	 * so the first list entry always gets the largest sort_id in its batch.
	 */
	public static ContentValues[] feedOrderToValues(List<String> orderIds, int secondId, boolean reverse) {
        int n;
        // A null list is treated as empty and yields a zero-length array; the loop then never
        // touches orderIds.
        if (orderIds != null)
            n = orderIds.size();
        else
            n = 0;
        ContentValues[] values = new ContentValues[n];
        int id = n;
		// With reverse, id starts at n + secondId, so the last entry lands on secondId + 1.
		// Without it, id starts at secondId - 1 and the last entry lands on secondId - n.
		if (reverse) {
			id += secondId;
		} else {
			id = secondId - 1;
		}
		// id counts down by one as i counts up, which gives the descending order within the batch.
		for (int i = 0; i < n; i++, id--) {
            String orderId = orderIds.get(i);
			// Each order id must have the form type:rest, where the prefix up to the first colon
			// is the feed type's short name. An id without a colon makes indexOf return -1 and
			// substring throw StringIndexOutOfBoundsException, which aborts the whole batch.
			String type = orderId.substring(0, orderId.indexOf(':'));
			FeedType feedType = FeedType.getFeedTypeFromShortName(type);
			ContentValues orderValues = new ContentValues();
			orderValues.put("order_id", orderId);
			// The enum constant's full name is stored rather than the short prefix from the order
			// id. The lookup must return a non-null type, because name() is called on its result.
			orderValues.put("type", feedType.name());
			orderValues.put("sort_id", id);
			values[i] = orderValues;
		}
        return values;
    }

	/**
	 * Writes the columns inviteFromCursor reads. The invite's track must be non-null, and only its
	 * id and uid are kept.
	 */
	public static ContentValues inviteToValues(Invite invite) {
        ContentValues values = new ContentValues();
        values.put("uid", invite.getUid());
        values.put("order_id", invite.getOrderId());
        values.put("invite_id", invite.getInviteId());
        values.put("track_id", invite.getTrack().getTrackId());
        values.put("track_uid", invite.getTrack().getUid());
        values.put("ts", invite.getTs());
        values.put("feat", String.valueOf(invite.isFeat()));
        return values;
    }

    /**
     * Writes the columns mentionCommentFromCursor reads, with getType stored in section_type. The
     * user must be non-null.
     */
    public static ContentValues mentionCommentToValues(MentionComment mentionComment) {
        ContentValues values = new ContentValues();
        values.put("section_type", mentionComment.getType());
        values.put("uid", mentionComment.getUid());
        values.put("parent_uid", mentionComment.getParentUid());
        values.put("parent_id", mentionComment.getParentId());
        values.put("parent_2_id", mentionComment.getParent2Id());
        values.put("comment_id", mentionComment.getCommentId());
        values.put("order_id", mentionComment.getOrderId());
        values.put("text_comment", mentionComment.getText());
        values.put("ts", mentionComment.getTs());
        values.put("user_id", mentionComment.getUser().getUserId());
        values.put("user_uid", mentionComment.getUser().getUid());
        return values;
    }

    /**
     * Writes the columns newsFromCursor reads. hide_footer and voted become lowercase
     * "true"/"false", the exact text that reader compares against.
     */
    public static ContentValues newsToValues(News news) {
        ContentValues values = new ContentValues();
        values.put("news_id", news.getNewsId());
        values.put("order_id", news.getOrderId());
        values.put("uid", news.getUid());
        values.put("comment_count", news.getCommentCount());
        values.put("ts", news.getTs());
        values.put("img", news.getImg());
        values.put("content_url", news.getContentUrl());
        values.put("header", news.getHeader());
        values.put("hide_footer", String.valueOf(news.isHideFooter()));
        values.put("redirect_url", news.getRedirectUrl());
        values.put("comment", news.getComment());
        values.put("voted", String.valueOf(news.isVoted()));
        values.put("vote_count", news.getVoteCount());
        return values;
    }

    /**
     * Writes the photo columns, including photo_id. The user must be non-null, since its id is
     * read.
     */
    public static ContentValues photoToValues(Photo photo) {
        ContentValues values = new ContentValues();
        values.put("order_id", photo.getOrderId());
        values.put("uid", photo.getUid());
        values.put("photo_id", photo.getPhotoId());
        values.put("user_id", photo.getUser().getUserId());
        values.put("comment_count", photo.getCommentCount());
        values.put("ts", photo.getTs());
        values.put("vote_count", photo.getVoteCount());
        values.put("voted", String.valueOf(photo.isVoted()));
        values.put("comment", photo.getComment());
        values.put("img_url", photo.getImg());
        return values;
    }

    /**
     * Writes the columns socialToValues' reader socialFromCursor expects, flattening the user into
     * user_id and user_uid; the user must be non-null.
     */
    public static ContentValues socialToValues(Social social) {
        ContentValues values = new ContentValues();
        values.put("account", social.getAccount());
        values.put("order_id", social.getOrderId());
        values.put("uid", social.getUid());
        values.put("ts", social.getTs());
        values.put("user_id", social.getUser().getUserId());
        values.put("user_uid", social.getUser().getUid());
        return values;
    }

    /**
     * Writes the full feed track column set read by trackFromFeedCursor, including ts, favorite
     * and recommendation. The user must be non-null.
     */
    public static ContentValues trackToFullValues(Track track) {
        ContentValues values = new ContentValues();
        values.put("order_id", track.getOrderId());
        values.put("name", track.getName());
        values.put("uid", track.getUid());
        values.put("track_id", track.getTrackId());
        values.put("url", track.getUrl());
        values.put("user_id", track.getUser().getUserId());
        values.put("comment_count", track.getCommentCount());
        values.put("ts", track.getTs());
        values.put("vote_count", track.getVoteCount());
        values.put("voted", String.valueOf(track.isVoted()));
        values.put("share_url", track.getShareUrl());
        values.put("comment", track.getComment());
        values.put("img_url", track.getImgUrl());
        values.put("playback_count", track.getPlaybackCount());
        values.put("video", String.valueOf(track.isVideo()));
        values.put("videoPreview", track.getVideoPreview());
        values.put("favorite", String.valueOf(track.isFavorite()));
        values.put("recommendation", track.getRecommendation());
        return values;
    }

    /**
     * Flattens the nested track and user into id and uid columns for trackCommentFromCursor. Both
     * must be non-null.
     */
    public static ContentValues trackCommentToValues(TrackComment trackComment) {
        ContentValues values = new ContentValues();
        values.put("track_id", trackComment.getTrack().getTrackId());
        values.put("track_uid", trackComment.getTrack().getUid());
        values.put("order_id", trackComment.getOrderId());
        values.put("uid", trackComment.getUid());
        values.put("text_comment", trackComment.getText());
        values.put("ts", trackComment.getTs());
        values.put("user_id", trackComment.getUser().getUserId());
        values.put("user_uid", trackComment.getUser().getUid());
        return values;
    }

    /**
     * Same flattening as trackCommentToValues, without comment text.
     */
    public static ContentValues trackLikeToValues(TrackLike trackLike) {
        ContentValues values = new ContentValues();
        values.put("track_id", trackLike.getTrack().getTrackId());
        values.put("track_uid", trackLike.getTrack().getUid());
        values.put("order_id", trackLike.getOrderId());
        values.put("uid", trackLike.getUid());
        values.put("ts", trackLike.getTs());
        values.put("user_id", trackLike.getUser().getUserId());
        values.put("user_uid", trackLike.getUser().getUid());
        return values;
    }

	/**
	 * Writes the feed user columns userFromCursor reads, including the feed's order_id and ts. A
	 * missing crew stores a null crew_uid.
	 */
	public static ContentValues userToFeedValues(User user) {
        ContentValues values = new ContentValues();
        values.put("display_name", user.getDisplayName());
        values.put("uid", user.getUid());
        values.put("followed", String.valueOf(user.isFollowed()));
        values.put("order_id", user.getOrderId());
        values.put("ts", user.getTs());
        values.put("user_id", user.getUserId());
        values.put("userpic", user.getUserpic());
        values.put("location", user.getLocation());
        Crew crew = user.getCrew();
        values.put("crew_uid", crew != null ? crew.getUid() : null);
        return values;
    }

    /**
     * Same columns as userToFeedValues minus order_id and ts, so the row carries profile data
     * without a feed position. userFromCursor reads such rows with its fallbacks of an empty order
     * id and ts -1.
     */
    public static ContentValues userToSyncValues(User user) {
        ContentValues values = new ContentValues();
        values.put("display_name", user.getDisplayName());
        values.put("followed", String.valueOf(user.isFollowed()));
        values.put("user_id", user.getUserId());
        values.put("uid", user.getUid());
        values.put("userpic", user.getUserpic());
        values.put("location", user.getLocation());
        Crew crew = user.getCrew();
        values.put("crew_uid", crew != null ? crew.getUid() : null);
        return values;
    }

    /**
     * Writes the columns purchaseFromCursor reads, with the purchase token stored under the token
     * column.
     */
    public static ContentValues purchaseToValues(PurchaseInfo purchaseInfo) {
        ContentValues values = new ContentValues();
        values.put("item_type", purchaseInfo.getType());
        values.put("order_id", purchaseInfo.getOrderId());
        values.put("productId", purchaseInfo.getProductId());
        values.put("token", purchaseInfo.getPurchaseToken());
        values.put("purchase_time", purchaseInfo.getPurchaseTime());
        return values;
    }

    /**
     * Writes the record track columns read by trackFromRecordCursor: the trackToValues set without
     * battle_id, plus rotation_id and recommendation. The user must be non-null.
     */
    public static ContentValues trackToRecordValues(Track track) {
        ContentValues values = new ContentValues();
        values.put("name", track.getName());
        values.put("created_at", track.getCreatedAt());
        values.put("playback_count", track.getPlaybackCount());
        values.put("track_id", track.getTrackId());
        values.put("type", track.getType());
        values.put("url", track.getUrl());
        values.put("user_id", track.getUser().getUserId());
        values.put("vote_count", track.getVoteCount());
        values.put("comment_count", track.getCommentCount());
        values.put("rotation_id", track.getRotationId());
        values.put("voted", String.valueOf(track.isVoted()));
        values.put("share_url", track.getShareUrl());
        values.put("recommendation", track.getRecommendation());
        return values;
    }
}
