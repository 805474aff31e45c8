/*
 * Callback contract reporting ad placement events, errors, loading, opening and closing.
 */
package unnamed

import com.ironsource.mediationsdk.model.Placement

interface AdCallback {
    fun onAdEvent(event: Placement)
    fun onAdError(error: String?)
    fun onAdLoaded()
    fun onAdClosed()
    fun onAdOpened()
}
