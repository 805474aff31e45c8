package com.zenratra.battleme.section.main

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.v2.ui.activity.section.ProfileActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowInstrumentation
import unnamed.DeepLinkHelper

/** A shared link to a profile, as the link service hands it to the app, opens that user's profile. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeepLinkTest.StartActivitiesShadow::class])
class DeepLinkTest {

    /** Robolectric records no activities started as a task stack (TaskStackBuilder): this records them. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    class StartActivitiesShadow : ShadowContextImpl() {
        @Implementation
        fun startActivitiesAsUser(intents: Array<Intent>, options: Bundle?, @Suppress("UNUSED_PARAMETER") user: UserHandle): Int {
            ShadowInstrumentation.getInstrumentation().execStartActivities(RuntimeEnvironment.getApplication(), null, null, null, intents, options)
            return 0
        }
    }

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun profileLinkOpensThatProfile() {
        val other = AppHost.signUp("shared")
        AppHost.signUp("reader")
        // What Branch's init callback delivers for a link made by DeepLinkHelper.generateUserLink
        DeepLinkHelper.handleInitParams(null, JSONObject().put("\$deeplink_path", "open/user/$other"))

        // The main screen hands the link on and finishes in onCreate (Android then skips its other lifecycle steps)
        val main = Robolectric.buildActivity(MainTabActivity::class.java).create().get()
        AppHost.settle()
        assertTrue(main.isFinishing)
        val app = shadowOf(main.application)
        val started = generateSequence { app.nextStartedActivity }.toList()
        assertTrue(started.single { it.component!!.className == MainTabActivity::class.java.name }.getBooleanExtra("ARG_DEEP_LINK_JUST_HANDLED", false))
        val profile = AppHost.launch(ProfileActivity::class.java, started.single { it.component!!.className == ProfileActivity::class.java.name })
        assertEquals(other, profile.intent.getIntExtra("profile_user_data", 0))
        assertTrue(AppHost.texts(profile).toString(), AppHost.texts(profile).contains("shared"))
    }
}
