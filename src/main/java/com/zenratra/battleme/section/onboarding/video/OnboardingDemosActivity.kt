/*
 * Runs the onboarding demo screen and decides how the user leaves it for the main tabs. onCreate
 * marks the tutorial as shown and, when AdManager.isAutoTimeEnabled(), starts a rewarded ad right
 * away. The ad listener logs analytics, records the premium-by-ad start time on reward, and sends
 * failures and closes through onBackPressed. onBackPressed is the single exit path: it can refuse
 * to leave, push the ads paywall onto the back stack, or log the paywall outcome and then replace
 * the task with MainTabActivity.
 */
package com.zenratra.battleme.section.onboarding.video

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.onboarding.ads.AdsOfferPaywallFragment
import com.zenratra.battleme.v2.base.BaseBillingFragmentActivity
import com.zenratra.battleme.v2.base.BattleMeIntent

import kotlinx.android.synthetic.main.activity_onboarding_demos.*

import unnamed.AdManager
import com.ironsource.mediationsdk.model.Placement
import unnamed.AnalyticsTracker2
import unnamed.AppPreferences
import unnamed.EmptyAdListener
import unnamed.RemoteConfigManager
import unnamed.SettingsManager
import unnamed.ToastHelper

class OnboardingDemosActivity : BaseBillingFragmentActivity() {

    private fun findDemosFragment(): OnboardingDemosFragment? {
        return supportFragmentManager.fragments.filterIsInstance(OnboardingDemosFragment::class.java)
                .firstOrNull()
    }

    private fun showAdsOfferPaywall() {
        supportFragmentManager.beginTransaction().run {
            setCustomAnimations(R.anim.scale_up_from_center, 0)
            add(containerRoot.id, AdsOfferPaywallFragment(), "ad_offer")
            addToBackStack(null)
            commit()
        }
    }

    override fun onBackPressed() {
        val demosFragment = findDemosFragment()
        // Back is swallowed while a non-premium user is on the trial page; isOnTrialPage() must
        // also return true for the press to be ignored.
        if (demosFragment != null && demosFragment.isOnTrialPage() && !SettingsManager.isPremium()) return

        // When leaving the tutorial without the paywall shown yet, offer the ads paywall
        if (supportFragmentManager.backStackEntryCount == 0 && !SettingsManager.isPremium()) {
            // && binds tighter than ||, so this reads autoTime && (loaded || (waitForAd &&
            // !rewardedReady)); e.g. autoTime true, not loaded, waitForAd true, rewarded not ready
            // gives true and the paywall opens.
            if (AdManager.isAutoTimeEnabled() && (AdManager.isLoaded() || RemoteConfigManager.AdsConfig.isWaitForAdOnTutorial && !AdManager.isRewardedReady())) {
                // The paywall goes onto the back stack, so the next back press sees one entry and
                // falls through to the logging branch below.
                showAdsOfferPaywall()
                return
            }
        }

        // Log what the user chose on the paywall
        if (supportFragmentManager.backStackEntryCount == 1) {
            // One back-stack entry means the paywall opened above is showing; its outcome is
            // logged only when no ad watch was requested, with the close flag split into the
            // second and third arguments.
            supportFragmentManager.fragments.filterIsInstance(AdsOfferPaywallFragment::class.java).firstOrNull()?.let { adsOfferPaywallFragment ->
                if (!adsOfferPaywallFragment.adWatchRequested) AnalyticsTracker2.logPremiumForAdsAction(true, !adsOfferPaywallFragment.closeClicked, adsOfferPaywallFragment.closeClicked)
            }
        }
        // The task is cleared so the main tabs replace onboarding instead of stacking on top of
        // it.
        BattleMeIntent.startClearTask(this, MainTabActivity.buildIntent(this))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_demos)

        AppPreferences.isOnboardingTutorialShown = true

        if (AdManager.isAutoTimeEnabled()) {
            AdManager.showRewardedAd(this, object : EmptyAdListener() {
                override fun onAdFailedToLoad(message: String?) {
                    AnalyticsTracker2.logAdsRewardOpenFailed()
                    // A failed ad runs the same back logic, so it may still show the paywall or be
                    // ignored on the trial page.
                    onBackPressed()
                }

                override fun onAdOpened() {
                    AnalyticsTracker2.logAdsScreenOpened()
                }

                override fun onRewarded(reward: Placement?) {
                    // Stores the moment of the reward; the isPremium() check on close reads the
                    // result.
                    SettingsManager.setPremiumByWatchedAdStartedAt(System.currentTimeMillis())
                    AnalyticsTracker2.logAdsRewardCollected()
                }

                override fun onAdClosed() {
                    if (SettingsManager.isPremium()) {
                        ToastHelper.showToast(R.string.congrats_become_premium, false)
                    } else {
                        AnalyticsTracker2.logAdsRewardSkipped()
                    }
                    // Closing the ad always tries to leave, whether or not the reward was earned.
                    onBackPressed()
                }
            })
        }
    }

    override fun onDestroy() {
        // Queues the next rewarded ad before the activity is torn down.
        AdManager.loadRewardedAd()
        super.onDestroy()
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, OnboardingDemosActivity::class.java)
        }
    }
}
