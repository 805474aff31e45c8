/*
 * Feeds two hand-built pushes straight into the messaging service's onMessageReceived and inspects
 * the shadow NotificationManager after each. The dropped push comes first, so the later single()
 * shows that the second push alone posted. The posted notification's PendingIntent is unwrapped to
 * its Intent and launched as MainTabActivity to see where it lands.
 */
package com.zenratra.battleme.firebase.messaging

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.zenratra.battleme.AppHost
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.section.myactivity.MyActivityFragment
import kotlinx.android.synthetic.main.activity_main_tab.*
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

/** A push for the signed-in user posts a notification that opens its target; a push for another user is dropped. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    /**
     * Builds a data-only message carrying type, userId, title and body as strings; type 15 is the
     * mention push this test relies on.
     */
    private fun push(type: Int, userId: Int) = RemoteMessage.Builder("app").addData("type", "$type")
            .addData("userId", "$userId").addData("title", "Mention").addData("body", "you were mentioned").build()

    @Test
    fun mentionPushOpensMentionsTabAndOtherUsersPushIsDropped() {
        val me = AppHost.signUp("pushed")
        val service = Robolectric.buildService(BattleMeFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        // me + 1 is an id other than the signed-in user's, so nothing may be posted.
        service.onMessageReceived(push(15, me + 1))
        assertEquals(0, notifications.allNotifications.size)

        service.onMessageReceived(push(15, me))
        val notification = notifications.allNotifications.single()
        assertEquals("you were mentioned", shadowOf(notification).contentText)
        val target = shadowOf(notification.contentIntent).savedIntent
        val activity = AppHost.launch(MainTabActivity::class.java, target)
        assertTrue(activity.supportFragmentManager.fragments.any { it is MyActivityFragment })
        // The target must also select pager item 3, not only add MyActivityFragment.
        assertEquals(3, activity.viewPagerContent.currentItem)
    }
}
