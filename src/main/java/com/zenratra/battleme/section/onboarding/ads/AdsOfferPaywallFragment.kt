/*
 * A full-screen version of the ads paywall: tapping the watch button records a start time, shows a
 * progress overlay and polls AdManager every 500 ms until an ad is loaded or ready or 10 seconds
 * pass, then resets the action bar and hides the overlay. Unlike the dialog, it requests no ad on
 * opening and closes through a back press on its activity. Its two tap flags can be read from
 * outside.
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
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_ads_offer_paywall.*
import unnamed.AdManager
import unnamed.AnalyticsTracker
import unnamed.AnalyticsTracker2
import unnamed.TextUtils2
import unnamed.ToastHelper

class AdsOfferPaywallFragment : BaseFragment() {
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private var adRequestTime: Long = 0L
    /**
     * Set to true on the first watch tap and never reset; it can be read publicly but written only
     * here.
     */
    var adWatchRequested: Boolean = false
        private set
    var closeClicked: Boolean = false
        private set

    private fun tryShowRewardedAd() {
        // Clearing the handler here and in onDestroyView keeps at most one retry pending, and none
        // after the view is destroyed.
        mainHandler.removeCallbacksAndMessages(null)

        val currentTimeMs = SystemClock.elapsedRealtime()
        // If the ad never becomes ready, the loop ends on the first check more than 10000 ms after
        // the tap, after about twenty retries of 500 ms.
        if (AdManager.isLoaded() || AdManager.isRewardedReady() || currentTimeMs - adRequestTime > 10000) {
            AnalyticsTracker2.logAdsRewardWaited(currentTimeMs - adRequestTime)

            if (AdManager.isLoaded()) {
                AdManager.destroyAd()
            } else {
                ToastHelper.showMessage("Sorry, Rewarded Video Ad is not available")
            }

            resetActionBar()
        } else {
            // Ad is not ready yet - trying again shortly
            mainHandler.postDelayed({
                tryShowRewardedAd()
            }, 500)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // The screen is logged only on first creation, not after recreation from saved state.
        if (savedInstanceState == null) {
            AnalyticsTracker2.logPremiumForAdsScreenOpened()
        }

        return inflater.inflate(R.layout.fragment_ads_offer_paywall, container, false)
    }

    override fun onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerWatchAd.setOnClickListener {
            AnalyticsTracker2.logPremiumForAdsAction(isFromTutorial = true, isShow = true)
            adWatchRequested = true
            if (AdManager.isLoaded()) {
                AdManager.destroyAd()
            } else {
                adRequestTime = SystemClock.elapsedRealtime()
                showCenterText()
                tryShowRewardedAd()
            }
        }
        ivClose.setOnClickListener {
            closeClicked = true
            // Closes through the activity's back handling rather than by removing this fragment
            // directly.
            activity?.onBackPressed()
        }

        tvTitle.apply {
            text = TextUtils2.getHtmlFormatted(R.string.paywall_title_premium_plan)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_paywall_crown_large, 0, 0)
        }
    }

    override fun resetActionBar() {
        super.resetActionBar()

        // includedProgress needs the inflated view, so it is touched only while the fragment is
        // added.
        if (isAdded) {
            includedProgress.isVisible = false
        }
    }

    override fun showCenterText(vararg textInCenter: String) {
        if (isAdded) {
            includedProgress.isVisible = true
        }
    }

}
