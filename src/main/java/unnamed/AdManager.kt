/*
 * Wraps the IronSource rewarded-video SDK in a single shared object. showRewardedAd sets the user
 * id and wraps the caller's listener in a RewardedAdListenerAdapter. That adapter forwards SDK
 * callbacks and writes availability back into rewardedAvailable. loadRewardedAd and destroyAd then
 * drive loading and showing through IronSource.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.ironsource.mediationsdk.IronSource
import com.zenratra.battleme.BattleMeApplication

object AdManager {

    fun initialize(activity: Activity) {
        IronSource.onPause(activity)
    }
    fun attachContext(context: Context) {}
    fun onStart(activity: Activity) {
        IronSource.onResume(activity)
    }

    /**
     * Null until the adapter gets its first availability callback; after that it holds the last
     * value the SDK reported.
     */
    var rewardedAvailable: Boolean? = null

    fun isRewardedReady() = rewardedAvailable != null
    fun isLoaded(): Boolean = IronSource.isRewardedVideoAvailable()

    fun isAutoTimeEnabled(): Boolean {
        // True only when the remote flag is on and the device's automatic time setting reads 1; a
        // missing setting counts as 0.
        return RemoteConfigManager.AdsConfig.isPremiumTutorialEnabled && Settings.Global.getInt(BattleMeApplication.getAppContext().contentResolver, Settings.Global.AUTO_TIME, 0) == 1
    }

    fun setAdListener(adListener: AdListener) {
        IronSource.setRewardedVideoListener(RewardedAdListenerAdapter(adListener))
    }

    fun loadRewardedAd() {
        IronSource.loadRewardedVideo()
    }

    fun showRewardedAd(activity: Activity, adListener: AdListener?) {
        // Logged-in users are identified by their account id, everyone else by the device id.
        val userId = if (UserSession.isLoggedIn()) UserSession.getUserId().toString() else AppInfo2.getDeviceId()

        IronSource.setUserId(userId)
        // A null listener is replaced with EmptyAdListener, so the adapter always has a target;
        // this replaces any listener set earlier.
        setAdListener(adListener ?: EmptyAdListener())
        IronSource.init(activity, "IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO)
    }

    /**
     * Shows the loaded rewarded ad; its callbacks go to the listener given to showRewardedAd.
     */
    fun destroyAd() {
        IronSource.showRewardedVideo()
    }
}
