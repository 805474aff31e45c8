/*
 * Response to an upload check, holding a permission flag, a message and a shop product, each
 * mapped from its JSON key by Gson.
 */
package com.zenratra.battleme.v2.model.rest.response;

import com.zenratra.battleme.v2.model.shop.ShopProduct;

import com.google.gson.annotations.SerializedName;

public class CanUploadResponse {
    @SerializedName("canUpload") public boolean mCanUpload;
    @SerializedName("message") public String mMessage;
    /**
     * Gson leaves this null when the JSON omits the key, so callers of getProduct must allow for
     * null.
     */
    @SerializedName("shopProduct") public ShopProduct mProduct;

    public String getMessage() {
        return mMessage;
    }

    public ShopProduct getProduct() {
        return mProduct;
    }

    public boolean isCanUpload() {
        return mCanUpload;
    }

    public void setCanUpload(boolean pCanUpload) {
        mCanUpload = pCanUpload;
    }

    public void setMessage(String pMessage) {
        mMessage = pMessage;
    }

    public void setProduct(ShopProduct pProduct) {
        mProduct = pProduct;
    }
}
