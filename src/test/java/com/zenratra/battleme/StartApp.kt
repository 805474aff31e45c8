package com.zenratra.battleme

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.zenratra.battleme.section.onboarding.video.OnboardingDemosActivity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: the backend stand-in on this machine, then the app as Android starts it (the Application class, then
 * the launcher activity), following each activity started (leaving the first-run tutorial with back) and printing
 * the screens reached.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun start() {
        var activity: Activity = AppHost.launch(PreloadActivity::class.java)
        println("activity: " + activity.javaClass.name)
        while (true) {
            activity = AppHost.follow(activity) ?: break
            println("activity: " + activity.javaClass.name)
            if (activity is OnboardingDemosActivity) {
                print(activity)
                // The user leaves the first-run tutorial with back, to the main screen
                activity.onBackPressed()
            }
        }
        print(activity)
    }

    private fun print(activity: Activity) {
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { println("fragment: " + it.javaClass.name) }
        AppHost.texts(activity).forEach { println("text: $it") }
    }
}
