/*
 * Puts a BillingClient behind the PermissionHandler interface. initialize decodes a key, creates
 * BillingClientImpl and starts setup, and the setup callback sets billingAvailable. The later
 * operations check that flag, then that the helper exists, and answer through the listener with
 * ResponseResult code 3 or 5 instead of calling the client. The purchase, subscription and
 * inventory calls end any pending async operation before starting their own, and they only log an
 * IllegalStateException. destroy disposes the client and drops the activity, so initialize must
 * run again before reuse.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.zenratra.battleme.section.onboarding.video.OnboardingDemosActivity
import com.zenratra.battleme.section.shop.premium.OnboardingPremiumActivity
import com.zenratra.battleme.util.attribution.magnus.MagnusApiManager
import com.zenratra.battleme.v2.base.BaseActivity
import kotlin.experimental.xor

class BillingManager : PermissionHandler {

    private var billingHelper: BillingClient? = null
    private var activity: BaseActivity? = null
    /**
     * Stays false until the setup callback reports success, and gates the purchase, consume and
     * inventory calls.
     */
    private var billingAvailable = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return billingHelper?.handleActivityResult(requestCode, resultCode, data) ?: false
    }

    override fun initialize(
        context: Context,
        listener: BillingClient.OnSetupFinishedListener?
    ) {
        (context as? BaseActivity).let { activity = it }

        // The key is stored XOR-masked and decoded here
        val data = BillingKeyData.getEncodedKey()
        val mask = BillingClient.getKeyMask()
        // Each byte is XORed with the mask byte at index % (mask.size - 1): with an 8-byte mask,
        // data index 9 uses mask index 2, and the last mask byte is never used. The mask must hold
        // at least 2 bytes, or the modulo divides by zero.
        val keyByteArray = data.mapIndexed { index: Int, byte: Byte ->
            byte xor mask[index % (mask.size - 1)]
        }.toByteArray()

        // The bytes are decoded with the platform default charset.
        val base64Key = String(keyByteArray)

        billingHelper = BillingClientImpl(context, base64Key)

        Logger.debug("In-app Billing start setup")
        billingHelper?.startSetup(BillingClient.OnSetupFinishedListener { result ->

            var success = false
            if (!result.isSuccess) {
                Logger.debug("In-app Billing setup failed: $result")
            } else {
                success = true
                Logger.debug("In-app Billing is set up OK")
            }
            billingAvailable = success

            // The activity's progress update is posted to the UI thread, whatever thread the
            // callback arrives on.
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    this@BillingManager.activity?.onProgressChanged2(success)
                }
            })

            // The flag is already set here, so the listener can start billing calls at once.
            listener?.onSetupFinished(result)
        })
    }

    override fun attach(purchase: PurchaseInfo, listener: BillingClient.ErrorCallback) {
        if (!billingAvailable) {
            Logger.debug("In-app Billing cannot be used on this device")
            // Code 3 is sent when setup has not succeeded and code 5 when the helper is null; the
            // same pair is used by each operation below.
            listener.onConsumeFinished(null, ResponseResult(3, null))
            return
        }
        val helper = billingHelper
        if (helper == null) {
            listener.onConsumeFinished(null, ResponseResult(5, null))
            return
        }

        helper?.consume(purchase, listener)
    }

    override fun requestPermission(itemSku: String, listener: BillingClient.GrantCallback) {
        if (!billingAvailable) {
            Logger.debug("In-app Billing cannot be used on this device")
            listener.onPurchaseFinished(ResponseResult(3, null), null)
            return
        }
        val helper = billingHelper
        if (helper == null) {
            listener.onPurchaseFinished(ResponseResult(5, null), null)
            return
        }
        helper?.endAsyncOperation()
        try {
            // Request code 10001 is later passed back through onActivityResult, which hands the
            // result to the helper.
            billingHelper?.launchPurchaseFlow(activity, itemSku,
                10001, listener, null)
        } catch (e: IllegalStateException) {
            Logger.error("performPurchase: $e")
        }
    }

    override fun requestPermissions(ids: List<String>, flag:Boolean, listener: BillingClient.DeniedCallback) {
        if (!billingAvailable) {
            Logger.debug("In-app Billing cannot be used on this device")
            listener.onInventoryLoaded(ResponseResult(3, null), null)
            return
        }
        val helper = billingHelper
        if (helper == null) {
            listener.onInventoryLoaded(ResponseResult(5, null), null)
            return
        }
        helper?.endAsyncOperation()
        try {
            billingHelper?.queryInventoryDetails(true, ids, flag, listener)
        } catch (e: IllegalStateException) {
            Logger.error("getInventory: $e")
        }
    }


    override fun checkPermission(itemSku: String, listener: BillingClient.GrantCallback) {
        // The layout is set to PREMIUM before the availability check, so it changes even when
        // billing is unavailable.
        AppSettings.layout = ProductType.PREMIUM

        if (!billingAvailable) {
            Logger.debug("In-app Billing cannot be used on this device")
            listener.onPurchaseFinished(ResponseResult(3, null), null)
            return
        }
        val helper = billingHelper
        if (helper == null) {
            listener.onPurchaseFinished(ResponseResult(5, null), null)
            return
        }
        helper?.endAsyncOperation()
        try {
            billingHelper?.launchSubscriptionPurchaseFlow(activity, itemSku,
                10001, listener, null)
        } catch (e: IllegalStateException) {
            Logger.error("performPurchase Subscription: $e")
        }
    }

    override fun setListener(listener: BillingClient.DeniedCallback) {
        if (!billingAvailable) {
            Logger.debug("In-app Billing cannot be used on this device")
            listener.onInventoryLoaded(ResponseResult(3, null), null)
            return
        }
        val helper = billingHelper
        if (helper == null) {
            listener.onInventoryLoaded(ResponseResult(5, null), null)
            return
        }
        helper?.endAsyncOperation()
        try {
            billingHelper?.queryInventory(listener)
        } catch (e: IllegalStateException) {
            Logger.error("getInventory: $e")
        }
    }

    override fun isPermissionGranted(): Boolean {
        return billingAvailable
    }

    override fun detach(purchase: PurchaseInfo) {
        // Consumable purchases return here and reach no tracker and no activity callback.
        if (purchase.isConsumable) return

        if (purchase.isSubscription) {
            // The purchase counts as made on the paywall only when the attached activity is one of
            // the two onboarding screens.
            val isOnPaywall = activity is OnboardingDemosActivity || activity is OnboardingPremiumActivity
            val from = if (isOnPaywall) "Paywall" else "Other"
            AnalyticsTracker2.setUserProperty("Bought Premium on Paywall?", from)

            AnalyticsTracker3.trackBecomePremium(purchase.productId)
            AnalyticsTracker2.logBecomePremium()
            SkuDetailsManager.broadcastBecomePremium()
        }

        AnalyticsTracker3.trackPurchase(purchase.productId, purchase.isSubscription)
        AnalyticsTracker2.logPurchase(purchase.productId, purchase.isSubscription)
        AnalyticsFacade.trackPurchaseEvent(purchase)
        MagnusApiManager.instance.sendPurchase(purchase)

        activity?.onPurchaseUpdated(purchase)
    }

    override fun destroy() {
        billingHelper?.dispose()
        billingHelper = null
        // billingAvailable keeps its value, so later calls after destroy can reach the null-helper
        // branch and answer with code 5.
        activity = null
    }
}
