// Stand-in for the app's Google Play product details (IabHelper style): read from the Play Store's JSON for one
// product. The stand-in store (BillingClientImpl) lists no products.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.optString("productId");
        type = itemType;
        price = object.optString("price");
        priceAmountMicros = object.optLong("price_amount_micros");
        priceCurrencyCode = object.optString("price_currency_code");
        subscriptionPeriod = object.optString("subscriptionPeriod");
        freeTrialPeriod = object.optString("freeTrialPeriod");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
