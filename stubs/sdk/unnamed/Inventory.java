// Stand-in for the app's Google Play billing inventory (IabHelper style): the purchases and product details the Play
// Store reported. The stand-in store (BillingClientImpl) reports none.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skus = new HashMap<>();
    private final Map<String, PurchaseInfo> purchases = new HashMap<>();

    public Map<String, SkuDetails> getSkus() {
        return skus;
    }

    public Map<String, PurchaseInfo> getPurchases() {
        return purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public PurchaseInfo getPurchase(String sku) {
        return purchases.get(sku);
    }
}
