// Stand-in for the app's REST backend: everything the server keeps, in memory (users, tokens,
// follows, tracks, battles, invites, votes, messages, chats, beats, files, ...), and the JSON views
// of it, named as the app's model classes read them (their JsonKey/SerializedName names).
package com.zenratra.battleme.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Store {
    // uid prefixes ("<prefix>:<id>"): the app's UidContentType short names
    static final String USER = "su", TRACK = "tr", BATTLE = "ba", INVITE = "in", MESSAGE = "chat_single_message",
            COMMENT = "c", FOLLOWING = "fo", TRACK_LIKE = "lt", INVITE_ACCEPTED = "invite_accepted",
            BATTLE_FINISHED = "battle_finished", INVITE_DECLINED = "invite_declined",
            JUDGE_INVITE = "battle_invite_to_judge", CHAT_PRIVATE = "chat_private", CHAT_GROUP = "chat_group",
            CHAT_REGION = "chat_region";
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    static final class User {
        int id, views, benjis;
        String userName, displayName, email, salt, hash, location, region, userpic, bgImage, bio, via, socialKey;
        long createdAt, lastSeen, invitesViewed, mentionsViewed;
        boolean agreed, acceptInvites = true;
        JsonElement skin, socialNetworks;
        final Set<Integer> blocked = new LinkedHashSet<>(), favBeats = new LinkedHashSet<>();
        final Set<String> promos = new HashSet<>();
    }

    static final class Follow {
        int id, from, to;
        long ts;
    }

    static final class Vote {
        int id, userId;
        String uid;
        long ts;
    }

    static final class Track {
        int id, userId, beatId, battleId = -1, plays;
        String name, comment, url, imgUrl, meta, iswc;
        boolean solo, video, headset, pinned;
        long createdAt;
    }

    static final class Battle {
        int id, t1, t2, inviteId;
        boolean feat, hidden, blind, publicResults;
        long createdAt, finishAt;
        List<Integer> judges = new ArrayList<>();
    }

    static final class Invite {
        int id, trackId, creatorId, battleId;
        Integer targetId, exTargetId, declinedBy;
        String promoCode, text;
        boolean feat, blind, publicResults, deleted;
        List<Integer> judges = new ArrayList<>();
        long createdAt, changedAt;
    }

    static final class Message {
        int id, userId;
        String parentUid, text;
        long createdAt;
    }

    static final class Chat {
        int id;
        String kind, region, lastText;
        final List<Integer> members = new ArrayList<>();
        final Map<Integer, Long> read = new HashMap<>();
        long updatedAt;
    }

    static final class Beat {
        int id, rank;
        String name, author, label, url, md5;
        List<String> tags = new ArrayList<>();
        boolean free;
    }

    static final class Use {
        int beatId, userId;
        String kind;
        long ts;
    }

    static final class Blob {
        final String type;
        final byte[] data;

        Blob(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    final String base;
    final JsonObject seed;
    final List<String> regions = new ArrayList<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, Long> tokenTimes = new HashMap<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Vote> votes = new ArrayList<>();
    final Map<Integer, Track> tracks = new LinkedHashMap<>();
    final Map<Integer, Battle> battles = new LinkedHashMap<>();
    final Map<Integer, Invite> invites = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final Map<String, Long> listChanged = new HashMap<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    final Map<Integer, Beat> beats = new TreeMap<>();
    final List<Use> uses = new ArrayList<>();
    final Map<String, Long> hot = new LinkedHashMap<>();
    final Map<String, Blob> files = new HashMap<>();
    final List<Object> complaints = new ArrayList<>(), feedback = new ArrayList<>(), requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    Store(String base) {
        this.base = base;
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("regions")) {
            regions.add(e.getAsString());
            Chat c = new Chat();
            c.id = id();
            c.kind = CHAT_REGION;
            c.region = e.getAsString();
            chats.put(c.id, c);
        }
        int rank = 1;
        for (JsonElement e : seed.getAsJsonArray("beats")) {
            JsonObject o = e.getAsJsonObject();
            Beat b = new Beat();
            b.id = o.get("id").getAsInt();
            b.rank = rank++;
            b.name = o.get("name").getAsString();
            b.author = o.get("author").getAsString();
            b.label = o.get("label").getAsString();
            b.free = o.get("free").getAsBoolean();
            for (JsonElement t : o.getAsJsonArray("tags")) b.tags.add(t.getAsString());
            byte[] wav = Media.beat(o.get("bpm").getAsInt(), o.get("rootHz").getAsDouble(), 4, b.id);
            b.md5 = Media.md5(wav);
            b.url = file("audio/wav", "beat" + b.id + ".wav", wav);
            // the beat list's preview: its first two bars, beside the beat as "<name>_preview.wav"
            byte[] preview = Media.beat(o.get("bpm").getAsInt(), o.get("rootHz").getAsDouble(), 2, b.id);
            files.put(b.url.replace(".wav", "_preview.wav"), new Blob("audio/wav", preview));
            beats.put(b.id, b);
        }
    }

    int id() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Stores bytes under /files/<n>/<name> and returns that path; url() makes it absolute. */
    String file(String type, String name, byte[] data) {
        String path = "/files/" + id() + "/" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(path, new Blob(type == null ? "application/octet-stream" : type, data));
        return path;
    }

    String url(String path) {
        return path == null || path.startsWith("http") ? path : base + path;
    }

    // ~ passwords

    String[] hash(String password, String salt) {
        if (salt == null) {
            byte[] s = new byte[16];
            random.nextBytes(s);
            salt = java.util.Base64.getEncoder().encodeToString(s);
        }
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new String[]{salt, java.util.Base64.getEncoder().encodeToString(h)};
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(User u, String password) {
        String[] sh = hash(password, null);
        u.salt = sh[0];
        u.hash = sh[1];
    }

    boolean checkPassword(User u, String password) {
        return u.hash != null && password != null && u.hash.equals(hash(password, u.salt)[1]);
    }

    // ~ lookups and counts

    User userByName(String name) {
        for (User u : users.values()) {
            if (name != null && (name.equalsIgnoreCase(u.userName) || name.equalsIgnoreCase(u.email))) return u;
        }
        return null;
    }

    static String[] split(String uid) {
        int i = uid == null ? -1 : uid.indexOf(':');
        return i < 0 ? new String[]{"", ""} : new String[]{uid.substring(0, i), uid.substring(i + 1)};
    }

    static int idOf(String uid) {
        try {
            return Integer.parseInt(split(uid)[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A user id from a plain number or a user uid. */
    static int userIdOf(String s) {
        if (s == null || s.isEmpty()) return -1;
        if (s.indexOf(':') >= 0) return USER.equals(split(s)[0]) ? idOf(s) : -1;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    boolean follows(int from, int to) {
        for (Follow f : follows) if (f.from == from && f.to == to) return true;
        return false;
    }

    List<Follow> followsOf(int userId, boolean followers) {
        List<Follow> r = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Follow f = follows.get(i);
            if ((followers ? f.to : f.from) == userId) r.add(f);
        }
        return r;
    }

    List<Vote> votesOf(String uid) {
        List<Vote> r = new ArrayList<>();
        for (int i = votes.size() - 1; i >= 0; i--) if (votes.get(i).uid.equals(uid)) r.add(votes.get(i));
        return r;
    }

    Vote voteOf(User me, String uid) {
        if (me == null) return null;
        for (Vote v : votes) if (v.userId == me.id && v.uid.equals(uid)) return v;
        return null;
    }

    List<Message> messagesOf(String parentUid) {
        List<Message> r = new ArrayList<>();
        for (Message m : messages.values()) if (m.parentUid.equals(parentUid)) r.add(m);
        Collections.reverse(r);
        return r;
    }

    boolean online(User u) {
        return now() - u.lastSeen < seed.get("onlineMinutes").getAsInt() * 60_000L;
    }

    boolean finished(Battle b) {
        return !b.feat && now() >= b.finishAt;
    }

    /** 1 or 2 for the winning side of a finished battle, 0 while it runs or on a draw. */
    int winner(Battle b) {
        if (!finished(b)) return 0;
        int v1 = votesOf(uid(TRACK, b.t1)).size(), v2 = votesOf(uid(TRACK, b.t2)).size();
        return v1 > v2 ? 1 : v2 > v1 ? 2 : 0;
    }

    List<Battle> battlesOf(int userId) {
        List<Battle> r = new ArrayList<>();
        for (Battle b : battles.values()) {
            if (tracks.get(b.t1).userId == userId || tracks.get(b.t2).userId == userId) r.add(0, b);
        }
        return r;
    }

    int wins(int userId) {
        int n = 0;
        for (Battle b : battlesOf(userId)) {
            int w = winner(b);
            if (w != 0 && tracks.get(w == 1 ? b.t1 : b.t2).userId == userId) n++;
        }
        return n;
    }

    int votesReceived(int userId) {
        int n = 0;
        for (Vote v : votes) {
            Object item = item(v.uid);
            if (item instanceof Track && ((Track) item).userId == userId) n++;
        }
        return n;
    }

    /** The stored object a uid names (user, track, battle, invite, message), or null. */
    Object item(String uid) {
        String[] p = split(uid);
        int id = idOf(uid);
        switch (p[0]) {
            case USER: return users.get(id);
            case TRACK: return tracks.get(id);
            case BATTLE: return battles.get(id);
            case INVITE: Invite i = invites.get(id); return i == null || i.deleted ? null : i;
            case MESSAGE: case COMMENT: return messages.get(id);
            case CHAT_PRIVATE: case CHAT_GROUP: case CHAT_REGION: return chats.get(id);
            default: return null;
        }
    }

    /** Ids of the users an item belongs to (both sides of a battle). */
    List<Integer> owners(Object item) {
        List<Integer> r = new ArrayList<>();
        if (item instanceof User) r.add(((User) item).id);
        if (item instanceof Track) r.add(((Track) item).userId);
        if (item instanceof Invite) r.add(((Invite) item).creatorId);
        if (item instanceof Message) r.add(((Message) item).userId);
        if (item instanceof Battle) {
            r.add(tracks.get(((Battle) item).t1).userId);
            r.add(tracks.get(((Battle) item).t2).userId);
        }
        return r;
    }

    static String uid(String prefix, int id) {
        return prefix + ":" + id;
    }

    Chat regionChat(String region) {
        for (Chat c : chats.values()) if (CHAT_REGION.equals(c.kind) && c.region.equals(region)) return c;
        return regionChat(regions.get(0));
    }

    // ~ JSON views

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map<String, Object> user(User u, User me) {
        int tracksCount = 0;
        for (Track t : tracks.values()) if (t.userId == u.id && t.solo) tracksCount++;
        Map<String, Object> j = obj("uid", uid(USER, u.id), "id", uid(USER, u.id), "ts", u.createdAt, "userId", u.id,
                "userName", u.userName, "displayName", u.displayName, "signedUpVia", u.via, "location", u.location,
                "region", u.region, "userpic", url(u.userpic), "bgImage", url(u.bgImage), "bio", u.bio,
                "createdAt", u.createdAt, "followers", followsOf(u.id, true).size(), "followees", followsOf(u.id, false).size(),
                "views", u.views, "trackCount", tracksCount, "battlesCount", battlesOf(u.id).size(), "wins", wins(u.id),
                "respectPoints", votesReceived(u.id), "reviews", messagesOf(uid(USER, u.id)).size(),
                "acceptInvites", u.acceptInvites, "online", online(u), "premium", false, "verified", false,
                "skin", u.skin, "socialNetworks", u.socialNetworks,
                "followed", me != null && follows(me.id, u.id));
        if (me == u) {
            j.put("email", u.email);
            j.put("money", u.benjis);
        }
        return j;
    }

    List<Object> users(Iterable<User> list, User me) {
        List<Object> r = new ArrayList<>();
        for (User u : list) r.add(user(u, me));
        return r;
    }

    Map<String, Object> track(Track t, User me) {
        String uid = uid(TRACK, t.id);
        Battle b = battles.get(t.battleId);
        int judgeVotes = 0;
        for (Vote v : votesOf(uid)) if (b != null && b.judges.contains(v.userId)) judgeVotes++;
        return obj("uid", uid, "id", uid, "ts", t.createdAt, "trackId", t.id, "type", t.solo ? 0 : 1, "name", t.name,
                "user", user(users.get(t.userId), me), "url", url(t.url), "playbackCount", t.plays,
                "voteCount", votesOf(uid).size(), "judgeVoteCount", judgeVotes, "createdAt", t.createdAt,
                "battleId", t.battleId, "voted", voteOf(me, uid) != null, "commentCount", messagesOf(uid).size(),
                "comment", t.comment, "imgUrl", url(t.imgUrl), "video", t.video, "videoPreview", t.video ? url(t.imgUrl) : null,
                "pinned", t.pinned, "shareUrl", base + "/share/" + uid);
    }

    Map<String, Object> judges(List<Integer> ids, User me) {
        List<User> list = new ArrayList<>();
        for (int id : ids) if (users.containsKey(id)) list.add(users.get(id));
        return obj("judges", users(list, me), "judgesCount", list.size());
    }

    Map<String, Object> battle(Battle b, User me) {
        String uid = uid(BATTLE, b.id);
        Map<String, Object> t1 = track(tracks.get(b.t1), me), t2 = track(tracks.get(b.t2), me);
        int votesCount = b.feat ? votesOf(uid).size() : (Integer) t1.get("voteCount") + (Integer) t2.get("voteCount");
        boolean voted = b.feat ? voteOf(me, uid) != null : (Boolean) t1.get("voted") || (Boolean) t2.get("voted");
        int plays = tracks.get(b.t1).plays + tracks.get(b.t2).plays;
        return obj("uid", uid, "id", uid, "ts", b.createdAt, "battleId", b.id, "tracks", java.util.Arrays.asList(t1, t2),
                "voteCount", votesCount, "createdAt", b.createdAt, "commentCount", messagesOf(uid).size(),
                "finished", finished(b), "winner", winner(b), "playbackCount", plays, "video", tracks.get(b.t1).video,
                "feat", b.feat, "voted", voted, "finishAt", b.finishAt, "publicResults", b.publicResults,
                "judges", judges(b.judges, me), "shareUrl", base + "/share/" + uid);
    }

    Map<String, Object> invite(Invite i, User me) {
        String uid = uid(INVITE, i.id);
        return obj("uid", uid, "id", uid, "ts", i.createdAt, "inviteId", i.id, "inviteText", i.text,
                "track", track(tracks.get(i.trackId), me), "promoCode", i.promoCode, "createdAt", i.createdAt,
                "targetUser", i.targetId == null ? null : user(users.get(i.targetId), me), "shareUrl", base + "/share/" + uid,
                "feat", i.feat, "blind", i.blind, "publicResults", i.publicResults, "judges", judges(i.judges, me),
                "commentCount", messagesOf(uid).size(), "exTargetUserId", i.exTargetId);
    }

    Map<String, Object> beat(Beat b, User me) {
        int mic = 0, play = 0;
        for (Use u : uses) {
            if (u.beatId != b.id) continue;
            if ("PLAY".equals(u.kind)) play++;
            else mic++;
        }
        return obj("id", b.id, "name", b.name, "url", url(b.url), "md5", b.md5, "free", b.free, "label", b.label,
                "tags", b.tags, "rank", b.rank, "type", 0, "playCount", play, "micCount", mic,
                "favorite", me != null && me.favBeats.contains(b.id), "user", obj("displayName", b.author, "userName", b.author));
    }

    Map<String, Object> message(Message m, User me) {
        String uid = uid(MESSAGE, m.id);
        Long changed = listChanged.get(m.parentUid);
        return obj("uid", uid, "user", user(users.get(m.userId), me), "text", m.text, "voteCount", votesOf(uid).size(),
                "voted", voteOf(me, uid) != null, "createdAt", m.createdAt,
                "messageListLastModifiedAt", changed == null ? m.createdAt : changed, "expert", false);
    }

    Map<String, Object> chat(Chat c, User me) {
        String uid = uid(c.kind, c.id);
        List<Message> list = messagesOf(uid);
        Message last = list.isEmpty() ? null : list.get(0);
        String title = c.region, icon = null, related = null;
        boolean online = false;
        if (!CHAT_REGION.equals(c.kind)) {
            StringBuilder names = new StringBuilder();
            for (int id : c.members) {
                if (me != null && id == me.id) continue;
                User u = users.get(id);
                names.append(names.length() > 0 ? ", " : "").append(u.displayName);
                icon = url(u.userpic);
                related = uid(USER, u.id);
                online |= online(u);
            }
            title = names.toString();
        }
        Long read = me == null ? null : c.read.get(me.id);
        return obj("uid", uid, "title", title, "icon", icon, "lastMessage", last == null ? null : last.text,
                "relatedUid", CHAT_PRIVATE.equals(c.kind) ? related : null, "lastUpdatedAt", c.updatedAt,
                "online", online, "deleted", false,
                "read", last == null || (me != null && last.userId == me.id) || (read != null && read >= last.createdAt));
    }

    /** Any item by uid as a feed entry (the app picks the class from the uid prefix). */
    Map<String, Object> feed(String uid, User me) {
        Object item = item(uid);
        if (item instanceof Track) return track((Track) item, me);
        if (item instanceof Battle) return battle((Battle) item, me);
        if (item instanceof Invite) return invite((Invite) item, me);
        if (item instanceof User) return user((User) item, me);
        if (item instanceof Message) return message((Message) item, me);
        return null;
    }

    /** Rank list of the top screens: items {rank, score, prevRank, prevScore, totalScore, item}. */
    static List<Object> ranked(List<Object[]> scored, int start, int count) {
        scored.sort((a, b) -> Integer.compare((Integer) b[1], (Integer) a[1]));
        List<Object> r = new ArrayList<>();
        for (int i = start; i < scored.size() && i < start + count; i++) {
            Object[] s = scored.get(i);
            r.add(obj("rank", i + 1, "score", s[1], "prevRank", 0, "prevScore", 0, "totalScore", s[1], "item", s[0]));
        }
        return r;
    }

    static List<String> strings(JsonElement e) {
        List<String> r = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) r.add(x.getAsString());
        return r;
    }
}
