/*
 * Handles the answer to the purchase offer that CanUploadCallback shows when an upload is refused.
 * Declining reports false with EXTRA_ACTION_CANCELLED set. Accepting replays the stored upload
 * through uploadTrackWithPurchase with inAppPurchase true, so the in-app purchase path is taken
 * rather than benjis.
 */
package unnamed;

import android.os.Bundle;

import com.zenratra.battleme.v2.model.shop.ShopProduct;

public class UploadPurchaseDialogCallback extends DialogCallback {
    public final CanUploadCallback uploadCallback;
    public final ShopProduct product;

    public UploadPurchaseDialogCallback(CanUploadCallback uploadCallback, ShopProduct product) {
        this.uploadCallback = uploadCallback;
        this.product = product;
    }

    @Override
    public void onNegative(boolean checked) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_ACTION_CANCELLED", true);
        uploadCallback.resultListener.onRestoreState(false, bundle);
    }

    @Override
    public void onPositive(boolean checked) {
        CanUploadCallback source = uploadCallback;
        TrackUploadHelper.uploadTrackWithPurchase(source.fragment, product, true, source.type, source.uri, source.uri2,
                source.customFilePath, source.description, source.isPrivate, source.categoryId, source.isDraft,
                source.mode, source.callback, source.resultListener, source.ownerName, source.ownerCode);
    }
}
