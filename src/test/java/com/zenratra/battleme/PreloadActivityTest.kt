/*
 * Runs PreloadActivity twice in one test and reads which activity each launch started.
 * AppHost.start clears the app's stores before each test, so the first launch meets a fresh
 * install with nobody signed in. signUp then leaves a session that the second launch sees, so the
 * two halves must stay in this order.
 */
package com.zenratra.battleme

import com.amplitude.api.Amplitude
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.onboarding.video.OnboardingDemosActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The startup gate hands a first run to the tutorial and a signed-in user to the main tabs. */
@RunWith(RobolectricTestRunner::class)
class PreloadActivityTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun gateOpensTutorialOnFirstRunAndMainTabsWhenSignedIn() {
        val first = AppHost.launch(PreloadActivity::class.java)
        assertEquals(OnboardingDemosActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)
        // a production build's analytics stay on
        assertFalse(Amplitude.getInstance().isOptedOut)

        // Leaves the user signed in, which is the only change between the two launches.
        AppHost.signUp("gate")
        val second = AppHost.launch(PreloadActivity::class.java)
        assertEquals(MainTabActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertTrue(second.isFinishing)
    }
}
