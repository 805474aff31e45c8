/*
 * Keeps a local cache of store product details and prices, refreshed on a randomized interval.
 * refreshSkuDetails checks the holder and lastUpdatedAt, then fetches the SKU id list from the web
 * API. requestSkuDetails then queries the holder in batches of 17 through a chain of nested
 * callbacks. Results gather in one queue, and onUpdateSuccess writes them as Gson JSON keyed by
 * SKU. onUpdateError changes lastUpdatedAt and retryCount to decide when the next attempt may run.
 * The cached-price getters only read that store, and the premium helpers wrap a local broadcast.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.zenratra.battleme.BattleMeApplication
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.rest.response.GetTypedListResultResponse
import com.zenratra.battleme.v2.model.shop.SkuDetailsCompact
import com.zenratra.battleme.v2.rest.WebApiManager
import kotlin.random.Random
import retrofit.RetrofitError
import retrofit.client.Response
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.min

object SkuDetailsManager {

    /**
     * Chosen once per process as a whole number of hours from 24 to 47, in milliseconds. For
     * example, 30 gives 108,000,000 ms, and the largest value still fits in Int before toLong.
     */
    private val refreshInterval by lazy { (Random.nextInt(24, 48) * 60 * 60 * 1000).toLong() }
    /**
     * The same Gson instance writes SkuDetailsCompact JSON in onUpdateSuccess and reads it back in
     * getCachedSkuDetails.
     */
    private val billingClient by lazy { Gson() }

    /**
     * Holds one JSON entry per SKU id, kept apart from AppPrefs, which only stores the refresh
     * timestamp.
     */
    private val prefs: SharedPreferences
        get() = BattleMeApplication.getAppContext()
                .getSharedPreferences("PurchaseInfo", Context.MODE_PRIVATE)

    /**
     * Time of the last attempt or success in epoch milliseconds, or -1 when never set, so the
     * first refresh check always passes. onUpdateError sets it to 0 to allow an immediate retry.
     */
    private var lastUpdatedAt: Long
        get() = AppPrefs.instance.getLong("SP_KEY_LAST_UPDATED_AT", -1L)
        set(value) {
            AppPrefs.instance.setLong("SP_KEY_LAST_UPDATED_AT", value)
        }

    /**
     * Counts consecutive failures since the last success and lives only in memory, so it starts
     * again at 0 with each process.
     */
    private var retryCount = 0

    /**
     * Returns null for a null SKU or one with no stored entry; otherwise it decodes the JSON saved
     * by onUpdateSuccess.
     */
    fun getCachedSkuDetails(sku: String?): SkuDetailsCompact? {
        if (sku == null) return null
        val json = prefs.getString(sku, null)
        return json?.let { billingClient.fromJson(json, SkuDetailsCompact::class.java) }
    }

    fun getCachedPrice(sku: String?): String? {
        if (sku == null) {
            return null
        }
        return getCachedSkuDetails(sku)?.price
    }

    /**
     * Prefers the cached store price string and falls back to formatting the given number when
     * nothing is cached.
     */
    fun getPriceOrDefault(sku: String?, price: Float): String {
        return getCachedPrice(sku) ?: TextUtils2.formatPrice(price)
    }

    /**
     * Sends the first batch of at most 17 SKUs, and gives SkuFetchCallback the whole list so it
     * can request the following slices.
     */
    private fun requestSkuDetails(iabHolder: PermissionHandler, skuList: List<String>) {
        iabHolder.requestPermissions(skuList.subList(0, min(skuList.size, 17)), false, SkuFetchCallback(skuList = skuList, holder = iabHolder))
    }

    /**
     * Each level adds its batch to the shared queue and requests the next 17-entry slice only if
     * the list is longer than the slices covered so far, so there are at most four requests
     * (indices 0 to 67). For 40 SKUs the slices are 0–17, 17–34 and 34–40; since 40 is not above
     * 51, the third callback calls onUpdateSuccess. A null, unsuccessful or unparsed response
     * calls onUpdateError and ends the chain, and nothing gathered so far is written.
     */
    private class SkuFetchCallback(
        private val queue: ConcurrentLinkedQueue<SkuDetails> = ConcurrentLinkedQueue(),
        private val skuList: List<String>,
        private val holder: PermissionHandler
    ) : BillingClient.DeniedCallback {
        override fun onInventoryLoaded(response: ResponseResult?, responseParsed: Inventory?) {
            if (response != null && response.isSuccess && responseParsed != null) {
                // A parsed inventory with no skus map adds nothing but still counts as a
                // successful batch.
                val skuDetailsList: Collection<SkuDetails> = responseParsed.skus?.values ?: emptyList()
                queue.addAll(skuDetailsList)
                if (skuList.size > 17) {
                    holder.requestPermissions(skuList.subList(17, min(skuList.size, 34)), false, object : BillingClient.DeniedCallback {
                        override fun onInventoryLoaded(response: ResponseResult?, responseParsed: Inventory?) {
                            if (response != null && response.isSuccess && responseParsed != null) {
                                val skuDetailsList: Collection<SkuDetails> = responseParsed.skus?.values ?: emptyList()
                                queue.addAll(skuDetailsList)
                                if (skuList.size > 34) {
                                    holder.requestPermissions(skuList.subList(34, min(skuList.size, 51)), false, object : BillingClient.DeniedCallback {
                                        override fun onInventoryLoaded(response: ResponseResult?, responseParsed: Inventory?) {
                                            if (response != null && response.isSuccess && responseParsed != null) {
                                                val skuDetailsList: Collection<SkuDetails> = responseParsed.skus?.values ?: emptyList()
                                                queue.addAll(skuDetailsList)
                                                if (skuList.size > 51) {
                                                    holder.requestPermissions(skuList.subList(51, min(skuList.size, 68)), false, object : BillingClient.DeniedCallback {
                                                        override fun onInventoryLoaded(response: ResponseResult?, responseParsed: Inventory?) {
                                                            if (response != null && response.isSuccess && responseParsed != null) {
                                                                val skuDetailsList: Collection<SkuDetails> = responseParsed.skus?.values ?: emptyList()
                                                                queue.addAll(skuDetailsList)
                                                                onUpdateSuccess(queue)
                                                            } else {
                                                                onUpdateError(response)
                                                            }
                                                        }
                                                    })
                                                } else {
                                                    onUpdateSuccess(queue)
                                                }
                                            } else {
                                                onUpdateError(response)
                                            }
                                        }
                                    })
                                } else {
                                    onUpdateSuccess(queue)
                                }
                            } else {
                                onUpdateError(response)
                            }
                        }
                    })
                } else {
                    onUpdateSuccess(queue)
                }
            } else {
                onUpdateError(response)
            }

        }
    }

    /**
     * Runs only when the holder reports isPermissionGranted and the interval since lastUpdatedAt
     * has passed.
     */
    fun refreshSkuDetails(iabHolder: PermissionHandler) {
        if (!iabHolder.isPermissionGranted()) return

        val now = System.currentTimeMillis()
        if (now - lastUpdatedAt > refreshInterval) {
            // Stamped before the request so that repeated calls during the fetch fail the interval
            // check.
            lastUpdatedAt = now

            // Held weakly so the pending API call does not keep the holder alive; if the holder is
            // gone when the response arrives, the update is dropped.
            val weakRefIabHolder = WeakReference(iabHolder)
            WebApiManager.getApi().getProductSkuItems(object : ApiCallback<GetTypedListResultResponse<String>>() {
                override fun onSuccess2(response: GetTypedListResultResponse<String>?, responseRetrofit: Response) {
                    var skuList: ArrayList<String>? = null
                    val result = response?.result
                    if (result != null) {
                        // Blank ids are dropped, and an empty or missing result ends the update
                        // with lastUpdatedAt still at the time stamped above.
                        skuList = result.filterTo(ArrayList<String>()) { it.isNotBlank() }
                    }
                    if (skuList.isNullOrEmpty()) return
                    val holder = weakRefIabHolder.get() ?: return
                    requestSkuDetails(holder, skuList)
                }

                // lastUpdatedAt keeps the value stamped before the call, so the next fetch waits a
                // full interval.
                override fun onError(responseErrorHandler: ErrorResponse?, error: RetrofitError?) { // do nothing
                }
            })
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process via
     * registerPremiumReceiver get it.
     */
    fun broadcastBecomePremium() {
        LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext())
                .sendBroadcast(Intent("BROADCAST_ACTION_BECOME_PREMIUM"))
    }

    fun registerPremiumReceiver(receiver: BroadcastReceiver?) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext())
                    .registerReceiver(receiver, IntentFilter("BROADCAST_ACTION_BECOME_PREMIUM"))
        }
    }

    fun unregisterPremiumReceiver(receiver: BroadcastReceiver?) {
        if (receiver != null) {
            val helper = LocalBroadcastManager.getInstance(BattleMeApplication.getAppContext())
            helper.unregisterReceiver(receiver)
        } else {
            Logger.logWarning("unregister Receiver with null object")
        }
    }

    /**
     * Each entry is written with its own apply, and a SKU seen twice is overwritten by the later
     * entry.
     */
    private fun onUpdateSuccess(skuList: Collection<SkuDetails>) {
        lastUpdatedAt = System.currentTimeMillis()
        retryCount = 0
        skuList.forEach { details ->
            val compactSku = SkuDetailsCompact(details)
            prefs.edit().putString(details.sku, billingClient.toJson(compactSku)).apply()
        }
    }

    /**
     * Setting 0 lets the very next refreshSkuDetails pass the interval check. On the fourth
     * failure in a row, retryCount goes from 3 to 4, and since 4 > 3 the time is stamped and the
     * count cleared. Retries then wait for a full interval.
     */
    private fun onUpdateError(errorCode: ResponseResult?) {
        lastUpdatedAt = 0L
        Logger.logError(Exception("Updated Google Play sku details Error: retry $retryCount, $errorCode"), "Updated Google Play sku details Error: retry $retryCount, $errorCode")
        if (++retryCount > 3) {
            lastUpdatedAt = System.currentTimeMillis()
            retryCount = 0
        }
    }
}
