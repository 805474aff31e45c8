/*
 * Holds one purchase record, filled either through setters or by parsing purchase JSON in the
 * three-argument constructor. Only consumable, orderId, productId and purchaseToken take part in
 * Gson serialization, under their SerializedName keys; type, the raw JSON and purchaseTime are
 * transient. The type string decides isSubscription, and setSubscription writes it back as "subs"
 * or "inapp".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

    /**
     * Being transient, this is lost across Gson serialization, and isSubscription depends on it.
     */
    public transient String type;

    public transient String originalJson;

    @SerializedName("consume")
    public boolean consumable;

    @SerializedName("orderId")
    public String orderId;

    @SerializedName("productId")
    public String productId;

    @SerializedName("token")
    public String purchaseToken;

    public transient long purchaseTime;

    public PurchaseInfo() {
    }

    public String getType() {
        return type;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public boolean isSubscription() {
        // Any value other than exactly "inapp", including null, counts as a subscription.
        return !"inapp".equals(type);
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSubscription(boolean subscription) {
        this.type = subscription ? "subs" : "inapp";
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + type + "):" + originalJson;
    }

    public PurchaseInfo(String type, String jsonPurchaseInfo, String signature) throws JSONException {
        this.type = type;
        this.originalJson = jsonPurchaseInfo;

        Logger.e("Purchase from json of type: " + type);

        // Throws JSONException if the text is not a JSON object; the opt getters turn missing
        // fields into empty strings or 0.
        JSONObject o = new JSONObject(originalJson);

        orderId = o.optString("orderId");
        o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        o.optInt("purchaseState");
        o.optString("developerPayload");
        // Prefers "token" and falls back to "purchaseToken"; e.g. {"purchaseToken":"x"} yields x,
        // and if neither key exists the result is an empty string.
        purchaseToken = o.optString("token", o.optString("purchaseToken"));
    }
}
