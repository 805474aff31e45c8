package unnamed

/**
 * Forwards ad callbacks to an AdListener and logs each one at debug level.
 */
class RewardedAdListenerAdapter(private val adListener: AdListener) : gx {

    override fun c() {
        Logger.debug("ad: onRewardedVideoAdEnded")
    }

    override fun d(adError: nw?) {
        Logger.debug("ad: onRewardedVideoAdShowFailed")
        // The message is null when no error object arrives.
        adListener.onAdShowFailed(adError?.b())
    }

    override fun e(reward: Fw?) {
        Logger.debug("ad: onRewardedVideoAdRewarded")
        adListener.onRewarded(reward)
    }

    override fun j(available: Boolean) {
        Logger.debug("ad: onRewardedVideoAvailabilityChanged - $available")
        // Availability is stored globally in AdManager. The listener is told only when an ad
        // becomes available.
        AdManager.rewardedAvailable = available
        if (available) {
            adListener.onAdAvailable()
        }
    }

    override fun l() {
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

    override fun q(reward: Fw?) {
        Logger.debug("ad: onRewardedVideoAdClicked")
        adListener.onAdClicked(reward)
    }
}
