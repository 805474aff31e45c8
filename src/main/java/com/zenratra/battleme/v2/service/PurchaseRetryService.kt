/*
 * Retries server validation of purchases stored as failed, running on an IntentService worker
 * thread. The companion allows at most one start per five minutes of elapsed time. Each run loads
 * the failed purchases and validates them one by one. Purchases that succeed or get an HTTP error
 * response are deleted, and those hit by network or other failures stay for a later run.
 */
package com.zenratra.battleme.v2.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.rest.request.ValidatePurchaseRequest
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import unnamed.DraftRepository
import unnamed.Logger
import unnamed.PurchaseInfo

class PurchaseRetryService : IntentService("PurchaseRetryService") {

    companion object PurchaseRetryControl {
        /**
         * Kept per process, and it starts at 0 against elapsedRealtime since boot. Example: a
         * first call at 200000 ms after boot gives time 200000, which is not above 300000, so
         * nothing starts.
         */
        private var lastStartTime = 0L

        fun start(context: Context) {
            val now = SystemClock.elapsedRealtime()
            val retryInterval = 5 * 60 * 1000L
            val time = now - lastStartTime
            if (time > retryInterval) {
                // Updated before startService, so a start that throws still blocks further
                // attempts for five minutes.
                lastStartTime = now
                try {
                    val startIntent = Intent(context, PurchaseRetryService::class.java)
                    BattleMeApplication.getAppContext().startService(startIntent)
                } catch (e: Exception) {
                }
            }
        }

        fun stop(context: Context) {
            try {
                BattleMeApplication.getAppContext().stopService(Intent(context, PurchaseRetryService::class.java))
            } catch (e: Exception) {
            }
        }
    }

    private fun validatePendingPurchases() {
        val repository = DraftRepository.getInstance()
        var purchases: List<PurchaseInfo>? = null
        try {
            // A failed read is treated as an empty list, so the run does nothing.
            purchases = repository.getFailedPurchases()
        } catch(ex: Exception) { }

        for (p in purchases ?: listOf()) {
            var isOk = false
            try {
                WebApiManager.api.validateSinglePurchaseOnServerSync(
                        ValidatePurchaseRequest(p))
                isOk = true
            } catch (ex: RetrofitError) {
                Logger.error("purchase validation: $ex")
                // An HTTP error means the server responded, so the record is deleted as processed;
                // network, conversion and unexpected kinds leave it for the next run.
                if (ex.kind != RetrofitError.Kind.HTTP) {
                    Logger.error("purchase will be retried")
                } else {
                    Logger.error("purchase is processed with error: ${ex.message}")
                    repository.deleteFailedPurchase(p.orderId)
                }
            } catch (ex: Exception) {
                Logger.error("purchase will be retried: exception")
            }
            if (isOk) {
                Logger.info("purchase validation: success")
                repository.deleteFailedPurchase(p.orderId)
            }
        }
    }

    /**
     * Runs on the IntentService worker thread, so the synchronous API calls stay off the main
     * thread; the intent's content is not used.
     */
    override fun onHandleIntent(intent: Intent?) {
        validatePendingPurchases()
    }
}
