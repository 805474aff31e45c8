package unnamed;

/**
 * Hears how a purchase went (the purchase and whether it is consumable). Every method is a no-op
 * unless overridden; the completion is also handed to onPurchased, a server failure to onFailure
 * and a failure to onPurchaseFailed.
 */
public interface StateListener2 {

    default void onSuccess(PurchaseInfo purchase, boolean consumable) {
    }

    default void onPurchaseCompleted(PurchaseInfo purchase, boolean consumable) {
        onPurchased(purchase, consumable);
    }

    default void onPurchased(PurchaseInfo purchase, boolean consumable) {
    }

    default void onServerFailure(PurchaseInfo purchase, boolean consumable) {
        onFailure(purchase, consumable);
    }

    default void onFailure(PurchaseInfo purchase, boolean consumable) {
        onPurchaseFailed(purchase, consumable);
    }

    default void onPurchaseFailed(PurchaseInfo purchase, boolean consumable) {
    }

    default void onPurchaseCanceled(PurchaseInfo purchase, boolean consumable) {
    }

    default void onRetry(PurchaseInfo purchase, boolean consumable) {
    }

    default void onOpened(PurchaseInfo purchase, boolean consumable) {
    }

    default void onClosed(PurchaseInfo purchase, boolean consumable) {
    }
}
