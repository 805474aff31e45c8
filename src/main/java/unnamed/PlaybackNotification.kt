/*
 * Keeps the playback service's foreground media notification in step with the current item and
 * play state. The service calls onItemChanged and onPlayStateChanged. Each of these rebuilds the
 * content through updateNotification and then calls updateForeground. updateForeground posts the
 * notification when a builder exists and leaves foreground when it is null. The stopped flag, set
 * by stop, blocks both callbacks until playback starts again. Taps on the custom views reach the
 * service through PendingIntents that carry action strings.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.section.feed.FeedPreviewActivity
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.service.MainPlaybackMediaService

class PlaybackNotification(private val service: MainPlaybackMediaService) {

    /**
     * Null means nothing should be shown, either because there is no item or because the item is
     * not an audio track or battle.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var remoteViews: RemoteViews = NotificationViewsFactory()
    /**
     * Last item passed to onItemChanged. onPlayStateChanged rebuilds from it because it receives
     * no item of its own.
     */
    private var currentItem: PlaybackItem? = null

    /**
     * Set by stop and cleared only when onPlayStateChanged reports playing, so item changes made
     * while stopped are not stored.
     */
    private var stopped = false

    /**
     * currentItem is still null here, so the builder starts out null and nothing is shown until an
     * item arrives.
     */
    init {
        this.updateNotification(currentItem)
    }

    private fun createContentIntent(): PendingIntent {
        return PendingIntent.getActivity(service, 0, FeedPreviewActivity.buildIntent(service, null, true), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The play/pause action is chosen from service.isPlaying when the intent is built. It
     * therefore only changes when the views are rebuilt. The two buttons get different actions, so
     * their PendingIntents stay distinct even though both use request code 0.
     */
    private fun createActionIntent(actionType: Int): PendingIntent {
        val intent = Intent(service.applicationContext, MainPlaybackMediaService::class.java)
        when (actionType) {
            R.id.btn_play_pause -> {
                if (service.isPlaying()) {
                    intent.action = "co.raptech.studios.battleme.android.action.MAIN_PLAYER_PAUSE"
                } else {
                    intent.action = "co.raptech.studios.battleme.android.action.MAIN_PLAYER_START_NO_PREPARATIONS"
                }
            }
            R.id.btn_next_song -> intent.action = "co.raptech.studios.battleme.android.action.MAIN_PLAYER_SONG_NEXT_NO_PREPARATIONS"
        }
        intent.putExtra("co.raptech.studios.battleme.android.extra.PLAYER_FROM_NOTIFICATION", true)
        return PendingIntent.getService(service.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createStopIntent(): PendingIntent {
        return PendingIntent.getService(BattleMeApplication.getAppContext(), 0, MainPlaybackMediaService.createDeleteIntent(service, true), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getNotificationManager(): NotificationManager? {
        val notificationManager=BattleMeApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)
        return notificationManager as? NotificationManager
    }

    /**
     * Drops the notification and foreground state. Later updates are ignored until playback
     * resumes.
     */
    fun stop() {
        stopped = true
        service.stopForeground(true)
    }

    private fun bindClickActions(views: RemoteViews) {
        views.setOnClickPendingIntent(R.id.btn_play_pause, createActionIntent(R.id.btn_play_pause))
        views.setOnClickPendingIntent(R.id.btn_next_song, createActionIntent(R.id.btn_next_song))
        views.setOnClickPendingIntent(R.id.iv_stop, createStopIntent())
    }

    fun updateForeground() {
        val notificationBuilder = notificationBuilder
        if (notificationBuilder != null) {
            // The fixed id 2 means each call replaces the same notification instead of adding a
            // new one.
            service.startForeground(2, notificationBuilder.build())
        } else {
            service.stopForeground(true)
        }
    }

    /**
     * Video items clear the builder, as do null items and items that are neither track nor battle.
     * A valid item reuses the existing builder, and the fixed title, icon and intents are set only
     * when the builder is first created.
     */
    fun updateNotification(item: PlaybackItem?) {
        if (item?.isTrack == true || item?.isBattle == true) {
            if (item.isVideo) {
                notificationBuilder = null
                return
            }

            // Notification builder with title, text, icon and intents
            val notificationBuilder = notificationBuilder ?: NotificationCompat.Builder(service).apply {
                setContentTitle(TextUtils2.getString2(R.string.notification_player_title))
                setContentText("Player Text")
                setSmallIcon(R.drawable.icon_notification)
                setContentIntent(createContentIntent())
                setDeleteIntent(createStopIntent())
                setVisibility(1)
            }.also {
                notificationBuilder = it
            }

            // On API 26 and later a channel is required, so it is registered on every update
            // before the builder is tied to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, TextUtils2.getString2(R.string.notifications_player_channel_name), NotificationManager.IMPORTANCE_LOW)
                getNotificationManager()?.createNotificationChannel(channel)

                notificationBuilder?.setChannelId(CHANNEL_ID)
            }

            // remoteViews is rebuilt on each update, so the current play/pause action, icon and
            // item info are bound on a fresh instance.
            remoteViews = NotificationViewsFactory()
            bindClickActions(remoteViews)
            remoteViews.setImageViewResource(R.id.iv_stop, R.drawable.ic_close_white_transparent)
            // The icon shows the service state at rebuild time. onPlayStateChanged then overwrites
            // it with the flag it was given.
            remoteViews.setImageViewResource(R.id.btn_play_pause, if (service.isPlaying()) R.drawable.ic_pause_mini_radio else R.drawable.ic_play_mini_radio)
            bindItemInfo(item)
            notificationBuilder?.setContent(remoteViews)

        } else {
            notificationBuilder = null
        }
    }

    fun onPlayStateChanged(playing: Boolean) {
        if (playing) {
            stopped = false
        }
        if (stopped) return

        updateNotification(currentItem)
        // Sets the icon on the views that updateNotification just attached, before
        // updateForeground builds the notification.
        remoteViews.setImageViewResource(R.id.btn_play_pause, if (playing) R.drawable.ic_pause_mini_radio else R.drawable.ic_play_mini_radio)
        updateForeground()
    }

    fun onItemChanged(item: PlaybackItem?) {
        if (stopped) return

        // Stored before rebuilding so that later play-state changes redraw the same item.
        currentItem = item
        updateNotification(item)
        bindItemInfo(item)
        updateForeground()
    }

    /**
     * The title joins user and track names, for example "Ann" and "Intro" become "Ann - Intro".
     * The next button is shown only for tracks when PlaybackManager has queued items; battles
     * always hide it. INVISIBLE keeps its layout space.
     */
    private fun bindItemInfo(item: PlaybackItem?) {
        item ?: return

        val titleText = item.userName + " - " + item.trackName
        remoteViews.setTextViewText(R.id.tv_track_title, titleText)

        if (item.isTrack) {
            remoteViews.setViewVisibility(R.id.btn_next_song, if (PlaybackManager.hasQueuedItems) View.VISIBLE else View.INVISIBLE)
        } else {
            remoteViews.setViewVisibility(R.id.btn_next_song, View.INVISIBLE)
        }
    }


    private companion object {

        private const val CHANNEL_ID = "Player"

        /**
         * Each call makes a new RemoteViews from the app package and the player notification
         * layout.
         */
        private val NotificationViewsFactory: () -> RemoteViews = {
            RemoteViews(BattleMeApplication.getAppContext().packageName, R.layout.layout_media_player_notification)
        }
    }
}
