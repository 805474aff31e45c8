/*
 * Profile screen for another user. When the view is created, it records a profile view through the
 * API if the network is available. Each time the page is shown, it schedules a premium trial
 * prompt 2 seconds later on a shared Handler. Hiding the page or scheduling again cancels any
 * pending prompt. onResume and onPause start and stop the user-profile active-time event.
 */
package com.zenratra.battleme.section.profile.profile

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zenratra.battleme.section.shop.premium.OnboardingPremiumActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.rest.WebApiManager
import com.zenratra.battleme.v2.ui.activity.section.FollowersActivity
import unnamed.AnalyticsTracker3
import unnamed.NetworkUtil
import unnamed.PurchaseSection
import unnamed.SettingsManager

class ProfileOtherFragment : BaseProfileFragment() {

    /**
     * Created on first scheduling and shared by scheduleTrialPrompt and onPageHide, so both act on
     * the same pending callbacks.
     */
    var delayHandler: Handler? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun recordView() {
        // Without a network the view is not recorded, and no retry is made.
        if (NetworkUtil.isNetworkAvailable()) {
            WebApiManager.api.setViewPoint(userId, ViewPointCallback())
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsTracker3.trackActiveEvent("time.active.userProfile", false)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker3.trackActiveEvent("time.active.userProfile", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recordView()
    }

    override fun onPageHide() {
        super.onPageHide()
        // Cancels a prompt still waiting, so leaving the page within 2 seconds shows nothing.
        delayHandler?.removeCallbacksAndMessages(null)
    }

    override fun onPageShow(first: Boolean) {
        super.onPageShow(first)
        scheduleTrialPrompt()
    }

    /**
     * Offers the free trial after 2 seconds on this page, unless it was already offered.
     */
    fun scheduleTrialPrompt() {

        // Clears any earlier pending prompt, so repeated page shows never stack more than one.
        delayHandler?.removeCallbacksAndMessages(null)

        arguments?.let {

            val shouldDelay = it.getBoolean("ARG_ASK_FOR_TRIAL_DELAYED", false)
            if (shouldDelay) {

                // FollowersActivity.isTrialShown is shared with that activity, so a trial offered
                // there also blocks this one.
                if (!FollowersActivity.isTrialShown) {

                    delayHandler = delayHandler ?: Handler()
                    delayHandler?.apply {
                        this.postDelayed({
                            // The flag is set before the premium check, so the prompt is also
                            // marked as shown for premium users.
                            FollowersActivity.isTrialShown = true
                            if (!SettingsManager.isPremium()) {
                                // If the fragment has lost its activity when the delay ends,
                                // nothing is launched.
                                activity?.let { act ->
                                    BattleMeIntent.startIntent(act, OnboardingPremiumActivity.createIntent(act, PurchaseSection.FOLLOWERS))
                                }
                            }
                        }, 2000)
                    }
                }
            }
        }
    }
}
