package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Contract for checking and requesting permissions; implementations are obtained through
 * Factory.create.
 */
public interface PermissionHandler {
    interface Factory {

        PermissionHandler create();
    }

    boolean isPermissionGranted();

    void initialize(Context context, DH.h listener);

    void setListener(DH.i deniedCallback);

    void attach(PurchaseInfo lifecycle, DH.e listener);

    void detach(PurchaseInfo lifecycle);

    void requestPermissions(List<String> permissions, boolean settings, DH.i callback);

    void requestPermission(String permission, DH.g callback);

    void checkPermission(String permission, DH.g callback);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
