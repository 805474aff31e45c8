package unnamed

/**
 * onAdError may receive a null message.
 */
interface AdCallback {
    fun onAdEvent(event: AdReward)
    fun onAdError(error: String?)
    fun onAdLoaded()
    fun onAdClosed()
    fun onAdOpened()
}
