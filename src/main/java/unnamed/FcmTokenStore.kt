package unnamed

import android.content.SharedPreferences
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.zenratra.battleme.BattleMeApplication

/**
 * Keeps the current FCM token and the one before it in a private SharedPreferences file, so a
 * changed token can be told apart from the one it replaced.
 */
object FcmTokenStore {

    private const val SP_SCOPE = "FCM"
    private const val SP_KEY_TOKEN = "SP_KEY_TOKEN"
    private const val SP_KEY_TOKEN_OLD = "SP_KEY_TOKEN_OLD"
    private const val SCOPE = "FCM"

    /**
     * Mode 0 is MODE_PRIVATE. The file is looked up again on every access rather than kept in a
     * field.
     */
    val preferences: SharedPreferences
        get() = BattleMeApplication.getAppContext().getSharedPreferences(FcmTokenStore.SP_SCOPE, 0)

    /**
     * Get saved FcmToken from SP
     *
     * @return fcm_token
     */
    @get:JvmName("getToken2")
    val token: String?
        get() {
            return preferences.getString(SP_KEY_TOKEN, null)
        }

    /**
     * Get previously saved FcmToken from SP, or null if it equals the current one
     *
     * @return old fcm_token
     */
    val oldToken: String?
        get() {
            var token = preferences.getString(SP_KEY_TOKEN_OLD, null)
            // Returns null when the stored old token equals the current one, so callers get a
            // value only when the token really changed.
            if (token == this.token) {
                token = null
            }
            return token
        }

    /**
     * Check if Google Play Services are available
     *
     * @return true if available
     */
    val isPlayServicesAvailable: Boolean
        get() = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(BattleMeApplication.getAppContext()) == ConnectionResult.SUCCESS

    /**
     * Save unique token for this FCM client
     *
     * @param token fcm unique token
     */
    fun saveToken(token: String?) {
        val oldToken = preferences.getString(SP_KEY_TOKEN, null)
        // Saving the same token again does nothing, so the old slot never ends up holding the
        // current token.
        if (oldToken != token) {
            // The previous value, possibly null, must move to the old slot before the new one
            // overwrites it.
            saveOldToken(oldToken)
            preferences.edit().putString(SP_KEY_TOKEN, token).apply()
            // A null token is still written to preferences but is not passed to analytics.
            token?.let { AnalyticsFacade.setToken(it) }
        }
    }

    /**
     * Save unique old token for this FCM client
     *
     * @param token fcm old unique token
     */
    fun saveOldToken(token: String?) {
        preferences.edit().putString(SP_KEY_TOKEN_OLD, token).apply()
    }

    /**
     * Fetch fcm token into SP
     *
     * @param fetchIfMissing true - fetch when no token is saved yet
     * @param force true - force to fetch
     */
    fun fetchToken(fetchIfMissing: Boolean = false, force: Boolean = false): String? {
        var token = token
        // force fetches even when a token is stored. fetchIfMissing fetches only when the stored
        // token is null or empty. Without Play Services nothing is fetched and the stored value is
        // returned.
        if ((force || fetchIfMissing && token.isNullOrEmpty()) && FcmTokenStore.isPlayServicesAvailable) {
            try {
                // FirebaseInstanceId.getToken blocks while it reaches the network, so call this
                // off the main thread.
                token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", FcmTokenStore.SCOPE)
                FcmTokenStore.saveToken(token)
                Logger.info("fcm token=$token")
            } catch (e: Exception) {
                Logger.error("getting token manually error: $e")
            }

        }
        // If the fetch failed or was skipped, this is the stored token, which may be null.
        return token
    }
}
