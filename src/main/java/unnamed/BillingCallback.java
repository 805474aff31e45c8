/*
 * Reports a billing outcome as plain success or failure, with no details.
 */
package unnamed;

public interface BillingCallback {

    void onSuccess();

    void onFailure();
}
