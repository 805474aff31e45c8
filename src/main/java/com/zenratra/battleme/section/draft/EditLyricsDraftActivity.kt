/*
 * Edits a lyrics draft and its attached beat, plays the beat on a loop, autosaves, and hands the
 * draft to the recording flow. The draft is loaded lazily from the intent's id, and the notepad
 * fragment is given its lyrics when attached. syncDraftWithUi copies the current beat and editor
 * text back into the same draftItem instance, and saveDraft persists it. The playback button, seek
 * bar, 10 ms position ticker and PlayerController all share one playing state, set through
 * setPlayingState. Beats that are not cached are downloaded on a single background thread, and the
 * result is then passed back to selectBeat on the main thread.
 */
package com.zenratra.battleme.section.draft

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.zenratra.battleme.R
import com.zenratra.battleme.section.notepad.NotepadWithRhymesFragment
import com.zenratra.battleme.section.studio.beat.BeatsActivity
import com.zenratra.battleme.v2.base.BaseActivity
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.Track
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import unnamed.ActivityEditLyricsDraftBinding
import unnamed.AnalyticsTracker3
import unnamed.DraftRepository
import unnamed.BeatFileCache
import unnamed.RecordingFlow
import unnamed.DialogCallback
import unnamed.DialogHelper
import unnamed.FileCacheUtils
import unnamed.Logger
import unnamed.PlaybackManager
import unnamed.PlayerController
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.UserSession

class EditLyricsDraftActivity : BaseActivity() {

    private lateinit var binding: ActivityEditLyricsDraftBinding

    /**
     * Read from the intent in onCreate and replaced when saveDraft gives a media draft a new id.
     * It is used to reload the draft after returning from recording.
     */
    private var draftId: String? = null
    /**
     * Currently selected beat. Its id, or -1 when null, is what syncDraftWithUi and isDirty
     * compare against draftItem.beatId.
     */
    private var beat: Beat? = null
    private var player: PlayerController? = null
    private var notepadFragment: NotepadWithRhymesFragment? = null
    private var playbackLocked = false
    override val isBackEnabled: Boolean get() {
        return playbackLocked
    }

    /**
     * Looked up by the intent's id on first access. If the extra is absent or the repository has
     * no match, it falls back to a new DraftItem for the current user. Every later sync and save
     * mutates this one instance.
     */
    private val draftItem: DraftItem by lazy {
        intent.getStringExtra(ARG_DRAFT_ID)?.let { draftId ->
            DraftRepository.getInstance().getDraftById(draftId) ?: DraftItem(UserSession.getUserId())
        } ?: DraftItem(UserSession.getUserId())
    }

    private lateinit var playbackPositionTickHandler: Handler
    private lateinit var autoSaveHandler: Handler

    /**
     * One worker thread, so beat downloads run one at a time in submission order. It is shut down
     * in onDestroy.
     */
    private val downloadExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        draftId = intent.getStringExtra(ARG_DRAFT_ID)

        // Pauses any playback owned by PlaybackManager before this screen starts its own beat
        // player.
        PlaybackManager.pause()

        binding = ActivityEditLyricsDraftBinding.inflate(LayoutInflater.from(this), null, false)
        setContentView(binding.root)

        // The no-argument Handler binds to the calling thread's looper, here the main thread. Both
        // handlers must exist before setupListeners, because setupBeatPlayer calls
        // setPlayingState, which uses the tick handler.
        playbackPositionTickHandler = Handler()
        autoSaveHandler = Handler()

        supportActionBar?.apply {
            title = TextUtils2.getString(R.string.activity_edit_draft)
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        setupListeners()
        // Runs a save check immediately, then again every 7000 ms until onDestroy clears the
        // handler.
        scheduleAutoSave()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.actions_edit_draft_lyrics_activity, menu)
        return true
    }

    override fun onDestroy() {
        autoSaveHandler.removeCallbacksAndMessages(null)
        player?.release()
        downloadExecutor.shutdown()

        super.onDestroy()
        notepadFragment = null
    }

    override fun onPause() {
        // Leaving the screen stops the beat and the ticker, then persists only if the beat or
        // lyrics differ from draftItem.
        player?.pause()
        setPlayingState(false)

        saveDraftIfChanged()

        super.onPause()

        AnalyticsTracker3.trackActiveEvent("time.active.draft.edit", false)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker3.trackActiveEvent("time.active.draft.edit", true)
    }

    /**
     * Writes to the repository only when syncDraftWithUi reports that it changed draftItem.
     */
    private fun saveDraftIfChanged() {
        val syncChanged = syncDraftWithUi()
        if (syncChanged) {
            saveDraft()
        }
    }

    private fun setupListeners() {
        // A negative beatId means no beat; syncDraftWithUi stores -1 for that case.
        if (draftItem.beatId >= 0) {
            beat = findBeat(draftItem.beatId)
        }
        binding.ivPlayPause.setOnClickListener { v ->
            if (v.isSelected) {
                player?.pause()
            } else {
                player?.resume()
            }
            setPlayingState(!v.isSelected)
        }
        binding.btnChooseBeat.setOnClickListener {
            openBeatPicker()
        }
        binding.seekBarPlayback.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Seek by user gesture
                if (fromUser) {
                    val p = player
                    // Only seek once playback has started or is buffering
                    if (p != null && (p.hasStarted() || p.isBuffering)) {
                        p.seekTo(progress.toLong())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Prepares the draft's saved beat without auto-playing it.
        setupBeatPlayer(false)
    }

    /**
     * Returns true if either the beat or the lyrics were copied into draftItem. For example, a
     * draft with beatId 5 and beat null gets beatId -1 and beatName "", and returns true.
     */
    private fun syncDraftWithUi(): Boolean {
        val beatId = beat?.id ?: -1
        val lyrics = notepadFragment?.getEditorText()
        var beatChanged = false
        if (draftItem.beatId != beatId) {
            draftItem.beatId = beatId
            draftItem.beatName = beat?.name ?: ""
            beatChanged = true
        }

        // Null and empty lyrics count as unchanged
        if (TextUtils.isEmpty(draftItem.lyrics) && TextUtils.isEmpty(lyrics) || TextUtils.equals(draftItem.lyrics, lyrics)) {
            return beatChanged
        }
        draftItem.lyrics = lyrics
        return true
    }

    /**
     * Called with the beat returned by the picker. It rebuilds the player so the new beat starts
     * as soon as it is ready.
     */
    private fun setBeat(newBeat: Beat) {
        this.beat = newBeat

        setupBeatPlayer(true)
        hasDraftChanges()
    }

    /**
     * Always stops the current player. A new source is loaded only when the beat is cached;
     * otherwise the player stays stopped and the controls keep their previous visibility.
     */
    private fun setupBeatPlayer(playWhenReady: Boolean) {
        setPlayingState(false)
        player?.stop()

        val npeBeat = beat
        if (npeBeat != null && BeatFileCache.isCached(npeBeat)) {
            // Reuses the existing controller, so the activity holds at most one, which is released
            // in onDestroy.
            val p = player ?: PlayerController(this)
            player = p
            p.playWhenReady = playWhenReady
            p.listener = object : PlayerController.EmptyPlaybackListener() {
                override fun onReady() {
                    if (playWhenReady) {
                        setPlayingState(true)
                    }
                }

                // Seeking to 0 and resuming loops the beat indefinitely.
                override fun onEnded() {
                    player?.seekTo(0)
                    player?.resume()
                }

                override fun onError(percentLoaded: Int, secondsPlayed: Int) {
                    ToastHelper.showToast(R.string.error_playing_beat)
                }
            }

            val track = Track()
            val beatPath = BeatFileCache.getBeatPath(npeBeat)
            // Prefers the local cached file and falls back to the remote URL if that file is
            // missing.
            track.url = if (File(beatPath).exists()) beatPath else npeBeat.url
            p.playItem(PlaybackItem(track), null)
            binding.tvBeatName.visibility = View.VISIBLE
            binding.ivPlayPause.visibility = View.VISIBLE
            binding.seekBarPlayback.visibility = View.VISIBLE
            binding.seekBarPlayback.progress = 0
            binding.tvBeatName.text = npeBeat.name
        }
    }

    /**
     * Compares like syncDraftWithUi but writes nothing and uses plain equality, so stored null
     * against editor "" counts as dirty here.
     */
    private fun isDirty(): Boolean {
        val beatId = beat?.id ?: -1
        val fragLyrics = notepadFragment?.getEditorText()
        return draftItem.beatId != beatId || draftItem.lyrics != fragLyrics
    }

    private fun hasDraftChanges() = isDirty()

    private fun findBeat(beatId: Int): Beat? {
        return DraftRepository.getInstance().getBeat(beatId)
    }

    private fun openBeatPicker() {
        val intent = Intent(this, BeatsActivity::class.java)
        startActivityForResult(intent, REQUEST_BEAT_PICK)
    }

    /**
     * With no beat selected, goes straight to the picker. Otherwise it asks whether to record with
     * the current beat or pick another.
     */
    private fun showUseBeatDialog() {
        val beat = beat
        if (beat == null) {
            openBeatPicker()
            return
        }
        DialogHelper.showTextAlert(
            this,
            TextUtils2.getHtmlFormatted(R.string.draft_record_dialog_use_current_beat, beat.name),
            R.string.yes_button,
            R.string.no_select_another,
            R.string.cancel,
            object : DialogCallback() {
                override fun onUseCurrentBeat(checked: Boolean) {
                    // Reads the activity's beat again at click time rather than the value captured
                    // when the dialog opened.
                    this@EditLyricsDraftActivity.beat?.let {
                        selectBeat(it)
                    }
                }

                override fun onSelectAnother(checked: Boolean) {
                    openBeatPicker()
                }
            }
        )
    }

    private fun setPlayingState(isPlaying: Boolean) {
        binding.ivPlayPause.isSelected = isPlaying
        if (isPlaying) {
            startPlaybackTicker()
        } else {
            playbackPositionTickHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Clears any pending tick before reposting, so only one tick is ever queued. The loop runs
     * every 10 ms until setPlayingState(false) clears the handler.
     */
    private fun startPlaybackTicker() {
        playbackPositionTickHandler.removeCallbacksAndMessages(null)
        updateSeekBar()
        playbackPositionTickHandler.postDelayed({ startPlaybackTicker() }, 10L)
    }

    /**
     * The bar's max is reassigned only when the duration changes. Duration and position are Long
     * values truncated to Int; for example, a 180000 ms beat gives max 180000.
     */
    private fun updateSeekBar() {
        player?.let { p ->
            val max = p.duration
            if (binding.seekBarPlayback.max.toLong() != max) {
                binding.seekBarPlayback.max = max.toInt()
            }
            binding.seekBarPlayback.progress = p.currentPosition.toInt()
        }
    }

    private fun scheduleAutoSave() {
        autoSaveHandler.removeCallbacksAndMessages(null)
        saveDraftIfChanged()
        autoSaveHandler.postDelayed({ scheduleAutoSave() }, 7000L)
    }

    /**
     * If the beat is cached, the draft is persisted and recording starts. If not, a progress
     * overlay is shown while the download runs, and BeatDownloadCompletion calls this again, which
     * then takes the cached branch.
     */
    internal fun selectBeat(beat: Beat) {
        if (BeatFileCache.isCached(beat)) {
            saveDraftIfChanged()
            // Runs even after saveDraftIfChanged, so the draft is always stored before the
            // recording flow receives it.
            saveDraft()
            RecordingFlow.start(this, draft = draftItem, beat = beat)
        } else {
            binding.layoutProgress.flProgress?.visibility = View.VISIBLE
            downloadExecutor.submit(BeatDownloadCompletion(beat, beat))
        }
    }

    /**
     * Media drafts are written under a freshly generated id with their media and picture paths
     * cleared. Other drafts are saved as they are.
     */
    private fun saveDraft() {
        if (DraftItem.isMediaDraft(draftItem)) {
            draftItem.id = DraftItem.generateUuid()
            draftItem.mediaLocalPath = ""
            draftItem.mediaRemotePath = ""
            draftItem.picLocalPath = ""
            draftItem.picRemotePath = ""
            DraftRepository.getInstance().saveDraft(draftItem)
            // Storing the new id in the intent and in draftId means the reload after recording
            // looks up this new record.
            intent.putExtra(ARG_DRAFT_ID, draftItem.id)
            draftId = draftItem.id
        } else {
            DraftRepository.getInstance().saveDraft(draftItem)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_record) {
            showUseBeatDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BEAT_PICK) {
            data?.getParcelableExtra<Beat>("EXTRA_BEAT")?.let {
                setBeat(it)
            }
        }

        // Handled whatever the result code is. Lyrics are reloaded by the current id so that text
        // edited during recording appears in the editor.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            val id = draftId ?: intent.getStringExtra(ARG_DRAFT_ID)
            val draft = DraftRepository.getInstance().getDraftById(id)
            draft?.let { d ->
                draftItem.lyrics = d.lyrics
                notepadFragment?.setLyrics(draftItem.lyrics)
            }
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // Seeds the editor with the draft's lyrics and routes the fragment's save action to
        // saveDraftIfChanged. The reference is kept until onDestroy.
        if (fragment is NotepadWithRhymesFragment) {
            fragment.setLyrics(draftItem.lyrics)
            fragment.setSaveCallback(object : NotepadWithRhymesFragment.SaveHandler {
                override fun handleSave(text: String?): Boolean {
                    saveDraftIfChanged()
                    return true
                }
            })
            notepadFragment = fragment
        }
    }

    override fun onBackPressed() {
        // If the fragment reports that it cleared highlights, that press is consumed and the
        // screen stays open.
        if (notepadFragment?.clearHighlightsDefault() == true) {
            return;
        }
        super.onBackPressed()
    }

    /**
     * Runs on the download executor. The result counts as success if the beat was already cached
     * or is cached after downloading; any exception is logged and reported as failure.
     */
    private abstract inner class BeatDownloadTask(val beat: Beat) : Callable<Boolean> {
        val mainHandler: Handler? = Handler(Looper.getMainLooper())

        override fun call(): Boolean {
            var success = false
            try {
                success = BeatFileCache.isCached(beat)
                if (!success) {
                    val filePath = BeatFileCache.getBeatPath(beat)
                    FileCacheUtils.downloadToFile(beat.url, filePath)
                    success = BeatFileCache.isCached(beat)
                }
            } catch (e: Exception) {
                Logger.error(e, "Beat download error")
            }
            // Delivers the result on the main thread. The direct call after the elvis operator
            // runs only if the handler is null.
            mainHandler?.post {
                onDownloadFinished(success)
            } ?: onDownloadFinished(success)
            return success
        }

        protected abstract fun onDownloadFinished(success: Boolean)
    }

    private inner class BeatDownloadCompletion(private val pendingBeat: Beat, beat: Beat) : BeatDownloadTask(beat) {

        /**
         * Hides the progress overlay, then retries selectBeat on success or shows a general error
         * on failure.
         */
        override fun onDownloadFinished(success: Boolean) {
            binding.layoutProgress.flProgress?.visibility = View.GONE
            if (success) {
                selectBeat(pendingBeat)
            } else {
                ToastHelper.showToast(R.string.error_general)
            }
        }
    }

    companion object {
        private const val ARG_DRAFT_ID = "ARG_DRAFT_ID"

        private const val REQUEST_RECORD_AUDIO = 13
        private const val REQUEST_BEAT_PICK = 12

        /**
         * A null draftId makes draftItem fall back to a new draft for the current user.
         */
        fun createIntent(context: Context, draftId: String?): Intent {
            return Intent(context, EditLyricsDraftActivity::class.java).apply {
                putExtra(ARG_DRAFT_ID, draftId)
            }
        }
    }
}
