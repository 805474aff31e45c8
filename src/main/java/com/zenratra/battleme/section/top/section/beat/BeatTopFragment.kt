/*
 * Handles taps on beat items in a top list: a beat that is neither free nor covered by premium
 * opens the purchase sheet, and any other beat is downloaded on a background pool. Download
 * progress is posted to the main thread as a percentage, and a successful download starts the
 * recording flow. Only the latest download is kept in downloadFuture. onDestroyView cancels it and
 * drops pending UI posts, and onDestroy shuts down the pool, but only if the pool was ever
 * created.
 */
package com.zenratra.battleme.section.top.section.beat

import android.os.Handler
import android.view.View
import com.zenratra.battleme.section.top.section.BaseTopSectionFragment
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.top.TopBeat
import com.zenratra.battleme.v2.model.top.TopItem
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import unnamed.BeatDownloader
import unnamed.PlaybackManager
import unnamed.PurchaseSection
import unnamed.RecordingFlow
import unnamed.SettingsManager

class BeatTopFragment : BaseTopSectionFragment<TopBeat>() {

    private val mainHandler: Handler by lazy(HandlerProvider)
    /**
     * Holds the running download so a new tap or view destruction can cancel it.
     */
    private var downloadFuture: Future<*>? = null
    /**
     * The Lazy object is kept so onDestroy can check isInitialized and avoid creating a pool just
     * to shut it down.
     */
    private val executorLazy = lazy(ExecutorProvider)
    private val executor: ExecutorService by executorLazy

    override fun onItemAction(view: View?, item: TopItem<*>?) {
        val beat = item?.item as? Beat ?: return
        // True when the beat is free or the user is premium; either case lets the download go
        // ahead.
        val isPremium = beat.isFree || SettingsManager.isPremium()
        if (!isPremium) {
            PurchaseBottomDialogFragment.showForSection(childFragmentManager, PurchaseSection.PREMIUM_BEATS)
            return
        }
        downloadBeat(beat)
    }

    private fun downloadBeat(beat: Beat) {
        showCenterText()
        // Interrupts any earlier download, so only one beat downloads at a time.
        downloadFuture?.cancel(true)
        downloadFuture = executor.submit(object : BeatDownloader(beat, { progress: Int ->
            if (isAdded) {
                mainHandler.post {
                    showCenterText("$progress%")
                }
            }
        }
        ) {
            override fun onDownloadComplete(success: Boolean) {
                PlaybackManager.pause()
                resetActionBar()
                if (!success) {
                    return
                }
                // The fragment may have been detached while the download ran, and then no
                // recording screen is opened.
                if (!isAdded) {
                    return
                }
                activity?.let {
                    RecordingFlow.start(it, beat = beat)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacksAndMessages(null)
        downloadFuture?.cancel(true)
        downloadFuture = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (executorLazy.isInitialized()) {
            executor.shutdownNow()
        }
    }
}
