// Stand-in for the app's Google Play in-app billing helper (the IabHelper-style client of the Play Store's billing
// service, an outside service): its callbacks and response codes. BillingClientImpl is the client; it answers unpaid.
// No licence key is made: getKeyMask() gives no mask.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public abstract class BillingClient {
    public interface OnSetupFinishedListener {
        void onSetupFinished(ResponseResult result);
    }

    public interface GrantCallback {
        void onPurchaseFinished(ResponseResult result, PurchaseInfo purchase);
    }

    public interface DeniedCallback {
        void onInventoryLoaded(ResponseResult result, Inventory inventory);
    }

    public interface ErrorCallback {
        void onConsumeFinished(PurchaseInfo purchase, ResponseResult result);
    }

    public static byte[] getKeyMask() {
        return new byte[0];
    }

    /** The Play billing response codes. */
    public static String describeResponseCode(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            default: return "Unknown response code " + code;
        }
    }

    public abstract void startSetup(OnSetupFinishedListener listener);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void queryInventory(DeniedCallback listener);

    public abstract void queryInventoryDetails(boolean querySkuDetails, List<String> skus, boolean subscriptions, DeniedCallback listener);

    public abstract void launchPurchaseFlow(Activity activity, String sku, int requestCode, GrantCallback listener, String extraData);

    public abstract void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, GrantCallback listener, String extraData);

    public abstract void consume(PurchaseInfo purchase, ErrorCallback listener);

    public abstract void endAsyncOperation();

    public abstract void dispose();
}
