/*
 * Lists audio and video drafts, tracks which one is playing and offers actions on each. The open
 * control plays a video in a separate player or toggles audio through PlaybackManager, and the
 * popup menu leads to delete, battle use, lyrics, description editing, sharing and saving to the
 * device. The playback callbacks keep playingDraft and each row's playing flag in step with the
 * player, and togglePlayback uses playingDraft to choose between resume, pause and a fresh start.
 * Saving goes through a login check, storage permission and a confirmation dialog, then copies the
 * file on the executor and reports back through uiHandler.
 */
package com.zenratra.battleme.section.draft

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.PopupMenu
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.EditTrackInfoActivity
import com.zenratra.battleme.section.video.preview.VideoPlayerActivity
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.PlaybackItem
import java.io.File
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker3
import unnamed.DraftRepository
import unnamed.AppInfo2
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DraftAdapter
import unnamed.DraftMediaAdapter
import unnamed.DraftSection
import unnamed.FileUtils
import unnamed.NavigationHelper
import unnamed.PermissionHelper
import unnamed.PlaybackManager
import unnamed.ShareHelper
import unnamed.ShareResult
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.TrackAction
import unnamed.UserSession

class DraftsMediaPageFragment : DraftsPageFragment() {

    /**
     * Set on play, pause and seek and cleared on stop or error. togglePlayback compares it with ==
     * to tell a resume from a new draft.
     */
    private var playingDraft: DraftItem? = null

    // region OVERRIDE

    override val draftSection get() = DraftSection.MEDIA

    override fun loadDraftItems() = DraftRepository.getInstance().getDrafts(false)

    override fun createAdapter(): DraftAdapter {
        return DraftMediaAdapter(isUseForSomething, isUseForVideo).apply {
            listener = object : DraftMediaAdapter.MediaSelectListener {
                // Does nothing unless the parent fragment is a DraftsFragment.
                override fun onSelect(draft: DraftItem) {
                    (parentFragment as? DraftsFragment)?.openDraftActions(draft)
                }

                override fun onItemClick(v: View, item: DraftItem?) {
                    item?.also { showItemMenu(v, it) }
                }

                override fun onOpenClick(view: View, item: DraftItem?) {
                    item?.also { openMedia(it) }
                }
            }
        }
    }

    override val emptyText: String get() = TextUtils2.getString(R.string.empty_text_draft_media)

    override fun onItemPause(item: PlaybackItem?) {
        super.onItemPause(item)
        item?.draft?.also { refreshItem(it, false) }
        // Pausing keeps the draft, so a second tap on it resumes instead of restarting.
        playingDraft = item?.draft
    }

    override fun onItemPlay(item: PlaybackItem?) {
        super.onItemPlay(item)
        item?.draft?.also { refreshItem(it, true) }
        playingDraft = item?.draft
    }

    override fun onItemError(item: PlaybackItem?) {
        super.onItemError(item)
        item?.draft?.also { refreshItem(it, false) }
        // Error and stop forget the draft, so the next tap starts it again through playDraft.
        playingDraft = null
    }

    override fun onItemStop(item: PlaybackItem?) {
        super.onItemStop(item)
        item?.draft?.also { refreshItem(it, false) }
        playingDraft = null
    }

    override fun onItemSeek(item: PlaybackItem?) {
        super.onItemSeek(item)
        item?.draft?.also { refreshItem(it, true) }
        playingDraft = item?.draft
    }

    // endregion

    // region CUSTOM

    private fun showItemMenu(view: View, item: DraftItem) {
        PopupMenu(context, view).apply {
            // Video drafts get their own menu layout. findItem returns null when the inflated
            // layout has no lyrics entry; otherwise the entry is hidden for null or empty lyrics.
            menuInflater.inflate(if (item.isVideo) R.menu.popup_menu_draft_media_video else R.menu.popup_menu_draft_media, menu)
            menu.findItem(R.id.action_draft_view_lyrics)?.isVisible = !item.lyrics.isNullOrEmpty()
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_draft_delete -> deleteDraft(item)
                    R.id.action_draft_use_in_battle -> useInBattle(item, false)
                    R.id.action_draft_view_lyrics -> viewLyrics(item)
                    R.id.action_draft_edit -> editDescription(item)
                    R.id.action_draft_video_share -> shareMedia(item)
                    R.id.action_draft_save_to_device -> requestSaveToDevice(item)
                    else -> return@setOnMenuItemClickListener false
                }
                return@setOnMenuItemClickListener true
            }
        }.show()
    }

    private fun openMedia(draft: DraftItem) {
        if (draft.isVideo) {
            // Audio playback is paused before the video player opens, and a draft without a local
            // path opens nothing.
            PlaybackManager.pause()
            activity?.let { activity ->
                draft.mediaLocalPath?.let { mediaLocalPath ->
                    BattleMeIntent.startIntent(activity, VideoPlayerActivity.newIntent(activity, mediaLocalPath, draft.name))
                }
            }
        } else {
            togglePlayback(draft)
        }
    }

    private fun editDescription(draftItem: DraftItem) {
        runAction(TrackAction.EDIT_DESCRIPTION)
        activity?.let {
            BattleMeIntent.startIntent(it, EditTrackInfoActivity.createDraftIntent(it, draftItem))
        }
    }

    private fun deleteDraft(draftItem: DraftItem) {
        confirmDelete(draftItem)
    }

    private fun shareMedia(draft: DraftItem) {
        // The centred text stays up until the share callback calls resetActionBar.
        showCenterText()
        val shareCallback = object : ShareHelper.ShareCallback {
            override fun onShared(shareableType: String, result: ShareResult) {
                resetActionBar()
            }
        }
        val file = File(draft.mediaLocalPath)
        ShareHelper.share(activity, file, shareCallback)
    }

    private fun viewLyrics(draft: DraftItem) {
        runAction(TrackAction.VIEW_LYRICS)
        activity?.let { BattleMeIntent.startIntent(it, EditLyricsDraftActivity.createIntent(it, draft.id)) }
    }

    private fun requestSaveToDevice(draft: DraftItem) {
        if (!UserSession.isLoggedIn()) {
            NavigationHelper.startAuth(context)
            return
        }

        // Returns when requestStoragePermission gives false, and nothing in this method resumes
        // the save later. If the context is not an Activity, null is passed.
        if (!PermissionHelper.requestStoragePermission(context as? Activity, this)) {
            return
        }

        runAction(TrackAction.SAVE_TO_DEVICE)
        confirmSaveToDevice(draft)
    }

    private fun useInBattle(draft: DraftItem, fromChooseArtist: Boolean) {
        val parentFragment = parentFragment as? DraftsFragment
        // The two flags are always opposites. From the menu fromChooseArtist is false, which gives
        // true, false.
        parentFragment?.openDraftActions(draft, !fromChooseArtist, fromChooseArtist)
    }

    private fun togglePlayback(draft: DraftItem) {
        // For the same draft, a paused player resumes through startCurrent and a playing one
        // pauses, and the row shows the new state. Any other draft becomes playingDraft and starts
        // through playDraft.
        if (draft == playingDraft) {
            val isResume = !PlaybackManager.isPlaying
            if (isResume) {
                PlaybackManager.startCurrent()
            } else {
                PlaybackManager.pause()
            }
            refreshItem(draft, isResume)
        } else {
            playingDraft = draft
            startPlayback(draft)
        }
    }

    private fun startPlayback(draft: DraftItem) {
        PlaybackManager.playDraft(draft)
        refreshItem(draft, true)
    }

    private fun refreshItem(draftItem: DraftItem, isPlaying: Boolean) {
        // Skipped when the adapter is not a DraftMediaAdapter.
        val adapter = adapter as? DraftMediaAdapter
        adapter?.updatePlayback(draftItem, isPlaying)
    }

    private fun confirmSaveToDevice(draft: DraftItem) {
        if (!isAdded) return

        val musicDir = AppInfo2.musicDir
        val path = Uri.fromFile(File(musicDir)).pathSegments
        // Uses the last two path segments for the dialog, e.g. "/a/Music/Sub" gives "Music/Sub".
        // For "/Music", index -1 yields null and the name becomes "/Music".
        val folderName = "${path?.getOrNull(path.size - 2) ?: ""}/${path?.getOrNull(path.size - 1) ?: ""}"

        val message = TextUtils2.getStringFormatted(R.string.save_confirm, folderName)
        DialogHelper.showTextAlertSimple(activity, message, android.R.string.yes, android.R.string.no, object : DialogCallback() {
            override fun onPositiveClicked(checked: Boolean) {
                saveToDevice(draft)
            }
        })
    }

    private fun saveToDevice(draft: DraftItem) {
        val draftLocalFile = File(draft.mediaLocalPath)

        // Cancel if we don't have draft media file
        if (!draftLocalFile.exists()) {
            ToastHelper.showToast(R.string.error_track_save)
            return
        }

        // Start saving file
        showCenterText()
        AnalyticsTracker3.trackSaveToMemoryClick(AnalyticsEvent.DRAFT)

        // mkdirs creates the folder when needed. The target is always named after the draft with
        // an .mp3 extension.
        val dst = File(AppInfo2.musicDir).let {
            it.mkdirs()
            File(it, "${draft.name}.mp3")
        }
        executor.submit(Runnable {
            val result = FileUtils.copyFile(draftLocalFile, dst)

            // UI logic
            if (isAdded) {
                uiHandler.post {
                    ToastHelper.showToast(if (result) R.string.localTrackMenuProposal else R.string.error_track_save)
                    resetActionBar()
                }
            }
        })
    }

    // endregion
}
