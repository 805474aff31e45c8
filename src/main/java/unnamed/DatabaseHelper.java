/*
 * Defines and migrates the SQLite schema of battleme.db. createTables builds the tables,
 * dropTables removes them while optionally keeping draft, beat_track and profile_track, and
 * onCreate and onUpgrade drive both. On upgrade most tables are dropped and rebuilt empty, so
 * their rows serve as a discardable cache. The kept tables are altered in place, after which
 * migrateDrafts moves profile_track rows into draft and markCustomBeats flags beats by id. Most
 * tables declare a UNIQUE key with ON CONFLICT REPLACE, so writing a row with an existing key
 * deletes the old row instead of failing.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zenratra.battleme.v2.model.Beat;
import com.zenratra.battleme.v2.model.DraftItem;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Schema version 35: on a new file SQLiteOpenHelper calls onCreate, and when the stored
        // version is lower it calls onUpgrade with the stored value as oldVersion and 35 as
        // newVersion.
        super(context, "battleme.db", null, 35);
    }

    /**
     * Tables created without IF NOT EXISTS throw SQLException if already present, so callers must
     * drop them first. draft, beat_track, feed_photo and crew use IF NOT EXISTS, which lets
     * onUpgrade call this after keeping draft and beat_track. profile_track is not created here,
     * so it exists only if the database file already had it.
     */
    public final void createTables(SQLiteDatabase db) {

        db.execSQL("create table radio_battle_rotation_order(_id INTEGER PRIMARY KEY,battle_id INTEGER, rotation_id INTEGER);");
        // rotation_id is the replace key: inserting a battle for a rotation_id already stored
        // deletes the older row, so each rotation slot holds one battle, while battle_id may
        // repeat across rows.
        db.execSQL("create table radio_battle(_id INTEGER PRIMARY KEY,battle_id INTEGER, comment_count INTEGER, created_at INTEGER, share_url TEXT, finished TEXT, winner INTEGER, playback_count INTEGER, video TEXT, feat TEXT, favorite TEXT, vote_count INTEGER, voted TEXT, recommendation TEXT, public_results TEXT, judges_json TEXT, finish_at INTEGER, rotation_id INTEGER UNIQUE, UNIQUE (rotation_id) ON CONFLICT REPLACE);");
        db.execSQL("create table battle_track(_id INTEGER PRIMARY KEY,battle_id INTEGER, track_id INTEGER UNIQUE, type INTEGER, name TEXT, user_id INTEGER, url TEXT, playback_count INTEGER, comment_count INTEGER, voted TEXT, vote_count INTEGER, created_at INTEGER, share_url TEXT, UNIQUE (track_id) ON CONFLICT REPLACE);");

        db.execSQL("create table radio_track_rotation_order(_id INTEGER PRIMARY KEY,track_id INTEGER, rotation_id INTEGER);");
        db.execSQL("create table track(_id INTEGER PRIMARY KEY,track_id INTEGER, type INTEGER, name TEXT, user_id INTEGER, url TEXT, playback_count INTEGER, voted TEXT, vote_count INTEGER, comment_count INTEGER, created_at INTEGER, share_url TEXT, recommendation TEXT, rotation_id INTEGER UNIQUE, UNIQUE (rotation_id) ON CONFLICT REPLACE);");

        // clan_id -1, music_style 0 and crew_uid NULL are filled in when an insert omits them; a
        // second row for the same user_id replaces the first.
        db.execSQL("create table user(_id INTEGER PRIMARY KEY,status INTEGER, email TEXT, username TEXT, user_id INTEGER UNIQUE, track_url TEXT, userpic_url TEXT, respect_points INTEGER, money INTEGER, display_name TEXT, views INTEGER,followed TEXT,location TEXT,clan_id INTEGER DEFAULT -1,music_style INTEGER DEFAULT 0,crew_uid TEXT DEFAULT NULL,UNIQUE (user_id) ON CONFLICT REPLACE);");

        // No unique key, so the same key text can be stored in several rows.
        db.execSQL("create table profile(_id INTEGER PRIMARY KEY,key TEXT, value TEXT);");

        // Rows are replaced by the text id. Because beat_name and effect_mask are already declared
        // here, the ALTERs that add them in migrateDrafts and onUpgrade fail on a freshly created
        // table, and both are caught.
        db.execSQL("create table if not exists draft(_id INTEGER PRIMARY KEY,id TEXT, user_id INTEGER, name TEXT, descr TEXT, updated_at INTEGER, beat_id INTEGER, beat_name TEXT, media_path_local TEXT, media_path_remote TEXT, pic_path_local TEXT, pic_path_remote TEXT, lyrics TEXT, headset INTEGER, video INTEGER, effect_mask INTEGER DEFAULT -128, UNIQUE (id) ON CONFLICT REPLACE);");

        // The key is the pair: rows with the same rotation_order but different is_battle values
        // coexist, while a second row matching both replaces the first.
        db.execSQL("create table recent_radio_item(_id INTEGER PRIMARY KEY,rotation_order INTEGER, rotation_id INTEGER, is_battle TEXT, last_played INTEGER, UNIQUE (rotation_order, is_battle) ON CONFLICT REPLACE);");

        // Has no unique key, so repeated inserts of one beat_id give duplicate rows.
        db.execSQL("create table if not exists beat_track(_id INTEGER PRIMARY KEY,beat_id INTEGER, name TEXT, path_local TEXT, free INTEGER, custom INTEGER, image_url TEXT, author_name TEXT, tags TEXT, hash TEXT );");

        // Feed item tables are replaced by order_id, while the matching _inside tables below are
        // replaced by the item's own id (battle_id, track_id or user_id).
        db.execSQL("create table feed_battle(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, battle_id INTEGER, ts INTEGER, comment_count INTEGER, round INTEGER, share_url TEXT, finished TEXT, winner INTEGER, playback_count INTEGER, video TEXT, feat TEXT, favorite TEXT, vote_count INTEGER, voted TEXT, recommendation TEXT, public_results TEXT, judges_json TEXT, finish_at INTEGER, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_battle_inside(_id INTEGER PRIMARY KEY,battle_id INTEGER UNIQUE, uid TEXT, comment_count INTEGER, round INTEGER, share_url TEXT, finished TEXT, winner INTEGER, playback_count INTEGER, video TEXT, feat TEXT, favorite TEXT, vote_count INTEGER, voted TEXT, UNIQUE (battle_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_track(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, track_id INTEGER, ts INTEGER, comment_count INTEGER, name TEXT, user_id INTEGER, url TEXT, voted TEXT, vote_count INTEGER, playback_count INTEGER, share_url TEXT, comment TEXT, img_url TEXT, video TEXT, videoPreview TEXT, favorite TEXT, recommendation TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_track_inside(_id INTEGER PRIMARY KEY,track_id INTEGER UNIQUE, uid TEXT, ts INTEGER, comment_count INTEGER, name TEXT, user_id INTEGER, url TEXT, voted TEXT, vote_count INTEGER, playback_count INTEGER, share_url TEXT, comment TEXT, img_url TEXT, video TEXT, videoPreview TEXT, favorite TEXT, recommendation TEXT, UNIQUE (track_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_battle_track(_id INTEGER PRIMARY KEY,track_id INTEGER UNIQUE, uid TEXT, order_id TEXT, name TEXT, user_id INTEGER, url TEXT, voted TEXT, vote_count INTEGER, playback_count INTEGER, share_url TEXT, comment TEXT, img_url TEXT, video TEXT, videoPreview TEXT, UNIQUE (track_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_battle_track_inside(_id INTEGER PRIMARY KEY,track_id INTEGER UNIQUE, uid TEXT, battle_id TEXT, name TEXT, user_id INTEGER, url TEXT, voted TEXT, vote_count INTEGER, playback_count INTEGER, share_url TEXT, comment TEXT, img_url TEXT, video TEXT, videoPreview TEXT, UNIQUE (track_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_user(_id INTEGER PRIMARY KEY,order_id TEXT, ts INTEGER, user_id INTEGER UNIQUE, uid TEXT, display_name TEXT, userpic TEXT, followed TEXT, location TEXT, clan_id INTEGER DEFAULT -1, crew_uid TEXT DEFAULT NULL, UNIQUE (user_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_user_inside(_id INTEGER PRIMARY KEY,user_id INTEGER UNIQUE, uid TEXT, display_name TEXT, userpic TEXT, followed TEXT, location TEXT, clan_id INTEGER DEFAULT -1, crew_uid TEXT DEFAULT NULL, UNIQUE (user_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_news(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, news_id INTEGER, ts INTEGER, comment_count INTEGER, img TEXT, content_url TEXT, header TEXT, hide_footer TEXT, redirect_url TEXT, comment TEXT, vote_count INTEGER, voted TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_invite(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, invite_id INTEGER, ts INTEGER, feat TEXT, track_uid TEXT, track_id INTEGER, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_following(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, ts INTEGER, follower_id INTEGER, follower_uid TEXT, followed_id INTEGER, followed_uid TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_battle_comment(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, ts INTEGER, text_comment TEXT, feat TEXT, user_id INTEGER, user_uid TEXT, battle_id INTEGER, battle_uid TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_track_comment(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, ts INTEGER, text_comment TEXT, user_id INTEGER, user_uid TEXT, track_id INTEGER, track_uid TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_mention_comment(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, ts INTEGER, text_comment TEXT, user_id INTEGER, user_uid TEXT, section_type INTEGER, parent_id INTEGER, parent_2_id INTEGER, comment_id INTEGER, parent_uid TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_social(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, ts INTEGER, account INTEGER, user_id INTEGER, user_uid TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_battle_like(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, ts INTEGER, feat TEXT, user_id INTEGER, user_uid TEXT, battle_id INTEGER, battle_uid TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_track_like(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, ts INTEGER, user_id INTEGER, user_uid TEXT, track_id INTEGER, track_uid TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");

        db.execSQL("create table if not exists feed_photo(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, uid TEXT, photo_id INTEGER, ts INTEGER, comment_count INTEGER, user_id INTEGER, voted TEXT, vote_count INTEGER, comment TEXT, img_url TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");

        // The four metadata tables share one shape: order_id ties a row to a feed item, and type
        // and sort_id are stored alongside it.
        db.execSQL("create table feeds_common_metadata(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, type TEXT, sort_id INTEGER,UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feeds_hot_metadata(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, type TEXT, sort_id INTEGER,UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feeds_my_metadata(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, type TEXT, sort_id INTEGER,UNIQUE (order_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feeds_video_metadata(_id INTEGER PRIMARY KEY,order_id TEXT UNIQUE, type TEXT, sort_id INTEGER,UNIQUE (order_id) ON CONFLICT REPLACE);");

        db.execSQL("create table feed_comment(_id INTEGER PRIMARY KEY,comment_id INTEGER UNIQUE, ts INTEGER, text_comment TEXT, user_id INTEGER, feed_id INTEGER, UNIQUE (comment_id) ON CONFLICT REPLACE);");
        db.execSQL("create table feed_comment_user(_id INTEGER PRIMARY KEY,user_id INTEGER UNIQUE, display_name TEXT, userpic TEXT, followed TEXT, location TEXT, clan_id INTEGER DEFAULT -1, crew_uid TEXT DEFAULT NULL, UNIQUE (user_id) ON CONFLICT REPLACE);");

        // One row per productId; a newer purchase of the same product overwrites the older row.
        db.execSQL("create table purchase(_id INTEGER PRIMARY KEY,item_type TEXT, order_id TEXT, productId TEXT UNIQUE, purchase_time INTEGER, token TEXT, UNIQUE (productId) ON CONFLICT REPLACE);");
        db.execSQL("create table purchase_failed(_id INTEGER PRIMARY KEY,item_type TEXT, order_id TEXT, productId TEXT UNIQUE, purchase_time INTEGER, token TEXT, UNIQUE (order_id) ON CONFLICT REPLACE);");

        // Holds at most one skin per user and type, since the pair (user_id, type) is the replace
        // key.
        db.execSQL("create table skin_user(_id INTEGER PRIMARY KEY,id INTEGER, user_id INTEGER, type INTEGER, font_color TEXT, free TEXT, url TEXT, UNIQUE (user_id, type) ON CONFLICT REPLACE);");

        db.execSQL("create table if not exists crew(_id INTEGER PRIMARY KEY,uid TEXT, name TEXT, icon TEXT, UNIQUE (uid) ON CONFLICT REPLACE);");

        Logger.info("db tables created");
    }

    /**
     * Varargs never arrive as null when the method is called as dropTables(db): an empty array
     * reaches the first branch, which then drops profile_track, beat_track and draft. The else
     * branch runs only for an explicit null, and it leaves draft in place. The classes serve only
     * as markers compared by identity.
     */
    public final void dropTables(SQLiteDatabase db, Class... tablesToSkip) {
        db.execSQL("DROP TABLE IF EXISTS radio_battle_rotation_order");
        db.execSQL("DROP TABLE IF EXISTS radio_battle");
        db.execSQL("DROP TABLE IF EXISTS battle_track");

        db.execSQL("DROP TABLE IF EXISTS radio_track_rotation_order");
        db.execSQL("DROP TABLE IF EXISTS track");

        db.execSQL("DROP TABLE IF EXISTS user");

        db.execSQL("DROP TABLE IF EXISTS profile");
        if (tablesToSkip != null) {
            final Set<Class> set = new HashSet<>(Arrays.asList(tablesToSkip));
            if (!set.contains(ProfileTrackTable.class)) {
                db.execSQL("DROP TABLE IF EXISTS profile_track");
            }
            if (!set.contains(BeatTrackTable.class)) {
                db.execSQL("DROP TABLE IF EXISTS beat_track");
            }
            if (!set.contains(DraftTable.class)) {
                db.execSQL("DROP TABLE IF EXISTS draft");
            }
        }
        else {
            db.execSQL("DROP TABLE IF EXISTS profile_track");
            db.execSQL("DROP TABLE IF EXISTS beat_track");
        }

        db.execSQL("DROP TABLE IF EXISTS recent_radio_item");

        db.execSQL("DROP TABLE IF EXISTS feed_battle");
        db.execSQL("DROP TABLE IF EXISTS feed_battle_inside");
        db.execSQL("DROP TABLE IF EXISTS feed_track");
        db.execSQL("DROP TABLE IF EXISTS feed_track_inside");
        db.execSQL("DROP TABLE IF EXISTS feed_battle_track");
        db.execSQL("DROP TABLE IF EXISTS feed_battle_track_inside");
        db.execSQL("DROP TABLE IF EXISTS feed_battle_comment");
        db.execSQL("DROP TABLE IF EXISTS feed_track_comment");
        db.execSQL("DROP TABLE IF EXISTS feed_mention_comment");
        db.execSQL("DROP TABLE IF EXISTS feed_battle_like");
        db.execSQL("DROP TABLE IF EXISTS feed_track_like");
        db.execSQL("DROP TABLE IF EXISTS feed_following");
        db.execSQL("DROP TABLE IF EXISTS feed_invite");
        db.execSQL("DROP TABLE IF EXISTS feed_news");
        db.execSQL("DROP TABLE IF EXISTS feed_social");
        db.execSQL("DROP TABLE IF EXISTS feed_user");
        db.execSQL("DROP TABLE IF EXISTS feed_user_inside");
        db.execSQL("DROP TABLE IF EXISTS feed_photo");

        db.execSQL("DROP TABLE IF EXISTS feeds_common_metadata");
        db.execSQL("DROP TABLE IF EXISTS feeds_hot_metadata");
        db.execSQL("DROP TABLE IF EXISTS feeds_my_metadata");
        db.execSQL("DROP TABLE IF EXISTS feeds_video_metadata");

        db.execSQL("DROP TABLE IF EXISTS feed_comment");
        db.execSQL("DROP TABLE IF EXISTS feed_comment_user");

        db.execSQL("DROP TABLE IF EXISTS purchase");
        db.execSQL("DROP TABLE IF EXISTS purchase_failed");

        db.execSQL("DROP TABLE IF EXISTS skin_user");
        // clan is not created by createTables; IF EXISTS makes this a no-op when it is absent.
        db.execSQL("DROP TABLE IF EXISTS clan");
        db.execSQL("DROP TABLE IF EXISTS crew");

        Logger.debug("db tables dropped");
    }

    public final void dropTable (SQLiteDatabase db, String tableName) {

        // The name goes into the SQL as is, so it must be a plain table identifier; a missing
        // table is ignored.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Must run after createTables has ensured draft exists and before profile_track is gone, since
     * it reads that table and drops it at the end.
     */
    public final void migrateDrafts(SQLiteDatabase db) {

        Logger.debug("start migration to new Drafts");

        try {
            // Any failure is swallowed, including the duplicate-column error raised when draft was
            // just created with beat_name.
            db.execSQL("ALTER TABLE draft ADD COLUMN beat_name TEXT DEFAULT ''");
        } catch (Exception exc) { // column already exists
        }

        for (DraftItem item : DraftRepository.queryProfileTracks(db)) {

            // fill beat_name for old draft items
            if (item != null && item.getBeatId() != -1) {
                Beat beat = DraftRepository.getBeatById(db, item.getBeatId());
                if (beat != null && !TextUtils.isEmpty(beat.getName())) {
                    item.setBeatName(beat.getName());
                }
            }
            // Each item is written whether or not a beat name was found.
            DraftRepository.insertDraft(db, item, false);
        }

        // A saved notepad text becomes one extra draft for the current user; clearing the
        // preference afterwards keeps a later run from importing it again.
        String notepadNote = AppPrefs.getInstance().getString("notepad_text");
        if (!TextUtils.isEmpty(notepadNote)) {
            DraftRepository.insertDraft(db, new DraftItem(UserSession.getUserId(), notepadNote), true);
            AppPrefs.getInstance().putString("notepad_text", "");
        }

        dropTable(db, "profile_track");
    }

    /**
     * Rewrites flag and hash only for beats at or above the threshold; for example id 10_000_000
     * is marked while 9_999_999 is left alone. It needs the custom and hash columns, so onUpgrade
     * calls it only after adding them.
     */
    public final void markCustomBeats(SQLiteDatabase db) {

        for (Beat item : DraftRepository.queryBeats(db, false)) {

            // custom beats have ids starting from 10_000_000
            if (item.getId() >= 10_000_000) {
                item.setCustom(true);

                // mark this beat as custom
                item.setMd5("CUSTOM_HASH");
                DraftRepository.updateBeatCustomAndHash(db, item);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // A fresh database gets the full current schema, so none of the upgrade ALTERs apply to
        // it.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug("DB upgrade from %d to %d", oldVersion, newVersion);

        // An upgrade from exactly 22 to 23 only adds music_style and returns without dropping or
        // recreating anything.
        if (newVersion == 23 && oldVersion == 22) {
            db.execSQL("ALTER TABLE user ADD COLUMN music_style INTEGER DEFAULT 0");
            return;
        } else {
            if (newVersion >= 15) {
                // Keeps draft, profile_track and beat_track with their rows while dropping the
                // other tables. Example: from 27 to 35 the <15 and <25 steps are skipped, the <28
                // step adds the beat_track columns and marks custom beats, and later
                // migrateDrafts, effect_mask and the results columns follow.
                dropTables(db, DraftTable.class, ProfileTrackTable.class, BeatTrackTable.class);
                if (oldVersion < 15) {
                    // These two ALTERs are not guarded, so an existing column aborts the upgrade.
                    db.execSQL("ALTER TABLE profile_track ADD COLUMN descr TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE profile_track ADD COLUMN pic_path TEXT DEFAULT ''");
                }

                if (oldVersion < 25) {
                    try {
                        db.execSQL("ALTER TABLE profile_track ADD COLUMN video INTEGER DEFAULT 0");
                    } catch (Exception exc) {
                        Logger.warn("LocalTrack table already has Video column");
                    }
                }

                if (oldVersion < 28) {
                    db.execSQL("ALTER TABLE beat_track ADD COLUMN custom INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE beat_track ADD COLUMN image_url TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE beat_track ADD COLUMN author_name TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE beat_track ADD COLUMN tags TEXT DEFAULT '[]'");
                    db.execSQL("ALTER TABLE beat_track ADD COLUMN hash TEXT DEFAULT ''");
                    // Runs right after the columns it writes exist.
                    markCustomBeats(db);
                }

            }
            else {
                // Called without classes, this drops draft, profile_track and beat_track as well,
                // so below version 15 no local data survives.
                dropTables(db);
            }

            // Recreates the dropped tables; draft and beat_track survive here because they use IF
            // NOT EXISTS.
            createTables(db);

            // Runs only when the upgrade crosses from 9 or below to 10 or above.
            if (newVersion >= 10 && oldVersion <= 9) {
                // clear the beats cache directory
                FileUtils.clearDirectory(new File(AppInfo2.beatsDir));
            }

            if (oldVersion < 30) {
                migrateDrafts(db);
            }

            if (oldVersion < 32) {
                try {
                    // Fails when draft was recreated above already with effect_mask, and that
                    // error is caught.
                    db.execSQL("ALTER TABLE draft ADD COLUMN effect_mask INTEGER DEFAULT -128");
                }
                catch (SQLException exc) {
                    Logger.debug("error alter table with effect_mask");
                }
            }

            if (oldVersion < 35) {
                try {
                    // radio_battle and feed_battle were just recreated by createTables with both
                    // columns, so the first ALTER throws, the catch logs it, and the rest of the
                    // block is skipped.
                    db.execSQL("ALTER TABLE radio_battle ADD COLUMN public_results TEXT DEFAULT 'FALSE'");
                    db.execSQL("ALTER TABLE radio_battle ADD COLUMN judges_json TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE feed_battle ADD COLUMN public_results TEXT DEFAULT 'FALSE'");
                    db.execSQL("ALTER TABLE feed_battle ADD COLUMN judges_json TEXT DEFAULT NULL");
                }
                catch (SQLException exc) {
                    Logger.debug("error alter table with judges and public results");
                }
            }

        }

        Logger.debug("DB upgrade from %d to %d FINISH", oldVersion, newVersion);
    }
}
