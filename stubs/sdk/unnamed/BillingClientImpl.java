// Stand-in for the app's Google Play in-app billing client (IabHelper style; the Play Store's billing service is an
// outside service): it answers unpaid. Setup succeeds, the inventory holds no purchases and no products, a purchase
// answers "item unavailable" and a consume "item not owned". Answers come on the main thread, as the service's do.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingClientImpl extends BillingClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClientImpl(Context context, String base64PublicKey) {
    }

    @Override
    public void startSetup(final OnSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new ResponseResult(0, null));
            }
        });
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void queryInventory(DeniedCallback listener) {
        answerInventory(listener);
    }

    @Override
    public void queryInventoryDetails(boolean querySkuDetails, List<String> skus, boolean subscriptions, DeniedCallback listener) {
        answerInventory(listener);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, GrantCallback listener, String extraData) {
        answerPurchase(listener);
    }

    @Override
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, GrantCallback listener, String extraData) {
        answerPurchase(listener);
    }

    @Override
    public void consume(final PurchaseInfo purchase, final ErrorCallback listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new ResponseResult(8, null));
            }
        });
    }

    @Override
    public void endAsyncOperation() {
    }

    @Override
    public void dispose() {
    }

    private void answerInventory(final DeniedCallback listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryLoaded(new ResponseResult(0, null), new Inventory());
            }
        });
    }

    private void answerPurchase(final GrantCallback listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new ResponseResult(4, null), null);
            }
        });
    }
}
