/*
 * Bridges IronSource rewarded-video callbacks to the app's AdListener and logs each event at debug
 * level. Ended and started events are only logged; the others are forwarded.
 */
package unnamed

import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

class RewardedAdListenerAdapter(private val adListener: AdListener) : RewardedVideoListener {

    override fun onRewardedVideoAdEnded() {
        Logger.debug("ad: onRewardedVideoAdEnded")
    }

    override fun onRewardedVideoAdShowFailed(adError: IronSourceError?) {
        Logger.debug("ad: onRewardedVideoAdShowFailed")
        // The SDK error may be null, in which case the listener gets a null message.
        adListener.onAdShowFailed(adError?.errorMessage)
    }

    override fun onRewardedVideoAdRewarded(reward: Placement?) {
        Logger.debug("ad: onRewardedVideoAdRewarded")
        adListener.onRewarded(reward)
    }

    override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
        Logger.debug("ad: onRewardedVideoAvailabilityChanged - $available")
        // The value is stored in AdManager before the listener is notified, so a listener reading
        // AdManager sees it. A false value is stored but never forwarded.
        AdManager.rewardedAvailable = available
        if (available) {
            adListener.onAdAvailable()
        }
    }

    override fun onRewardedVideoAdStarted() {
        Logger.debug("ad: onRewardedVideoAdStarted")
    }

    override fun onRewardedVideoAdClosed() {
        Logger.debug("ad: onRewardedVideoAdClosed")
        adListener.onAdClosed()
    }

    override fun onRewardedVideoAdOpened() {
        Logger.debug("ad: onRewardedVideoAdOpened")
        adListener.onAdOpened()
    }

    override fun onRewardedVideoAdClicked(reward: Placement?) {
        Logger.debug("ad: onRewardedVideoAdClicked")
        adListener.onAdClicked(reward)
    }
}
