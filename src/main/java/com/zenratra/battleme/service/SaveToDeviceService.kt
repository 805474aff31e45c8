/*
 * Copies a track or draft into the device's music folder, optionally transcoding it to MP3, and
 * reports each stage in a notification. saveTrack or saveDraft wraps the item in a parcelable
 * SavingItem. enqueue queues it and posts a waiting notification and a toast, then onHandleWork
 * unpacks it on the worker and runs downloadAndSave. Once a source path is known, that method
 * downloads or copies the file, transcodes it when asked, and posts the result notification from
 * its finally block. All notifications for one item share a tag built from its uid and the same
 * id, so each update replaces the previous one.
 */
package com.zenratra.battleme.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.Track
import java.io.File
import unnamed.AnalyticsTracker3
import unnamed.AppInfo2
import unnamed.FfmpegAudioProcessor
import unnamed.FileCacheUtils
import unnamed.FileUtils
import unnamed.Logger
import unnamed.NetworkUtil
import unnamed.FfmpegListener
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.TrackUploadHelper
import unnamed.AudioConfig

class SaveToDeviceService : JobIntentService() {

    /**
     * Carries the request inside the Intent. The Parcel constructor must read the fields in the
     * same order writeToParcel writes them, with the flag stored as one byte, 1 for true.
     */
    data class SavingItem(
        val uri: String?,
        val name: String?,
        val uid: String?,
        val isConvertToMp3: Boolean
    ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            0.toByte() != source.readByte()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(uri)
            writeString(name)
            writeString(uid)
            writeByte((if (isConvertToMp3) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavingItem> = object : Parcelable.Creator<SavingItem> {
                override fun createFromParcel(source: Parcel): SavingItem = SavingItem(source)
                override fun newArray(size: Int): Array<SavingItem?> = arrayOfNulls(size)
            }
        }
    }

    override fun onHandleWork(intent: Intent) {
        // An intent without the item ends the work without touching any notification.
        val savingItem: SavingItem = intent.getParcelableExtra<SavingItem>(ARG_ITEM).takeIf {
            it != null
        } ?: return

        downloadAndSave(savingItem)
    }

    private fun downloadAndSave(savingItem: SavingItem) {
        val url = savingItem.uri ?: return

        val extension = FileUtils.getFileExtension(url)
        val fileName = "${TrackUploadHelper.sanitizeFileName(savingItem.name)}.$extension"
        var progress: DownloadProgress? = null
        var saved = false
        var file: File? = null

        try {
            val folder = File(AppInfo2.musicDir)
            folder.mkdirs()
            val saveFile = File(folder, fileName)
            Logger.debug("track.getUrl() = $url")

            showNotification(savingItem)
            // A source with a case-insensitive http prefix is downloaded, but only when no file of
            // that name exists yet. Any other source is treated as a local path and copied if it
            // exists. Whether saveFile exists afterwards decides whether anything is saved.
            if (url.startsWith("http", true)) {
                if (!saveFile.exists()) FileCacheUtils.downloadToFile(url, saveFile.absolutePath)
            } else {
                val sourceFile = File(url)
                if (sourceFile.exists()) FileUtils.copyFile(sourceFile, saveFile)
            }

            if (saveFile.exists()) {
                if (savingItem.isConvertToMp3) {
                    val duration = AudioConfig.getMediaDuration(saveFile)
                    var savedFile = saveFile
                    // A source already ending in mp3 is kept as is. Otherwise the transcode writes
                    // a same-named .mp3 beside it, which counts only when it reports success and
                    // the output file exists.
                    if (extension.equals("mp3", true)) {
                        saved = true
                    } else {
                        val output = File(saveFile.parentFile, "${saveFile.nameWithoutExtension}.mp3")
                        progress = DownloadProgress(savingItem, duration)
                        val result = FfmpegAudioProcessor(BattleMeApplication.getAppContext()).transcode(saveFile, output, progress)
                        saved = result?.isSuccess == true && output.exists()
                        savedFile = output
                    }
                    // file points at the transcode output even when the transcode failed; only the
                    // success notification uses it.
                    file = savedFile
                    if (saved) {
                        AnalyticsTracker3.trackSaveToMemory(false)
                    }
                } else {
                    saved = true
                    file = saveFile
                }
            }

        } catch (interruptedException: InterruptedException) {
            Logger.warning("interrupted Track download for item: $fileName")
        } finally {
            // Marking the listener cancelled makes isCancelled return true for any later check
            // before the result notification replaces the progress one.
            progress?.cancelled = true
            showNotification(savingItem, isSaved = saved, file = file)
        }
    }

    /**
     * Links transcoder callbacks to this item's notification; totalBytes receives the media
     * duration from downloadAndSave.
     */
    inner class DownloadProgress(
        private val savingItem: SavingItem,
        private val totalBytes: Int
    ) : FfmpegListener(2000) {
        var cancelled = false

        override fun onProgress(percentage: Int) {
            if (totalBytes > 0) {
                // The callback value is scaled by 100 over totalBytes: 30 with totalBytes 120
                // shows 25. With zero or negative totalBytes nothing is shown.
                showNotification(savingItem, (percentage * 100f / totalBytes).toInt())
            }
        }

        override fun isCancelled() = cancelled
    }

    companion object {

        private const val ARG_ITEM = "ARG_ITEM"

        fun createIntent(item: SavingItem): Intent =
            Intent().apply { putExtra(ARG_ITEM, item) }

        fun saveDraft(draft: DraftItem, isMp3: Boolean) =
            enqueue(SavingItem(draft.mediaLocalPath, draft.name, draft.id, isMp3))

        fun saveTrack(track: Track, isMp3: Boolean) =
            enqueue(SavingItem(track.url, track.name, track.uid, isMp3))

        fun enqueue(item: SavingItem) {
            // The notification and toast appear at once, before the worker starts on the item.
            JobIntentService.enqueueWork(BattleMeApplication.getAppContext(), SaveToDeviceService::class.java, 1000, createIntent(item))
            showNotification(item)
            ToastHelper.showToast(R.string.process_saving, 81)
        }

        /**
         * isSaved null means the save is in progress. A negative progress shows an indeterminate
         * bar with downloading text. Zero or more shows a determinate bar with saving text that
         * can't be swiped away. true or false gives the dismissible result.
         */
        fun showNotification(
            item: SavingItem,
            progress: Int = -1,
            isSaved: Boolean? = null,
            file: File? = null
        ) {
            with(NotificationCompat.Builder(BattleMeApplication.getAppContext())) {
                setPriority(NotificationCompat.PRIORITY_HIGH)
                setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
                if (isSaved == null) {
                    // Progress updates replace the notification without sounding again.
                    setOnlyAlertOnce(true)
                    setProgress(100, progress, progress < 0)
                    setSubText("")
                    setSmallIcon(android.R.drawable.stat_sys_download)
                    setContentTitle(TextUtils2.getStringFormatted(R.string.save_track_in_progress_title, item.name))
                    setContentText(TextUtils2.getString(if (progress < 0) R.string.process_downloading else R.string.process_saving))
                    if (progress >= 0) setOngoing(true)
                } else {
                    setSmallIcon(R.drawable.icon_notification)
                    if (isSaved) {
                        setContentTitle(TextUtils2.getStringFormatted(R.string.save_track_success_title, item.name))
                        setStyle(NotificationCompat.BigTextStyle().bigText(TextUtils2.getStringFormatted(R.string.save_track_success_body, file?.path)))
                        setAutoCancel(true)

                        if (file != null && file.exists()) {
                            // Before Android N a plain file Uri is used. From N on the file goes
                            // through FileProvider, and if that throws, the notification gets no
                            // tap action.
                            val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                Uri.fromFile(file)
                            } else {
                                try {
                                    FileProvider.getUriForFile(BattleMeApplication.getAppContext(), "co.raptech.studios.battleme.android.fileprovider", file)
                                } catch (e: Exception) {
                                    null
                                }
                            }

                            if (uri != null) {
                                val context: Context = BattleMeApplication.getAppContext()
                                setContentIntent(PendingIntent.getActivity(context, 111, Intent(Intent.ACTION_VIEW, uri).apply {
                                    setDataAndType(uri, "audio/*")
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }, PendingIntent.FLAG_UPDATE_CURRENT))
                            }
                        }
                    } else {
                        setContentTitle(TextUtils2.getStringFormatted(R.string.save_track_error, item.name))
                        setAutoCancel(true)
                        // The network hint is added only when no connection is seen at the moment
                        // of failure.
                        if (!NetworkUtil.isConnected) setContentText(TextUtils2.getString(R.string.error_network))
                    }
                }

                val name = BattleMeApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                // From Android O a notification needs a channel, so the channel is created and its
                // id set before the notification is built and posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    name?.createNotificationChannel(NotificationChannel("Processing", TextUtils2.getString(R.string.notifications_channel_name_processing), NotificationManager.IMPORTANCE_HIGH))
                    setChannelId("Processing")
                }
                val notification = build()
                name?.notify("save:${item.uid}", 3, notification)
            }
        }
    }
}
