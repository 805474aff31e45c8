/*
 * Stores one failed purchase, then runs the retry service twice: first with the backend stopped,
 * then with it running. After each run it checks the queue in the repository.
 */
package com.zenratra.battleme.v2.service

import com.zenratra.battleme.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.DraftRepository
import unnamed.PurchaseInfo
import unnamed.SettingsManager

/** Queued purchases are validated again in the background; the backend's answer settles them, a lost network keeps them. */
@RunWith(RobolectricTestRunner::class)
class PurchaseRetryServiceTest {

    @Before
    fun setUp() = AppHost.start()

    @After
    fun tearDown() = AppHost.stop()

    @Test
    fun retryKeepsPurchaseOfflineAndSettlesItWithBackend() {
        AppHost.signUp("payer")
        val repository = DraftRepository.getInstance()
        repository.insertFailedPurchase(PurchaseInfo().apply {
            orderId = "GPA.1"
            productId = "premium_month"
            purchaseToken = "token-1"
        })

        AppHost.stop()
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(PurchaseRetryService::class.java).create().handleIntent()
        // With no backend, the purchase stays queued.
        assertEquals(listOf("GPA.1"), repository.getFailedPurchases().map { it.orderId })

        AppHost.start()
        Robolectric.buildIntentService(PurchaseRetryService::class.java).create().handleIntent()
        // The backend's reply clears the queue without turning premium on for this purchase.
        assertEquals(emptyList<String>(), repository.getFailedPurchases().map { it.orderId })
        assertFalse(SettingsManager.isPremium())
    }
}
