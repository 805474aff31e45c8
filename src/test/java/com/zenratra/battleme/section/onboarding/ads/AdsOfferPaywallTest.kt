/*
 * Opens the premium screen for the SAVE_TO_DEVICE_MP3 section, shows the watch-an-ad offer over it
 * and taps its watch button. The test expects the "not available" rewarded-ad toast and premium
 * still off in SettingsManager. The offer is shown through its static show on the activity's
 * fragment manager and then looked up there with single, so exactly one offer must be attached
 * after settling.
 */
package com.zenratra.battleme.section.onboarding.ads

import com.zenratra.battleme.AppHost
import com.zenratra.battleme.section.shop.premium.OnboardingPremiumActivity
import kotlinx.android.synthetic.main.fragment_ads_offer_paywall.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.PurchaseSection
import unnamed.SettingsManager

/** The watch-an-ad offer finds no ad to show (the ad network stand-in has none) and grants no premium. */
@RunWith(RobolectricTestRunner::class)
class AdsOfferPaywallTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun watchAdWithNoAdLeavesUserUnpaid() {
        val activity = AppHost.launch(OnboardingPremiumActivity::class.java,
                OnboardingPremiumActivity.createIntent(RuntimeEnvironment.getApplication(), PurchaseSection.SAVE_TO_DEVICE_MP3))
        AdsOfferPaywallDialogFragment.show(activity.supportFragmentManager)
        AppHost.settle(10)
        val offer = activity.supportFragmentManager.fragments.filterIsInstance<AdsOfferPaywallDialogFragment>().single()

        offer.containerWatchAd.performClick()
        AppHost.settle(10)

        // The whole toast text is compared, so any change to its wording fails the test.
        assertEquals("Sorry, Rewarded Video Ad is not available", ShadowToast.getTextOfLatestToast())
        assertFalse(SettingsManager.isPremium())
    }
}
