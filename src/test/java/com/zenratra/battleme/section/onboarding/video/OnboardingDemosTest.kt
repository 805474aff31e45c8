/*
 * Runs the first-run tutorial activity and follows it to the main tabs. Launching it already marks
 * the tutorial as shown in AppPreferences. Two taps on the action button move the demos pager to
 * index 2, where the 3-day trial text must be on screen. Back then finishes the activity and opens
 * MainTabActivity.
 */
package com.zenratra.battleme.section.onboarding.video

import com.zenratra.battleme.AppHost
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import kotlinx.android.synthetic.main.fragment_onboarding_demos.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppPreferences

/** The first-run tutorial pages through to the premium trial offer, then leaves for the main tabs as a guest. */
@RunWith(RobolectricTestRunner::class)
class OnboardingDemosTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun tutorialPagesToTrialOfferThenMainTabs() {
        val activity = AppHost.launch(OnboardingDemosActivity::class.java)
        assertTrue(AppPreferences.isOnboardingTutorialShown)
        val demos = activity.supportFragmentManager.fragments.filterIsInstance<OnboardingDemosFragment>().single()
        // Two taps from page 0 reach index 2, and each tap is settled before the next one.
        repeat(2) {
            demos.tvAction.performClick()
            AppHost.settle(10)
        }
        assertEquals(2, demos.viewPagerDemos.currentItem)
        assertTrue(AppHost.texts(activity).contains(activity.getString(R.string.premium_purchase_3_day_trial)))

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // AppHost.follow gives the activity the finishing tutorial started. It must be
        // MainTabActivity, still running and with fragments attached.
        val main = AppHost.follow(activity) as MainTabActivity
        assertTrue(!main.isFinishing && main.supportFragmentManager.fragments.isNotEmpty())
    }
}
