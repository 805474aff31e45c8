/*
 * Base fragment that runs in-app purchases through its host activity, which must implement
 * PermissionHandler.Factory. A purchase or consume result goes to validatePurchase, which sends it
 * to the server. If the server check fails, it is retried once before listeners get
 * onServerFailure; on success listeners get onPurchaseCompleted and the purchase is detached.
 * pendingProductId is shared state: launch and consume set it, and the already-owned path reads it
 * back when it searches the loaded inventory. The holder is set in onAttach and cleared in
 * onDetach, and every billing call does nothing while it is null.
 */
package com.zenratra.battleme.v2.base;

import android.content.Context;

import com.zenratra.battleme.R;
import com.zenratra.battleme.v2.model.RestError;
import com.zenratra.battleme.v2.model.rest.request.ValidatePurchaseRequest;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.rest.WebApiManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

import unnamed.AnalyticsTracker2;
import unnamed.ApiCallback;
import unnamed.BillingClient;
import unnamed.DialogHelper;
import unnamed.DialogPrompt;
import unnamed.DraftRepository;
import unnamed.Logger;
import unnamed.PurchaseInfo;
import unnamed.Inventory;
import unnamed.PermissionHandler;
import unnamed.ResponseResult;
import unnamed.StateListener2;
import unnamed.ToastHelper;

public class BillingFragment extends BaseFragment {
    /**
     * The host activity cast to the factory; it is null before attach and after detach.
     */
    public PermissionHandler.Factory billingActivityHolder;
    /**
     * Product id of the latest launch or consume, read back by the inventory callback in
     * handlePurchaseError.
     */
    public String pendingProductId;

    public static String getPendingProductId(BillingFragment fragment) {
        return fragment.pendingProductId;
    }

    /**
     * Static entry point so the anonymous callback can start the second validation attempt.
     */
    public static void retryPurchaseValidation(BillingFragment fragment, PurchaseInfo purchaseInfo, boolean consumable, boolean isRetry, StateListener2[] listeners) {
        fragment.validatePurchaseOnServer(purchaseInfo, consumable, isRetry, listeners);
    }

    /**
     * isRetry marks the second attempt; on the first attempt every error path except code 5401
     * calls this method again with isRetry true.
     */
    public final void validatePurchaseOnServer(PurchaseInfo purchaseInfo, boolean consumable, boolean isRetry, StateListener2... listeners) {
        WebApiManager.getApi().validateSinglePurchaseOnServer(new ValidatePurchaseRequest(purchaseInfo), new ApiCallback<Object>() {
            @Override
            public void onSuccess2(Object result, Response response) {
                BillingFragment.this.notifyPurchaseCompleted(purchaseInfo, consumable, listeners);
            }

            @Override
            public void onError(ErrorResponse errorResponse, RetrofitError retrofitError) {
                // If the error body cannot be parsed as RestError, the message falls back to the
                // error's toString and restError stays null, so analytics receives a null error
                // code.
                if (retrofitError != null && retrofitError.getKind() == RetrofitError.Kind.HTTP) {
                    RestError restError = null;
                    String userMessage;
                    try {
                        restError = (RestError) retrofitError.getBodyAs(RestError.class);
                        // Code 5401 shows the manual-processing dialog and returns at once, so
                        // listeners are not notified and there is no retry.
                        if (restError.getErrorCode() == 5401) {
                            BillingFragment.this.showManualProcessMessage(purchaseInfo, consumable);
                            return;
                        }
                        userMessage = restError.getUserMsg();
                    } catch (Exception parseError) {
                        userMessage = retrofitError.toString();
                    }
                    Logger.logMessage("purchase validation: %s", userMessage);
                    // Two HTTP failures in a row mean two requests, then onServerFailure for the
                    // listeners and an analytics event.
                    if (isRetry) {
                        BillingFragment.this.notifyServerFailure(purchaseInfo, consumable, listeners);
                        String productId = purchaseInfo.getProductId();
                        AnalyticsTracker2.INSTANCE.logPurchaseVerificationFailed(productId, restError != null ? String.valueOf(restError.getErrorCode()) : null, RetrofitError.Kind.HTTP);
                    } else {
                        BillingFragment.retryPurchaseValidation(BillingFragment.this, purchaseInfo, consumable, true, listeners);
                    }
                } else if (isRetry) {
                    String productId = purchaseInfo.getProductId();
                    RetrofitError.Kind kind = retrofitError != null ? retrofitError.getKind() : null;
                    AnalyticsTracker2.INSTANCE.logPurchaseVerificationFailed(productId, null, kind);
                    ToastHelper.show(R.string.purchase_added_to_failed_queue);
                    if (BillingFragment.this.isAdded()) {
                        DialogHelper.showOnceDialog(BillingFragment.this.getActivity(), DialogPrompt.PURCHASES_MAY_BE_SYNCED_IN_SETTINGS_WARNING, null);
                        DraftRepository.getInstance().insertFailedPurchase(purchaseInfo);
                    }
                } else {
                    BillingFragment.retryPurchaseValidation(BillingFragment.this, purchaseInfo, consumable, true, listeners);
                }
            }
        });
    }

    /**
     * Needs both a holder and a purchase. A successful consume goes on to validation with
     * consumable true, and a failure goes to handlePurchaseError.
     */
    public void consumePurchase(PurchaseInfo purchaseInfo, StateListener2... listeners) {
        if (this.billingActivityHolder != null && purchaseInfo != null) {
            showCenterText();
            this.pendingProductId = purchaseInfo.getProductId();
            this.billingActivityHolder.create().attach(purchaseInfo, new BillingClient.ErrorCallback() {
                @Override
                public void onConsumeFinished(PurchaseInfo consumedPurchase, ResponseResult responseResult) {
                    if (!responseResult.isFailure()) {
                        BillingFragment.this.validatePurchase(consumedPurchase, true, listeners);
                        return;
                    }
                    BillingFragment.this.handlePurchaseError(responseResult, consumedPurchase, true, listeners);
                }
            });
        }
    }

    public void registerPurchaseListener(BillingClient.DeniedCallback deniedCallback) {
        if (this.billingActivityHolder != null) {
            this.billingActivityHolder.create().setListener(deniedCallback);
        }
    }

    /**
     * The action bar is reset only while attached, because the fragment may already have left its
     * activity when the callback arrives.
     */
    public void notifySuccess(PurchaseInfo purchaseInfo, boolean consumable, StateListener2... listeners) {
        if (listeners != null) {
            for (StateListener2 listener : listeners) {
                listener.onSuccess(purchaseInfo, consumable);
            }
        }
        if (isAdded()) {
            resetActionBar();
        }
    }

    /**
     * Unlike notifySuccess, this resets the action bar and shows the toast without checking
     * isAdded.
     */
    public void notifyServerFailure(PurchaseInfo purchaseInfo, boolean consumable, StateListener2... listeners) {
        if (listeners != null) {
            for (StateListener2 listener : listeners) {
                listener.onServerFailure(purchaseInfo, consumable);
            }
        }
        resetActionBar();
        ToastHelper.show(R.string.purchase_failed_on_server);
    }

    /**
     * Besides notifying listeners, this detaches the purchase from the billing holder once the
     * server has accepted it.
     */
    public void notifyPurchaseCompleted(PurchaseInfo purchaseInfo, boolean consumable, StateListener2... listeners) {
        if (listeners != null) {
            for (StateListener2 listener : listeners) {
                listener.onPurchaseCompleted(purchaseInfo, consumable);
            }
        }
        if (isAdded()) {
            resetActionBar();
        }
        if (this.billingActivityHolder != null) {
            this.billingActivityHolder.create().detach(purchaseInfo);
        }
    }

    /**
     * Only the action bar and the dialog are touched here, so no listener learns the outcome on
     * this path.
     */
    public void showManualProcessMessage(PurchaseInfo purchaseInfo, boolean consumable) {
        resetActionBar();
        if (isAdded()) {
            DialogHelper.showResAlertListener(getActivity(), R.string.message_purchase_manual_process, 0, android.R.string.ok, 0, null);
        }
    }

    /**
     * Codes -1005, 3 and any other code except 7 notify listeners at once and return null. Code 7
     * shows the already-purchased toast, reloads inventory through a listener and returns the
     * purchase unchanged, even when there is no holder.
     */
    public PurchaseInfo handlePurchaseError(ResponseResult responseResult, PurchaseInfo purchaseInfo, boolean consumable, StateListener2... listeners) {
        if (responseResult.getResponseCode() != 7) {
            if (responseResult.getResponseCode() == -1005) {
                notifySuccess(purchaseInfo, consumable, listeners);
            } else {
                if (responseResult.getResponseCode() == 3) {
                    ToastHelper.show(R.string.billing_unavailable);
                } else {
                    ToastHelper.show(R.string.purchase_failed);
                }
                notifyServerFailure(purchaseInfo, consumable, listeners);
            }
            return null;
        }
        ToastHelper.show(R.string.already_purchased);
        DialogHelper.showOnceDialog(getActivity(), DialogPrompt.PURCHASES_MAY_BE_SYNCED_IN_SETTINGS_WARNING, null);
        if (this.billingActivityHolder == null) {
            return purchaseInfo;
        }
        this.billingActivityHolder.create().setListener(new BillingClient.DeniedCallback() {
            @Override
            public void onInventoryLoaded(ResponseResult inventoryResult, Inventory inventory) {
                PurchaseInfo ownedPurchase;
                // The owned purchase is found by pendingProductId rather than by the failed
                // result, then validated like a new purchase; if the load fails or nothing
                // matches, listeners get onServerFailure.
                if (inventoryResult.isSuccess() && inventory != null && (ownedPurchase = inventory.getPurchase(BillingFragment.getPendingProductId(BillingFragment.this))) != null) {
                    BillingFragment.this.validatePurchase(ownedPurchase, consumable, listeners);
                } else {
                    BillingFragment.this.notifyServerFailure(purchaseInfo, consumable, listeners);
                }
            }
        });
        return purchaseInfo;
    }

    public void validatePurchase(PurchaseInfo purchaseInfo, boolean consumable, StateListener2... listeners) {
        // A null purchase is reported as a server failure with null PurchaseInfo, so listeners
        // must accept null.
        if (purchaseInfo == null) {
            notifyServerFailure(null, consumable, listeners);
            return;
        }
        // The consumable flag is stored on the purchase before the first server attempt, which
        // always starts with isRetry false.
        purchaseInfo.setConsumable(consumable);
        validatePurchaseOnServer(purchaseInfo, consumable, false, listeners);
    }

    /**
     * Subscriptions go through checkPermission and one-off products through requestPermission;
     * both share the same callback, which passes consumable false.
     */
    public final void launchPurchase(String productId, boolean subscription, StateListener2... listeners) {
        showCenterText();
        this.pendingProductId = productId;
        BillingClient.GrantCallback purchaseCallback = new BillingClient.GrantCallback() {
            @Override
            public void onPurchaseFinished(ResponseResult responseResult, PurchaseInfo purchaseInfo) {
                if (responseResult.isFailure()) {
                    BillingFragment.this.handlePurchaseError(responseResult, purchaseInfo, false, listeners);
                    return;
                }
                BillingFragment.this.validatePurchase(purchaseInfo, false, listeners);
                if (purchaseInfo != null) {
                    purchaseInfo.setSubscription(subscription);
                }
            }
        };
        if (subscription) {
            if (this.billingActivityHolder != null) {
                this.billingActivityHolder.create().checkPermission(productId, purchaseCallback);
            }
        } else if (this.billingActivityHolder != null) {
            this.billingActivityHolder.create().requestPermission(productId, purchaseCallback);
        }
    }

    public void buyProduct(String productId, StateListener2... listeners) {
        launchPurchase(productId, false, listeners);
    }

    /**
     * Passes subscription true, so restoring takes the checkPermission path.
     */
    public void restoreProduct(String productId, StateListener2... listeners) {
        launchPurchase(productId, true, listeners);
    }

    /**
     * If the activity does not implement the factory, this only logs a message and the holder
     * stays null, so every later billing call does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PermissionHandler.Factory)) {
            Logger.logMessage("Billing fragment should be placed in activity implemented IInAppBillingActionHolder.IBillingActivityHolder");
        } else {
            this.billingActivityHolder = (PermissionHandler.Factory) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops billing calls from reaching an activity the fragment has
        // left, until the next attach.
        this.billingActivityHolder = null;
    }
}
