/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications.
 * onMessageReceived hands the message data to showPushNotification. That method maps the numeric
 * "type" field, and whether "userId" matches the signed-in user, to a target Intent or
 * TaskStackBuilder plus a sound flag. createPendingIntent wraps whichever target is present, and
 * showNotification posts the result on the "Default" channel with the type as its id. onNewToken
 * only logs and then asks FcmTokenStore for a forced token fetch on a background coroutine.
 */
package com.zenratra.battleme.firebase.messaging

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.section.main.MainTabActivity
import com.zenratra.battleme.util.notification.UserUpdatesHelper
import com.zenratra.battleme.v2.model.content.UidContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppEnvironment
import unnamed.FcmTokenStore
import unnamed.Logger
import unnamed.NavigationHelper
import unnamed.TextUtils2
import unnamed.UserSession

class BattleMeFirebaseMessagingService : FirebaseMessagingService() {

    fun showPushNotification(data: Map<String, String>) {
        val body = data["body"] ?: ""

        // A missing or non-numeric type becomes -1, which falls to the else branch. The type also
        // serves as the PendingIntent request code and the notification id, so a later push of the
        // same type replaces the earlier notification.
        val type = data["type"]?.toIntOrNull() ?: -1
        // A missing userId becomes 0, so it counts as the current user only when
        // UserSession.getUserId() also returns 0.
        val userId = data["userId"]?.toIntOrNull() ?: 0

        val isCurrentUser = userId == UserSession.getUserId()
        val title = data["title"] ?: AppEnvironment.appName
        val itemUid = data["itemUid"]

        // Each branch yields (intent, backStack, needSound). When both targets are null,
        // createPendingIntent returns null and no notification is posted. For example, type 12
        // aimed at another user gives (null, null, true), so nothing is shown.
        val (intent, taskStackBuilder, needSound) = when (type) {
            0 -> if (isCurrentUser) {
                UserUpdatesHelper.fetchUnreadState(true)
                Triple(MainTabActivity.buildIntent(this, "profile_screen_invites_key"), null, true)
            } else Triple(null, null, true)
            1 -> if (isCurrentUser) Triple(null, NavigationHelper.buildFeedPreviewBackStack(this, itemUid, true), true) else Triple(null, null, true)
            2 -> Triple(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), null, true)
            // For these types, itemUid decides the destination. A track, battle or photo uid opens
            // the feed preview stack, while any other content type, or no uid at all, opens the
            // mentions tab.
            3, 4, 5, 6, 20 -> if (isCurrentUser) {
                UserUpdatesHelper.fetchUnreadState(true)
                var backStack: TaskStackBuilder? = null
                if (itemUid != null) {
                    when (UidContentType.getContentTypeFromUid(itemUid)) {
                        UidContentType.TRACK, UidContentType.BATTLE, UidContentType.PHOTO -> {
                            backStack = NavigationHelper.buildFeedPreviewBackStack(this, itemUid, true)
                        }
                        else -> {
                        }
                    }
                }
                // The intent is built only when there is no back stack. Without this,
                // createPendingIntent would prefer the intent and the preview stack would be
                // ignored.
                val intent = if (backStack == null) MainTabActivity.buildIntent(this, "mentions_screen_key") else null

                Triple(intent, backStack, true)
            } else Triple(null, null, true)
            10 -> if (isCurrentUser) Triple(null, NavigationHelper.buildBeatsBackStack(this), true) else Triple(null, null, true)
            11 -> if (isCurrentUser) Triple(null, NavigationHelper.buildTopBackStack(this), true) else Triple(null, null, true)
            // Types 2, 13, 18, 19 and 100 do not check isCurrentUser, so they always produce a
            // target and show a notification.
            13 -> Triple(null, NavigationHelper.buildBeatsBackStack(this), true)
            12 -> if (isCurrentUser) Triple(MainTabActivity.buildIntent(this, "profile_screen_battles_key"), null, false) else Triple(null, null, true)
            15, 17, 22, 26 -> if (isCurrentUser) {
                UserUpdatesHelper.fetchUnreadState(true)
                Triple(MainTabActivity.buildIntent(this, "mentions_screen_key"), null, false)
            } else Triple(null, null, true)
            16 -> if (isCurrentUser) {
                UserUpdatesHelper.fetchUnreadState(true)
                val intent = Triple(null, NavigationHelper.buildProfileBackStack(this, itemUid), false)
                intent
            } else Triple(null, null, true)
            18 -> Triple(null, NavigationHelper.buildFeedPreviewBackStack(this, itemUid, true), false)
            19 -> {
                val hashMeTag = data["tag"]

                // A missing or empty tag opens the discover tab instead of a hashtag stack.
                if (hashMeTag.isNullOrEmpty()) {
                    Triple(MainTabActivity.buildIntent(this, "discover_key"), null, false)
                } else {
                    Triple(null, NavigationHelper.buildHashTagBackStack(this, hashMeTag), false)
                }
            }
            9, 25 -> if (isCurrentUser) {
                if (itemUid != null) {
                    Triple(null, NavigationHelper.buildFeedPreviewBackStack(this, itemUid, true), true)
                } else {
                    Triple(MainTabActivity.buildIntent(this, "profile_screen_battles_key"), null, true)
                }
            } else Triple(null, null, true)
            7, 8 -> if (isCurrentUser) Triple(MainTabActivity.buildIntent(this, "hot_feed_key"), null, true) else Triple(null, null, true)
            100 -> Triple(MainTabActivity.buildIntent(this, "feed_key"), null, true)
            else -> //Default action
                if (isCurrentUser)
                    Triple(MainTabActivity.buildIntent(this, "feed_key"), null, false)
                else
                    Triple(null, null, true)
        }
        val pendingIntent = createPendingIntent(type, intent, taskStackBuilder)
        if (pendingIntent != null) {
            showNotification(type, pendingIntent, title, body, needSound)
        }
    }

    /**
     * When both arguments are set, the plain Intent takes precedence over the task stack. With
     * FLAG_UPDATE_CURRENT, a pending intent with the same request code keeps its identity but gets
     * the new extras.
     */
    fun createPendingIntent(requestID: Int, intent: Intent?, taskStackBuilderIntent: TaskStackBuilder?): PendingIntent? {
        return when {
            intent != null -> PendingIntent.getActivity(BattleMeApplication.getAppContext(), requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            taskStackBuilderIntent != null -> taskStackBuilderIntent.getPendingIntent(requestID, PendingIntent.FLAG_UPDATE_CURRENT)
            else -> null
        }

    }

    /**
     * Both the builder and the channel use the channel id "Default", so the posted notification is
     * tied to the channel created below.
     */
    fun showNotification(notificationId: Int, pendingIntent: PendingIntent, title: String, body: String, needSound: Boolean) {
        val notificationBuilder = NotificationCompat.Builder(BattleMeApplication.getAppContext(), "Default")
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setAutoCancel(true)
                .setLights(Color.RED, 3000, 3000)

        // The sound is a raw resource addressed through an android.resource URI built from the
        // package name.
        val uriSound = Uri.parse("android.resource://" + packageName + "/" + R.raw.push_new_message)

        // Android O specific settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created again on every post. On Android O and later the channel's
            // sound and lights govern the notification, so the sound plays regardless of
            // needSound. Re-creating an existing channel does not change its sound or importance.
            val notificationChannel = NotificationChannel(
                    "Default",
                    TextUtils2.getString2(R.string.notifications_default_channel_name),
                    NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.setSound(uriSound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableLights(true)
            (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(notificationChannel)
        }

        // needSound only affects pre-O devices, where the builder's sound is honoured.
        val notification = notificationBuilder
                // Pre-Android O specific settings
                .apply { if (needSound) setSound(uriSound) }
                .setContentIntent(pendingIntent)
                .build()
                .apply { flags = flags or Notification.FLAG_AUTO_CANCEL }

        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(notificationId, notification)
    }

    // Method to catch Push Notification
    override fun onMessageReceived(message: RemoteMessage) {
        // The whole data map is written to the log, including title and body text.
        Logger.log("fcm: received push\n" + message.data)

        val data = message.data
        // Only the data payload is read. A notification payload in the message is not used here.
        showPushNotification(data)
    }

    override fun onNewToken(token: String) {
        Logger.log("newToken received")

        // The coroutine runs on GlobalScope, so it is not cancelled when the service is destroyed.
        // The fetch runs on the Default dispatcher, off the main thread.
        GlobalScope.launch {
            withContext(Dispatchers.Default) {
                FcmTokenStore.fetchToken(force = true)
            }
        }
    }
}
