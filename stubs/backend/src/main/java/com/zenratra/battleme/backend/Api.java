// Stand-in for the app's REST backend: one handler per IWebApi endpoint that the app calls (paths,
// methods and parameter names as WebApiManager declares them), each working on the Store.
package com.zenratra.battleme.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenratra.battleme.backend.BackendServer.ApiError;
import com.zenratra.battleme.backend.BackendServer.Part;
import com.zenratra.battleme.backend.BackendServer.Req;
import com.zenratra.battleme.backend.Store.Battle;
import com.zenratra.battleme.backend.Store.Beat;
import com.zenratra.battleme.backend.Store.Chat;
import com.zenratra.battleme.backend.Store.Follow;
import com.zenratra.battleme.backend.Store.Invite;
import com.zenratra.battleme.backend.Store.Message;
import com.zenratra.battleme.backend.Store.Track;
import com.zenratra.battleme.backend.Store.User;
import com.zenratra.battleme.backend.Store.Vote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zenratra.battleme.backend.Store.BATTLE;
import static com.zenratra.battleme.backend.Store.INVITE;
import static com.zenratra.battleme.backend.Store.TRACK;
import static com.zenratra.battleme.backend.Store.now;
import static com.zenratra.battleme.backend.Store.obj;
import static com.zenratra.battleme.backend.Store.uid;

final class Api extends BackendServer.Routes {
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private final Store s;
    private final Random random = new Random();
    private final Map<Integer, String> whatsNewImages = new HashMap<>(), packIcons = new HashMap<>();

    Api(Store store) {
        s = store;
        auth();
        users();
        feeds();
        battles();
        tracks();
        chats();
        beats();
        misc();
    }

    // ~ helpers

    private static ApiError err(int status, String msg) {
        return new ApiError(status, msg);
    }

    private User user(int id) {
        User u = s.users.get(id);
        if (u == null) throw err(404, "User not found");
        return u;
    }

    private User self(Req r, String userId) {
        User me = r.me();
        if (me.id != Integer.parseInt(userId)) throw err(403, "You can only change your own account");
        return me;
    }

    private Track ownTrack(User me, int trackId) {
        Track t = s.tracks.get(trackId);
        if (t == null) throw err(404, "Track not found");
        if (t.userId != me.id) throw err(403, "This is not your track");
        return t;
    }

    private Invite liveInvite(int id) {
        Invite i = s.invites.get(id);
        if (i == null || i.deleted || i.battleId != 0) throw err(404, "Invite is no longer valid");
        return i;
    }

    private static <T> List<T> page(List<T> list, Integer start, Integer count) {
        int from = Math.max(0, start == null ? 0 : start), n = count == null ? list.size() : count;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + n)));
    }

    private static Map<String, Object> result(Object o) {
        return obj("result", o);
    }

    private boolean hidden(User me, List<Integer> owners) {
        if (me == null) return false;
        for (int id : owners) if (me.blocked.contains(id) || s.users.get(id).blocked.contains(me.id)) return true;
        return false;
    }

    private List<Object> withTime(List<Follow> list, boolean followers, User me, Integer start, Integer count) {
        List<Object> r = new ArrayList<>();
        for (Follow f : page(list, start, count)) r.add(obj("user", s.user(s.users.get(followers ? f.from : f.to), me), "ts", f.ts));
        return r;
    }

    private static long since(Integer interval) {
        long[] back = {0, Store.DAY, 7 * Store.DAY, 30 * Store.DAY, 365 * Store.DAY};
        return interval == null || interval <= 0 || interval >= back.length ? 0 : now() - back[interval];
    }

    private int randomUser(Set<Integer> exclude) {
        List<User> pool = new ArrayList<>();
        for (User u : s.users.values()) if (u.acceptInvites && !exclude.contains(u.id)) pool.add(u);
        if (pool.isEmpty()) throw err(404, "No opponent is available right now");
        return pool.get(random.nextInt(pool.size())).id;
    }

    private String promoCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    // ~ sign-up, sign-in, password, sign-out

    private Object signedIn(Req r, User u, String status) {
        String token = s.token();
        s.tokens.put(token, u.id);
        s.tokenTimes.put(token, now());
        u.lastSeen = now();
        r.outHeaders.put("X-Auth-Token", token);
        Map<String, Object> j = s.user(u, u);
        j.put("signInStatus", status);
        j.put("onboardingItemType", -1);
        j.put("onboardingItemId", -1);
        return j;
    }

    private User newUser(String userName, String displayName, String email, String via) {
        User u = new User();
        u.id = s.id();
        u.userName = userName;
        u.displayName = displayName == null || displayName.trim().isEmpty() ? userName : displayName.trim();
        u.email = email;
        u.via = via;
        u.region = s.regions.get(0);
        u.createdAt = now();
        s.users.put(u.id, u);
        return u;
    }

    private void auth() {
        on("POST", "/sign-up", r -> {
            String name = r.s("user"), email = r.s("email"), password = r.s("password");
            if (name == null || !name.matches("[\\p{L}\\p{N}_.-]{2,30}")) throw err(400, "Choose a username of 2 to 30 letters, digits, '_', '.' or '-'");
            if (password == null || password.length() < 4) throw err(400, "The password needs at least 4 characters");
            if (s.userByName(name) != null) throw err(409, "This username is taken");
            if (email != null && !email.isEmpty() && s.userByName(email) != null) throw err(409, "This e-mail is already registered");
            User u = newUser(name, r.s("displayName"), email == null || email.isEmpty() ? null : email, "plain");
            u.location = r.s("location");
            s.setPassword(u, password);
            return signedIn(r, u, "created");
        });
        on("POST", "/sign-in", r -> {
            String type = r.s("type") == null ? "plain" : r.s("type");
            if ("plain".equals(type)) {
                String login = r.s("user") != null ? r.s("user") : r.s("email");
                User u = s.userByName(login);
                if (u == null || !s.checkPassword(u, r.s("password"))) throw err(400, "Wrong username or password");
                return signedIn(r, u, "existing");
            }
            String token = r.s("token");
            if (token == null || token.isEmpty()) throw err(400, "No " + type + " token was given");
            for (User u : s.users.values()) if ((type + ":" + token).equals(u.socialKey)) return signedIn(r, u, "existing");
            String email = r.s("email"), name = email != null && email.contains("@") ? email.substring(0, email.indexOf('@')) : "";
            boolean free = name.matches("[\\p{L}\\p{N}_.-]{2,30}") && s.userByName(name) == null;
            User u = newUser(free ? name : type, null, email, type);
            if (!free) u.userName = u.displayName = type + u.id;
            u.socialKey = type + ":" + token;
            return signedIn(r, u, "created");
        });
        on("DELETE", "/sign-out", r -> {
            r.me();
            s.tokens.remove(r.token);
            s.tokenTimes.remove(r.token);
            return null;
        });
        on("GET", "/helper/check-auth-token", r -> {
            if (r.user == null) return obj("valid", false);
            long at = s.tokenTimes.get(r.token);
            return obj("valid", true, "createdAt", at, "expiresAt", at + 365 * Store.DAY);
        });
        on("POST", "/users/password-reset", r -> {
            User u = s.userByName(r.s("input"));
            if (u == null) throw err(404, "No user with this username or e-mail");
            if (u.hash == null) return obj("type", "SOCIAL_LOGIN", "msg", "You signed up with " + u.via + "; sign in with it");
            if (u.email == null) throw err(400, "This account has no e-mail to send a reset link to");
            s.requests.add(obj("type", "password-reset", "userId", u.id, "ts", now()));
            return obj("type", "EMAIL_SENT", "msg", "A password reset link goes to " + u.email.replaceAll("(?<=.).(?=[^@]*@)", "*"));
        });
        on("POST", "/send-verification-email", r -> {
            User me = r.me();
            if (me.email == null) throw err(400, "Add an e-mail to your profile first");
            s.requests.add(obj("type", "verification-email", "userId", me.id, "ts", now()));
            return null;
        });
        on("POST", "/promo-code", r -> {
            User me = r.me();
            String code = r.s("code") == null ? "" : r.s("code").trim().toUpperCase();
            JsonElement amount = s.seed.getAsJsonObject("promoCodes").get(code);
            if (amount == null) throw err(404, "Unknown promo code");
            if (!me.promos.add(code)) throw err(400, "You have already used this promo code");
            me.benjis += amount.getAsInt();
            return result("+" + amount.getAsInt() + " benjis");
        });
    }

    // ~ users, follows, profile, search, blocks

    private List<User> search(Req r, String q, Set<Integer> exclude, boolean opponents) {
        String query = q == null ? "" : q.trim().toLowerCase();
        User me = r.user;
        List<User> found = new ArrayList<>();
        for (User u : s.users.values()) {
            if (exclude.contains(u.id) || (opponents && !u.acceptInvites) || hidden(me, Collections.singletonList(u.id))) continue;
            if (u.userName.toLowerCase().contains(query) || u.displayName.toLowerCase().contains(query)) found.add(u);
        }
        boolean byRegion = me != null && !r.b("ignoreRegion");
        found.sort(Comparator.comparingInt((User u) -> byRegion && u.region.equals(me.region) ? 0 : 1)
                .thenComparing(u -> -s.followsOf(u.id, true).size()));
        return found;
    }

    private Set<Integer> ids(String list) {
        Set<Integer> r = new HashSet<>();
        if (list != null) for (String x : list.split(",")) r.add(Store.userIdOf(x.trim()));
        return r;
    }

    private void users() {
        on("POST", "/users/follow", r -> {
            User me = r.me();
            for (int id : ids(r.s("userId"))) {
                User u = user(id);
                if (u.id == me.id || s.follows(me.id, u.id)) continue;
                Follow f = new Follow();
                f.id = s.id();
                f.from = me.id;
                f.to = u.id;
                f.ts = now();
                s.follows.add(f);
            }
            return result(true);
        });
        on("POST", "/users/unfollow", r -> {
            User me = r.me();
            int id = user(r.i("userId", -1)).id;
            s.follows.removeIf(f -> f.from == me.id && f.to == id);
            return result(true);
        });
        on("POST", "/users/userpic", r -> {
            User me = r.me();
            Part p = r.parts.get("file");
            if (p == null || p.fileName == null) throw err(400, "No picture was sent");
            me.userpic = s.file(p.type, p.fileName, p.data);
            return s.user(me, me);
        });
        on("POST", "/users/(\\d+)/background", r -> {
            User me = self(r, r.p(1));
            Part p = r.parts.get("file");
            if (p == null || p.fileName == null) throw err(400, "No picture was sent");
            me.bgImage = s.file(p.type, p.fileName, p.data);
            return s.user(me, me);
        });
        on("PATCH", "/users/(\\d+)/password", r -> {
            User me = self(r, r.p(1));
            String old = r.js("oldPassword"), fresh = r.js("newPassword");
            if (me.hash != null && !s.checkPassword(me, old)) throw err(400, "The current password is wrong");
            if (fresh == null || fresh.length() < 4) throw err(400, "The password needs at least 4 characters");
            s.setPassword(me, fresh);
            return s.user(me, me);
        });
        on("PATCH", "/users/(\\d+)", r -> {
            User me = self(r, r.p(1));
            String name = r.js("userName"), email = r.js("email");
            if (name != null && !name.equalsIgnoreCase(me.userName)) {
                if (!name.matches("[\\p{L}\\p{N}_.-]{2,30}")) throw err(400, "Choose a username of 2 to 30 letters, digits, '_', '.' or '-'");
                if (s.userByName(name) != null) throw err(409, "This username is taken");
                me.userName = name;
            }
            if (email != null && !email.equalsIgnoreCase(me.email)) {
                if (s.userByName(email) != null) throw err(409, "This e-mail is already registered");
                me.email = email;
            }
            if (r.js("displayName") != null) me.displayName = r.js("displayName");
            if (r.js("location") != null) me.location = r.js("location");
            if (r.js("bio") != null) me.bio = r.js("bio");
            if (r.js("userpic") != null) me.userpic = r.js("userpic");
            if (r.js("bgImage") != null) me.bgImage = r.js("bgImage");
            if (r.body().has("skin")) me.skin = r.body().get("skin");
            if (r.body().has("socialNetworks")) {
                // the editor sends only the networks that changed: each replaces the user's entry of its type
                JsonArray networks = me.socialNetworks == null ? new JsonArray() : me.socialNetworks.getAsJsonArray();
                for (JsonElement n : r.body().getAsJsonArray("socialNetworks")) {
                    for (int i = networks.size() - 1; i >= 0; i--) {
                        if (networks.get(i).getAsJsonObject().get("id").equals(n.getAsJsonObject().get("id"))) networks.remove(i);
                    }
                    networks.add(n);
                }
                me.socialNetworks = networks;
            }
            return s.user(me, me);
        });
        on("GET", "/users/(\\d+)/profile", r -> s.user(user(Integer.parseInt(r.p(1))), r.user));
        on("GET", "/users", r -> s.user(user(r.i("userId", -1)), r.user));
        on("GET", "/users/followees", r -> result(withTime(s.followsOf(user(r.i("userId", -1)).id, false), false, r.user, r.i("start"), r.i("count"))));
        on("GET", "/users/followers", r -> result(withTime(s.followsOf(user(r.i("userId", -1)).id, true), true, r.user, r.i("start"), r.i("count"))));
        on("GET", "/users/accounts-to-follow", r -> {
            Set<Integer> exclude = new HashSet<>();
            if (r.user != null) {
                exclude.add(r.user.id);
                for (Follow f : s.followsOf(r.user.id, false)) exclude.add(f.to);
            }
            return result(s.users(page(search(r, "", exclude, false), 0, r.i("count")), r.user));
        });
        on("GET", "/users/search", r -> {
            Set<Integer> exclude = new HashSet<>();
            if (r.user != null && !r.b("returnMe")) exclude.add(r.user.id);
            return result(s.users(page(search(r, r.s("q"), exclude, false), r.i("start"), r.i("count")), r.user));
        });
        on("GET", "/battle-opponents", r -> {
            Set<Integer> exclude = ids(r.s("inviteUid"));
            if (Store.split(r.s("inviteUid"))[0].equals(INVITE) && s.invites.containsKey(Store.idOf(r.s("inviteUid")))) {
                exclude.add(s.invites.get(Store.idOf(r.s("inviteUid"))).creatorId);
            }
            exclude.add(r.me().id);
            return result(s.users(page(search(r, r.s("q"), exclude, true), r.i("start"), r.i("count")), r.user));
        });
        on("GET", "/battle-judges", r -> {
            Set<Integer> exclude = ids(r.s("excludeUsers"));
            exclude.add(r.me().id);
            return result(s.users(page(search(r, r.s("q"), exclude, false), r.i("start"), r.i("count")), r.user));
        });
        on("POST", "/users/view", r -> {
            User u = user(r.i("userId", -1));
            if (r.user != null && r.user != u) u.views++;
            return result(u.views);
        });
        on("GET", "/users/(\\d+)/blocked-users", r -> {
            List<User> list = new ArrayList<>();
            for (int id : self(r, r.p(1)).blocked) list.add(s.users.get(id));
            return result(s.users(list, r.user));
        });
        on("POST", "/users/(\\d+)/blocked-users", r -> {
            User me = self(r, r.p(1));
            int id = user(r.i("blockedUserId", -1)).id;
            if (id == me.id) throw err(400, "You can't block yourself");
            me.blocked.add(id);
            return null;
        });
        on("DELETE", "/users/(\\d+)/blocked-users", r -> {
            self(r, r.p(1)).blocked.remove(r.i("blockedUserId", -1));
            return null;
        });
        on("POST", "/complaints", r -> {
            if (r.js("uid") == null || r.js("text") == null) throw err(400, "A complaint needs uid and text");
            s.complaints.add(obj("uid", r.js("uid"), "text", r.js("text"), "userId", r.me().id, "ts", now()));
            return null;
        });
    }

    // ~ feeds, mentions, hot, judges, votes, tags, tops, discovery

    /** Feed entries of a section, newest first, as {uid, ts}. */
    private List<Object[]> section(String name, User me) {
        List<Object[]> items = new ArrayList<>();
        if ("hot".equals(name)) {
            for (Map.Entry<String, Long> h : s.hot.entrySet()) if (s.item(h.getKey()) != null) items.add(new Object[]{h.getKey(), h.getValue()});
        } else {
            for (Track t : s.tracks.values()) if (t.solo) items.add(new Object[]{uid(TRACK, t.id), t.createdAt});
            for (Battle b : s.battles.values()) if (!b.hidden) items.add(new Object[]{uid(BATTLE, b.id), b.createdAt});
        }
        Set<Integer> mine = new HashSet<>();
        if (me != null) {
            mine.add(me.id);
            for (Follow f : s.followsOf(me.id, false)) mine.add(f.to);
        }
        items.removeIf(e -> {
            Object item = s.item((String) e[0]);
            List<Integer> owners = s.owners(item);
            boolean video = item instanceof Track ? ((Track) item).video : s.tracks.get(((Battle) item).t1).video;
            return hidden(me, owners) || ("video".equals(name) && !video)
                    || ("my".equals(name) && Collections.disjoint(mine, owners));
        });
        items.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        return items;
    }

    private static int indexOfUid(List<Object[]> items, String uid) {
        for (int i = 0; i < items.size(); i++) if (items.get(i)[0].equals(uid)) return i;
        return -1;
    }

    /** What the signed-in user is told about: follows, likes, comments and @mentions, battle news, declines. */
    private List<Object[]> mentions(User me) {
        List<Object[]> r = new ArrayList<>();
        for (Follow f : s.followsOf(me.id, true)) {
            String uid = uid(Store.FOLLOWING, f.id);
            Map<String, Object> who = s.user(s.users.get(f.from), me);
            r.add(new Object[]{uid, f.ts, obj("uid", uid, "id", uid, "ts", f.ts, "user", who, "follower", who, "followed", s.user(me, me))});
        }
        for (Vote v : s.votes) {
            Object item = s.item(v.uid);
            if (!(item instanceof Track) || ((Track) item).userId != me.id || !((Track) item).solo || v.userId == me.id) continue;
            String uid = uid(Store.TRACK_LIKE, v.id);
            Map<String, Object> track = s.track((Track) item, me);
            r.add(new Object[]{uid, v.ts, obj("uid", uid, "id", uid, "ts", v.ts, "user", s.user(s.users.get(v.userId), me), "track", track, "likedItem", track)});
        }
        for (Message m : s.messages.values()) {
            Object parent = s.item(m.parentUid);
            boolean chat = parent instanceof Chat;
            boolean onMine = !chat && s.owners(parent).contains(me.id);
            boolean named = m.text.toLowerCase().contains("@" + me.userName.toLowerCase());
            if (m.userId == me.id || !(onMine || named) || (chat && !((Chat) parent).members.isEmpty() && !((Chat) parent).members.contains(me.id))) continue;
            String uid = uid(Store.COMMENT, m.id);
            r.add(new Object[]{uid, m.createdAt, obj("uid", uid, "id", uid, "ts", m.createdAt, "text", m.text,
                    "user", s.user(s.users.get(m.userId), me), "commentId", m.id, "parentUid", m.parentUid,
                    "parentId", Store.idOf(m.parentUid), "commentedItem", chat ? null : s.feed(m.parentUid, me))});
        }
        for (Battle b : s.battles.values()) {
            Map<String, Object> battle = s.battle(b, me);
            boolean inIt = s.owners(b).contains(me.id);
            Invite from = s.invites.get(b.inviteId);
            if (from != null && from.creatorId == me.id) {
                String uid = uid(Store.INVITE_ACCEPTED, b.id);
                r.add(new Object[]{uid, b.createdAt, obj("uid", uid, "id", uid, "ts", b.createdAt, "item", battle)});
            }
            if (inIt && s.finished(b)) {
                int w = s.winner(b);
                boolean won = w != 0 && s.tracks.get(w == 1 ? b.t1 : b.t2).userId == me.id;
                String uid = uid(Store.BATTLE_FINISHED, b.id);
                r.add(new Object[]{uid, b.finishAt, obj("uid", uid, "id", uid, "ts", b.finishAt, "item", battle, "victory", won ? 1 : 0)});
            }
            if (b.judges.contains(me.id)) {
                String uid = uid(Store.JUDGE_INVITE, b.id);
                r.add(new Object[]{uid, b.createdAt, obj("uid", uid, "id", uid, "ts", b.createdAt, "battle", battle)});
            }
        }
        for (Invite i : s.invites.values()) {
            if (i.creatorId != me.id || i.declinedBy == null) continue;
            String uid = uid(Store.INVITE_DECLINED, i.id);
            r.add(new Object[]{uid, i.changedAt, obj("uid", uid, "id", uid, "ts", i.changedAt, "invite", s.invite(i, me),
                    "user", s.user(s.users.get(i.declinedBy), me))});
        }
        r.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        return r;
    }

    private Map<String, Object> unread(User me) {
        int invites = 0, mentions = 0, pm = 0;
        for (Invite i : s.invites.values()) {
            if (!i.deleted && i.battleId == 0 && Integer.valueOf(me.id).equals(i.targetId) && i.changedAt > me.invitesViewed) invites++;
        }
        for (Object[] m : mentions(me)) if ((Long) m[1] > me.mentionsViewed) mentions++;
        for (Chat c : s.chats.values()) if (c.members.contains(me.id) && !(Boolean) s.chat(c, me).get("read")) pm++;
        return obj("invite", invites, "mention", mentions, "pm", pm);
    }

    private Object voteResult(User me, String uid) {
        return obj("uid", uid, "itemId", Store.idOf(uid), "voteCount", s.votesOf(uid).size(), "voted", s.voteOf(me, uid) != null);
    }

    private void setVote(User me, String uid, boolean on) {
        Vote v = s.voteOf(me, uid);
        if (on && v == null) {
            v = new Vote();
            v.id = s.id();
            v.userId = me.id;
            v.uid = uid;
            v.ts = now();
            s.votes.add(v);
        } else if (!on && v != null) {
            s.votes.remove(v);
        }
    }

    private Object vote(Req r, boolean up) {
        User me = r.me();
        String uid = r.js("uid");
        Object item = s.item(uid);
        if (item == null) throw err(404, "Nothing to vote for");
        if (item instanceof Track && s.battles.containsKey(((Track) item).battleId)) {
            Battle b = s.battles.get(((Track) item).battleId);
            if (b.feat) {
                uid = uid(BATTLE, b.id);
                item = b;
            } else {
                if (s.finished(b)) throw err(400, "Voting in this battle is over");
                String other = uid(TRACK, b.t1 == ((Track) item).id ? b.t2 : b.t1);
                if (up) setVote(me, other, false);
                setVote(me, uid, up);
                return result(Arrays.asList(voteResult(me, uid(TRACK, b.t1)), voteResult(me, uid(TRACK, b.t2))));
            }
        }
        if (item instanceof Battle && !((Battle) item).feat) throw err(400, "Vote for one side of the battle");
        if (item instanceof User || item instanceof Chat) throw err(400, "This can't be voted for");
        setVote(me, uid, up);
        return result(Collections.singletonList(voteResult(me, uid)));
    }

    private Set<String> tags(Object item) {
        Set<String> r = new TreeSet<>();
        List<Track> list = new ArrayList<>();
        if (item instanceof Track) list.add((Track) item);
        if (item instanceof Battle) list.addAll(Arrays.asList(s.tracks.get(((Battle) item).t1), s.tracks.get(((Battle) item).t2)));
        for (Track t : list) {
            Matcher m = TAG.matcher(t.name + " " + t.comment);
            while (m.find()) r.add(m.group(1).toLowerCase());
        }
        return r;
    }

    private List<Object[]> tagged(String tag, User me) {
        List<Object[]> r = section("common", me);
        r.removeIf(e -> !tags(s.item((String) e[0])).contains(tag.toLowerCase()));
        return r;
    }

    private int score(String uid, long from) {
        int n = 0;
        for (Vote v : s.votes) if (v.uid.equals(uid) && v.ts >= from) n++;
        return n;
    }

    private List<Object> feedList(List<Object[]> entries, User me) {
        List<Object> r = new ArrayList<>();
        for (Object[] e : entries) r.add(s.feed((String) e[0], me));
        return r;
    }

    private List<Object[]> battleCollection(String uid, User me) {
        List<Object[]> r = section("common", me);
        r.removeIf(e -> !(s.item((String) e[0]) instanceof Battle));
        if ("battles-top".equals(uid)) r.sort((a, b) -> Integer.compare(score((String) b[0], 0) + trackVotes(b), score((String) a[0], 0) + trackVotes(a)));
        else if (!"battles-new".equals(uid)) throw err(404, "No such collection");
        return r;
    }

    private int trackVotes(Object[] entry) {
        Battle b = (Battle) s.item((String) entry[0]);
        return s.votesOf(uid(TRACK, b.t1)).size() + s.votesOf(uid(TRACK, b.t2)).size();
    }

    private List<Object[]> topBattlers(long from, String q, User me) {
        List<Object[]> r = new ArrayList<>();
        for (User u : s.users.values()) {
            if (s.battlesOf(u.id).isEmpty() || (q != null && !u.userName.toLowerCase().contains(q.toLowerCase()) && !u.displayName.toLowerCase().contains(q.toLowerCase()))) continue;
            int n = 0;
            for (Battle b : s.battlesOf(u.id)) n += score(uid(TRACK, s.tracks.get(b.t1).userId == u.id ? b.t1 : b.t2), from);
            r.add(new Object[]{s.user(u, me), n});
        }
        return r;
    }

    private void feeds() {
        on("GET", "/feed/([^/]+)", r -> {
            String name = r.p(1);
            if (!Arrays.asList("hot", "common", "video", "my").contains(name)) throw err(404, "No such feed");
            List<Object[]> all = section(name, r.user);
            int from = r.s("maxId") == null ? 0 : indexOfUid(all, r.s("maxId")) + 1;
            int to = r.s("sinceId") == null ? all.size() : Math.max(0, indexOfUid(all, r.s("sinceId")));
            List<Object[]> page = page(all.subList(Math.min(from, to), to), 0, r.i("count", 20));
            List<Object> tracks = new ArrayList<>(), battles = new ArrayList<>(), ids = new ArrayList<>();
            for (Object[] e : page) {
                ids.add(e[0]);
                (s.item((String) e[0]) instanceof Track ? tracks : battles).add(s.feed((String) e[0], r.user));
            }
            return obj("tracks", tracks, "battles", battles, "ids", ids, "newFeedCount", r.s("sinceId") == null ? page.size() : to);
        });
        on("GET", "/uid-entities/([^/]+)", r -> {
            Map<String, Object> feed = s.feed(r.p(1), r.user);
            if (feed == null || s.item(r.p(1)) instanceof Message) throw err(404, "Nothing with this uid");
            return feed;
        });
        on("GET", "/(battles|invites)/([^/]+)/judges", r -> {
            Object item = s.item(r.p(2));
            if (item instanceof Battle && "battles".equals(r.p(1))) return result(s.judges(((Battle) item).judges, r.user).get("judges"));
            if (item instanceof Invite && "invites".equals(r.p(1))) return result(s.judges(((Invite) item).judges, r.user).get("judges"));
            throw err(404, "Nothing with this uid");
        });
        on("POST", "/feed/add-to-hot", r -> {
            User me = r.me();
            String uid = r.js("uid");
            if (!(s.item(uid) instanceof Track || s.item(uid) instanceof Battle)) throw err(404, "Nothing with this uid");
            if (!r.body().has("benji") || !r.body().get("benji").getAsBoolean()) throw err(402, "The purchase for this was not confirmed");
            int cost = s.seed.getAsJsonObject("settings").get("addToHotCostInBenjis").getAsInt();
            if (me.benjis < cost) throw err(402, "You need " + cost + " benjis for this");
            me.benjis -= cost;
            s.hot.remove(uid);
            s.hot.put(uid, now());
            return result(true);
        });
        on("GET", "/mentions", r -> {
            List<Object[]> all = mentions(r.me());
            int from = r.s("maxId") == null ? 0 : indexOfUid(all, r.s("maxId")) + 1;
            int to = r.s("sinceId") == null ? all.size() : Math.max(0, indexOfUid(all, r.s("sinceId")));
            List<Object> list = new ArrayList<>();
            for (Object[] e : page(all.subList(Math.min(from, to), to), 0, r.i("count", 20))) list.add(e[2]);
            return result(list);
        });
        on("GET", "/users/mention-candidates", r -> {
            User me = r.me();
            Set<Integer> ids = new LinkedHashSet<>(s.owners(s.item(r.s("parentUid"))));
            for (Message m : s.messagesOf(String.valueOf(r.s("parentUid")))) ids.add(m.userId);
            for (Follow f : s.followsOf(me.id, false)) ids.add(f.to);
            String q = r.s("q") == null ? "" : r.s("q").toLowerCase();
            List<User> list = new ArrayList<>();
            for (int id : ids) {
                User u = s.users.get(id);
                if (u != null && u != me && (u.userName.toLowerCase().startsWith(q) || u.displayName.toLowerCase().startsWith(q))) list.add(u);
            }
            return result(s.users(page(list, 0, 20), me));
        });
        on("POST", "/votes", r -> vote(r, true));
        on("DELETE", "/votes", r -> vote(r, false));
        on("GET", "/votes/([^/]+)/voters", r -> {
            Object item = s.item(r.p(1));
            if (item == null) throw err(404, "Nothing with this uid");
            List<Vote> list = new ArrayList<>(s.votesOf(r.p(1)));
            if (item instanceof Battle) {
                list.addAll(s.votesOf(uid(TRACK, ((Battle) item).t1)));
                list.addAll(s.votesOf(uid(TRACK, ((Battle) item).t2)));
                list.sort((a, b) -> Long.compare(b.ts, a.ts));
            }
            List<Object> out = new ArrayList<>();
            for (Vote v : page(list, r.i("start"), r.i("count"))) out.add(obj("user", s.user(s.users.get(v.userId), r.user), "ts", v.ts));
            return result(out);
        });
        on("GET", "/tags/([^/]+)", r -> {
            int n = tagged(r.p(1), r.user).size();
            if (n == 0) throw err(404, "No posts with #" + r.p(1));
            return obj("name", r.p(1).toLowerCase(), "descr", n + (n == 1 ? " post" : " posts"));
        });
        on("GET", "/tags/([^/]+)/media/([^/]+)", r -> {
            List<Object[]> list = tagged(r.p(1), r.user);
            if ("popular".equalsIgnoreCase(r.p(2))) list.sort((a, b) -> Integer.compare(score((String) b[0], 0), score((String) a[0], 0)));
            return result(feedList(page(list, r.i("start"), r.i("count")), r.user));
        });
        on("GET", "/ratings/([^/]+)", r -> {
            long from = since(r.i("interval"));
            String q = r.s("q");
            List<Object[]> scored = new ArrayList<>();
            switch (r.p(1)) {
                case "beat":
                    for (Beat b : s.beats.values()) {
                        if (q != null && !b.name.toLowerCase().contains(q.toLowerCase())) continue;
                        int n = 0;
                        for (Store.Use u : s.uses) if (u.beatId == b.id && !"PLAY".equals(u.kind) && u.ts >= from) n++;
                        scored.add(new Object[]{s.beat(b, r.user), n});
                    }
                    break;
                case "battler":
                    scored = topBattlers(from, q, r.user);
                    break;
                case "battle":
                    for (Object[] e : section("common", r.user)) {
                        if (!(s.item((String) e[0]) instanceof Battle)) continue;
                        Battle b = (Battle) s.item((String) e[0]);
                        scored.add(new Object[]{s.battle(b, r.user), score(uid(TRACK, b.t1), from) + score(uid(TRACK, b.t2), from) + score((String) e[0], from)});
                    }
                    break;
                default:
                    throw err(404, "No such rating");
            }
            return obj("items", Store.ranked(scored, r.i("start", 0), r.i("count", 20)), "lastUpdatedAt", now());
        });
        on("GET", "/discovery", r -> {
            List<Object> battlers = new ArrayList<>();
            for (Object ranked : Store.ranked(topBattlers(0, null, r.user), 0, 10)) battlers.add(((Map<?, ?>) ranked).get("item"));
            Set<Integer> exclude = new HashSet<>();
            if (r.user != null) exclude.add(r.user.id);
            return result(Arrays.asList(
                    obj("type", "TOP_BATTLERS", "title", "Top battlers", "items", battlers),
                    obj("type", "FEATURED_USERS", "title", "Featured", "items", s.users(page(search(r, "", exclude, false), 0, 10), r.user)),
                    obj("type", "BATTLE_COLLECTION", "title", "New battles", "collectionUid", "battles-new", "items", feedList(page(battleCollection("battles-new", r.user), 0, 10), r.user)),
                    obj("type", "BATTLE_COLLECTION", "title", "Top battles", "collectionUid", "battles-top", "items", feedList(page(battleCollection("battles-top", r.user), 0, 10), r.user))));
        });
        on("GET", "/collections/([^/]+)/items", r -> result(feedList(page(battleCollection(r.p(1), r.user), r.i("start"), r.i("count")), r.user)));
        on("GET", "/users-online", r -> {
            int n = 0;
            for (User u : s.users.values()) if (s.online(u)) n++;
            return obj("usersCount", n);
        });
        on("GET", "/notification-badge", r -> unread(r.me()));
        on("POST", "/notification-badge/([^/]+)/viewed", r -> {
            User me = r.me();
            if ("invite".equals(r.p(1))) me.invitesViewed = now();
            else if ("mention".equals(r.p(1))) me.mentionsViewed = now();
            else if ("pm".equals(r.p(1))) for (Chat c : s.chats.values()) if (c.members.contains(me.id)) c.read.put(me.id, now());
            else throw err(404, "No such section");
            return unread(me);
        });
    }

    // ~ battles and invites

    private Integer target(Invite i, User me, String target, String userUid) {
        if ("USER".equals(target)) {
            User u = user(Store.userIdOf(userUid));
            if (u.id == me.id || !u.acceptInvites || hidden(me, Collections.singletonList(u.id))) throw err(400, "This user can't be invited");
            return u.id;
        }
        if ("RANDOM".equals(target)) {
            Set<Integer> exclude = new HashSet<>(Arrays.asList(me.id, i.creatorId));
            if (i.targetId != null) exclude.add(i.targetId);
            exclude.addAll(me.blocked);
            return randomUser(exclude);
        }
        i.promoCode = promoCode();
        return null;
    }

    private void applyInvite(Invite i, User me, JsonObject body) {
        if (body.has("songUid")) {
            Track t = ownTrack(me, Store.idOf(body.get("songUid").getAsString()));
            if (t.battleId > 0) throw err(400, "This track is already in a battle");
            i.trackId = t.id;
        }
        if (body.has("feat")) i.feat = body.get("feat").getAsBoolean();
        if (body.has("blind")) i.blind = body.get("blind").getAsBoolean();
        if (body.has("publicResults")) i.publicResults = body.get("publicResults").getAsBoolean();
        if (body.has("judges") && body.get("judges").isJsonArray()) {
            i.judges.clear();
            for (String uid : Store.strings(body.get("judges"))) i.judges.add(user(Store.userIdOf(uid)).id);
        }
        if (body.has("target")) {
            i.targetId = target(i, me, body.get("target").getAsString(), body.has("userUid") ? body.get("userUid").getAsString() : null);
        }
        i.changedAt = now();
    }

    private void battles() {
        on("GET", "/battles", r -> {
            List<Battle> list = s.battlesOf(user(r.i("userId", -1)).id);
            list.removeIf(b -> b.hidden || (r.b("feat") && !b.feat));
            List<Object> out = new ArrayList<>();
            for (Battle b : page(list, r.i("start"), r.i("count"))) out.add(s.battle(b, r.user));
            return result(out);
        });
        on("GET", "/battles/invites", r -> {
            int userId = user(r.i("userId", -1)).id;
            List<Object> out = new ArrayList<>();
            List<Invite> list = new ArrayList<>(s.invites.values());
            Collections.reverse(list);
            for (Invite i : list) {
                if (!i.deleted && i.battleId == 0 && (i.creatorId == userId || Integer.valueOf(userId).equals(i.targetId))) out.add(s.invite(i, r.user));
            }
            return result(out);
        });
        on("GET", "/battles/invite", r -> {
            int id = r.i("inviteId", 0);
            if (id == 0 && r.s("promoCode") != null) {
                for (Invite i : s.invites.values()) if (r.s("promoCode").equalsIgnoreCase(i.promoCode)) id = i.id;
            }
            return s.invite(liveInvite(id), r.user);
        });
        on("POST", "/battles/invite/accept", r -> {
            User me = r.me();
            Invite i = liveInvite(r.i("inviteId", -1));
            if (i.creatorId == me.id) throw err(400, "You can't accept your own invite");
            if (i.targetId != null && i.targetId != me.id) throw err(403, "This invite is for another user");
            Track mine = ownTrack(me, r.i("trackId", -1));
            if (mine.battleId > 0) throw err(400, "This track is already in a battle");
            Battle b = new Battle();
            b.id = s.id();
            b.t1 = i.trackId;
            b.t2 = mine.id;
            b.feat = i.feat || r.b("feat");
            b.blind = i.blind;
            b.publicResults = i.publicResults;
            b.judges.addAll(i.judges);
            b.inviteId = i.id;
            b.createdAt = now();
            b.finishAt = b.feat ? 0 : b.createdAt + s.seed.get("battleHours").getAsInt() * Store.HOUR;
            s.battles.put(b.id, b);
            s.tracks.get(b.t1).battleId = b.id;
            mine.battleId = b.id;
            i.battleId = b.id;
            i.targetId = me.id;
            return s.battle(b, me);
        });
        on("POST", "/battles/invite/retarget", r -> {
            User me = r.me();
            Invite i = liveInvite(r.i("inviteId", -1));
            if (i.creatorId != me.id && !Integer.valueOf(me.id).equals(i.targetId)) throw err(403, "This invite is not yours");
            i.exTargetId = i.targetId;
            if (r.s("targetUserId") != null) i.targetId = target(i, me, "USER", r.s("targetUserId"));
            else if (r.s("promoCode") != null) i.targetId = target(i, me, "OPEN", null);
            else i.targetId = target(i, me, "RANDOM", null);
            i.changedAt = now();
            return s.invite(i, me);
        });
        on("DELETE", "/battles/invite", r -> {
            User me = r.me();
            Invite i = liveInvite(r.i("inviteId", -1));
            if (i.creatorId != me.id && !Integer.valueOf(me.id).equals(i.targetId)) throw err(403, "This invite is not yours");
            if (i.creatorId != me.id) i.declinedBy = me.id;
            i.deleted = true;
            i.changedAt = now();
            return null;
        });
        on("GET", "/battles/([^/]+)", r -> {
            if (!(s.item(r.p(1)) instanceof Battle)) throw err(404, "Battle not found");
            return s.battle((Battle) s.item(r.p(1)), r.user);
        });
        on("PUT", "/battles/(\\d+)", r -> {
            Battle b = s.battles.get(Integer.parseInt(r.p(1)));
            if (b == null) throw err(404, "Battle not found");
            if (!s.owners(b).contains(r.me().id)) throw err(403, "This is not your battle");
            b.hidden = !r.b("visible");
            return null;
        });
        on("POST", "/invites", r -> {
            User me = r.me();
            Invite i = new Invite();
            i.id = s.id();
            i.creatorId = me.id;
            i.createdAt = now();
            if (!r.body().has("songUid")) throw err(400, "An invite needs a track");
            applyInvite(i, me, r.body());
            s.invites.put(i.id, i);
            return s.invite(i, me);
        });
        on("PATCH", "/invites/([^/]+)", r -> {
            User me = r.me();
            Invite i = liveInvite(Store.idOf(r.p(1)));
            if (i.creatorId != me.id) throw err(403, "This invite is not yours");
            applyInvite(i, me, r.body());
            return s.invite(i, me);
        });
        on("POST", "/invites/([^/]+)/assign-to-me", r -> {
            User me = r.me();
            Invite i = s.invites.get(Store.idOf(r.p(1)));
            if (i == null || i.deleted) throw err(404, "Invite is no longer valid");
            if (i.battleId != 0) return obj("itemUid", uid(BATTLE, i.battleId));
            if (i.creatorId == me.id) throw err(400, "This is your own invite");
            if (i.targetId == null) {
                i.targetId = me.id;
                i.changedAt = now();
            }
            return obj("user1", s.user(s.users.get(i.creatorId), me), "user2", s.user(s.users.get(i.targetId), me));
        });
    }

    // ~ tracks

    private int uploadsToday(User me) {
        int n = 0;
        for (Track t : s.tracks.values()) if (t.userId == me.id && now() - t.createdAt < Store.DAY) n++;
        return n;
    }

    private Track trackByUid(String uid) {
        if (!(s.item(uid) instanceof Track)) throw err(404, "Track not found");
        return (Track) s.item(uid);
    }

    private void tracks() {
        on("GET", "/tracks/pre-upload-check", r -> {
            boolean can = uploadsToday(r.me()) < s.seed.get("dailyUploadLimit").getAsInt();
            return obj("canUpload", can, "message", can ? null : "You have reached today's upload limit");
        });
        on("POST", "/tracks", r -> {
            User me = r.me();
            Part file = r.parts.get("file"), img = r.parts.get("img");
            if (file == null || file.fileName == null) throw err(400, "No track file was sent");
            if (uploadsToday(me) >= s.seed.get("dailyUploadLimit").getAsInt()) throw err(403, "You have reached today's upload limit");
            Track t = new Track();
            t.id = s.id();
            t.userId = me.id;
            t.name = r.s("name") == null || r.s("name").trim().isEmpty() ? "Untitled" : r.s("name").trim();
            t.comment = r.s("comment");
            t.url = s.file(file.type, file.fileName, file.data);
            if (img != null && img.fileName != null) t.imgUrl = s.file(img.type, img.fileName, img.data);
            t.beatId = r.i("beatId", 0);
            t.solo = r.b("isPromo");
            t.video = r.b("video");
            t.headset = r.b("headset");
            t.meta = r.s("meta");
            t.iswc = r.s("iswc");
            t.createdAt = now();
            s.tracks.put(t.id, t);
            if (s.beats.containsKey(t.beatId)) {
                Store.Use u = new Store.Use();
                u.beatId = t.beatId;
                u.userId = me.id;
                u.kind = "TRACK";
                u.ts = t.createdAt;
                s.uses.add(u);
            }
            return s.track(t, me);
        });
        on("GET", "/tracks/([^/]+)", r -> s.track(trackByUid(r.p(1)), r.user));
        on("POST", "/tracks/([^/]+)/img", r -> {
            Track t = ownTrack(r.me(), trackByUid(r.p(1)).id);
            Part img = r.parts.get("img");
            if (img == null || img.fileName == null) throw err(400, "No picture was sent");
            t.imgUrl = s.file(img.type, img.fileName, img.data);
            return s.track(t, r.user);
        });
        on("PATCH", "/tracks/([^/]+)", r -> {
            Track t = ownTrack(r.me(), trackByUid(r.p(1)).id);
            if (r.js("name") != null) t.name = r.js("name");
            if (r.js("comment") != null) t.comment = r.js("comment");
            if (r.js("imgUrl") != null) t.imgUrl = r.js("imgUrl");
            if (r.body().has("pinned")) t.pinned = r.body().get("pinned").getAsBoolean();
            return s.track(t, r.user);
        });
        on("DELETE", "/tracks", r -> {
            Track t = ownTrack(r.me(), r.i("trackId", -1));
            if (t.battleId > 0) throw err(400, "A track in a battle can't be deleted");
            String uid = uid(TRACK, t.id);
            for (Invite i : s.invites.values()) if (i.trackId == t.id) i.deleted = true;
            s.tracks.remove(t.id);
            s.votes.removeIf(v -> v.uid.equals(uid));
            s.hot.remove(uid);
            return null;
        });
        on("POST", "/tracks/([^/]+)/play-attempt", r -> {
            trackByUid(r.p(1));
            return null;
        });
        on("POST", "/tracks/([^/]+)/play", r -> {
            trackByUid(r.p(1)).plays++;
            return null;
        });
        on("DELETE", "/photos/([^/]+)", r -> {
            r.me();
            throw err(404, "Photo not found");
        });
    }

    // ~ chats and messages (comments are messages whose parent is a track, battle, invite or user wall)

    private Chat memberChat(String uid, User me) {
        Object item = s.item(uid);
        if (!(item instanceof Chat)) throw err(404, "Chat not found");
        Chat c = (Chat) item;
        if (!Store.CHAT_REGION.equals(c.kind) && (me == null || !c.members.contains(me.id))) throw err(403, "You are not in this chat");
        return c;
    }

    private void chats() {
        on("POST", "/chats", r -> {
            User me = r.me();
            Set<Integer> others = new LinkedHashSet<>();
            JsonElement ids = r.body().get("userIds");
            if (ids != null && ids.isJsonArray()) for (JsonElement e : (JsonArray) ids) others.add(user(e.getAsInt()).id);
            others.remove(me.id);
            if (others.isEmpty()) throw err(400, "Choose someone to chat with");
            if (others.size() == 1) {
                for (Chat c : s.chats.values()) {
                    if (Store.CHAT_PRIVATE.equals(c.kind) && c.members.contains(me.id) && c.members.containsAll(others)) return s.chat(c, me);
                }
            }
            Chat c = new Chat();
            c.id = s.id();
            c.kind = others.size() == 1 ? Store.CHAT_PRIVATE : Store.CHAT_GROUP;
            c.members.add(me.id);
            c.members.addAll(others);
            c.updatedAt = now();
            s.chats.put(c.id, c);
            return s.chat(c, me);
        });
        on("GET", "/chats", r -> {
            User me = r.me();
            long since = r.s("since") == null ? 0 : Long.parseLong(r.s("since"));
            List<Chat> list = new ArrayList<>();
            for (Chat c : s.chats.values()) if (c.members.contains(me.id) && c.updatedAt > since) list.add(c);
            list.sort((a, b) -> Long.compare(b.updatedAt, a.updatedAt));
            List<Object> out = new ArrayList<>();
            for (Chat c : list) out.add(s.chat(c, me));
            return obj("result", out, "since", now());
        });
        on("GET", "/chats/([^/]+)", r -> s.chat(memberChat(r.p(1), r.user), r.user));
        on("POST", "/messages", r -> {
            User me = r.me();
            String parent = r.js("parentUid"), text = r.js("text");
            if (text == null || text.trim().isEmpty()) throw err(400, "The message is empty");
            Object item = s.item(parent);
            if (item == null) throw err(404, "Nothing to write to");
            if (item instanceof Chat) memberChat(parent, me);
            Message m = new Message();
            m.id = s.id();
            m.userId = me.id;
            m.parentUid = parent;
            m.text = text.trim();
            m.createdAt = now();
            s.messages.put(m.id, m);
            s.listChanged.put(parent, m.createdAt);
            if (item instanceof Chat) {
                ((Chat) item).updatedAt = m.createdAt;
                ((Chat) item).read.put(me.id, m.createdAt);
            }
            return s.message(m, me);
        });
        on("GET", "/messages", r -> {
            String parent = String.valueOf(r.s("parentUid"));
            Object item = s.item(parent);
            if (item == null) throw err(404, "Nothing with this uid");
            if (item instanceof Chat) {
                Chat c = memberChat(parent, r.user);
                if (r.user != null) c.read.put(r.user.id, now());
            }
            List<Message> all = s.messagesOf(parent);
            all.removeIf(m -> hidden(r.user, Collections.singletonList(m.userId)));
            int from = 0, to = all.size();
            for (int i = 0; i < all.size(); i++) {
                String uid = uid(Store.MESSAGE, all.get(i).id);
                if (uid.equals(r.s("maxUid"))) from = i + 1;
                if (uid.equals(r.s("sinceUid"))) to = i;
                if (uid.equals(r.s("contains"))) to = Math.max(to, i + 1);
            }
            int count = r.i("count", 30);
            if (r.s("contains") != null) count = Math.max(count, to);
            List<Object> out = new ArrayList<>();
            for (Message m : page(all.subList(Math.min(from, to), to), 0, count)) out.add(s.message(m, r.user));
            return result(out);
        });
        on("DELETE", "/messages/([^/]+)", r -> {
            User me = r.me();
            Object item = s.item(r.p(1));
            if (!(item instanceof Message)) throw err(404, "Message not found");
            Message m = (Message) item;
            if (m.userId != me.id && !s.owners(s.item(m.parentUid)).contains(me.id)) throw err(403, "This message is not yours");
            s.messages.remove(m.id);
            s.votes.removeIf(v -> v.uid.equals(uid(Store.MESSAGE, m.id)));
            s.listChanged.put(m.parentUid, now());
            return null;
        });
    }

    // ~ beats

    private void beats() {
        on("GET", "/beats", r -> {
            String q = r.s("query") == null ? "" : r.s("query").toLowerCase();
            List<Beat> list = new ArrayList<>();
            for (Beat b : s.beats.values()) {
                if (b.name.toLowerCase().contains(q) || b.author.toLowerCase().contains(q) || String.join(" ", b.tags).contains(q)) list.add(b);
            }
            if ("new".equals(r.s("orderBy"))) list.sort((a, b) -> b.id - a.id);
            List<Object> out = new ArrayList<>();
            for (Beat b : page(list, r.i("start"), r.i("count"))) out.add(s.beat(b, r.user));
            return result(out);
        });
        on("GET", "/beats/favorites/(\\d+)", r -> {
            List<Object> out = new ArrayList<>();
            List<Integer> ids = new ArrayList<>(user(Integer.parseInt(r.p(1))).favBeats);
            Collections.reverse(ids);
            for (int id : page(ids, r.i("start"), r.i("count"))) out.add(s.beat(s.beats.get(id), r.user));
            return result(out);
        });
        on("POST", "/beats/favorites/(\\d+)", r -> {
            int id = r.i("beatId", -1);
            if (!s.beats.containsKey(id)) throw err(404, "Beat not found");
            self(r, r.p(1)).favBeats.add(id);
            return null;
        });
        on("DELETE", "/beats/favorites/(\\d+)", r -> {
            self(r, r.p(1)).favBeats.remove(r.i("beatId", -1));
            return null;
        });
        on("GET", "/beats/(\\d+)", r -> {
            Beat b = s.beats.get(Integer.parseInt(r.p(1)));
            if (b == null) throw err(404, "Beat not found");
            return s.beat(b, r.user);
        });
        on("POST", "/beats/(\\d+)/metrics", r -> {
            int id = Integer.parseInt(r.p(1));
            String kind = r.js("name");
            if (!s.beats.containsKey(id)) throw err(404, "Beat not found");
            if (!Arrays.asList("PLAY", "MIC", "MIXED").contains(kind)) throw err(400, "Unknown metric " + kind);
            Store.Use u = new Store.Use();
            u.beatId = id;
            u.userId = r.user == null ? 0 : r.user.id;
            u.kind = kind;
            u.ts = now();
            s.uses.add(u);
            return null;
        });
    }

    // ~ settings, regions, shop, privacy, feedback, what's new, rhymes, files

    private String image(Map<Integer, String> cache, int key, int rgb) {
        String path = cache.get(key);
        if (path == null) cache.put(key, path = s.file("image/png", "image" + key + ".png", Media.png(rgb, 256)));
        return s.url(path);
    }

    private void misc() {
        on("GET", "/helper/android/version", r -> result(s.seed.get("androidVersion").getAsInt()));
        on("GET", "/settings", r -> {
            JsonObject settings = s.seed.getAsJsonObject("settings").deepCopy();
            String region = r.user == null ? null : r.user.region;
            settings.addProperty("chatUid", uid(Store.CHAT_REGION, s.regionChat(region == null ? s.regions.get(0) : region).id));
            settings.addProperty("regionName", region);
            JsonObject privacy = new JsonObject();
            privacy.addProperty("showPopupPrivacy", r.user != null && !r.user.agreed);
            settings.add("privacy", privacy);
            return settings;
        });
        on("GET", "/regions", r -> result(s.regions));
        on("GET", "/users/regions", r -> result(Collections.singletonList(r.me().region)));
        on("POST", "/users/regions", r -> {
            User me = r.me();
            for (String region : String.valueOf(r.s("regions")).split(",")) {
                if (s.regions.contains(region.trim())) {
                    me.region = region.trim();
                    return result(true);
                }
            }
            throw err(400, "Unknown region");
        });
        on("GET", "/shop/account-balance", r -> result(r.me().benjis));
        on("GET", "/shop/([^/]+)", r -> {
            List<Object> packs = new ArrayList<>();
            for (JsonElement e : s.seed.getAsJsonArray("skinPacks")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("type").getAsString().equals(r.p(1))) continue;
                int id = p.get("id").getAsInt();
                packs.add(obj("id", id, "name", p.get("name").getAsString(), "free", p.get("free").getAsBoolean(), "bought", false,
                        "new", false, "productIds", Store.strings(p.get("productIds")), "icon", image(packIcons, id, p.get("color").getAsInt())));
            }
            Map<String, Object> answer = result(page(packs, r.i("start"), r.i("count")));
            // the profile's own background is a product of its own (a seed product id), which nobody has bought here
            if (r.p(1).equals("profile-skin-packs")) answer.put("customBackground", obj("amount", 1, "androidSku", "custom_background", "bought", false));
            return answer;
        });
        on("GET", "/purchases/product-ids", r -> result(Store.strings(s.seed.get("productIds"))));
        on("POST", "/purchases/android/validity", r -> {
            throw err(402, "The purchases could not be confirmed: none is paid");
        });
        on("POST", "/purchases/android/validity/single", r -> {
            throw err(402, "The purchase could not be confirmed: it is not paid");
        });
        on("POST", "/privacy/agree-on-terms", r -> {
            r.me().agreed = true;
            return null;
        });
        on("POST", "/privacy/request-account-erasure", r -> {
            s.requests.add(obj("type", "account-erasure", "userId", r.me().id, "ts", now()));
            return null;
        });
        on("POST", "/helper/feedback", r -> {
            if (r.s("message") == null || r.s("message").trim().isEmpty()) throw err(400, "The message is empty");
            s.feedback.add(obj("email", r.s("email"), "message", r.s("message"), "type", r.s("type"), "meta", r.s("meta"),
                    "userId", r.user == null ? null : r.user.id, "ts", now()));
            return result(true);
        });
        on("GET", "/whats-new", r -> {
            int last = r.i("lastId", -1);
            JsonObject best = null;
            for (JsonElement e : s.seed.getAsJsonArray("whatsNew")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("id").getAsInt() > last && (best == null || o.get("id").getAsInt() > best.get("id").getAsInt())) best = o;
            }
            if (best == null) return null;
            int id = best.get("id").getAsInt();
            String img = image(whatsNewImages, id, best.get("color").getAsInt());
            return obj("id", id, "startButtonText", best.get("startButtonText").getAsString(), "startImg", img,
                    "detailButtonText", best.get("detailButtonText").getAsString(), "detailImg", img,
                    "detailText", best.get("detailText").getAsString());
        });
        on("GET", "/rhymes", r -> {
            String word = r.s("word") == null ? "" : r.s("word").trim().toLowerCase();
            if (word.isEmpty()) throw err(400, "No word was given");
            Set<String> words = new TreeSet<>(Store.strings(s.seed.get("rhymeWords")));
            List<String> texts = new ArrayList<>();
            for (Track t : s.tracks.values()) texts.add(t.name + " " + t.comment);
            for (Message m : s.messages.values()) texts.add(m.text);
            for (String text : texts) for (String w : text.toLowerCase().split("[^\\p{L}]+")) if (w.length() > 2) words.add(w);
            List<String> found = new ArrayList<>();
            for (String w : words) if (!w.equals(word) && suffix(w, word) >= 2) found.add(w);
            found.sort((a, b) -> suffix(b, word) - suffix(a, word));
            return result(page(found, 0, r.i("count", 30)));
        });
        on("GET", "/files/(.+)", r -> {
            Store.Blob b = s.files.get(r.path);
            if (b == null) throw err(404, "No such file");
            return b;
        });
    }

    private static int suffix(String a, String b) {
        int n = 0;
        while (n < a.length() && n < b.length() && a.charAt(a.length() - 1 - n) == b.charAt(b.length() - 1 - n)) n++;
        return n;
    }
}
