/*
 * A bottom-sheet dialog that, on its first creation, asks AdManager to show a rewarded ad and
 * reacts to that ad's callbacks by logging analytics, recording the reward time and dismissing
 * itself. Tapping the watch button records a start time, shows a progress overlay and polls
 * AdManager every 500 ms until an ad is loaded or ready or 10 seconds pass. Clearing the handler
 * before each poll and in onDestroyView keeps at most one retry pending, and none after the view
 * is gone.
 */
package com.zenratra.battleme.section.onboarding.ads

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.dialog.BaseDialogFragment
import kotlinx.android.synthetic.main.fragment_ads_offer_paywall.*
import unnamed.AdManager
import com.ironsource.mediationsdk.model.Placement
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker2
import unnamed.EmptyAdListener
import unnamed.SettingsManager
import unnamed.TextUtils2
import unnamed.ToastHelper

class AdsOfferPaywallDialogFragment : BaseDialogFragment() {
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * elapsedRealtime of the watch-button tap, the base for the 10000 ms timeout and for the
     * logged wait.
     */
    private var adRequestTime: Long = 0L
    private var adWatchRequested: Boolean = false
    private var closeClicked: Boolean = false

    private fun showOfferAd() {
        activity?.let { 
            // Callbacks can arrive after the dialog is detached or its state saved, so each
            // dismissal checks isAdded and allows state loss.
            AdManager.showRewardedAd(it, object : EmptyAdListener() {
                override fun onAdOpened() {
                    AnalyticsTracker2.logAdsScreenOpened(false)
                }

                override fun onRewarded(reward: Placement) {
                    // Stores the current wall-clock time through SettingsManager; onAdClosed then
                    // reads isPremium to choose between the toast and the skip event.
                    SettingsManager.setPremiumByWatchedAdStartedAt(System.currentTimeMillis())
                    AnalyticsTracker2.logAdsRewardCollected(false)
                }

                override fun onAdFailed(reason: String) {
                    AnalyticsTracker2.logAdsRewardOpenFailed(false)
                    if (isAdded) dismissAllowingStateLoss()
                }

                override fun onAdClosed() {
                    if (SettingsManager.isPremium()) {
                        ToastHelper.showToast(R.string.congrats_become_premium, false)
                    } else {
                        AnalyticsTracker2.logAdsRewardSkipped(false)
                    }
                    if (isAdded) dismissAllowingStateLoss()
                }
            })
        }
    }

    private fun tryShowRewardedAd() {
        // Drops any earlier scheduled retry, so repeated taps never run two polling loops at once.
        mainHandler.removeCallbacksAndMessages(null)

        val currentTimeMs = SystemClock.elapsedRealtime()
        // Polling stops once an ad is loaded or ready, or the wait passes 10000 ms; for a tap at
        // 1000 ms with no ad, checks run near 1500, 2000 and so on until the first one past 11000,
        // about twenty retries later.
        if (AdManager.isLoaded() || AdManager.isRewardedReady() || currentTimeMs - adRequestTime > 10000) {
            AnalyticsTracker2.logAdsRewardWaited(currentTimeMs - adRequestTime)

            if (AdManager.isLoaded()) {
                AdManager.destroyAd()
            } else {
                ToastHelper.showMessage("Sorry, Rewarded Video Ad is not available")
            }

            // The override below also hides the progress overlay.
            closeHostActivity()
        } else {
            // Ad is not ready yet - trying again shortly
            mainHandler.postDelayed({
                tryShowRewardedAd()
            }, 500)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Only a first creation logs the screen and requests the ad, so a recreated dialog does
        // not show it again; the request is made before the layout is inflated.
        if (savedInstanceState == null) {
            AnalyticsTracker2.logPremiumForAdsScreenOpened(false)
            showOfferAd()
        }

        return inflater.inflate(R.layout.fragment_ads_offer_paywall, container, false)
    }

    override fun onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null)
        // Asks AdManager to load a rewarded ad as the view goes away, after the pending poll is
        // cancelled.
        AdManager.loadRewardedAd()
        super.onDestroyView()
    }

    override fun isBottomSheet() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerWatchAd.setOnClickListener {
            AnalyticsTracker2.logPremiumForAdsAction(isFromTutorial = false, isShow = true)
            adWatchRequested = true
            if (AdManager.isLoaded()) {
                AdManager.destroyAd()
            } else {
                adRequestTime = SystemClock.elapsedRealtime()
                showTextInCenter()
                tryShowRewardedAd()
            }
        }
        ivClose.setOnClickListener {
            closeClicked = true
            dismissAllowingStateLoss()
        }

        tvTitle.apply {
            text = TextUtils2.getHtmlFormatted(R.string.paywall_title_premium_plan)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_paywall_crown_large, 0, 0)
        }
    }

    override fun closeHostActivity() {
        super.closeHostActivity()

        // includedProgress is reached through the inflated view, so it is touched only while the
        // fragment is added.
        if (isAdded) {
            includedProgress.isVisible = false
        }
    }

    override fun showTextInCenter(vararg textInCenter: String?) {
        if (isAdded) {
            includedProgress.isVisible = true
        }
    }

    companion object {
        fun create() = AdsOfferPaywallDialogFragment()

        fun show(fragmentManager: FragmentManager) {
            create().showByClassName(fragmentManager)
        }
    }
}
