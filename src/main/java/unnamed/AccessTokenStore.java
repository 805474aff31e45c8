/*
 * Stores a single AccessToken as JSON in a private SharedPreferences file, and can migrate a token
 * out of a legacy TokenCache when FacebookSdk allows legacy upgrades. getToken is the main entry
 * point. It reads the JSON copy when the key exists. Otherwise it loads a valid legacy bundle,
 * saves it as JSON and clears the legacy cache, so the migration happens once and later calls read
 * the JSON copy. The TokenCache is created lazily through the factory on first use and is shared
 * by clear, loadLegacyToken and getToken.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenStore {

    /**
     * Whether this key is present decides hasCachedToken, even when the stored value cannot be
     * parsed.
     */
    private static final String CACHED_ACCESS_TOKEN_KEY = "com.facebook.AccessTokenManager.CachedAccessToken";
    private static final String SHARED_PREFERENCES_NAME = "com.facebook.AccessTokenManager.SharedPreferences";
    public final SharedPreferences prefs;
    public final TokenCacheFactory factory;
    public TokenCache tokenCache;

    public AccessTokenStore() {
        // The default setup opens the preferences file in MODE_PRIVATE and uses a plain
        // TokenCacheFactory.
        this(FacebookSdk.getApplicationContext()
                .getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE), new TokenCacheFactory());
    }

    public AccessTokenStore(SharedPreferences prefs, TokenCacheFactory factory) {
        this.prefs = prefs;
        this.factory = factory;
    }

    public void clear() {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().remove(CACHED_ACCESS_TOKEN_KEY).apply();

        // The legacy cache is only created and cleared when upgrades are supported, so clearing
        // otherwise never builds a TokenCache.
        if (canUpgradeLegacyToken()) {
            getTokenCache().clear();
        }
    }

    public final AccessToken loadCachedToken() {
        AccessToken accessToken = null;
        // A missing key gives null, and malformed JSON is swallowed below, so both cases return
        // null.
        String jsonString = prefs.getString(CACHED_ACCESS_TOKEN_KEY, null);
        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                accessToken = AccessToken.createFromJSONObject(jsonObject);
            } catch (JSONException e) {
                // ignore errors
            }
        }
        return accessToken;
    }

    public final AccessToken loadLegacyToken() {
        AccessToken accessToken = null;
        Bundle bundle = getTokenCache().load();
        // Only a valid cached bundle is turned into a token
        if (bundle != null && TokenCache.isValid(bundle)) {
            accessToken = AccessToken.createFromLegacyCache(bundle);
        }

        return accessToken;
    }

    public final TokenCache getTokenCache() {
        // The second null check under the lock stops two threads that both saw null from each
        // creating a cache.
        if (tokenCache == null) {
            synchronized (this) {
                if (tokenCache == null) {
                    tokenCache = factory.createTokenCache();
                }
            }
        }

        return tokenCache;
    }

    public final boolean hasCachedToken() {
        return prefs.contains(CACHED_ACCESS_TOKEN_KEY);
    }

    public AccessToken getToken() {
        AccessToken result = null;
        // If the key exists but its JSON is bad, this returns null and does not fall back to the
        // legacy cache.
        if (hasCachedToken()) {
            result = loadCachedToken();
        } else if (canUpgradeLegacyToken()) {
            result = loadLegacyToken();
            if (result != null) {
                // The token is saved as JSON before the legacy copy is cleared, so a valid copy
                // exists throughout the migration.
                this.saveToken(result);
                getTokenCache().clear();
            }
        }

        return result;
    }

    public void saveToken(AccessToken accessToken) {
        // A null token is rejected before any serialization is attempted.
        com.facebook.internal.Validate.notNull(accessToken, "accessToken");

        try {
            JSONObject jsonObject = accessToken.toJSONObject();
            // If serialization throws, nothing is written and any earlier stored token stays in
            // place.
            prefs.edit().putString(CACHED_ACCESS_TOKEN_KEY, jsonObject.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    public final boolean canUpgradeLegacyToken() {
        return FacebookSdk.isLegacyTokenUpgradeSupported();
    }

    public static class TokenCacheFactory {
        /**
         * The second constructor can take a different factory in place of this default one.
         */
        public TokenCache createTokenCache() {
            return new TokenCache(FacebookSdk.getApplicationContext());
        }
    }
}
