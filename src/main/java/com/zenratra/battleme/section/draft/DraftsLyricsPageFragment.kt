/*
 * Lists lyric drafts and handles a user's actions on them. A row tap opens a menu for delete, edit
 * or record, and the open control goes straight to the lyrics editor. Recording looks up the
 * draft's saved beat and asks whether to reuse it; if there is no beat, or the user wants another,
 * the beat picker opens with the draft. Reusing a beat records at once when its file is cached;
 * otherwise BeatDownloadTask fetches it on the executor and ensureBeatAndRecord runs again on the
 * main thread.
 */
package com.zenratra.battleme.section.draft

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import com.zenratra.battleme.R
import com.zenratra.battleme.section.studio.beat.BeatsFragment
import com.zenratra.battleme.v2.base.BattleMeIntent
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import java.util.concurrent.Callable
import unnamed.DraftRepository
import unnamed.BeatFileCache
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.DraftAdapter
import unnamed.DraftLyricAdapter
import unnamed.DraftSection
import unnamed.FileCacheUtils
import unnamed.Logger
import unnamed.NavigationHelper
import unnamed.RecordingFlow
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.TrackAction

class DraftsLyricsPageFragment : DraftsPageFragment() {

    // region OVERRIDE

    override val draftSection get() = DraftSection.LYRICS

    /**
     * Passes true to getDrafts, where the media page passes false for its own list.
     */
    override fun loadDraftItems() = DraftRepository.getInstance().getDrafts(true)

    override fun createAdapter(): DraftAdapter {
        return DraftLyricAdapter(isUseForSomething).apply {
            listener = object : DraftAdapter.ItemClickListener {
                override fun onItemClick(v: View, item: DraftItem?) {
                    showItemMenu(v, item)
                }

                override fun onOpenClick(view: View, item: DraftItem?) {
                    openLyricsEditor(item)
                }
            }
        }
    }

    override val emptyText: String get() = TextUtils2.getString(R.string.empty_text_draft_lyrics)

    // endregion

    // region CUSTOM

    private fun showItemMenu(view: View, item: DraftItem?) {
        PopupMenu(context, view).apply {
            menuInflater.inflate(R.menu.popup_menu_draft_lyrics, menu)
            setOnMenuItemClickListener {
                // Delete needs a non-null item, while edit and record accept null. Handled ids
                // return true, and any other id returns false.
                when (it.itemId) {
                    R.id.action_draft_delete -> item?.let { deleteDraft(it) }
                    R.id.action_draft_edit -> openLyricsEditor(item)
                    R.id.action_draft_record_track -> startRecording(item)
                    else -> return@setOnMenuItemClickListener false
                }
                return@setOnMenuItemClickListener true
            }
        }.show()
    }

    private fun deleteDraft(draftItem: DraftItem) {
        confirmDelete(draftItem)
    }

    private fun openLyricsEditor(item: DraftItem?) {
        runAction(TrackAction.EDIT_DRAFT)
        activity?.let { BattleMeIntent.startIntent(it, EditLyricsDraftActivity.createIntent(it, item?.id)) }
    }

    private fun startRecording(draftItem: DraftItem?) {
        // The RECORD_TRACK action runs even for a null item, but recording needs a draft.
        runAction(TrackAction.RECORD_TRACK)
        draftItem?.let { recordWithBeat(it) }
    }

    /**
     * A beatId of -1 skips the lookup, and a lookup that returns null also leads to beat
     * selection.
     */
    private fun recordWithBeat(draft: DraftItem) {
        // Determine track beat
        val beat = if (draft.beatId != -1) DraftRepository.getInstance().getBeat(draft.beatId) else null

        // We have track beat
        if (beat != null) {
            // Ask user whether to use current beat for recording or not
            DialogHelper.showTextAlert(activity,
                    TextUtils2.getHtmlFormatted(R.string.draft_record_dialog_use_current_beat, beat.name),
                    R.string.yes_button, R.string.no_select_another, R.string.cancel, object : DialogCallback() {
                // Only yes and select-another are overridden here, so cancel just closes the
                // dialog.
                override fun onPositiveClicked(checked: Boolean) {
                    // Load from storage or download and start recording
                    ensureBeatAndRecord(draft, beat)
                }

                override fun onSelectAnother(checked: Boolean) {
                    chooseBeat(draft)
                }
            })
        } else {
            // Do not have a beat to record track -> start beat selection
            chooseBeat(draft)
        }
    }

    private fun chooseBeat(draft: DraftItem?) {
        NavigationHelper.openBeats(activity, BeatsFragment.hashtagArgs(null, draft))
    }

    private fun ensureBeatAndRecord(draft: DraftItem?, beat: Beat) {
        // Stops the flow if the fragment is detached, including on re-entry from the download
        // callback.
        if (!isAdded) return
        val isCached = BeatFileCache.isCached(beat)
        if (isCached) {
            // We have beat in cache
            activity?.let {
                RecordingFlow.start(it, draft = draft, beat = beat)
            }
        } else {
            // Need to download beat to cache
            showCenterText()
            // The centred text stays up during the download, and resetActionBar clears it whatever
            // the result.
            executor.submit(object : BeatDownloadTask(beat) {
                override fun onDownloadFinished(success: Boolean) {
                    resetActionBar()

                    // Handle beat loading result
                    if (success) {
                        // Re-enters so the isAdded and cache checks run again. Success means the
                        // cache check passed, so this normally takes the cached branch.
                        ensureBeatAndRecord(draft, beat)
                    } else {
                        ToastHelper.showToast(R.string.error_general)
                    }
                }
            })
        }
    }

    // endregion

    private abstract class BeatDownloadTask(private val beat: Beat) : Callable<Boolean> {

        /**
         * Tied to the main looper, so onDownloadFinished runs on the UI thread while call runs on
         * the executor.
         */
        private var handler: Handler? = Handler(Looper.getMainLooper())

        /**
         * An already cached beat counts as success without downloading. Otherwise success is
         * judged by re-checking the cache after the download, and any exception is logged and
         * counts as failure.
         */
        override fun call(): Boolean {
            var success = false
            try {
                if (BeatFileCache.isCached(beat)) {
                    success = true
                } else {
                    val path = BeatFileCache.getBeatPath(beat)
                    FileCacheUtils.downloadToFile(beat.url, path)
                    success = BeatFileCache.isCached(beat)
                }
            } catch (e: Exception) {
                Logger.d(e, "Beat download error")
            }
            // Copied into a val so the posted lambda captures a fixed result.
            val success2 = success
            if (handler != null) {
                handler!!.post { onDownloadFinished(success2) }
            } else {
                onDownloadFinished(success2)
            }
            return success2
        }

        protected abstract fun onDownloadFinished(success: Boolean)
    }
}
