/*
 * Retries server validation of one stored failed purchase each time the service handles an intent.
 * The repository is asked for its first failed purchase, and a lookup error is treated as none
 * found. On success, or on an HTTP error from the server, the purchase is deleted by order id; on
 * any other failure it stays stored for a later run.
 */
package com.zenratra.battleme.section.draft.service

import android.app.IntentService
import android.content.Intent

import com.zenratra.battleme.v2.model.rest.request.ValidatePurchaseRequest
import com.zenratra.battleme.v2.rest.WebApiManager

import retrofit.RetrofitError

import unnamed.DraftRepository
import unnamed.Logger

class DraftsSyncService : IntentService("DraftsSyncService") {

    fun validateFailedPurchases() {
        val draftRepository = DraftRepository.getInstance()
        // A repository error is swallowed here, so the service only logs that nothing was found.
        val failedPurchase = try {
            draftRepository.firstFailedPurchase
        } catch (e: Exception) {
            null
        }

        if (failedPurchase != null) {
            try {
                val request = ValidatePurchaseRequest(failedPurchase)
                WebApiManager.getApi().validateSinglePurchaseOnServerSync(request)
            } catch (error: RetrofitError) {
                Logger.warn("purchase validation: $error")
                // Only non-HTTP failures (network and the like) are kept for a retry
                if (error.kind != RetrofitError.Kind.HTTP) {
                    Logger.warn("purchase will be retried")
                } else {
                    Logger.warn("purchase is processed with error: ${error.message}")
                    draftRepository.deleteFailedPurchase(failedPurchase.orderId)
                }
                // Returning skips the success log and the second delete below.
                return
            } catch (e: Exception) {
                Logger.warn("purchase will be retried: exception")
                return
            }

            Logger.info("purchase validation: success")
            draftRepository.deleteFailedPurchase(failedPurchase.orderId)
        } else {
            Logger.info("no failed purchases found")
        }
    }

    /**
     * IntentService runs this off the main thread, which the synchronous network call needs; the
     * intent itself is not read.
     */
    override fun onHandleIntent(intent: Intent?) {
        validateFailedPurchases()
    }
}
