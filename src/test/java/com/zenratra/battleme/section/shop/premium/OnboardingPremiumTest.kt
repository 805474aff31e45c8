/*
 * Launches OnboardingPremiumActivity for the SAVE_TO_DEVICE_MP3 section as a signed-up user and
 * checks that its single PremiumPurchaseFragment shows the 3-day trial text. It then taps buy. The
 * purchase must end with the purchase_failed_on_server toast, premium still off and the screen
 * still open.
 */
package com.zenratra.battleme.section.shop.premium

import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.onboarding.premium.PremiumPurchaseFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.PurchaseSection
import unnamed.SettingsManager

/** The premium paywall shows its offer; buying fails on the store stand-in and the user stays unpaid. */
@RunWith(RobolectricTestRunner::class)
class OnboardingPremiumTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun paywallShowsAndPurchaseLeavesUserUnpaid() {
        AppHost.signUp("buyer")
        val activity = AppHost.launch(OnboardingPremiumActivity::class.java,
                OnboardingPremiumActivity.createIntent(RuntimeEnvironment.getApplication(), PurchaseSection.SAVE_TO_DEVICE_MP3))
        val paywall = activity.supportFragmentManager.fragments.filterIsInstance<PremiumPurchaseFragment>().single()
        assertTrue(AppHost.texts(activity).contains(activity.getString(R.string.premium_purchase_3_day_trial)))

        // viewBuyPremium is nullable, so the !! fails the test if the fragment has not built that
        // view.
        paywall.viewBuyPremium!!.performClick()
        AppHost.settle()

        assertEquals(activity.getString(R.string.purchase_failed_on_server), ShadowToast.getTextOfLatestToast())
        assertFalse(SettingsManager.isPremium())
        // A failed buy must leave the paywall on screen rather than close it.
        assertFalse(activity.isFinishing)
    }
}
