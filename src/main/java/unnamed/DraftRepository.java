/*
 * Stores app data in one SQLite database and reads it back: users with skins and crews, stored
 * tracks and radio battles, a paged feed cache, failed purchases, drafts, profile tracks and
 * beats. getInstance hands out one shared repository and reopens its handle when it is closed, and
 * most instance methods check isClosed first, returning null, an empty list, -1 or nothing rather
 * than touching a closed handle. Feed data comes in through insertFeedResponse, which writes each
 * section's item order as rows with sort_id values and writes the items, with their embedded
 * users, tracks and crews, into feed_* tables. getFeeds reads a page of that order back, and
 * loadFeedItems rebuilds each item by type with further lookups. EntityMapper converts rows to and
 * from model objects, and the static helpers take an explicit SQLiteDatabase so they work on any
 * handle passed in.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.zenratra.battleme.BattleMeApplication;
import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.Beat;
import com.zenratra.battleme.v2.model.Crew;
import com.zenratra.battleme.v2.model.DraftItem;
import com.zenratra.battleme.v2.model.Invite;
import com.zenratra.battleme.v2.model.PackType;
import com.zenratra.battleme.v2.model.Photo;
import com.zenratra.battleme.v2.model.Skin;
import com.zenratra.battleme.v2.model.Track;
import com.zenratra.battleme.v2.model.User;
import com.zenratra.battleme.v2.model.news.BattleComment;
import com.zenratra.battleme.v2.model.news.BattleLike;
import com.zenratra.battleme.v2.model.news.Feed;
import com.zenratra.battleme.v2.model.news.FeedSection;
import com.zenratra.battleme.v2.model.news.FeedType;
import com.zenratra.battleme.v2.model.news.Following;
import com.zenratra.battleme.v2.model.news.MentionComment;
import com.zenratra.battleme.v2.model.news.News;
import com.zenratra.battleme.v2.model.news.Social;
import com.zenratra.battleme.v2.model.news.TrackComment;
import com.zenratra.battleme.v2.model.news.TrackLike;
import com.zenratra.battleme.v2.model.rest.response.GetFeedsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository for local data that stores data in SQLite database (drafts, tracks, beats, etc)
 */
public class DraftRepository {

    /**
     * Guards lazy creation of the shared instance and the reopening of its database in
     * getInstance.
     */
    public static final Object lock = new Object();
    /**
     * Shared repository, created on the first getInstance call and reused afterwards.
     */
    public static DraftRepository instance;
    /**
     * Source of the writable handle; it is built in the constructor and used again on each reopen.
     */
    public DatabaseHelper databaseHelper;
    /**
     * Current handle. It is null until openDatabase succeeds and may be closed later, so callers
     * go through isClosed before each use.
     */
    public SQLiteDatabase database;

    /**
     * Only builds the helper and does not open the database. A repository built directly stays
     * closed, and every guarded method returns its fallback until openDatabase runs.
     */
    public DraftRepository(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Creates the shared repository on first use and reopens its handle whenever it is missing or
     * closed, both under lock so concurrent callers cannot build two instances. If opening fails,
     * the instance is still returned in its closed state, and its methods fall back to empty
     * results instead of throwing.
     */
    public static DraftRepository getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DraftRepository(BattleMeApplication.getAppContext());
            }
            if (instance.isClosed()) {
                instance.openDatabase();
            }
        }
        return instance;
    }

    /**
     * True when the handle was never opened, failed to open or has been closed since. Every
     * guarded method relies on this single check.
     */
    public final boolean isClosed() {
        return database == null || !database.isOpen();
    }

    /**
     * Opens only when no open database handle exists. A SQLiteException is logged and leaves
     * database unopened.
     */
    public final void openDatabase() {
        if (isClosed()) {
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (SQLiteException exception) {
                Logger.w("Cannot getWritableDatabase! %s", exception);
            }
        }
    }

    /**
     * Same as getUser(userId, null), so no skin lookup is done.
     */
    public User getUser(int userId) {
        return getUser(userId, null);
    }

    /**
     * Maps the first user row with this id. With a packType, it attaches the skin stored for that
     * pack. A crew on the row is then replaced by the full crew row found by uid. Returns null
     * when the database is closed or no row matches.
     */
    public User getUser(int userId, PackType packType) {
        if (isClosed()) {
            return null;
        }

        User user = null;
        Cursor cursor = database.query("user", null, "user_id = ?", new String[]{ String.valueOf(userId) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = EntityMapper.userFromFullCursor(cursor);
                if (packType != null) {
                    // getSkin returns null when no skin_user row matches, so the user ends up with
                    // no skin rather than keeping the mapped one.
                    user.setSkin(getSkin(user.getUserId(), packType));
                }
                if (user.getCrew() != null) {
                    // The row holds a crew reference; the stored crew replaces it, and this
                    // becomes null if that crew was never saved.
                    user.setCrew(getCrew(user.getCrew().getUid()));
                }
            }
            cursor.close();
        }

        return user;
    }

    /**
     * Stores users without saving or deleting any profile skins.
     */
    public void insertUsers(List<User> users) {
        insertUsers(users, false);
    }

    /**
     * Inserts every user and then each distinct crew, all in one transaction, so an exception part
     * way rolls back the whole batch. With proFeat, each user's profile skin is saved too, and a
     * user whose skin is null has any stored profile skin deleted.
     */
    public void insertUsers(List<User> users, boolean proFeat) {
        if (isClosed()) {
            return;
        }

        database.beginTransaction();
        try {
            // Keyed by uid so a crew shared by several users is written once; the last Crew object
            // seen for a uid is the one stored.
            Map<String, Crew> crews = new HashMap<>();
            for (User user : users) {
                // Collect unique crews
                Crew crew = user.getCrew();
                if (crew != null) {
                    crews.put(crew.getUid(), crew);
                }

                ContentValues values = EntityMapper.userToValues(user);
                // SQLiteDatabase.insert reports a rejected row by returning -1 rather than
                // throwing. A rejected user therefore does not stop the loop or the commit, and
                // the table's constraints decide what happens to an existing user_id.
                database.insert("user", null, values);
                if (proFeat) {
                    saveSkin(user.getUserId(), user.getSkin(), PackType.PROFILE);
                }
            }

            for (Crew crew : crews.values()) {
                ContentValues values = EntityMapper.crewToValues(crew);
                database.insert("crew", null, values);
            }

            // Marking success before endTransaction makes it commit. An exception that skips this
            // line makes endTransaction roll back everything inserted above.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Finds one skin for a user and pack. The pack is matched by its enum ordinal, so reordering
     * the PackType constants would make rows already stored match the wrong pack.
     */
    public Skin getSkin(int userId, PackType packType) {
        if (isClosed()) {
            return null;
        }

        Skin skin = null;
        String selection = "user_id = ? AND type = ?";
        Cursor cursor = database.query("skin_user", null, selection, new String[]{ String.valueOf(userId), String.valueOf(packType.ordinal()) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                skin = EntityMapper.skinFromCursor(cursor);
            }
            cursor.close();
        }

        return skin;
    }

    public Crew getCrew(String uid) {
        if (isClosed()) {
            return null;
        }

        // Returns early because a null selection argument is rejected when the query binds it.
        if (uid == null) {
            return null;
        }

        Crew crew = null;
        Cursor cursor = database.query("crew", null, "uid = ?", new String[]{ uid }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                crew = EntityMapper.crewFromCursor(cursor);
            }
            cursor.close();
        }

        return crew;
    }

    /**
     * Writes the user's skin, or removes the stored skin for the pack when skin is null. It does
     * no isClosed check of its own, so callers must check first, as insertUsers and
     * insertFeedResponse do.
     */
    public void saveSkin(int userId, Skin skin, PackType packType) {
        if (skin != null) {
            ContentValues values = EntityMapper.skinToValues(skin, userId);
            database.insert("skin_user", null, values);
        } else {
            deleteSkin(userId, packType);
        }
    }

    /**
     * Reads a track saved by insertTrack and swaps its user for the full row from the user table,
     * which insertTrack fills.
     */
    public Track getStoredTrack(int trackId) {
        if (isClosed()) {
            return null;
        }

        Track trackDb = null;
        Cursor cursor = database.query("track", null, "track_id=?", new String[]{ String.valueOf(trackId) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                trackDb = EntityMapper.trackFromRecordCursor(cursor);
                if (trackDb.getUser() != null) {
                    trackDb.setUser(getUser(trackDb.getUser().getUserId()));
                }
            }
            cursor.close();
        }

        return trackDb;
    }

    /**
     * The track row is inserted on its own, and its user then goes through insertUsers, which runs
     * its own transaction. A failure in the user step leaves the track row in place.
     */
    public final void insertTrack(Track trackPost) {
        if (isClosed()) {
            return;
        }

        ContentValues values = EntityMapper.trackToRecordValues(trackPost);
        database.insert("track", null, values);
        insertUsers(Collections.singletonList(trackPost.getUser()));
    }

    public void deleteSkin(int userId, PackType packType) {
        if (isClosed()) {
            return;
        }

        // Both values are ints, so they are concatenated into the clause rather than bound; the
        // pack is matched by ordinal, as in getSkin.
        database.delete("skin_user", "user_id=" + userId + " AND type=" + packType.ordinal(), null);
    }

    /**
     * Empties only the table that holds the section's order rows.
     */
    public void clearSection(FeedSection feedSection) {
        clearTable(feedSection.getSectionTableName());
    }

    /**
     * Appends one page of a feed to a section. The order rows go in first, numbered from the
     * section's current edge sort_id. Then every item, with the users, tracks and crews inside it,
     * goes into the feed_* tables in one transaction. down picks the edge: true starts from the
     * highest stored sort_id, false from the lowest. How the new ids step away from that edge is
     * decided by feedOrderToValues.
     */
    public void insertFeedResponse(String sectionTableName, GetFeedsResponse response, boolean down) {
        if (isClosed()) {
            return;
        }

        // Example: with sort_ids 1 to 20 stored, down=true yields 20 and down=false yields 1. An
        // empty section yields 0 either way.
        int sortId = getEdgeSortId(sectionTableName, down);

        // Store ids order with feed types
        for (ContentValues values : EntityMapper.feedOrderToValues(response.getIds(), sortId, down)) {
            // These order inserts run before and outside the transaction below, so they stay even
            // if storing the items rolls back.
            database.insert(sectionTableName, null, values);
        }

        // Store feeds
        Set<Crew> crews = new HashSet<>();
        database.beginTransaction();
        try {
            if (response.getBattles() != null) {
                for (Battle battle : response.getBattles()) {
                    if (battle == null) {
                        continue;
                    }

                    // Null entries in each list are skipped before anything is mapped.
                    ContentValues values = EntityMapper.battleToSyncValues(battle);
                    database.insert("feed_battle", null, values);

                    // Parse each track and insert user
                    for (Track track : battle.getTracks()) {
                        ContentValues valuesTrack = EntityMapper.trackToSyncValues(track);
                        // Tracks are tied to their battle by the battle's order id after
                        // trimToKeyValue. getBattleTracksByOrderId applies the same normalization
                        // when reading, so both sides must keep using it.
                        valuesTrack.put("order_id", TextUtils2.trimToKeyValue(battle.getOrderId()));
                        database.insert("feed_battle_track", null, valuesTrack);

                        // Also insert user
                        ContentValues valuesUser = EntityMapper.userToSyncValues(track.getUser());
                        // feed_user_inside is the cache's shared user table. getUserById reads
                        // users back from here for every feed type.
                        database.insert("feed_user_inside", null, valuesUser);

                        // Collect unique crews
                        if (track.getUser().getCrew() != null) {
                            crews.add(track.getUser().getCrew());
                        }
                    }
                }
            }

            if (response.getTracks() != null) {
                for (Track track : response.getTracks()) {
                    if (track == null) {
                        continue;
                    }

                    // Standalone tracks keep the order_id produced by trackToFullValues. The
                    // copies embedded in comments, likes and invites below have it removed.
                    ContentValues values = EntityMapper.trackToFullValues(track);
                    database.insert("feed_track", null, values);

                    // Also insert user
                    ContentValues valuesUser = EntityMapper.userToSyncValues(track.getUser());
                    database.insert("feed_user_inside", null, valuesUser);

                    // Collect unique crews
                    if (track.getUser().getCrew() != null) {
                        crews.add(track.getUser().getCrew());
                    }
                }
            }
            
            if (response.getPhotos() != null) {
                for (Photo photo : response.getPhotos()) {
                    if(photo == null){
                        continue;
                    }

                    ContentValues values = EntityMapper.photoToValues(photo);
                    database.insert("feed_photo", null, values);

                    // Also insert user
                    ContentValues valuesUser = EntityMapper.userToSyncValues(photo.getUser());
                    database.insert("feed_user_inside", null, valuesUser);

                    // Collect unique crews
                    if (photo.getUser().getCrew() != null) {
                        crews.add(photo.getUser().getCrew());
                    }
                }
            }

            if (response.getNews() != null) {
                for (News news : response.getNews()) {
                    if (news == null) {
                        continue;
                    }

                    ContentValues values = EntityMapper.newsToValues(news);
                    database.insert("feed_news", null, values);
                }
            }

            if (response.getFollowings() != null) {
                for (Following following : response.getFollowings()) {
                    if (following == null) {
                        continue;
                    }

                    // Store following object
                    ContentValues values = EntityMapper.followingToValues(following);
                    database.insert("feed_following", null, values);

                    // Insert both users
                    ContentValues valuesFollower = EntityMapper.userToSyncValues(following.getFollower());
                    database.insert("feed_user_inside", null, valuesFollower);
                    ContentValues valuesFollowed = EntityMapper.userToSyncValues(following.getFollowed());
                    database.insert("feed_user_inside", null, valuesFollowed);

                    // Collect unique crews
                    if (following.getFollower().getCrew() != null) {
                        crews.add(following.getFollower().getCrew());
                    }
                    if (following.getFollowed().getCrew() != null) {
                        crews.add(following.getFollowed().getCrew());
                    }
                }
            }

            if (response.getUsers() != null) {
                for (User user : response.getUsers()) {
                    // Parse and insert each user
                    if (user == null) {
                        continue;
                    }

                    // Top-level feed users go into feed_user. Their skin is saved under the FEED
                    // pack, which getUserById attaches when reading from feed_user_inside; a null
                    // skin deletes the FEED skin instead.
                    ContentValues values = EntityMapper.userToFeedValues(user);
                    database.insert("feed_user", null, values);
                    saveSkin(user.getUserId(), user.getSkin(), PackType.FEED);

                    // Save crew
                    if (user.getCrew() != null) {
                        crews.add(user.getCrew());
                    }
                }
            }

            if (response.getBattleComments() != null) {
                for (BattleComment comment : response.getBattleComments()) {
                    if (comment == null) {
                        continue;
                    }

                    // Store battle comment
                    ContentValues values = EntityMapper.battleCommentToValues(comment);
                    database.insert("feed_battle_comment", null, values);

                    // Also insert track of the battle
                    for (Track track : comment.getBattle().getTracks()) {
                        ContentValues valuesTrack = EntityMapper.trackToSyncValues(track);
                        // Tracks of a commented battle go into feed_battle_track_inside keyed by
                        // battle_id, which getBattleTracks reads. This is separate from
                        // feed_battle_track, which is keyed by order id.
                        valuesTrack.put("battle_id", comment.getBattle().getBattleId());
                        database.insert("feed_battle_track_inside", null, valuesTrack);

                        // Also insert user
                        ContentValues valuesUser = EntityMapper.userToSyncValues(track.getUser());
                        database.insert("feed_user_inside", null, valuesUser);

                        // Collect unique crews
                        if (track.getUser().getCrew() != null) {
                            crews.add(track.getUser().getCrew());
                        }
                    }

                    // Also insert user
                    ContentValues valuesUser = EntityMapper.userToSyncValues(comment.getUser());
                    database.insert("feed_user_inside", null, valuesUser);

                    // Collect unique crews
                    if (comment.getUser().getCrew() != null) {
                        crews.add(comment.getUser().getCrew());
                    }
                }
            }

            if (response.getTrackComments() != null) {
                for (TrackComment comment : response.getTrackComments()) {
                    if (comment == null) {
                        continue;
                    }

                    // Store track and comment
                    ContentValues values = EntityMapper.trackCommentToValues(comment);
                    database.insert("feed_track_comment", null, values);
                    ContentValues valuesTrack = EntityMapper.trackToFullValues(comment.getTrack());
                    // The embedded copy is stored without order_id and is found later only by
                    // track_id, through getFeedTrackById.
                    valuesTrack.remove("order_id");
                    database.insert("feed_track_inside", null, valuesTrack);

                    // Also insert both users
                    ContentValues valuesUser1 = EntityMapper.userToSyncValues(comment.getUser());
                    database.insert("feed_user_inside", null, valuesUser1);
                    ContentValues valuesUser2 = EntityMapper.userToSyncValues(comment.getTrack().getUser());
                    database.insert("feed_user_inside", null, valuesUser2);

                    // Collect unique crews
                    if (comment.getUser().getCrew() != null) {
                        crews.add(comment.getUser().getCrew());
                    }
                    if (comment.getTrack().getUser().getCrew() != null) {
                        crews.add(comment.getTrack().getUser().getCrew());
                    }
                }
            }

            if (response.getCommonComments() != null) {
                for (MentionComment comment : response.getCommonComments()) {
                    // Mention comments without a user are dropped, because the user row and crew
                    // written below are read from it.
                    if (comment == null || comment.getUser() == null) {
                        continue;
                    }

                    // Store common comment
                    ContentValues values = EntityMapper.mentionCommentToValues(comment);
                    database.insert("feed_mention_comment", null, values);

                    // Also insert user
                    ContentValues valuesUser = EntityMapper.userToSyncValues(comment.getUser());
                    database.insert("feed_user_inside", null, valuesUser);

                    // Collect unique crews
                    if (comment.getUser().getCrew() != null) {
                        crews.add(comment.getUser().getCrew());
                    }
                }
            }

            if (response.getBattleLikes() != null) {
                for (BattleLike like : response.getBattleLikes()) {
                    if (like == null) {
                        continue;
                    }

                    // Store battle like
                    ContentValues values = EntityMapper.battleLikeToValues(like);
                    database.insert("feed_battle_like", null, values);

                    // Also insert track of the battle
                    for (Track track : like.getBattle().getTracks()) {
                        ContentValues valuesTrack = EntityMapper.trackToSyncValues(track);
                        // Like battle comments, a liked battle's tracks are stored under its
                        // battle_id, so likes and comments on the same battle share these rows.
                        valuesTrack.put("battle_id", like.getBattle().getBattleId());
                        database.insert("feed_battle_track_inside", null, valuesTrack);

                        // Also insert user
                        ContentValues valuesUser = EntityMapper.userToSyncValues(track.getUser());
                        database.insert("feed_user_inside", null, valuesUser);

                        // Collect unique crews
                        if (track.getUser().getCrew() != null) {
                            crews.add(track.getUser().getCrew());
                        }
                    }

                    // Also insert user
                    ContentValues valuesUser = EntityMapper.userToSyncValues(like.getUser());
                    database.insert("feed_user_inside", null, valuesUser);

                    // Collect unique crews
                    if (like.getUser().getCrew() != null) {
                        crews.add(like.getUser().getCrew());
                    }
                }
            }

            if (response.getTrackLikes() != null) {
                for (TrackLike like : response.getTrackLikes()) {
                    if (like == null) {
                        continue;
                    }

                    // Store track and like
                    ContentValues values = EntityMapper.trackLikeToValues(like);
                    database.insert("feed_track_like", null, values);
                    // Like track comments, the liked track is stored as an embedded copy without
                    // order_id, and its owner is written beside the liker.
                    ContentValues valuesTrack = EntityMapper.trackToFullValues(like.getTrack());
                    valuesTrack.remove("order_id");
                    database.insert("feed_track_inside", null, valuesTrack);

                    // Also insert both users
                    ContentValues valuesUser1 = EntityMapper.userToSyncValues(like.getUser());
                    database.insert("feed_user_inside", null, valuesUser1);
                    ContentValues valuesUser2 = EntityMapper.userToSyncValues(like.getTrack().getUser());
                    database.insert("feed_user_inside", null, valuesUser2);

                    // Collect unique crews
                    if (like.getUser().getCrew() != null) {
                        crews.add(like.getUser().getCrew());
                    }
                    if (like.getTrack().getUser().getCrew() != null) {
                        crews.add(like.getTrack().getUser().getCrew());
                    }
                }
            }

            if (response.getSocials() != null) {
                for (Social social : response.getSocials()) {
                    if (social == null) {
                        continue;
                    }

                    // Store social action
                    ContentValues values = EntityMapper.socialToValues(social);
                    database.insert("feed_social", null, values);

                    // Also insert user
                    ContentValues valuesUser = EntityMapper.userToSyncValues(social.getUser());
                    database.insert("feed_user_inside", null, valuesUser);

                    // Collect unique crews
                    if (social.getUser().getCrew() != null) {
                        crews.add(social.getUser().getCrew());
                    }
                }
            }

            if (response.getInvites() != null) {
                for (Invite invite : response.getInvites()) {
                    if (invite == null) {
                        continue;
                    }

                    // Store invite action
                    ContentValues values = EntityMapper.inviteToValues(invite);
                    database.insert("feed_invite", null, values);
                    // The invited track is stored like other embedded tracks, and insertFeedUser
                    // writes its owner to the same feed_user_inside table used inline elsewhere.
                    ContentValues valuesTrack = EntityMapper.trackToFullValues(invite.getTrack());
                    valuesTrack.remove("order_id");
                    database.insert("feed_track_inside", null, valuesTrack);
                    insertFeedUser(invite.getTrack().getUser());

                    // Collect unique crews
                    if (invite.getTrack().getUser().getCrew() != null) {
                        crews.add(invite.getTrack().getUser().getCrew());
                    }
                }
            }

            // Insert collected crews
            for (Crew crew : crews) {
                // Crews are written only after every item has been scanned, so each distinct crew
                // is inserted once per response.
                if (crew == null) {
                    continue;
                }

                ContentValues values = EntityMapper.crewToValues(crew);
                database.insert("crew", null, values);
            }

            // Commit transaction
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads a photo from feed_photo and swaps its user for the full row from the user table, which
     * is the table insertPhoto fills. Returns null when the database is closed or the photo is not
     * stored.
     */
    public Photo getPhotoById(int id) {
        if (isClosed()) {
            return null;
        }

        Photo photo = null;
        Cursor cursor = database.query("feed_photo", null, "photo_id=?", new String[]{ String.valueOf(id) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                photo = EntityMapper.photoFromCursor(cursor);
                if (photo.getUser() != null) {
                    photo.setUser(getUser(photo.getUser().getUserId()));
                }
            }
            cursor.close();
        }

        return photo;
    }

    public Battle getRadioBattle(int battleId) {
        if (isClosed()) {
            return null;
        }

        Battle battle = null;
        // The limit of "1" keeps only the first matching row.
        Cursor cursor = database.query("radio_battle", null, "battle_id=?", new String[]{ String.valueOf(battleId) }, null, null, null, String.valueOf(1));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                battle = EntityMapper.battleFromCompactCursor(cursor);
            }
            cursor.close();
        }

        if (battle != null) {
            // One id is passed, so the map holds at most one entry, keyed by this battle's id.
            Map<Integer, List<Track>> battleTracks = getTracksByBattleIds(new String[]{ String.valueOf(battle.getBattleId()) });
            // If no stored tracks are found, the battle keeps whatever tracks
            // battleFromCompactCursor gave it.
            if (!battleTracks.isEmpty()) {
                battle.setTracks(battleTracks.get(battle.getBattleId()));
            }
        }

        return battle;
    }

    /**
     * Writes the radio battle row, then its tracks, then the track owners, as three separate
     * writes. The tracks and the users each get their own transaction, so a failure in a later
     * step leaves the earlier rows stored.
     */
    public final void insertBattle(Battle battle) {
        if (isClosed()) {
            return;
        }

        ContentValues values = EntityMapper.battleToValues(battle);
        database.insert("radio_battle", null, values);

        // Parse each track and insert user
        List<User> users = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        for (Track track : battle.getTracks()) {
            // The battle id stamped here is what getTracksByBattleIds groups on when reading. It
            // also changes the caller's Track objects.
            track.setBattleId(battle.getBattleId());
            tracks.add(track);
            users.add(track.getUser());
        }

        insertBattleTracks(tracks);
        insertUsers(users);
    }

    /**
     * Stores a battle or a track so that getRadioBattle and getStoredTrack find it; other feed
     * items have no store of their own.
     */
    public void saveFeed(Feed feed) {
        if (feed instanceof Battle) {
            insertBattle((Battle) feed);
        } else if (feed instanceof Track) {
            insertTrack((Track) feed);
        }
    }

    /**
     * Copies a battle's counters into both feed tables that may hold it. Booleans are stored as
     * the strings "true" and "false" produced by String.valueOf. finish_at is added only after the
     * feed_battle_inside update, so it reaches feed_battle alone, while every earlier column goes
     * to both tables.
     */
    public void updateBattleCounters(Battle battle) {
        if (isClosed()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("comment_count", battle.getCommentCount());
        values.put("finished", String.valueOf(battle.isFinished()));
        values.put("winner", battle.getWinner());
        values.put("playback_count", battle.getPlaybackCount());
        values.put("favorite", String.valueOf(battle.isFavorite()));
        values.put("vote_count", battle.getVoteCount());
        values.put("voted", String.valueOf(battle.isVoted()));
        database.update("feed_battle_inside", values, "battle_id = ?", new String[]{ String.valueOf(battle.getBattleId()) });

        values.put("finish_at", battle.getFinishedAt());
        database.update("feed_battle", values, "battle_id = ?", new String[]{ String.valueOf(battle.getBattleId()) });
    }

    /**
     * Vote and playback counts go to both battle-track tables. comment_count and favorite are
     * added to the same values afterwards, so they reach only the standalone and embedded track
     * tables.
     */
    public void updateTrackCounters(Track track) {
        if (isClosed()) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("voted", String.valueOf(track.isVoted()));
        values.put("vote_count", track.getVoteCount());
        values.put("playback_count", track.getPlaybackCount());
        database.update("feed_battle_track", values, "track_id = ?", new String[]{ String.valueOf(track.getTrackId()) });
        database.update("feed_battle_track_inside", values, "track_id = ?", new String[]{ String.valueOf(track.getTrackId()) });

        values.put("comment_count", track.getCommentCount());
        values.put("favorite", String.valueOf(track.isFavorite()));
        database.update("feed_track", values, "track_id = ?", new String[]{ String.valueOf(track.getTrackId()) });
        database.update("feed_track_inside", values, "track_id = ?", new String[]{ String.valueOf(track.getTrackId()) });
    }

    public void updateNewsCounters(News news) {
        if (isClosed()) {
            return;
        }

        // Only rows of feed_news with this news_id change; booleans are stored as strings, as in
        // the other counter updates.
        ContentValues values = new ContentValues();
        values.put("voted", String.valueOf(news.isVoted()));
        values.put("vote_count", news.getVoteCount());
        values.put("comment_count", String.valueOf(news.getCommentCount()));
        database.update("feed_news", values, "news_id = ?", new String[]{ String.valueOf(news.getNewsId()) });
    }

    public void updatePhotoCounters(Photo photo) {
        if (isClosed()) {
            return;
        }

        // Counters are written only to feed_photo, the single table where photos are cached.
        ContentValues values = new ContentValues();
        values.put("voted", String.valueOf(photo.isVoted()));
        values.put("vote_count", photo.getVoteCount());
        values.put("comment_count", photo.getCommentCount());
        database.update("feed_photo", values, "photo_id = ?", new String[]{ String.valueOf(photo.getPhotoId()) });
    }

    /**
     * Returns one failed purchase, the first row the table yields, or null when the table is empty
     * or the database is closed.
     */
    public PurchaseInfo getFirstFailedPurchase() {
        if (isClosed()) {
            return null;
        }

        PurchaseInfo purchaseInfo = null;
        Cursor cursor = database.query("purchase_failed", null, null, null, null, null, null, String.valueOf(1));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseInfo = EntityMapper.purchaseFromCursor(cursor);
            }
            cursor.close();
        }

        return purchaseInfo;
    }

    public void deleteFailedPurchase(String orderId) {
        if (isClosed()) {
            return;
        }

        // Deletes every failed-purchase row with this order id; when closed, nothing is deleted.
        database.delete("purchase_failed", "order_id = ?", new String[]{ orderId });
    }

    /**
     * Maps every failed purchase in table order. The result is empty both when the database is
     * closed and when nothing is stored.
     */
    public List<PurchaseInfo> getFailedPurchases() {
        if (isClosed()) {
            return new ArrayList<>();
        }

        List<PurchaseInfo> purchases = new ArrayList<>();
        Cursor cursor = database.query("purchase_failed", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PurchaseInfo purchaseInfo = EntityMapper.purchaseFromCursor(cursor);
                    purchases.add(purchaseInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return purchases;
    }

    public void insertFailedPurchase(PurchaseInfo item) {
        // A null item is ignored instead of being mapped.
        if (isClosed() || item == null) {
            return;
        }

        ContentValues values = EntityMapper.purchaseToValues(item);
        database.insert("purchase_failed", null, values);
    }

    /**
     * Inserts all tracks in one transaction, so either the whole list commits or an exception
     * rolls all of it back. The tracks must already carry their battle id, as insertBattle
     * ensures.
     */
    public void insertBattleTracks(List<Track> tracks) {
        if (isClosed()) {
            return;
        }

        database.beginTransaction();
        try {
            for (Track track : tracks) {
                ContentValues values = EntityMapper.trackToValues(track);
                database.insert("battle_track", null, values);
            }

            // Commit transaction
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes one user into the feed cache's user table. Inside insertFeedResponse, it runs as part
     * of that method's open transaction.
     */
    public final void insertFeedUser(User user) {
        if (isClosed()) {
            return;
        }

        ContentValues values = EntityMapper.userToSyncValues(user);
        database.insert("feed_user_inside", null, values);
    }

    /**
     * Returns the sort_id of the order row whose order_id matches, which getFeeds uses as the
     * bound for the next page. Returns 0 when no row matches and -1 when the database is closed;
     * firstQuery only sets the sort direction.
     */
    public int getSortId(String tableName, String orderId, boolean firstQuery) {

        if (isClosed()) {
            return -1;
        }

        int sort = 0;
        Cursor cursor = database.query(tableName, null, "order_id = ?", new String[]{ orderId }, null, null, "order_id" + (firstQuery ? " DESC" : " ASC"), "1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sort = cursor.getInt(cursor.getColumnIndex("sort_id"));
            }
            cursor.close();
        }

        return sort;
    }

    /**
     * Returns the highest sort_id when firstQuery is true, otherwise the lowest. An empty table
     * gives 0 and a closed database -1; see the worked example in insertFeedResponse.
     */
    public int getEdgeSortId(String tableName, boolean firstQuery) {

        if (isClosed()) {
            return -1;
        }

        int sort = 0;
        Cursor cursor = database.query(tableName, null, null, null, null, null, "sort_id " + (firstQuery ? "DESC" : "ASC"), "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sort = cursor.getInt(cursor.getColumnIndex("sort_id"));
            }
            cursor.close();
        }

        return sort;
    }

    /**
     * Returns up to limit items from a section, ordered by sort_id from highest to lowest. With no
     * itemId, the bound is set so every row passes; with an itemId, the bound is that item's
     * sort_id. The result is null, not an empty list, when the database is closed or no row
     * passes. Items whose rows are missing come back as null entries.
     */
    public List<Feed> getFeeds(String sectionTableName, boolean after, String itemId, int limit) {

        if (isClosed()) {
            return null;
        }

        int sortId;
        if (itemId == null) {
            // Integer.MIN_VALUE with ">" and Integer.MAX_VALUE with "<" let every real sort_id
            // through, so the page starts at the top of the table.
            sortId = after ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        } else {
            sortId = getSortId(sectionTableName, itemId, after);
        }

        List<Feed> updatedItems = null;

        // Example: sort_ids 1 to 10, itemId stored with sort_id 6, after=false and limit 3. The
        // rows with sort_id below 6, taken highest first, are 5, 4 and 3.
        Cursor cursor = database.query(sectionTableName, null, "sort_id " + (after ? ">" : "<") + " ?", new String[]{ String.valueOf(sortId) }, null, null, "sort_id DESC", String.valueOf(limit));
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                // LinkedHashMaps keep cursor order, so the result keeps page order even though
                // items are then loaded type by type.
                Map<String, FeedType> idToType = new LinkedHashMap<>();
                Map<String, Feed> idToFeed = new LinkedHashMap<>();
                Set<FeedType> types = new HashSet<>();
                do {
                    int currentSortId = cursor.getInt(cursor.getColumnIndex("sort_id"));
                    String currentItemId = cursor.getString(cursor.getColumnIndex("order_id"));
                    // FeedType.valueOf throws IllegalArgumentException for a stored type string
                    // with no matching constant, which aborts the whole page.
                    FeedType type = FeedType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
                    idToType.put(currentItemId, type);
                    // Each id first gets a null placeholder. It stays null if its type is UNKNOWN
                    // or its row is absent from the type's table, and an order_id seen twice keeps
                    // its first position.
                    idToFeed.put(currentItemId, null);
                    types.add(type);
                }
                while (cursor.moveToNext());

                if (types.size() > 0) {
                    for (FeedType type : types) {
                        if (type == FeedType.UNKNOWN) {
                            continue;
                        }

                        // One query per distinct type, not per item. Each call fills only the ids
                        // of its own type.
                        loadFeedItems(type, idToFeed, idToType);
                    }
                }

                // The values come out in the order the ids were first inserted, so the page order
                // holds regardless of the order in which types were loaded.
                updatedItems = new ArrayList<>(idToFeed.values());
            }
            cursor.close();
        }

        return updatedItems;
    }

    /**
     * Reads a user from the feed cache, attaches the FEED skin or null, and replaces the crew with
     * the stored one. Returns null when the user is not cached or the database is closed.
     */
    public User getUserById(int userId) {
        if (isClosed()) {
            return null;
        }

        User user = null;
        Cursor cursor = database.query("feed_user_inside", null, "user_id = ?", new String[]{ String.valueOf(userId) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                user = EntityMapper.userFromCursor(cursor);
                user.setSkin(getSkin(user.getUserId(), PackType.FEED));
                if (user.getCrew() != null) {
                    user.setCrew(getCrew(user.getCrew().getUid()));
                }
            }
            cursor.close();
        }

        return user;
    }

    /**
     * Reads an embedded track by id and replaces its user with the cached one through getUserById.
     * Returns null when the database is closed or the track is not stored.
     */
    public final Track getFeedTrackById(int trackId) {
        if (isClosed()) {
            return null;
        }

        Track track = null;
        Cursor cursor = database.query("feed_track_inside", null, "track_id = ?", new String[]{ String.valueOf(trackId) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                track = EntityMapper.trackFromSearchCursor(cursor);
                track.setUser(getUserById(track.getUser().getUserId()));
            }
            cursor.close();
        }

        return track;
    }

    /**
     * Builds an SQL IN list of bind markers, for example "(?,?,?)" for size 3 and "(?)" for size
     * 1. Size 0 returns null.
     */
    public final String buildPlaceholders(int size) {
        if (size == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < size; i++) {
            builder.append("?");
            if (i < size - 1) {
                builder.append(",");
            }
        }
        builder.append(")");

        return builder.toString();
    }

    /**
     * Loads the battle_track rows for the given ids and groups them by battle id. Rows come sorted
     * by battle_id, so each battle's tracks are contiguous: a list is closed into the map when the
     * id changes, and the last list is added after the loop. Each track's user is replaced from
     * the user table. The map is empty when the database is closed or no row matches.
     */
    public final Map<Integer, List<Track>> getTracksByBattleIds(String[] battleIds) {
        Map<Integer, List<Track>> battleTracksMap = new HashMap<>();
        if (isClosed()) {
            return battleTracksMap;
        }

        String selection = "battle_id in " + buildPlaceholders(battleIds.length);
        Cursor cursor = database.query("battle_track", null, selection, battleIds, null, null, "battle_id ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                List<Track> tracks = null;
                // -1 marks that no track has been read yet, so the first row starts the first
                // list.
                int currentBattleId = -1;
                int validBattleId = -1;
                do {
                    Track track = EntityMapper.trackFromBattleCursor(cursor);
                    if (track.getUser() != null) {
                        track.setUser(getUser(track.getUser().getUserId()));
                    }

                    if (currentBattleId == -1) {
                        currentBattleId = track.getBattleId();
                        tracks = new ArrayList<>();
                        tracks.add(track);
                    } else {
                        if (currentBattleId != track.getBattleId()) {
                            battleTracksMap.put(currentBattleId, tracks);
                            tracks = new ArrayList<>();
                            currentBattleId = track.getBattleId();
                        }

                        // Add track
                        tracks.add(track);
                    }

                    validBattleId = track.getBattleId();
                } while (cursor.moveToNext());

                // The last group is never followed by a change of id inside the loop, so it is
                // added here. Example: battle ids 4, 4, 7 put 4 to [a, b] when 7 appears, and 7 to
                // [c] at this point.
                battleTracksMap.put(validBattleId, tracks);
            }
            cursor.close();
        }

        return battleTracksMap;
    }

    /**
     * Despite its name, the argument is matched against order_id after trimToKeyValue, the same
     * key insertFeedResponse stores on battle tracks. Each track's user is resolved from the feed
     * cache.
     */
    public final List<Track> getBattleTracksByOrderId(String battleId) {
        if(isClosed()){
            return new ArrayList<>();
        }

        List<Track> tracks = new ArrayList<>();
        Cursor cursor = database.query("feed_battle_track", null, "order_id = ?", new String[]{ TextUtils2.trimToKeyValue(battleId) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Track track = EntityMapper.trackFromSearchCursor(cursor);
                    track.setUser(getUserById(track.getUser().getUserId()));
                    tracks.add(track);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return tracks;
    }

    /**
     * Reads the tracks stored for a liked or commented battle, keyed by the numeric battle id, and
     * resolves each user from the feed cache.
     */
    public final List<Track> getBattleTracks(int battleId) {
        if (isClosed()) {
            return new ArrayList<>();
        }

        List<Track> tracks = new ArrayList<>();
        Cursor cursor = database.query("feed_battle_track_inside", null, "battle_id = ?", new String[]{ String.valueOf(battleId) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Track track = EntityMapper.trackFromSearchCursor(cursor);
                    track.setUser(getUserById(track.getUser().getUserId()));
                    tracks.add(track);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return tracks;
    }

    /**
     * Fills idToFeed for one type. It gathers that type's ids from idToType, loads their rows with
     * one IN query on the type's table, and rebuilds the references each item holds as bare ids:
     * users, tracks and battles come from the feed cache. Each rebuilt item replaces the null
     * placeholder under its order id. The cursor is closed in the finally block even if a nested
     * lookup throws.
     */
    public final void loadFeedItems(FeedType feedType, Map<String, Feed> idToFeed, Map<String, FeedType> idToType) {
        if (isClosed()) {
            return;
        }

        // Calculate ids
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, FeedType> entry : idToType.entrySet()) {
            if (entry.getValue() == feedType) {
                ids.add(entry.getKey());
            }
        }

        // Load section data
        if (ids.size() > 0) {
            // One bind marker per id; args follows the same order as the markers.
            String selection = "order_id IN " + TextUtils2.makePlaceholders(ids.size());
            String[] args = ids.toArray(new String[ids.size()]);
            Cursor cursor = database.query(feedType.getTableName(), null, selection, args, null, null, null);
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        Feed sectionDb = EntityMapper.feedFromCursor(feedType, cursor);
                        switch (feedType) {
                            case BATTLE:
                                // Battle tracks are found through the battle's order id in
                                // feed_battle_track, as written by insertFeedResponse.
                                List<Track> tracks = getBattleTracksByOrderId(sectionDb.getOrderId());
                                ((Battle) sectionDb).setTracks(tracks);
                                break;
                            case TRACK:
                                Track trackDb = (Track) sectionDb;
                                trackDb.setUser(getUserById(trackDb.getUser().getUserId()));
                                break;
                            case PHOTO:
                                Photo photoDb = (Photo) sectionDb;
                                photoDb.setUser(getUserById(photoDb.getUser().getUserId()));
                                break;
                            case FOLLOWING:
                                Following followingDb = (Following) sectionDb;
                                User follower = getUserById(followingDb.getFollower().getUserId());
                                User followed = getUserById(followingDb.getFollowed().getUserId());
                                followingDb.setFollower(follower);
                                followingDb.setFollowed(followed);
                                break;
                            case INVITE:
                                Invite inviteDb = (Invite) sectionDb;
                                inviteDb.setTrack(getFeedTrackById(inviteDb.getTrack().getTrackId()));
                                break;
                            case SOCIAL:
                                Social socialDb = (Social) sectionDb;
                                socialDb.setUser(getUserById(socialDb.getUser().getUserId()));
                                break;
                            case BATTLE_LIKE:
                                BattleLike battleLikeDb = (BattleLike) sectionDb;
                                // A fresh Battle holds only the id, the feat flag, the uid and the
                                // cached tracks. Other fields of the mapped battle are not carried
                                // over.
                                Battle battle = new Battle(battleLikeDb.getBattle().getBattleId());
                                battle.setFeat(battleLikeDb.getBattle().isFeat());
                                battle.setUid(battleLikeDb.getBattle().getUid());
                                battle.setTracks(getBattleTracks(battle.getBattleId()));
                                // When the new battle has neither ts nor createdAt set, it takes
                                // the like's timestamp, so the item still has a time to show.
                                if (battle.getTs() == 0 && battle.getCreatedAt() == 0) {
                                    battle.setTs(battleLikeDb.getTs());
                                }
                                battleLikeDb.setBattle(battle);
                                User userBattleLike = getUserById(battleLikeDb.getUser().getUserId());
                                battleLikeDb.setUser(userBattleLike);
                                break;
                            case BATTLE_COMMENT:
                                BattleComment battleCommentDb = (BattleComment) sectionDb;
                                Battle battle2 = new Battle(battleCommentDb.getBattle().getBattleId());
                                battle2.setFeat(battleCommentDb.getBattle().isFeat());
                                battle2.setUid(battleCommentDb.getBattle().getUid());
                                // Same rebuild as for battle likes, except that the comment's
                                // timestamp is not copied into the battle.
                                battle2.setTracks(getBattleTracks(battle2.getBattleId()));
                                battleCommentDb.setBattle(battle2);
                                User userC = getUserById(battleCommentDb.getUser().getUserId());
                                battleCommentDb.setUser(userC);
                                break;
                            case TRACK_COMMENT:
                                TrackComment trackCommentDb = (TrackComment) sectionDb;
                                // The commented track comes from feed_track_inside, where
                                // insertFeedResponse stored it without order_id.
                                Track track = getFeedTrackById(trackCommentDb.getTrack().getTrackId());
                                trackCommentDb.setTrack(track);
                                User userT = getUserById(trackCommentDb.getUser().getUserId());
                                trackCommentDb.setUser(userT);
                                break;
                            case MENTION_COMMENT:
                                MentionComment commentCommonDb = (MentionComment) sectionDb;
                                User userCC = getUserById(commentCommonDb.getUser().getUserId());
                                commentCommonDb.setUser(userCC);
                                break;
                            case TRACK_LIKE:
                                TrackLike trackLikeDb = (TrackLike) sectionDb;
                                Track track1 = getFeedTrackById(trackLikeDb.getTrack().getTrackId());
                                // A cached track whose ts is 0 takes the like's timestamp. This
                                // reads track1 directly, so the liked track must be present in
                                // feed_track_inside.
                                if (track1.getTs() == 0) {
                                    track1.setTs(trackLikeDb.getTs());
                                }
                                trackLikeDb.setTrack(track1);
                                User userTL = getUserById(trackLikeDb.getUser().getUserId());
                                trackLikeDb.setUser(userTL);
                                break;
                            default:
                                break;
                        }

                        // Stored under the row's own order id, which overwrites the null
                        // placeholder getFeeds put there.
                        idToFeed.put(sectionDb.getOrderId(), sectionDb);
                    } while (cursor.moveToNext());
                }
                } finally {
                if (cursor != null) {
                    cursor.close();
                }
                }
            }

        }
    }

    // ------------------------------------------------------------------------------------------ //
    // DRAFT METHODS
    // ------------------------------------------------------------------------------------------ //

    public long saveDraft(DraftItem draftItem) {
        if (isClosed()) {
            return -1L;
        }

        // Stamps updatedAt with the current time before inserting. Returns the new row id, -1 when
        // the insert fails, or -1 when the database is closed.
        return insertDraft(database, draftItem, true);
    }

    /**
     * Looks up a draft by its id column; the argument is named filePath but is matched as an id. A
     * mapping error is logged and gives null, as does no match or a closed database.
     */
    public DraftItem getDraftById(String filePath) {
        if (isClosed())
            return null;

        DraftItem draftItem = null;
        Cursor cursor = database.query("draft", null, "id = ?", new String[]{ filePath }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    Logger.d("draft filePath = %s", filePath);
                    draftItem = EntityMapper.draftItemFromCursor(cursor);
                    Logger.d("draft localTrack.getName() = %s", draftItem.getName());
                } catch (Exception e) {
                    Logger.e(e, "error getting draft by local file path");
                }
            }
            cursor.close();
        }

        return draftItem;
    }

    /**
     * Inserts a draft on whichever handle is passed. updateTime=false keeps the draft's existing
     * updatedAt, for callers that must not reorder it.
     */
    public static long insertDraft(SQLiteDatabase database, DraftItem draftItem, boolean updateTime) {
        if (updateTime) {
            draftItem.setUpdatedAt(System.currentTimeMillis());
        }
        ContentValues values = EntityMapper.draftItemToValues(draftItem);
        return database.insert("draft", null, values);
    }

    /**
     * A draft that has both media and lyrics keeps its lyrics: its media and picture paths are
     * blanked and it is saved again, returning the insert's row id cast to int. Any other draft is
     * deleted by id, and the count of deleted rows is returned. Example: a lyrics-only draft has
     * no media path, so it is deleted.
     */
    public int deleteDraft(DraftItem draftItem) {
        if (isClosed()) {
            return -1;
        }

        if (!TextUtils.isEmpty(draftItem.getMediaLocalPath()) && !TextUtils.isEmpty(draftItem.getLyrics())) {
            // An empty local media path is one of the two conditions queryDrafts checks when
            // selecting favorite drafts.
            draftItem.setMediaLocalPath("");
            draftItem.setPicLocalPath("");
            return (int) saveDraft(draftItem);
        } else {
            return database.delete("draft", "id=?", new String[]{ draftItem.getId() });
        }
    }

    public List<DraftItem> getDrafts(boolean favorite) {
        if (isClosed()) {
            return new ArrayList<>();
        }

        return queryDrafts(database, favorite);
    }

    /**
     * favorite=true selects drafts with neither a local nor a remote media path, counting both
     * empty and NULL. false selects drafts with at least one non-empty path, so the two results
     * never overlap and together cover every row. Both are ordered by updated_at, newest first.
     */
    public static List<DraftItem> queryDrafts(SQLiteDatabase database, boolean favorite) {
        List<DraftItem> drafts = new ArrayList<>();
        String where = favorite ?
                "(media_path_local = ? OR media_path_local IS NULL) AND (media_path_remote = ? OR media_path_remote IS NULL)" :
                "(media_path_local != ? AND media_path_local IS NOT NULL) OR (media_path_remote != ? AND media_path_remote IS NOT NULL)";
        // The two empty strings fill the two bind markers, so "" and NULL are both treated as
        // having no media.
        Cursor cursor = database.query("draft", null, where, new String[]{ "", "" }, null, null, "updated_at DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    drafts.add(EntityMapper.draftItemFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return drafts;
    }

    // ------------------------------------------------------------------------------------------ //
    // PROFILE TRACKS METHODS
    // ------------------------------------------------------------------------------------------ //

    public static List<DraftItem> queryProfileTracks(SQLiteDatabase database) {
        // Reads every profile_track row as a DraftItem. Any exception, such as a missing table, is
        // swallowed, and the rows mapped before it are returned.
        List<DraftItem> profileTracks = new ArrayList<>();
        try {
            Cursor cursor = database.query("profile_track", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        profileTracks.add(EntityMapper.newDraftItemFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ignored) {

        }

        return profileTracks;
    }

    // ------------------------------------------------------------------------------------------ //
    // BEAT METHODS
    // ------------------------------------------------------------------------------------------ //

    public Beat getBeat(int jamId) {
        if (isClosed()) {
            return null;
        }

        // beat_id is the key for beats; jamId is passed as that id.
        return getBeatById(database, jamId);
    }

    public void deleteBeat(int jamId) {
        if (isClosed()) {
            return;
        }

        // Removes every beat_track row with this id. The int is concatenated into the clause as a
        // quoted literal rather than bound.
        database.delete("beat_track", "beat_id='" + jamId + "'", null);
    }

    public List<Beat> getBeats(boolean custom) {
        if (isClosed()) {
            return new ArrayList<>();
        }

        // custom is stored as 1 or 0, see queryBeats.
        return queryBeats(database, custom);
    }

    public void saveBeat(Beat beat) {
        if (isClosed()) {
            return;
        }

        upsertBeat(database, beat);
    }

    /**
     * Updates the beat's row by id and inserts it only when the update reports no changed rows.
     * Repeated saves of one beat_id through this path therefore update the existing row instead of
     * adding another.
     */
    public static void upsertBeat(SQLiteDatabase database, Beat beat) {
        ContentValues values = EntityMapper.beatToValues(beat);

        // Update or insert beat
        String whereClause = "beat_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(beat.getId()) };
        database.update("beat_track", values, whereClause, whereArgs);
        if (database.update("beat_track", values, whereClause, whereArgs) == 0) {
            database.insert("beat_track", null, values);
        }
    }

    /**
     * Returns the first beat_track row for the id, mapped, or null. Callers pass their own handle,
     * as getBeat does with the shared one.
     */
    public static Beat getBeatById(SQLiteDatabase database, int jamId) {
        Beat beat = null;
        String selection = "beat_id = ?";
        Cursor cursor = database.query("beat_track", null, selection, new String[]{ String.valueOf(jamId) }, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                beat = EntityMapper.beatFromCursor(cursor);
            }
            cursor.close();
        }

        return beat;
    }

    public static List<Beat> queryBeats(SQLiteDatabase database, boolean custom) {
        List<Beat> beatList = new ArrayList<>();
        // custom=true matches rows stored with 1 and false matches 0, the same encoding
        // updateBeatCustomAndHash writes.
        Cursor cursor = database.query("beat_track", null, "custom = ?", new String[]{ String.valueOf(custom ? 1 : 0) }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Beat beat = EntityMapper.beatFromCursor(cursor);
                    beatList.add(beat);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return beatList;
    }

    /**
     * Deletes every row but keeps the table. The name is put into the SQL unbound, so it has to be
     * a table name from code.
     */
    public void clearTable(String tableName) {
        if (isClosed()) {
            return;
        }

        database.delete(tableName, null, null);
    }

    /**
     * Empties the feed_* tables, the cache of the feed items the sections point at.
     */
    public void clearCache() {
        if (isClosed()) {
            return;
        }

        // Table names are read from sqlite_master. In LIKE, the underscore is a wildcard, so it is
        // escaped with a backslash to match the literal prefix: feed_photo matches, but a name
        // such as feedphoto does not.
        List<String> tableNames = new ArrayList<>();
        Cursor cursor = database.query("sqlite_master", new String[]{ "name" }, "type = ? AND name LIKE ? ESCAPE '\\'", new String[]{ "table", "feed\\_%" }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                tableNames.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // Tables are cleared only after the cursor over sqlite_master has been closed.
        for (String tableName : tableNames) {
            clearTable(tableName);
        }
    }

    public void deleteSectionItem(FeedSection feedSection, String orderId) {
        if (isClosed()) {
            return;
        }

        // Removes one item's order row from a section. The item's own row in its feed_* table is
        // left in place.
        database.delete(feedSection.getSectionTableName(), "order_id = ?", new String[]{ orderId });
    }

    /**
     * Changes only the custom flag, stored as 1 or 0, and the hash, taken from getMd5. Other
     * columns are untouched, and nothing happens when no row has this beat_id.
     */
    public static void updateBeatCustomAndHash(SQLiteDatabase database, Beat beat) {
        ContentValues values = new ContentValues();
        values.put("custom", beat.isCustom() ? 1 : 0);
        values.put("hash", beat.getMd5());

        String whereClause = "beat_id = ?";
        database.update("beat_track", values, whereClause, new String[]{ String.valueOf(beat.getId()) });
    }

    /**
     * Sets voted to the string "false" on every stored track and every radio battle track. Feed
     * cache tables keep their vote state.
     */
    public void resetVotes() {
        if (isClosed()) {
            return;
        }

        // Reset votes on stored tracks and battle tracks
        ContentValues values = new ContentValues();
        values.put("voted", "false");
        database.update("track", values, null, null);
        database.update("battle_track", values, null, null);
    }

    /**
     * Stores battles, tracks and photos; other feed types are ignored. Unlike saveFeed, this also
     * stores photos.
     */
    public void insertFeed(Feed item) {
        if (item instanceof Battle) {
            insertBattle((Battle) item);
        } else if (item instanceof Track) {
            insertTrack((Track) item);
        } else if (item instanceof Photo) {
            insertPhoto((Photo) item);
        }
    }

    /**
     * Writes the photo into feed_photo, the table insertFeedResponse also fills, and its owner
     * into the user table, so getPhotoById can resolve the user.
     */
    public final void insertPhoto(Photo item) {
        if (isClosed()) {
            return;
        }

        ContentValues values = EntityMapper.photoToValues(item);
        database.insert("feed_photo", null, values);
        insertUsers(Collections.singletonList(item.getUser()));
    }

}
