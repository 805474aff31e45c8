/*
 * Contract for a component that checks and requests runtime permissions, is attached to and
 * detached from a lifecycle value, handles activity results and reports outcomes through callback
 * interfaces.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface PermissionHandler {
    /**
     * Creates handler instances for callers.
     */
    interface Factory {

        PermissionHandler create();
    }

    boolean isPermissionGranted();

    void initialize(Context context, BillingClient.OnSetupFinishedListener listener);

    void setListener(BillingClient.DeniedCallback deniedCallback);

    void attach(PurchaseInfo lifecycle, BillingClient.ErrorCallback listener);

    void detach(PurchaseInfo lifecycle);

    void requestPermissions(List<String> permissions, boolean settings, BillingClient.DeniedCallback callback);

    void requestPermission(String permission, BillingClient.GrantCallback callback);

    void checkPermission(String permission, BillingClient.GrantCallback callback);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
