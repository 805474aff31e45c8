/*
 * Handles what follows authentication in one singleton: a stored registration timestamp, the
 * return to the main tab, and session setup after sign-in or sign-up. onAuthSuccess copies the
 * server response into UserSession, identifies the user for analytics, sets the sign-up or login
 * flag and reports the event to two trackers. Only then does it send a local broadcast, so
 * receivers read a session that is already filled.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.rest.response.SignInResponse

object AuthManager {

    var registrationTimestamp: Long
        get() = AppPrefs.getInstance().getLong("SP_KEY_REGISTRATION_TIMESTAMP")
        set(value) {
            AppPrefs.getInstance().putLong("SP_KEY_REGISTRATION_TIMESTAMP", value)
        }

    /**
     * Both fromSplash branches start the same intent. A new main tab starts only when this
     * activity is the task root; otherwise finishing it shows the activity below. RESULT_OK is set
     * before finish so that a caller waiting for a result sees success.
     */
    fun returnToMainTab(activity: Activity, fromSplash: Boolean) {
        activity.setResult(Activity.RESULT_OK)
        if (activity.isTaskRoot) {
            if (fromSplash) {
                BattleMeIntent.startClearTask(activity, MainTabActivity.buildIntent(activity))
            } else {
                BattleMeIntent.startClearTask(activity, MainTabActivity.buildIntent(activity))
            }
        }
        activity.finish()
    }

    fun onAuthSuccess(signUp: Boolean, authType: AuthProvider, authToken: String, response: SignInResponse) {
        Logger.info("Auth success: sign-up = $signUp; type = ${authType.name}")
        UserSession.setAuthToken(authToken)
        UserSession.setUserId(response.userId)
        UserSession.setUserName(response.userName)
        UserSession.setDisplayName(response.displayName)
        UserSession.setUserLocation(response.location)
        UserSession.setMusicStyle(response.musicStyle)
        UserSession.setUserPic(response.userpic)
        // A null or empty email leaves any stored email unchanged.
        if (!TextUtils.isEmpty(response.email)) {
            UserSession.setEmail(response.email)
        }
        // A missing sign-up method is stored as the unknown provider's name.
        UserSession.setSignUpMethod(response.signUpMethod ?: AuthProvider.unknown.name)
        UserSession.setBenjis(response.money)
        UserSession.setDiamondsCount(response.diamondsCount)
        UserSession.setTrackCount(response.trackCount)
        UserSession.setUserLocale(response.region)
        UserSession.setRegisteredAt(response.createdAt)

        AnalyticsTracker.identifyUser(response)

        // Update registration status
        if (signUp) {
            UserFlags.isSignUp = true
        } else {
            UserFlags.isLogin = true
            // On a login, the start time of premium granted by a watched ad is reset to 0.
            SettingsManager.setPremiumByWatchedAdStartedAt(0L)
        }

        AnalyticsTracker.onAuthSuccess(signUp, response, authType)

        AnalyticsFacade.trackAuthEvent(signUp, response.userId, authType, response.region)

        // Notify that auth was changed
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext()).sendBroadcast(Intent("ACTION_BROADCAST_AUTH_COMPLETED"))
    }

}
