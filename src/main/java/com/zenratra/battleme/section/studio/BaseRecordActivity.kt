/*
 * Base for recording screens that need a beat before their content can be shown. onCreate calls
 * loadBeat. If the beat is not ready, loadBeat fetches it by id for Android and downloads it on a
 * single-thread executor, but only when it is free or the user is premium. When the download
 * succeeds it calls onBeatLoaded and ensureFragment; otherwise it shows the premium-beats purchase
 * dialog. A successful trial purchase runs loadBeat again, and onDestroy shuts the executor down.
 */
package com.zenratra.battleme.section.studio

import android.os.Bundle
import com.zenratra.battleme.v2.base.BaseSecondLevelActivity
import com.zenratra.battleme.v2.base.dialog.PurchaseBottomDialogFragment
import com.zenratra.battleme.v2.model.Beat
import com.zenratra.battleme.v2.model.OsType
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.ApiCallback
import unnamed.BeatDownloader
import unnamed.PurchaseSection
import unnamed.SettingsManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BaseRecordActivity : BaseSecondLevelActivity() {

    /**
     * The lazy delegate creates the executor on first access, and it runs one download at a time.
     */
    private val executorLazy: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Subclasses supply the beat id sent to getBeatById.
     */
    abstract fun getBeatId3(): Int

    abstract fun isBeatReady(): Boolean

    open fun onBeatLoaded(success: Boolean, beat: Beat?) {}

    /**
     * Only a successful TRIAL purchase retries the load; other results are left to the superclass.
     */
    override fun handlePurchaseDialogResult(isSuccess: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, item: PurchaseItem?, extras: Bundle?) {
        super.handlePurchaseDialogResult(isSuccess, dialogType, item, extras)
        if (isSuccess && dialogType == PurchaseBottomDialogFragment.PurchaseMode.TRIAL) {
            loadBeat()
        }
    }

    fun loadBeat() {
        if (!isBeatReady()) {
            showProgress()
            WebApiManager.getApi().getBeatById(getBeatId3(), OsType.ANDROID.id, object : ApiCallback<Beat?>() {

                override fun onRequestFinished(success: Boolean) {
                    // On success the progress indicator stays up so the download can update it,
                    // and onDownloadComplete hides it.
                    if (!success) hideProgress()
                }

                override fun onError(response: ErrorResponse?, retrofitError: RetrofitError?) {
                    onBeatLoaded(false, null)
                }

                override fun onSuccess2(beat: Beat?, response: Response) {
                    // Once onDestroy has called shutdownNow, submitting would throw a
                    // RejectedExecutionException, so a late response is dropped here.
                    if (executorService.isShutdown) return
                    beat?.run {
                        if (isFree || SettingsManager.isPremium()) {
                            executorService.submit(object : BeatDownloader(beat, { progress ->
                                runOnUiThread { showProgress("$progress%") }
                            }) {
                                override fun onDownloadComplete(success: Boolean) {
                                    hideProgress()
                                    if (success) {
                                        onBeatLoaded(true, beat)
                                        ensureFragment()
                                    } else onBeatLoaded(false, null)
                                }
                            })

                        } else PurchaseBottomDialogFragment.showForSection(supportFragmentManager, PurchaseSection.PREMIUM_BEATS)
                    }
                }
            })

        } else ensureFragment()
    }

    /**
     * Returns false, so in this class the content fragment comes from ensureFragment, which
     * loadBeat calls once the beat is ready.
     */
    override fun shouldAddFragment(): Boolean {
        return false
    }

    val executorService: ExecutorService
        get() = executorLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadBeat()
    }

    override fun onDestroy() {
        // shutdownNow interrupts a running download and discards queued ones before the activity
        // is torn down.
        executorService.shutdownNow()
        super.onDestroy()
    }
}
