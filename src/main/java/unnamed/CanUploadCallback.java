/*
 * Receives the server's answer on whether an upload is allowed and carries the upload flow on from
 * there. The constructor stores every upload parameter. onSuccess2 then either starts the upload
 * through TrackUploadHelper.uploadTrack2 or, when a product is offered, shows a purchase dialog.
 * That dialog's UploadPurchaseDialogCallback reads these same public fields to replay the upload
 * after a purchase. Errors are reported to resultListener with false.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenratra.battleme.v2.base.BillingFragment;
import com.zenratra.battleme.v2.model.ContentType;
import com.zenratra.battleme.v2.model.rest.response.CanUploadResponse;
import com.zenratra.battleme.v2.model.rest.response.ErrorResponse;
import com.zenratra.battleme.v2.model.shop.ShopProduct;

import retrofit.RetrofitError;
import retrofit.client.Response;

public final class CanUploadCallback extends ApiCallback<CanUploadResponse> {
    public final BillingFragment fragment;
    public final ApiCallback callback;
    public final String customFilePath;
    public final String description;
    public final boolean isDraft;
    public final boolean isPrivate;
    public final int messageResId;
    public final String ownerCode;
    public final String ownerName;
    public final StateListener resultListener;
    public final ContentType type;
    /**
     * uri is passed on as the local media path, and uri2 as the name argument of uploadTrack2.
     */
    public final String uri;
    public final String uri2;
    public final int categoryId;
    public final Byte mode;

    @Override
    public void onRequestFinished(boolean success) {
    }

    public CanUploadCallback(BillingFragment fragment, ContentType type, String uri, String uri2, String customFilePath, String description, boolean isPrivate, int categoryId, boolean isDraft, Byte mode, ApiCallback callback, String ownerName, String ownerCode, int messageResId, StateListener resultListener) {
        super();
        this.fragment = fragment;
        this.type = type;
        this.uri = uri;
        this.uri2 = uri2;
        this.customFilePath = customFilePath;
        this.description = description;
        this.isPrivate = isPrivate;
        this.categoryId = categoryId;
        this.isDraft = isDraft;
        this.mode = mode;
        this.callback = callback;
        this.ownerName = ownerName;
        this.ownerCode = ownerCode;
        this.messageResId = messageResId;
        this.resultListener = resultListener;
    }

    @Override
    public void onError(ErrorResponse errorResponse, RetrofitError retrofitError) {
        Bundle args = new Bundle();
        // The user message goes under EXTRA_ERROR_MESSAGE only when the error response exists and
        // its text is non-empty. Otherwise the listener still gets false, with an empty bundle.
        if (!(errorResponse == null || TextUtils.isEmpty(errorResponse.getUserMsg()))) {
            args.putString("EXTRA_ERROR_MESSAGE", errorResponse.getUserMsg());
        }
        this.resultListener.onRestoreState(false, args);
    }

    @Override
    public void onSuccess2(CanUploadResponse canUploadResponse, Response response) {
        // Nothing happens once the fragment is no longer added, so no dialog or upload starts from
        // a detached fragment.
        if (this.fragment.isAdded()) {
            if (canUploadResponse.isCanUpload()) {
                // isSample is passed as null here, while the benjis payment path in
                // uploadWithPurchaseCheck passes TRUE.
                TrackUploadHelper.uploadTrack2(this.fragment, this.type, this.uri, this.uri2, this.customFilePath, this.description, this.isPrivate, this.categoryId, null, this.isDraft, this.mode, this.callback, this.ownerName, this.ownerCode);
                return;
            }
            final ShopProduct product = canUploadResponse.getProduct();
            // If the upload is refused and no product is offered, the method returns without
            // calling resultListener.
            if (product != null) {
                // The price text comes from SkuDetailsManager, given the product's SKU and its USD
                // price.
                String price = SkuDetailsManager.INSTANCE.getPriceOrDefault(product.getAndroidSku(), product.getPriceUsd());
                DialogHelper.showTextAlertFull(this.fragment.getActivity(), canUploadResponse.getMessage(), price, TextUtils2.getString(this.messageResId), null, new UploadPurchaseDialogCallback(this, product), false);
            }
        }
    }
}
