/*
 * Takes a purchase from the billing object through server validation. startPurchase and
 * queryPurchaseDetails give callbacks to billingHolder.create(). Billing failures go to
 * handleBillingResult, and successes go to prepareAndValidate and then validatePurchaseOnServer.
 * These end in notifyPurchased, notifyFailure or showManualProcessingMessage. billingHolder exists
 * only between onAttach and onDetach, so billing calls made while detached do nothing.
 * showTextInCenter starts the progress indicator and closeHostActivity ends it.
 */
package com.zenratra.battleme.v2.base.dialog

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenratra.battleme.R
import com.zenratra.battleme.section.onboarding.ads.AdsOfferPaywallDialogFragment
import com.zenratra.battleme.v2.model.RestError
import com.zenratra.battleme.v2.model.rest.request.ValidatePurchaseRequest
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse
import com.zenratra.battleme.v2.model.shop.PurchaseItem
import com.zenratra.battleme.v2.rest.WebApiManager
import retrofit.RetrofitError
import retrofit.client.Response
import unnamed.AdManager
import unnamed.AnalyticsTracker2
import unnamed.ApiCallback
import unnamed.BillingClient
import unnamed.DialogHelper
import unnamed.DialogPrompt
import unnamed.DraftRepository
import unnamed.Inventory
import unnamed.Logger
import unnamed.PermissionHandler
import unnamed.PurchaseDialogResultListener
import unnamed.PurchaseInfo
import unnamed.ResponseResult
import unnamed.StateListener2
import unnamed.ToastHelper

/**
 * Runs purchases through the host activity's PermissionHandler.Factory and then validates
 * them on the server.
 */
open class BillingDialogFragment : BaseDialogFragment() {

    private var billingHolder: PermissionHandler.Factory? = null
    /**
     * Written by each purchase start and read later by the already-owned inventory callback, so a
     * newer start changes which product that callback looks up.
     */
    private var currentProductId: String? = null

    open fun startPurchase(
            purchaseInfo: PurchaseInfo?,
            vararg listeners: StateListener2
    ) {
        // Returns without progress or listener callbacks.
        if (billingHolder == null) return
        if (purchaseInfo == null) return

        showTextInCenter()
        currentProductId = purchaseInfo.productId
        billingHolder?.create()?.attach(purchaseInfo, object : BillingClient.ErrorCallback {
            // Both branches pass consumed=true.
            override fun onConsumeFinished(purchase: PurchaseInfo?, result: ResponseResult) {
                if (result.isFailure) {
                    handleBillingResult(result, purchase, true, *listeners)
                } else {
                    prepareAndValidate(purchase, true, *listeners)
                }
            }
        })
    }

    open fun queryInventory(
            targetSubs: List<String>?,
            continueAnyway: Boolean,
            listener: BillingClient.DeniedCallback
    ) {
        // Does nothing when detached.
        billingHolder?.create()?.requestPermissions(targetSubs, continueAnyway, listener)
    }

    open fun maybeShowAdsOfferPaywall(
            success: Boolean,
            dialogType: PurchaseBottomDialogFragment.PurchaseMode,
            type: PurchaseItem?,
            args: Bundle?
    ) {
        // Only a failed TRIAL attempt while attached, with an ad loaded, opens the paywall; with
        // no activity, it returns.
        if (!success && isAdded && dialogType == PurchaseBottomDialogFragment.PurchaseMode.TRIAL) {
            if (AdManager.isLoaded()) {
                AdsOfferPaywallDialogFragment.show(activity?.supportFragmentManager ?: return)
            }
        }
    }

    fun notifySuccess(purchase: PurchaseInfo?, consumed: Boolean, vararg listeners: StateListener2) {
        // Listeners are called first; progress is then hidden only while attached.
        listeners.forEach { it.onSuccess(purchase, consumed) }
        if (isAdded) {
            closeHostActivity()
        }
    }

    fun notifyFailure(purchase: PurchaseInfo?, consumed: Boolean, vararg listeners: StateListener2) {
        // The toast is shown even when detached; closeHostActivity returns early in that case.
        listeners.forEach { it.onFailure(purchase, consumed) }
        closeHostActivity()
        ToastHelper.show(R.string.purchase_failed_on_server)
    }

    open fun notifyPurchased(purchase: PurchaseInfo, consumed: Boolean, vararg listeners: StateListener2) {
        listeners.forEach { it.onPurchased(purchase, consumed) }
        if (isAdded) {
            closeHostActivity()
        }
        // The purchase is detached from the billing object only after listeners and progress are
        // handled.
        billingHolder?.create()?.detach(purchase)
    }

    fun showManualProcessingMessage(purchase: PurchaseInfo, consumed: Boolean) {
        // No listener is called on this path; only the progress indicator is hidden and an alert
        // is shown.
        closeHostActivity()
        if (isAdded) {
            DialogHelper.showResAlertSimple(activity, R.string.message_purchase_manual_process, android.R.string.ok, null)
        }
    }

    fun handleBillingResult(
            result: ResponseResult,
            purchase: PurchaseInfo?,
            consumed: Boolean,
            vararg listeners: StateListener2
    ): PurchaseInfo? {
        // The return value is the purchase for code 7 and null otherwise. For example, code 3
        // shows the billing_unavailable toast and then notifyFailure, so listeners get onFailure
        // and a second toast follows.
        when (result.responseCode) {
            // item is already owned: look it up in the inventory and validate it
            7 -> {
                ToastHelper.show(R.string.already_purchased)
                DialogHelper.showOnceDialog(activity, DialogPrompt.PURCHASES_MAY_BE_SYNCED_IN_SETTINGS_WARNING, null)

                // The inventory result arrives later: a purchase found for currentProductId is
                // validated, and any other result is a failure.
                billingHolder?.create()?.setListener(object : BillingClient.DeniedCallback {
                    override fun onInventoryLoaded(result: ResponseResult, inventory: Inventory?) {
                        if (result.isSuccess && inventory != null) {
                            val purchase = inventory.getPurchase(currentProductId)
                            if (purchase != null) {
                                prepareAndValidate(purchase, consumed, *listeners)
                                return
                            }
                        }

                        // This purchase is the outer parameter, because the inner val is scoped to
                        // the if block.
                        notifyFailure(purchase, consumed, *listeners)
                    }
                })

                return purchase
            }
            -1005 -> {
                // Listeners get onSuccess with no server validation and no detach.
                notifySuccess(purchase, consumed, *listeners)
                return null
            }
            // billing unavailable
            3 -> {
                ToastHelper.show(R.string.billing_unavailable)
            }
            else -> {
                ToastHelper.show(R.string.purchase_failed)
            }
        }
        notifyFailure(purchase, consumed, *listeners)
        return null
    }

    fun prepareAndValidate(
            purchase: PurchaseInfo?,
            consumed: Boolean,
            vararg listeners: StateListener2) {
        if (purchase == null) {
            notifyFailure(null, consumed, *listeners)
            return
        }

        // Set on the purchase before the validation request is built.
        purchase.consumable = consumed
        validatePurchaseOnServer(purchase, consumed, false, *listeners)
    }

    fun queryPurchaseDetails(productId: String, isSubs: Boolean, vararg listeners: StateListener2) {
        showTextInCenter()
        currentProductId = productId

        // Both paths report consumed=false.
        val task = object : BillingClient.GrantCallback {
            override fun onPurchaseFinished(result: ResponseResult, purchase: PurchaseInfo?) {
                if (result.isFailure) {
                    handleBillingResult(result, purchase, false, *listeners)
                } else {
                    prepareAndValidate(purchase, false, *listeners)
                    // Set only after prepareAndValidate has already been called with this
                    // purchase.
                    purchase?.isSubscription = isSubs
                }
            }
        }

        // isSubs true uses checkPermission; false uses requestPermission.
        if (isSubs) {
            billingHolder?.create()?.checkPermission(productId, task)
        } else {
            billingHolder?.create()?.requestPermission(productId, task)
        }
    }

    open fun fetchPurchase(productId: String, vararg listeners: StateListener2) {
        // Passes isSubs=false.
        queryPurchaseDetails(productId, false, *listeners)
    }

    open fun consumePurchase(productId: String, vararg listeners: StateListener2) {
        // Passes isSubs=true.
        queryPurchaseDetails(productId, true, *listeners)
    }

    /**
     * The first call passes failed=false, and any error other than 5401 retries once with
     * failed=true. For example, two HTTP errors give one retry, then notifyFailure and an
     * analytics event. Two non-HTTP errors give one retry, then analytics and a toast, and the
     * purchase is stored as failed if the fragment is attached.
     */
    private fun validatePurchaseOnServer(
            purchase: PurchaseInfo, consumed: Boolean, failed: Boolean, vararg listeners: StateListener2) {
        val body = ValidatePurchaseRequest(purchase)

        val callback = object : ApiCallback<Any>() {
            override fun onSuccess2(t: Any?, response: Response) {
                notifyPurchased(purchase, consumed, *listeners)
            }

            override fun onError(response: ErrorResponse?, e: RetrofitError?) {
                if (e != null && e.kind == RetrofitError.Kind.HTTP) {
                    var error: RestError? = null
                    var message: String?
                    try {
                        val errorBody = e.getBodyAs(RestError::class.java)
                        error = errorBody as? RestError
                        if (error?.errorCode == 5401) { // purchase has to be processed manually
                            // Stops here, with no retry and no listener callbacks.
                            showManualProcessingMessage(purchase, consumed)
                            return
                        }
                        message = error?.userMsg
                    } catch (ex: Exception) {
                        // If the body cannot be parsed, error stays null, so analytics gets a null
                        // code.
                        message = e.toString()
                    }

                    Logger.log("purchase validation: %s", message)
                    if (failed) {
                        notifyFailure(purchase, consumed, *listeners)
                        AnalyticsTracker2.logPurchaseVerificationFailed(purchase.productId, error?.errorCode?.toString(), RetrofitError.Kind.HTTP)
                    } else {
                        validatePurchaseOnServer(purchase, consumed, true, *listeners)
                    }
                } else if (failed) {
                    AnalyticsTracker2.logPurchaseVerificationFailed(purchase.productId, null, e?.kind)
                    ToastHelper.show(R.string.purchase_added_to_failed_queue)

                    if (isAdded) {
                        DialogHelper.showOnceDialog(activity, DialogPrompt.PURCHASES_MAY_BE_SYNCED_IN_SETTINGS_WARNING, null)
                        DraftRepository.getInstance().insertFailedPurchase(purchase)
                    }
                } else {
                    validatePurchaseOnServer(purchase, consumed, true, *listeners)
                }
            }
        }

        WebApiManager.getApi().validateSinglePurchaseOnServer(body, callback)
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        // A host that does not implement the factory leaves billingHolder null, so purchase calls
        // return or do nothing.
        if (activity is PermissionHandler.Factory) {
            billingHolder = activity
        } else {
            Logger.log("Billing fragment should be placed in activity implemented IInAppBillingActionHolder.IBillingActivityHolder")
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)

        // Runs only for fragments attached as children of this fragment.
        if (childFragment is PurchaseBottomDialogFragment) {
            childFragment.setListener(object : PurchaseDialogResultListener() {
                override fun onPurchaseDone(success: Boolean, dialogType: PurchaseBottomDialogFragment.PurchaseMode, type: PurchaseItem?, args: Bundle?) {
                    super.onPurchaseDone(success, dialogType, type, args)
                    // The listener's default handling runs before the paywall check.
                    maybeShowAdsOfferPaywall(success, dialogType, type, args)
                }
            })
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that calls made after detach become no-ops.
        billingHolder = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
