/*
 * Keeps the signed-in user's profile and session values in AppPrefs, using static getters and
 * setters over fixed keys, and refreshes them from the web API. A user counts as logged in exactly
 * when a non-empty auth token is stored. refreshUser and refreshBenjis fetch asynchronously and
 * write the results back through saveUser and setBenjis. Errors are ignored, so the stored values
 * stay as they were. The benji balance callers see is the server value plus a local delta, and
 * every server update resets that delta to zero.
 */
package unnamed;

import android.text.TextUtils;

import com.zenratra.battleme.v2.model.Battle;
import com.zenratra.battleme.v2.model.User;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.model.rest.response.GetBenjisResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserSession {

    /**
     * Sets authentication token
     */
    public static void setAuthToken(String authToken) {
        // getAuthToken reads the same key, so storing an empty string makes isLoggedIn return
        // false.
        AppPrefs.getInstance().putString("X-Auth-Token", authToken);
    }

    public static int getBattleWinCount() {
        return AppPrefs.getInstance().getInt("SP_KEY_USER_BATTLE_WIN_COUNT", 0);
    }

    public static int getBenjis() {
        // The local delta is added to the stored balance: a stored 100 with a delta of -5 gives
        // 95.
        return AppPrefs.getInstance().getInt("PREFS_KEY_USER_BENJI", 0) + getLocalBenjisDelta();
    }

    public static int getLocalBenjisDelta() {
        return AppPrefs.getInstance().getInt("SP_KEY_USER_BENJIS_LOCAL_DELTA", 0);
    }

    /**
     * Returns user display name data
     */
    public static String getDisplayName() {
        return AppPrefs.getInstance().getString("user_display_name", "");
    }

    /**
     * Returns user email
     */
    public static String getEmail() {
        return AppPrefs.getInstance().getString("user_email", "");
    }

    /**
     * Returns user ID
     */
    public static int getUserId() {
        // isCurrentUser treats -1 from here as having no current user.
        return AppPrefs.getInstance().getInt("user_id");
    }

    public static String getUserPic() {
        return AppPrefs.getInstance().getString("user_pic", "");
    }

    public static String getUserLocale() {
        return AppPrefs.getInstance().getString("user_locale", "");
    }

    /**
     * Returns user registration time
     */
    public static long getRegisteredAt() {
        return AppPrefs.getInstance().getLong("SP_KEY_USER_REGISTERED_AT");
    }

    public static String getSignUpMethod() {
        // When nothing is stored, this returns the name of AuthProvider.unknown.
        return AppPrefs.getInstance().getString("user_sign_up_method", AuthProvider.unknown.name());
    }

    public static int getTrackCount() {
        return AppPrefs.getInstance().getInt("user_track_count");
    }

    /**
     * Returns user name data
     */
    public static String getUserName() {
        return AppPrefs.getInstance().getString("user_name", "");
    }

    /**
     * Returns whether an authentication token is stored
     */
    public static boolean isLoggedIn() {
        // TextUtils.isEmpty is true for both null and "", so a missing or empty token means logged
        // out.
        return !TextUtils.isEmpty(getAuthToken());
    }

    public static boolean isCurrentUserInBattle(Battle battle) {
        // Compares the users of the battle's first two tracks against the stored id; a null battle
        // gives false.
        return battle != null && isCurrentUser(battle.getTracks().get(0).getUser(), battle.getTracks().get(1).getUser());
    }

    /**
     * The loop keeps scanning after a match. A null array, a null entry or a stored id of -1 never
     * matches. With stored id 7 and users (null, user 7), the result is true.
     */
    public static boolean isCurrentUser(User... users) {
        boolean found = false;
        if (users != null) {
            int userId = getUserId();
            if (userId == -1) {
                return false;
            }
            for (User user : users) {
                if (user != null && userId == user.getUserId()) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * The fetch is asynchronous. Only a non-null response replaces the balance, and that also
     * clears the local delta; errors leave everything unchanged.
     */
    public static void refreshBenjis() {
        // If not logged in, return... nothing to refresh :)
        if (!isLoggedIn()) {
            return;
        }

        // Getting current user benjis
        WebApiManager.getApi().getUserBenjis(new ApiCallback<GetBenjisResponse>() {
            @Override
            public void onSuccess2(GetBenjisResponse model, Response response) {
                if (model != null) {
                    setBenjis(model.getBenjis());
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError error) {
            }
        });
    }

    public static String getAuthToken() {
        return AppPrefs.getInstance().getString("X-Auth-Token", "");
    }

    public static void refreshUser(boolean instantly) {
        if (!isLoggedIn()) {
            return;
        }
        // 300000 ms is five minutes. If there is no timestamp, 0 is used, so the first call always
        // fetches. An update made four minutes ago gives 240000, which is not above the limit, so
        // nothing is fetched unless instantly is true.
        if (instantly || System.currentTimeMillis() - AppPrefs.getInstance().getLong("SP_KEY_USER_LAST_UPDATED_AT", 0L) > 300000) {
            WebApiManager.getApi().getUser(getUserId(), new ApiCallback<User>() {
                @Override
                public void onSuccess2(User model, Response response) {
                    if (model != null) {
                        saveUser(model);
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse, RetrofitError error) {
                }
            });
        }
    }

    /**
     * Copies the server profile into preferences and leaves the stored user id, locale and sign-up
     * method untouched. setBenjis here also clears the local delta. The timestamp is written last,
     * so refreshUser's five-minute throttle counts from this save.
     */
    public static void saveUser(User user) {
        setUserName(user.getUserName());
        setDisplayName(user.getDisplayName());
        setRegisteredAt(user.getCreatedAt());
        setBenjis(user.getMoney());
        setUserPic(user.getUserpic());
        setEmail(user.getEmail());
        setTrackCount(user.getTrackCount());
        setDiamondsCount(user.getDiamondsCount());
        AppPrefs.getInstance().putLong("SP_KEY_USER_LAST_UPDATED_AT", System.currentTimeMillis());
    }

    public static void setBattleWinCount(int count) {
        AppPrefs.getInstance().putInt("SP_KEY_USER_BATTLE_WIN_COUNT", count);
    }

    public static void setBenjis(int benjis) {
        // Clearing the delta first means getBenjis returns exactly the new server value
        // afterwards.
        setLocalBenjisDelta(0);
        AppPrefs.getInstance().putInt("PREFS_KEY_USER_BENJI", benjis);
    }

    public static void setLocalBenjisDelta(int count) {
        // The delta is stored apart from the server balance, and getBenjis adds the two together.
        AppPrefs.getInstance().putInt("SP_KEY_USER_BENJIS_LOCAL_DELTA", count);
    }

    public static void setDiamondsCount(int diamondsCount) {
        AppPrefs.getInstance().putInt("PREFS_KEY_USER_DIAMONDS", diamondsCount);
    }

    /**
     * Sets user display name data
     */
    public static void setDisplayName(String displayName) {
        AppPrefs.getInstance().putString("user_display_name", displayName);
    }

    /**
     * Sets user email
     */
    public static void setEmail(String email) {
        AppPrefs.getInstance().putString("user_email", email);
    }

    /**
     * Sets user ID
     */
    public static void setUserId(int userId) {
        AppPrefs.getInstance().putInt("user_id", userId);
    }

    public static void setUserLocation(String data) {
        AppPrefs.getInstance().putString("user_location", data);
    }

    /**
     * Sets user music style
     */
    public static void setMusicStyle(int musicStyle) {
        AppPrefs.getInstance().putInt("user_music_style", musicStyle);
    }

    public static void setUserPic(String userPic) {
        AppPrefs.getInstance().putString("user_pic", userPic);
    }

    public static void setUserLocale(String userLocale) {
        AppPrefs.getInstance().putString("user_locale", userLocale);
        // The same locale is also passed on to the analytics tracker as the region.
        AnalyticsTracker2.setRegion(userLocale);
    }

    /**
     * Sets user registration time
     */
    public static void setRegisteredAt(long registeredAt) {
        AppPrefs.getInstance().putLong("SP_KEY_USER_REGISTERED_AT", registeredAt);
    }

    public static void setSignUpMethod(String authProvider) {
        AppPrefs.getInstance().putString("user_sign_up_method", authProvider);
    }

    public static void setTrackCount(int trackCount) {
        AppPrefs.getInstance().putInt("user_track_count", trackCount);
    }

    /**
     * Sets user name data
     */
    public static void setUserName(String userName) {
        AppPrefs.getInstance().putString("user_name", userName);
    }

}
