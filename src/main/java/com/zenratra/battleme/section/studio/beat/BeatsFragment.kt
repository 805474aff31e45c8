/*
 * Hosts the beat picker of the studio: a tabbed pager of child pages (all, favorite, local) whose
 * clicks come back here through BeatEventListener, and which turns a chosen beat into either an
 * activity result or the start of the recording flow. A beat that is not cached is downloaded on a
 * shared cached thread pool, and the outcome is posted back to the main looper before the beat is
 * selected and saved. Playback callbacks are fanned out as player states to every child fragment
 * that implements BeatStateListener. A background sync task is kept in pendingFuture; it is
 * started on resume and cancelled when a beat is selected. Audio files the user picks are copied
 * into the beat cache under locally numbered ids.
 */
package com.zenratra.battleme.section.studio.beat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.R
import com.zenratra.battleme.v2.base.BaseTabFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.DraftItem
import com.zenratra.battleme.v2.model.PlaybackItem
import com.zenratra.battleme.v2.model.rest.request.BeatMetricsRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlinx.android.synthetic.main.fragment_beats.*
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.DraftRepository
import unnamed.AppInfo2
import unnamed.AppPrefs
import unnamed.AnalyticsTracker3
import unnamed.ApiCallback
import unnamed.AudioConfig
import com.quanolin.superpowered.AudioEngine
import unnamed.BeatEventListener
import unnamed.BeatFileCache
import unnamed.BeatsAdapter
import unnamed.BeatsAdapter.PlayerState2
import unnamed.BeatsPagerAdapter
import unnamed.BeatsSyncTask
import unnamed.FileCacheUtils
import unnamed.FilePicker
import unnamed.FileUtils
import unnamed.Logger
import unnamed.NetworkUtil
import unnamed.PermissionHelper
import unnamed.PlaybackManager
import unnamed.PurchaseSection
import unnamed.RecordingFlow
import unnamed.SettingsManager
import unnamed.TextUtils2
import unnamed.ToastHelper
import unnamed.UiUtils
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Both nested interfaces are implemented by child page fragments; this fragment finds them by type
 * in childFragmentManager rather than holding references.
 */
class BeatsFragment : BaseTabFragment(), BeatEventListener {

    interface BeatItemListener {
        fun onBeatUpdated(beat: Beat)
    }

    interface BeatStateListener {
        fun updateBeatState(beat: Beat, playerState: BeatsAdapter.PlayerState2)
    }

    /**
     * Download futures keyed by beat; an entry is added in downloadBeat and removed in
     * onBeatDownloaded, both on the main thread.
     */
    private val downloadFutures = hashMapOf<Beat, Future<Boolean>>()
    private val tabs = listOf(BeatsPageFragment.BeatTab.ALL, BeatsPageFragment.BeatTab.FAVORITE, BeatsPageFragment.BeatTab.LOCAL)
    /**
     * Shared by the sync task and every download task, so a download and a sync can run at the
     * same time.
     */
    private val executor = Executors.newCachedThreadPool()

    private var pagerAdapter: BeatsPagerAdapter? = null
    private var currentPage = 0

    // Support for Premium purchases
    private var premiumState = false

    // Support for invite battle
    private val inviteId by lazy { arguments?.getInt("EXTRA_INVITE_ID", -1) ?: -1 }
    private val opponentId by lazy { arguments?.getInt("EXTRA_OPPONENT_ID", -1) ?: -1 }
    private val tournamentId by lazy { arguments?.getString("EXTRA_TOURNAMENT_ID") }
    private val isFeat by lazy { arguments?.getBoolean("EXTRA_FEAT", false) == true }
    private val hashtag by lazy { arguments?.getString("EXTRA_HASHTAG", null) }
    /**
     * Only ids above zero count, so the -1 default and 0 both mean there is no invite.
     */
    private val hasInvite by lazy { inviteId > 0 }

    /**
     * True when an opponent id was passed without an invite, for example opponentArgs(42, false)
     * gives opponentId 42 and inviteId -1.
     */
    private val isRestart: Boolean by lazy { opponentId > 0 && !hasInvite }
    // Video mode
    val isVideo by lazy { arguments?.getBoolean("EXTRA_VIDEO", false) == true }
    private val isFullFlow by lazy { arguments?.getBoolean("EXTRA_CREATE_BATTLE", false) == true }

    private val isTournament: Boolean by lazy { !tournamentId.isNullOrEmpty() }

    /**
     * Holds the latest sync task; selectBeat cancels it, and DownloadBeatTask may replace it with
     * a sync of its own.
     */
    private var pendingFuture: Future<*>? = null

    override fun getContentLayoutId() = R.layout.fragment_beats

    override fun onToolbarReady(toolbar: Toolbar) {
        (activity as? BeatsActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Set tab title
        setTabTitle(TextUtils2.getString(R.string.select_beat_title))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Premium support
        premiumState = SettingsManager.isPremium()

        val params = AudioConfig.getRecordingParamsFor(true)
        // The audio engine is set up with recording parameters before any beat is previewed, and
        // any playback left running from elsewhere is paused.
        AudioEngine.getInstance().init(params.first, params.second, AudioConfig.getSuperpoweredPresetId(), AudioConfig.getSuperpoweredNumBuffersIo())
        PlaybackManager.pause()

        // Create FilePicker
        filePicker = FilePicker(this, FilePicker.FileSelectedListener { addUserBeat(it.absolutePath) })
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView so the pager view still exists when the keyboard is
        // hidden.
        UiUtils.hideKeyboard(viewPagerBeats)
        super.onDestroyView()

        pagerAdapter = null
        // Release file picker
        filePicker?.release()
        // The picker is released with the view; onViewCreated builds a new one if the view comes
        // back.
        filePicker = null
    }

    override fun onPause() {
        super.onPause()
        AnalyticsTracker3.trackActiveEvent("time.active.studio.beat", false)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker3.trackActiveEvent("time.active.studio.beat", true)

        // Check if premium changed
        if (premiumState != SettingsManager.isPremium()) {
            // Flipping the flag only when it differs always leaves it equal to the current premium
            // setting.
            premiumState = !premiumState
        }

        // Execute sync beat task to load
        if (pendingFuture?.isDone != false) {
            // The null-safe check passes when no task exists yet (null != false) or the last one
            // finished, so resuming never starts a second sync while one is running.
            pendingFuture = executor.submit(BeatsSyncTask(false, false))
        }
    }

    override fun onStop() {
        super.onStop()
        // Only beat playback is paused on stop, so other items keep playing.
        if (PlaybackManager.currentItem?.isBeat == true) {
            PlaybackManager.pause()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (filePicker == null) {
            filePicker = FilePicker(this, FilePicker.FileSelectedListener { addUserBeat(it.absolutePath) })
        }

        setupViewPager()

        // The picker may be null here after onDestroyView and is recreated so that file selection
        // still reaches addUserBeat.
        SettingsManager.loadSettings(activity)
    }

    private fun setupViewPager() {
        pagerAdapter = BeatsPagerAdapter(childFragmentManager, tabs)
        viewPagerBeats.adapter = pagerAdapter

        tabLayoutBeats.setupWithViewPager(viewPagerBeats)

        // With three tabs, a limit of three keeps every page alive, so all child fragments stay in
        // childFragmentManager and receive state and update broadcasts.
        viewPagerBeats.offscreenPageLimit = tabs.size
        viewPagerBeats.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPage = position
                UiUtils.hideKeyboard(viewPagerBeats)
            }
        })
    }

    // **********************************************************************************************
    // region Pick, save, copy and move file
    // **********************************************************************************************

    override fun onBeatClicked(beat: Beat) {
        // A paid beat without premium opens the purchase sheet (custom or premium section);
        // otherwise a cached beat is selected at once and an uncached one is downloaded first.
        if (!beat.isFree && !SettingsManager.isPremium()) {
            PurchaseBottomDialogFragment.showForSection(childFragmentManager, if (beat.isCustom) PurchaseSection.CUSTOM_BEATS else PurchaseSection.PREMIUM_BEATS)
        } else if (BeatFileCache.isCached(beat)) {
            selectBeat(beat)
        } else {
            downloadBeat(beat)
        }
    }

    override fun onPlayClicked(beat: Beat) {
        val item = PlaybackManager.currentItem
        // Tapping the beat that is already current toggles pause or resume; any other beat is
        // marked LOADING for the child pages and then played.
        if (beat == item?.beat) {
            if (PlaybackManager.isPlaying) {
                PlaybackManager.pause()
            } else {
                PlaybackManager.startCurrent()
            }
        } else {
            notifyBeatState(beat, PlayerState2.LOADING)
            PlaybackManager.playBeat(beat)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to the picker, which then calls addUserBeat with the chosen
        // file.
        filePicker?.onActivityResult(requestCode, resultCode, data)
    }

    private var filePicker: FilePicker? = null

    override fun onPermissionResult(permission: String, granted: Boolean) {
        super.onPermissionResult(permission, granted)
        if (granted) {
            // Runs the premium and permission checks again, so the picker opens once the
            // permission is granted.
            pickAudioOrPurchase()
        }
    }

    fun pickAudioOrPurchase() {
        // Returns early when detached, since childFragmentManager would throw.
        if (!isAdded) return

        // Premium check
        if (SettingsManager.isPremium()) {
            // Check permission
            if (PermissionHelper.requestStoragePermission(fragment = this)) {
                // The picker opens only when the permission helper returns true; otherwise the
                // grant arrives later in onPermissionResult.
                filePicker?.pickAudio()
            }
        } else {
            PurchaseBottomDialogFragment.showForSection(childFragmentManager, PurchaseSection.CUSTOM_BEATS)
        }
    }

    private fun addUserBeat(path: String) {
        val file = File(path)
        // User beats get ids counted up from 10000000, kept in preferences; the counter moves only
        // after a successful copy, so a failed copy reuses the same id.
        val id = AppPrefs.prefs().getInt("beat_user_last_id", 10000000)
        var name = file.name
        try {
            // Strips one extension: "song.mp3" becomes "song", while "track.m4a" has no "mp3" and
            // becomes "track"; a name that starts with "mp3" (index 0) falls to the m4a branch.
            name = if (file.name.indexOf("mp3") > 0) file.name.replace(".mp3", "") else file.name.replace(".m4a", "")
            name = name.replace(FileUtils.ILLEGAL_CHARS.toRegex(), "_")
        } catch (e: Exception) {
            Logger.error("addUserBeat exception filename = $name : $e")
        }

        val beat = Beat(id, name, null, false)

        // The beat is marked custom and saved only after its file is in the cache, and its url
        // points to that cached copy.
        if (moveFileToBeatCache(beat, path)) {
            beat.isCustom = true
            beat.md5 = "CUSTOM_HASH"
            beat.url = BeatFileCache.getBeatPath(beat)
            saveBeatToDb(beat)
            AppPrefs.prefs().setInt("beat_user_last_id", id + 1)
            addUserBeatToLocalPages(beat)

            //Delete old path file
            val externalFilesPath = BattleMeApplication.getAppContext().getExternalFilesDir(null)?.absolutePath
            val internalFilesPath = BattleMeApplication.getAppContext().filesDir?.absolutePath
            // The source file is deleted only when it lies under the app's own external or
            // internal files directory (prefix match ignoring case); files picked from elsewhere
            // are left alone.
            if (externalFilesPath != null && path.startsWith(externalFilesPath, true)
                    || internalFilesPath != null && path.startsWith(internalFilesPath, true)) {
                file.delete()
            }
        } else {
            if (isAdded) activity?.runOnUiThread(SelectBeatAgainNotifier)
        }
    }

    private object SelectBeatAgainNotifier : Runnable {
        override fun run() {
            ToastHelper.showToast(R.string.select_beat_again)
        }
    }

    /**
     * Copies rather than moves; the source is deleted separately in addUserBeat.
     */
    private fun moveFileToBeatCache(beat: Beat, path: String) = FileUtils.copyFile(File(path), File(BeatFileCache.getBeatPath(beat)))

    private fun saveBeatToDb(beat: Beat?) {
        if (beat != null) {
            DraftRepository.getInstance().saveBeat(beat)
        }
    }

    override fun onPageShow(userDoubleClick: Boolean) {
        super.onPageShow(userDoubleClick)
        // The screen is kept on only while this page is shown and released in onPageHide.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPageHide() {
        super.onPageHide()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // endregion

    // **********************************************************************************************
    // region Open, move and select Beat
    // **********************************************************************************************

    private fun notifyBeatState(beat: Beat, playerState: PlayerState2) {
        if (isAdded) {
            // childFragmentManager throws when the fragment is not attached, hence the isAdded
            // guard; every child implementing BeatStateListener gets the state.
            childFragmentManager.fragments.forEach {
                if (it is BeatStateListener) {
                    it.updateBeatState(beat, playerState)
                }
            }
        }
    }

    override fun onItemPlay(playbackItem: PlaybackItem?) {
        playbackItem?.beat?.let { notifyBeatState(it, PlayerState2.INIT) }
    }

    override fun onItemStop(playbackItem: PlaybackItem?) {
        ToastHelper.showToast(R.string.error_playing_beat)
        playbackItem?.beat?.let { notifyBeatState(it, PlayerState2.ERROR) }
    }

    override fun onItemPause(playbackItem: PlaybackItem?) {
        playbackItem?.beat?.let { notifyBeatState(it, PlayerState2.PAUSED) }
    }

    override fun onItemError(playbackItem: PlaybackItem?) {
        playbackItem?.beat?.let { notifyBeatState(it, PlayerState2.PLAYING) }
    }

    override fun onItemSeek(playbackItem: PlaybackItem?) {
        playbackItem?.beat?.let {
            notifyBeatState(it, PlayerState2.PLAYING)

            // Play metrics are sent only for beats with a remote url and only when the network is
            // up.
            if (BeatFileCache.isLocalUrl(it) || !NetworkUtil.isNetworkAvailable()) return
            WebApiManager.getApi().setBeatMetrics(it.id, BeatMetricsRequest(BeatMetricsRequest.State.PLAY), BeatMetricsCallback())
        }
    }

    /**
     * Results of the metrics call are ignored on both success and error.
     */
    private class BeatMetricsCallback : ApiCallback<Void>() {
        override fun onSuccess2(t: Void?, response: Response) {
        }

        override fun onError(responseError: ErrorResponse?, retrofitError: RetrofitError?) {
        }

    }

    override fun onBeatChanged(beat: Beat) {
        // Forwards a changed beat to every child implementing BeatItemListener so each page can
        // refresh its row.
        if (isAdded) {
            childFragmentManager.fragments.forEach {
                if (it is BeatItemListener) {
                    it.onBeatUpdated(beat)
                }
            }
        }
    }

    private fun addUserBeatToLocalPages(beat: Beat) {
        // No isAdded guard here; every LocalBeatsPageFragment child opens the new user beat.
        childFragmentManager.fragments.forEach {
            if (it is LocalBeatsPageFragment) {
                it.openBeat(beat)
            }
        }
    }

    // endregion

    // **********************************************************************************************
    // region Download beat
    // **********************************************************************************************

    private fun downloadBeat(beat: Beat) {
        if (NetworkUtil.isNetworkAvailable()) {
            val future = executor.submit(DownloadBeatTask(beat))
            downloadFutures[beat] = future
        } else {
            // Without network no task is queued; the beat is marked ERROR for the child pages and
            // a toast is shown.
            notifyBeatState(beat, PlayerState2.ERROR)
            ToastHelper.showToast(R.string.error_network)
        }
    }

    private inner class DownloadBeatTask (private val beat: Beat) : Callable<Boolean> {
        /**
         * Bound to the main looper so progress, toasts and the final result reach the UI thread
         * from the executor.
         */
        private val handler = Handler(Looper.getMainLooper())

        override fun call(): Boolean {

            var result: Boolean = true
            try {
                // A beat cached between the click and this call skips the download and counts as
                // success.
                if (!BeatFileCache.isCached(beat)) {
                    val output = BeatFileCache.getBeatPath(beat)
                    val availableSpace = FileUtils.getAvailableSpace(AppInfo2.appDataDir)
                    Logger.debug("Available disk space: %d bytes", availableSpace)

                    // Progress as a whole percentage, for example 512 of 2048 units shows "25%";
                    // updates are posted only while the fragment is attached.
                    val progress:( Int, Int) -> Unit =  { progress, total -> if (isAdded) { handler.post { showCenterText(Integer.toString(progress * 100 / total) + "%") } } }

                    // -1 means the free space is unknown; 209715200 bytes are 200 MB
                    if (availableSpace != -1L && availableSpace < 209715200L && pendingFuture?.isDone == true) {
                        handler.post(LowDiskSpaceNotifier)

                        try {
                            pendingFuture = executor.submit(BeatsSyncTask(true, true, output))
                            // Waits at most two seconds for the sync; a timeout or failure is
                            // swallowed and the download goes ahead either way.
                            pendingFuture?.get(2, TimeUnit.SECONDS)
                        } catch (e: Exception) { }

                        result = FileCacheUtils.downloadToFile(beat.url, output, progress)
                    } else {
                        result = FileCacheUtils.downloadToFile(beat.url, output, progress)
                    }
                }
            } catch (e: Exception) {
                Logger.error("Beat download error" + " $e")
                // Any exception, including one from the download itself, is reported as a failed
                // download rather than thrown from the task.
                result = false
            }

            notifyFinished(result, beat, handler)
            return result
        }
    }

    private object LowDiskSpaceNotifier : Runnable {
        override fun run() {
            ToastHelper.showToast(R.string.message_low_disk_space, false)
        }
    }

    /**
     * Called on the executor thread. Both resetActionBar and onBeatDownloaded are posted to the
     * main looper.
     */
    private fun notifyFinished(success: Boolean, beat: Beat, handler: Handler) {
        if (isAdded){
            handler.post {
                resetActionBar()
            }
        }
        // Posted even when detached, so the future is always removed from downloadFutures.
        handler.post { onBeatDownloaded(beat, success) }
    }


    private fun onBeatDownloaded(beat: Beat, success: Boolean) {
        // Runs on the main thread through the handler; success selects the beat and then saves it,
        // failure shows the network error.
        downloadFutures.remove(beat)
        if (success) {
            // Direct beat select
            selectBeat(beat)
            saveBeatToDb(beat)
        } else {
            ToastHelper.showToast(R.string.error_network)
        }
    }

    private fun selectBeat(beat: Beat) {
        // Cancels any running sync with interruption and stops preview playback before leaving the
        // picker.
        pendingFuture?.cancel(true)
        PlaybackManager.pause()

        // Save calculated hash to DB
        if (!beat.md5.isNullOrEmpty() && !beat.isCustom) saveBeatToDb(beat)

        // When not in video mode and the activity was started for a result, the beat is returned
        // as "EXTRA_BEAT" and the activity finishes without starting recording.
        if (!isVideo && activity?.callingActivity != null) {
            val intent = Intent()
            intent.putExtra("EXTRA_BEAT", beat)

            activity?.let {
                it.setResult(Activity.RESULT_OK, intent)
                it.finish()
            }
            return
        }

        // With an opponent the flow continues with this beat, otherwise a new recording flow
        // starts; both need a live activity.
        if (RecordingFlow.hasOpponent()) {
            val activity = activity ?: return
            RecordingFlow.startWithBeat(activity, beat)
        } else {
            activity?.let { RecordingFlow.start(it, beat = beat) }
        }
    }


    // endregion

    companion object BeatsFragmentFactory {

        /**
         * A null argument bundle is replaced with an empty one so the lazy argument reads fall
         * back to their defaults.
         */
        fun newInstance(args: Bundle?) = BeatsFragment().apply { arguments = args ?: Bundle() }

        fun videoArgs(args: Bundle? = null): Bundle {
            // Adds the flag to the given bundle, so it can wrap another builder, for example
            // videoArgs(inviteArgs(5, 7, false)).
            return (args ?: Bundle()).apply { putBoolean("EXTRA_VIDEO", true) }
        }

        /**
         * Each of these builders returns a fresh bundle, so their keys do not combine unless one
         * is passed to videoArgs.
         */
        fun inviteArgs(inviteId: Int, opponentId: Int, feat: Boolean): Bundle {
            return Bundle().apply {
                putInt("EXTRA_INVITE_ID", inviteId)
                putInt("EXTRA_OPPONENT_ID", opponentId)
                putBoolean("EXTRA_FEAT", feat)
            }
        }

        fun hashtagArgs(hashtag: String?, draft: DraftItem?): Bundle {
            return Bundle().apply {
                putString("EXTRA_HASHTAG", hashtag)
                putParcelable("EXTRA_DRAFT", draft)
            }
        }

        fun opponentArgs(opponentId: Int, feat: Boolean): Bundle {
            return Bundle().apply {
                putInt("EXTRA_OPPONENT_ID", opponentId)
                putBoolean("EXTRA_FEAT", feat)
            }
        }
    }
}
